package DE.zenlara.followme.useraccess.lock;

/******************************************************************************
 The Lock class is a simple semaphore for multiple thread synchronisation.
 
 It also allows setting the time after which a lock is supposed to be 
 released.
 */
public class Lock {
    
    protected boolean     locked = false;
    /**
     * Milliseconds; 0 or less means no limit. With 5000, a lock taken 6000 ms ago counts as timed
     * out.
     */
    protected long        lifetime = 0;
    protected long        lastLockTime = 0;
    
    public synchronized void acquire(long timeoutMillis)
    throws LockWaitTimeout, LockTimeout
    {
        // waits at most once; if the lock is still held afterwards, the
        // caller gets an exception instead of the lock.
        if (! locked) {
            locked = true;
            lastLockTime = System.currentTimeMillis();
            return;
        } else {
            try {
                // With timeoutMillis 0 this waits until notified; an interrupt or any wake-up
                // leaving the lock held ends in an exception below.
                this.wait(timeoutMillis);
            } catch(java.lang.InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            if (! locked) {
                locked = true;
                lastLockTime = System.currentTimeMillis();
                return;
            } else {
                // Tells a holder past its lifetime apart from plain contention.
                if (this.LockTimedout())
                    throw new LockTimeout();
                else 
                    throw new LockWaitTimeout();
            }
        }
    }
    
    public synchronized boolean locked() {
        return locked;
    }
    
    /**
     * Only reports; a timed-out lock stays held until release is called.
     */
    public boolean LockTimedout()
    {
        // a non-zero lifetime limits how long a lock may be held: a lock
        // which hasn't been released within the lifetime counts as
        // timed out.
        return lifetime > 0     
        && locked()
        && (System.currentTimeMillis() - lastLockTime) > lifetime;
    }
    
    public synchronized void release()
    throws LockException
    {
        if (! locked) {
            // this case should never happen, otherwise there's something
            // definitely wrong with the design!
            throw new LockException("Lock released, but was not locked before");
        } else {
            locked = false;
            // Wakes one thread waiting in acquire.
            this.notify();
        }
    }
    
    public Lock() {
        lifetime = 0;
    }
    
    public Lock(long lifetime) {
        this.lifetime = lifetime;
    }
}
