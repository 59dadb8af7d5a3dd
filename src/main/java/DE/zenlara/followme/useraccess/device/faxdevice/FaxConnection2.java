/*
 * Faxes a document by its URL. init finds a UserAccess by name through the FlexiNet trader and
 * opens an http connection on it. send publishes the document there, reads back its URL, builds
 * the print command and calls sendfax. sendfax starts the fax program on a FaxStarter thread,
 * waits for it, sends subject, recipient and send over DDE, then runs the command. This object's
 * monitor and the myself and faxprog fields are shared with FaxStarter.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.UserAccess;
import DE.zenlara.followme.useraccess.device.httpdevice.HttpConnection2;

import UK.co.ansa.flexinet.test.FNetTest;

import com.neva.Jddeml;

import java.io.IOException;
import java.util.Properties;

public class FaxConnection2 implements Connection {


	public  String faxnr;
	private String programm;
	private String command;
        String sendfaxcommand;
	private String tmphtml;
	String faxprog;

	HttpConnection2 httpconn;

	/**
	 * Lookup or open failures are logged and thrown as DeviceError.
	 */
	public void init(String faxnr, Properties p) throws DeviceError {
		this.faxnr=faxnr;
		// The "command" property holds only the program. The full command line is built per
		// document in send.
		programm=p.getProperty("command");
		
		String httpConnectionHost = p.getProperty("httpConnectionHost");
		String UserAccessName=p.getProperty("UserAccessName");
		faxprog=p.getProperty("faxprog");
		Debug.trace(this,"Looking for "+UserAccessName);
		try{
		    UserAccess ua = (UserAccess)FNetTest.getTrader().get(UserAccessName);
		    Debug.trace(this,"Found http-gateway");
		    // The cast requires the named UserAccess's http gateway to return an HttpConnection2.
		    httpconn = (HttpConnection2)ua.openConnection(
			   new ConnectivityDescription("http","", httpConnectionHost) );
		    Debug.trace(this,"http-connection prepared");
		}catch(Exception e) {

		    Debug.trace(this,"Exception: "+e);
		    e.printStackTrace();
		    throw new DeviceError("Cannot open the http connection of " + UserAccessName + ": " + e);
		}
	}
	public void send(Document d) throws DeviceError {
		httpconn.send(d);
		String s= httpconn.getDocumentURL(d);
		// Example: programm faxprint and URL <url> give the command faxprint /print("<url>");
		command= programm + " /print(\""+s+"\");";
		Debug.trace(this, "The Process "+command+" will be started");
		sendfax();
	}
  public void sendraw(ExternalRepresentation d) throws DeviceError {
      // Published as a document of its own, so that send builds the command with its URL.
      send(httpconn.new MyDoc2(d));
    }

  

	public void close() {
		
	}
	/**
	 * Called by FaxStarter once the fax program has been launched, to wake sendfax from its wait.
	 */
	public  synchronized void unlock() { notify();}
	
        private boolean started = false;
	FaxConnection2 myself;

	private void sendfax() throws DeviceError {
                // The fax step runs only on the first send of this connection. Later sends still
                // publish over http but return here.
                if (started) return;
                started = true;
	  // sendfax holds the monitor while starting FaxStarter. Its synchronized unlock therefore
	  // cannot notify until wait has released the monitor, so the wake-up is not lost. The wait
	  // ends on that notify or after 5000 ms, whichever comes first.
	  synchronized (this) {

		 try{
		    // Must be set before the thread starts, because FaxStarter reaches unlock through it.
		    myself = this;		   
		   Thread tt = new FaxStarter(this);
			tt.start();
			Debug.trace(this, "Sendfax started");
			// wait until the fax program has been started
			try {
				myself.wait(5000);
			} catch (InterruptedException e) {
			}
			Debug.trace(this, "After wait");
			Jddeml jddeml=new Jddeml();
			if(!jddeml.ddeConnect("FMCLIENT","SENDFAX")==true)
			{
			    Debug.trace(this,"Cannot open DDE connection \n");
    			return;
		    }
		    String subject="Fax from Java";
		    if(! jddeml.ddePoke("SUBJECT",subject,1000))
		    	Debug.trace(this,"Cannot set Subject with DDEPoke\n");
		    if(! jddeml.ddePoke("ADD","Fax from Java|Test|"+faxnr,1000))
		        Debug.trace(this,"Cannot ADD Fax from string with DDEPoke\n");
		    if(! jddeml.ddePoke("SEND","1001",1000))
		    	Debug.trace(this,"Cannot SEND with DDEPoke\n");
		    jddeml.ddeDisconnect();
		    
		    // Runs after the DDE steps and blocks until the command exits. An interrupt is only
		    // traced.
		    Process p=Runtime.getRuntime().exec(command);
		    p.waitFor();     
		  }catch(IOException e){
			 Debug.trace(this, "Cannot handle IOException:"+ e);
			 throw new DeviceError("Cannot run the fax command: " + e);
		  }catch(InterruptedException e){
			 Debug.trace(this, "Cannot handle InterruptedException: "+ e.getMessage());
		  }     
		} 
	}
   
}
