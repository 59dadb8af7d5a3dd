package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

/**
 * This class starts the User Access server.
 */

public class UserAccessStart {
    /**
     * Main method parses & prepares the application and starts
     * the user access server.
     * @param args a single parameter, the property filename has to be passed from command line
     */
    public static void main(String[] args) {
	// args[0] is the property file. A missing argument throws ArrayIndexOutOfBoundsException,
	// which is caught and logged below.
	try {
	    new UserAccessImpl(args[0]);
	    // Parks the main thread indefinitely so the process stays up while the registered object
	    // serves trader calls.
	    Thread.currentThread().suspend();
	} catch (Exception e) {
		Debug.trace(new UserAccessStart(), "Exception: "+e);
		e.printStackTrace();
	}
    }
}
