/*
 * Checks Lock's two failures when acquire is called on a held lock. A holder with no lifetime
 * gives LockWaitTimeout, and a holder that outlives the lifetime passed to the constructor gives
 * LockTimeout. Releasing a lock that nobody holds is a LockException.
 */
package DE.zenlara.followme.useraccess.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LockTest {

    @Test
    public void acquireReleaseAndTheTwoTimeouts() throws Exception {
	Lock lock = new Lock();
	lock.acquire(10);
	assertTrue(lock.locked());
	try {
	    // The same thread asks again, so the lock is expected not to let its holder in twice.
	    lock.acquire(20);
	    fail("a held lock without lifetime must give LockWaitTimeout");
	} catch (LockWaitTimeout expected) {
	}
	lock.release();
	assertFalse(lock.locked());

	Lock shortLived = new Lock(10);
	shortLived.acquire(10);
	try {
	    shortLived.acquire(50);
	    fail("a holder past its lifetime must give LockTimeout");
	} catch (LockTimeout expected) {
	}
    }

    @Test(expected = LockException.class)
    public void releasingALockThatIsNotHeldThrows() throws Exception {
	new Lock().release();
    }
}
