/*
 * Stand-in for the FlexiNet test helper: getTrader() gives a client for the trader that the
 * flexinet.trader property names.
 */
package UK.co.ansa.flexinet.test;

import UK.co.ansa.flexinet.trivtrader.FNetTrader;

public class FNetTest {

    public static FNetTrader getTrader() {
	throw new UnsupportedOperationException("FNetTest.getTrader: not there yet (issue Trader and remote references)");
    }
}
