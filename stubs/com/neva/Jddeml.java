/*
 * Stand-in for the DDE bridge to the Windows fax client (a host program that is not rebuilt):
 * it prints each call and answers true.
 */
package com.neva;

public class Jddeml {

    public boolean ddeConnect(String service, String topic) {
	System.out.println("Jddeml: ddeConnect " + service + " " + topic);
	return true;
    }

    public boolean ddePoke(String item, String data, int timeout) {
	System.out.println("Jddeml: ddePoke " + item + " " + data);
	return true;
    }

    public boolean ddeDisconnect() {
	System.out.println("Jddeml: ddeDisconnect");
	return true;
    }
}
