package DE.zenlara.followme.useraccess;

/**
 * openConnection returns null when this module refuses the destination. Orcl.send passes the
 * result straight to MyEvH, so a refusal surfaces there as an exception.
 */
public interface UserAccess {
  /** This will be the decisions core to decide which ConnectionHandler will deliver this what you want
   *    while taking in count the General Preferences, DefaultDestination,... 
   *  @return  <ul> <li> Null if this module refuses </li><li> a valid Connection object if a valide registration 
   *    was found</li>  </ul>
   */
  public Connection openConnection(ConnectivityDescription dest) throws DeviceNotAvailable, DeviceError, DeviceTemporaryNotAvailable;
  
  /** This is the smaller partner of openConnection. It is
   *  not decisions oriented for the currently best DeviceGateway.
   * <br>  The given device has to be known, as there is no decisional logic applied 
   *       from you to find a way, some error exceptions are thrown.
   * <ul>
   *   <li> Null if the device has no valid Connection object that is known to this module</li>
   *   <li> the DeviceGateway object supporting given Address/(Device/Connection type)</li>
   * </ul>
   * @return a matching DeviceGateway
   */     
  public DeviceGateway getDeviceGateway(ConnectivityDescription dest) throws DeviceNotAvailable, DeviceError;
  /** This is the smaller partner of openConnection. It is
   *  not decisions oriented for the currently best DeviceGateway.
   * <br>  The given device has to be known, as there is no decisional logic applied 
   *       from you to find a way, some error exceptions are thrown.
   * <ul>
   *   <li> Null if the device has no valid Connection object that is known to this module</li>
   *   <li> the DeviceGateway object supporting given Address/(Device/Connection type)</li>
   * </ul>
   */
  public DeviceGateway getLocalDevice(String name) throws DeviceNotAvailable, DeviceError;
  
  /**
   * These declare no exceptions, so a duplicate add or removing an unknown gateway cannot be
   * reported to the caller.
   */
  public void addDeviceGateway(DeviceGateway dg);
  public void removeDeviceGateway(DeviceGateway dg); 

}
