/*
 * Thrown by Lock.acquire when the held lock has outlived its lifetime.
 */
package DE.zenlara.followme.useraccess.lock;

public class LockTimeout 
extends java.lang.Exception
{
    LockTimeout() {}
    LockTimeout(String s) { super(s); }
}
