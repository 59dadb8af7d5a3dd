/*
 * Registry that pairs DeviceGateways with their UserAccess and finds a gateway by description or
 * by MIME header and capability. It also finds a UserAccess by id and capability.
 */
package DE.zenlara.followme.useraccess;

public interface UATrader
{
  public void register(DeviceGateway dg, UserAccess ua);

  public void unRegister(DeviceGateway dg, UserAccess ua);

  public DeviceGateway lookup(ConnectivityDescription cd) throws DeviceNotAvailable;

  public DeviceGateway lookup(String mimeHeader, DeviceCapability cap) throws DeviceNotAvailable;

  public UserAccess lookupUA(String id, DeviceCapability cap) throws DeviceError;

    public UserAccess lookupUA(String id, DeviceCapability cap, Object config) throws DeviceError;
}
