/*
 * Checked exception Lock.release throws when releasing a lock that isn't held.
 */
package DE.zenlara.followme.useraccess.lock;

public class LockException
extends java.lang.Exception
{
    LockException(String s) {
        super(s);
    }
}
