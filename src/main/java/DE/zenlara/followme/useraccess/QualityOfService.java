/*
 * Per-connection policy giving a mode string and a Boolean filter flag.
 */
package DE.zenlara.followme.useraccess;

public interface QualityOfService {

    public String mode(Connection c);

    public Boolean filter(Connection c);

}
