package DE.zenlara.followme.agentstuff;

import DE.zenlara.followme.useraccess.Connection;

/**
 * Abstract Followme Agent Interface
 *
 */

public interface AgentIface {

    public void contactUser(Connection conn);

}
