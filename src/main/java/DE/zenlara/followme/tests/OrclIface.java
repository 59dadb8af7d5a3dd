/*
 * Remote interface of the Orcl agent, adding send for a device description.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.useraccess.ConnectivityDescription;

public interface OrclIface extends AgentIface {
  public void send( ConnectivityDescription url );
}
