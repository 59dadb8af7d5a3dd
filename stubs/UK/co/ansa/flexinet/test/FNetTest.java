/*
 * Stand-in for the FlexiNet test helper: getTrader() gives a client for the trader that the
 * flexinet.trader property names, read at each call.
 */
package UK.co.ansa.flexinet.test;

import UK.co.ansa.flexinet.trivtrader.FNetTrader;
import UK.co.ansa.flexinet.trivtrader.TraderClient;

public class FNetTest {

    public static FNetTrader getTrader() {
	return new TraderClient(System.getProperty("flexinet.trader"));
    }
}
