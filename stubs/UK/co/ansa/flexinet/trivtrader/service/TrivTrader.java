/*
 * Stand-in for the FlexiNet trivial trader's service: serves the trader at the port of the
 * flexinet.trader property until killed.
 */
package UK.co.ansa.flexinet.trivtrader.service;

public class TrivTrader {

    public static void main(String[] args) {
	throw new UnsupportedOperationException("TrivTrader: not there yet (issue Trader and remote references)");
    }
}
