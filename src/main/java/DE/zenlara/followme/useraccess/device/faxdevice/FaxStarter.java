/*
 * Helper thread for FaxConnection2.sendfax. It launches faxprog, waits five seconds, then wakes
 * the waiting sender through unlock. Any exception is only traced.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;

final class FaxStarter extends Thread {
	private final FaxConnection2 fc2;


	FaxStarter(final FaxConnection2 myFc2) {
		fc2=myFc2;
	}

	public void run() {
		try {
			Runtime.getRuntime().exec(fc2.faxprog);
			Thread.sleep(5000);
			fc2.myself.unlock();
		} catch (Exception e) {
			Debug.trace(this, "Cannot startup sendfax: "+ fc2.sendfaxcommand +" " +e);
		}
	}
}
