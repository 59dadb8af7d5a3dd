/*
 * A list of capability names, matched by exact string equality. supports checks that every name in
 * another instance occurs in this one. The no-argument constructor leaves the array null, so the
 * matching methods throw NullPointerException until setCapability is called.
 */
package DE.zenlara.followme.useraccess;

public class DeviceCapability implements java.io.Serializable
{
  public String[] DeviceCapabilities;

  public DeviceCapability()
    {
    };
  
  public DeviceCapability(String[] capabilities)
    { DeviceCapabilities=capabilities;}
  
  public void setCapability(String[] capabilities)
    { DeviceCapabilities=capabilities;}
  
  public boolean IsSupported(String capabilitiy)
    {
      // Linear scan. Case and whitespace must match exactly.
      for(int i=0;i<DeviceCapabilities.length;i++)
	if(DeviceCapabilities[i].equals(capabilitiy))
	  return true;
      return false;
    }

  public boolean IsSupported(String[] capabilities)
    {
      // An empty array yields true.
      for(int i=0;i<capabilities.length;i++)
	if(!IsSupported(capabilities[i]))
	  return false;
      return true;
    }

    /** @return true if every capability of the given parameter is supported by this
     */
    public boolean supports(DeviceCapability parameter) {
	String[] Cap=parameter.whatSupports();
	for(int i=0;i<Cap.length;i++)
	    if(!IsSupported(Cap[i]))
		return false;
	return true;
    }
    

  public String[] whatSupports() {
    return DeviceCapabilities;
  }

  public String toString() {
    if ( DeviceCapabilities==null ) {
      return "DeviceCapabilities: null";
    }
    if ( DeviceCapabilities.length==0 ) {
      return "DeviceCapabilities: none";
    }
    // Shows only the first entry. For example, {"sms","gif"} prints "sms...".
    return DeviceCapabilities[0]+"...";
  }
}
