/*
 * Sends an SMS by requesting a URL from a web gateway, but only inside a daily service window.
 * sendSMS first calls IsAvailable, which throws when the current time is outside the window. It
 * then builds the URL from three configured parts, a code chosen by the number's prefix, the
 * number after its first six characters and the URL-encoded text. The number and properties come
 * from the inherited init.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** 
 * sending SMS to D1 and D2 via vector
 */
public class D1D2ConnectionViaVector extends SMSBasicConnection {
    /**
     * send msg to number via the gateway URL
     */
    protected void sendSMS(String number, String msg) throws DeviceError, DeviceTemporaryNotAvailable {

	Debug.trace(this,"I should send message: " + msg + " to " + number);

	//check availability (ServiceTimeSpan)
	IsAvailable();

	String URLpart1 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.URLpart1");
	String URLpart2 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.URLpart2");
	String URLpart3 = 	properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.URLpart3");

	// Only "+49171" selects "4"; every other number gets "5". The number needs at least six
	// characters: for "+491711234567" the URL carries "4" and then "1234567".
	String callnumber = number.startsWith("+49171") ? "4" : "5";
	String urlstringD1D2 =  URLpart1 + callnumber + URLpart2 + number.substring(6) + URLpart3 
                              + URLEncoder.encode(msg);
	
	try {
	    URL url = new URL(urlstringD1D2);
	    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
	    String inputLine;
	    //read response from gateway
	    while ((inputLine = in.readLine()) != null); 
	    in.close();
	    Debug.trace	(this,"SMS-Message sent");
	} catch (Exception e) {
	    throw new DeviceError("Failure during sending SMS Message to " + urlstringD1D2);
	}
    }

   /**
    * is this device available at the moment ?
    */
   public boolean IsAvailable () throws DeviceTemporaryNotAvailable, DeviceError{
      // ServiceStart and ServiceEnd must be written in the default locale's time format, or a
      // DeviceError names the key that failed.
      DateFormat df = DateFormat.getTimeInstance();
      Calendar now = new GregorianCalendar();
      Calendar start = new GregorianCalendar();
      Calendar end = new GregorianCalendar();
      try {
	 start.setTime(df.parse(properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.ServiceStart")));
      } catch (ParseException pe) {
	 throw new DeviceError("Parsing Error in DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.ServiceStart");
      }
      // The parsed time carries a fixed base date; copying today's year, month and day moves it
      // onto today so it can be compared with now.
      start.set(GregorianCalendar.YEAR,now.get(GregorianCalendar.YEAR));
      start.set(GregorianCalendar.MONTH,now.get(GregorianCalendar.MONTH));
      start.set(GregorianCalendar.DATE,now.get(GregorianCalendar.DATE));
      Debug.trace(this,"SMS set: " + now.get(GregorianCalendar.YEAR) + "/" + now.get(GregorianCalendar.MONTH) + "/" + now.get(GregorianCalendar.DATE));
      
      try {
	 end.setTime(df.parse(properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.ServiceEnd")));
      } catch (ParseException pe) {
	 throw new DeviceError("Parsing Error in DE.zenlara.followme.useraccess.devices.smsgateway.D1D2gatewayViaVector.ServiceEnd");
      }
      end.set(GregorianCalendar.YEAR,now.get(GregorianCalendar.YEAR));
      end.set(GregorianCalendar.MONTH,now.get(GregorianCalendar.MONTH));
      end.set(GregorianCalendar.DATE,now.get(GregorianCalendar.DATE));
      
      Date n = now.getTime(),a = start.getTime(),e = end.getTime();
      
      // Both bounds count as inside the window, since before and after are strict. With start
      // 08:00 and now 06:30, the first branch gives 5400 seconds.
      if ( n.before(a) || n.after(e) ) {
	 // Falsches Zeitfenster
	 // seconds until next start
	 long seconds2NextStart;
	 if (n.before(a)) {
	    seconds2NextStart = (a.getTime()-n.getTime()) / 1000 ;
	 } else {  // after End
	    // The next start is tomorrow's. With start 08:00 and now 22:00 it is 36000 s away.
	    Calendar next= (Calendar) start.clone();
	    next.add(Calendar.DATE, 1);
	    Date nextStart = next.getTime();
	    seconds2NextStart = (nextStart.getTime()-n.getTime()) / 1000 ;
	 }
	 // The wait in seconds travels with the exception so the caller can retry later; integer
	 // division drops leftover milliseconds. The method never returns false.
	 throw new DeviceTemporaryNotAvailable("It is now " + n.toString() + 
		  ". The free Vector SMS-Service for Telephone number " + telnumber +
					     " only works between "+a.toString()+" and "+e.toString(),
					     seconds2NextStart);
      } else return true;
   }
    
}
