/*
 * Checks that supports holds only when every capability asked for is in the device's list. Asking
 * for an empty list always holds, a list with a single entry does not cover two, and comparison is
 * case-sensitive, so "SMS" does not match "sms".
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceCapabilityTest {

    @Test
    public void supportsNeedsEveryAskedCapability() {
	DeviceCapability device = new DeviceCapability(new String[] {"sms", "gif", "html"});
	assertTrue(device.supports(new DeviceCapability(new String[] {"sms", "gif"})));
	assertTrue(device.supports(new DeviceCapability(new String[0])));
	assertFalse(new DeviceCapability(new String[] {"sms"}).supports(new DeviceCapability(new String[] {"sms", "gif"})));
	assertFalse(device.supports(new DeviceCapability(new String[] {"SMS"})));
    }
}
