/*
 * Sends an SMS by requesting a URL from a web gateway, at any time of day. sendSMS builds the URL
 * from three configured parts, a code picked by the number's prefix, the number after its first
 * six characters and the URL-encoded text. It then reads and discards the reply.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/** 
 * sending SMS to D1, D2 and E-Plus via vector
 */
public class D1D2EPlusConnectionViaVector extends SMSBasicConnection {
    /**
     * send msg to number via the gateway URL
     */
    protected void sendSMS(String number, String msg) throws DeviceError, DeviceTemporaryNotAvailable{

	Debug.trace(this,"I should send message: " + msg + " to " + number);

	//check availability
	IsAvailable();

	String URLpart1 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2EPlusConnectionViaVector.URLpart1");
	String URLpart2 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2EPlusConnectionViaVector.URLpart2");
	String URLpart3 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2EPlusConnectionViaVector.URLpart3");

	// "+49171" gives "4", "+49172" gives "5", and any other prefix gives "6". For "+491721234567"
	// the URL carries "5" and then "1234567".
	String callnumber = number.startsWith("+49171") ? "4" : (number.startsWith("+49172") ? "5" : "6" );
	
	String destnumber = number.substring(6);

	String urlstringD1D2E = URLpart1 + callnumber + URLpart2 + destnumber + URLpart3 + URLEncoder.encode(msg);
	
	Debug.trace(this,"URL: "+urlstringD1D2E);

	try {
	    URL url = new URL(urlstringD1D2E);
	    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
	    String inputLine;
	    //read response from gateway
	    while ((inputLine = in.readLine()) != null); 
	    in.close();
	    Debug.trace	(this,"SMS-Message sent");
	} catch (Exception e) {
	    // Any failure to build, open or read the URL ends as a DeviceError naming the URL.
	    throw new DeviceError("Failure during sending SMS Message to " + urlstringD1D2E);
	}
    }
    
    /**
     * is this device available at the moment ?
     */
    public boolean IsAvailable () throws DeviceTemporaryNotAvailable, DeviceError{
	// Always available, so the call in sendSMS never throws.
	return true;
    }
}
