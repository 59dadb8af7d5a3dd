/*
 * Stand-in for the XSL interpreter's Script: it keeps what it is given and runs no scripts.
 */
package ser.nexus;

public class Script {

    protected String sourcePath;
    protected boolean initialised;

    public void init() {
	initialised = true;
    }

    public void setSourcePath(String path) {
	sourcePath = path;
    }
}
