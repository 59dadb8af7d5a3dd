/*
 * A lock carrying one browser request's document, keyed by id inside a Requests table; acquire and
 * release also call that table's refresh.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.lock.Lock;
import DE.zenlara.followme.useraccess.lock.LockException;
import DE.zenlara.followme.useraccess.lock.LockTimeout;
import DE.zenlara.followme.useraccess.lock.LockWaitTimeout;

class Request extends Lock {

    public Document doc;

    /*
     * Key/Filename which is unique inside the connection
     */

    public String id;
    protected long creationTime;
    private Requests handler;

    public Request(long duration, Requests h) {
		super(duration);
	this.creationTime = System.currentTimeMillis();
		handler =h;
    }

    public void acquire(long timeout)
    throws LockWaitTimeout, LockTimeout {
		super.acquire(timeout);
		handler.refresh();
    }

    public void release()
    throws LockException {
		super.release();

		handler.refresh();
    }

    /**
     * True once more than lifetime ms have passed since construction, so with 600000 a request
     * made at 0 times out after 600000 ms; lifetime 0 or less never expires.
     */
    public boolean documentTimedout() {
		if ((lifetime > 0)	&& (System.currentTimeMillis() - creationTime) > lifetime)
	    	return true;

		return false;
    }
}
