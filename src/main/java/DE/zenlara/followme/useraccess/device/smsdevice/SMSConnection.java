package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.useraccess.Connection;

import java.util.Properties;

/** 
 * An SMS Connection 
 */
public interface SMSConnection extends Connection {
   /**
    * init the connection
    */
   void init(String telephone, Properties prop, SMSGateway g);
}
