/*
 * DeviceError carrying an optional hint for when a retry may work. The hint is 0 unless it is set
 * through the two-argument constructor or SetNextTry. The code attaches no unit to the value.
 */
package DE.zenlara.followme.useraccess;

public class DeviceTemporaryNotAvailable extends DeviceError
{
    private long guessWhenMaybeAvailable;
    
    public DeviceTemporaryNotAvailable(String message)
    {
        super(message);
    }

    public DeviceTemporaryNotAvailable(String message, long nextTry)
    {
        super(message);
        SetNextTry(nextTry);
    }

    public DeviceTemporaryNotAvailable()
    {
    }

    public long NextTry() {
      return guessWhenMaybeAvailable;
    }
    public void SetNextTry(long guessWhenMaybeAvailable) {
        this.guessWhenMaybeAvailable=guessWhenMaybeAvailable;
    }
}
