/*
 * Thrown by Lock.acquire when waiting ends with the lock still validly held.
 */
package DE.zenlara.followme.useraccess.lock;

public class LockWaitTimeout 
extends java.lang.Exception
{
    LockWaitTimeout() {}
    LockWaitTimeout(String s) { super(s); }
}
