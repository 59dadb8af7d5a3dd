/*
 * Table of pending Request objects keyed by id; newRequest registers one, replacing any with the
 * same id, and drops expired ones, while findRequest and destroyRequest look up and remove by id.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import java.util.Enumeration;
import java.util.Hashtable;

class Requests {

    protected Hashtable requests;
    protected long requestcount;

    public void refresh() {
    	Enumeration ids = requests.keys();

		while (ids.hasMoreElements()) {
			Object id = ids.nextElement();
			Request r = (Request) requests.get(id);
			}
    }

    public Request newRequest(long lifetime, String id) {
    	Request r = new Request(lifetime, this);

    	r.id = id;

		requests.put(r.id, r);

		sweep();
		refresh();

		return  r;
    }

    /**
     * Removes every request whose documentTimedout is true; it runs only inside newRequest, so
     * stale requests stay until the next one is made.
     */
    private void sweep() {
    	Enumeration ids = requests.keys();

		while (ids.hasMoreElements()) {
	    	Object id = ids.nextElement();
	    	Request r = (Request) requests.get(id);

	    	if (r.documentTimedout())
				requests.remove(r.id);
		}
    }

    public Request findRequest(String id) {
		return (Request) requests.get(id);
    }

    public void destroyRequest(Request r) {
		requests.remove(r.id);
		refresh();
    }

    public Requests() {
		requests = new Hashtable();
		requestcount = 0L;
		refresh();
    }
}
