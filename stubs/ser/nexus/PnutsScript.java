/*
 * Stand-in for the XSL interpreter's Pnuts script language: like Script, it keeps what it is
 * given and runs no scripts.
 */
package ser.nexus;

public class PnutsScript extends Script {
}
