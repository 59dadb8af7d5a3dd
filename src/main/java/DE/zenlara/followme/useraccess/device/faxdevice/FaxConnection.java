/*
 * A fax connection whose send and sendraw always reject with DeviceError. The private sendfax
 * holds the fax path: it writes the buffered content to the tmphtml file, drives the fax client
 * over DDE (subject, recipient, send) and then runs the configured command.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.ExternalRepresentation;

import com.neva.Jddeml;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class FaxConnection implements Connection {

	private String faxnr;
	private String command;
	private String tmphtml;
	private String faxprog;

	/**
	 * Copies the number and the command, tmphtml and faxprog properties. Missing properties stay
	 * null.
	 */
	public void init(String faxnr, Properties p) {
		this.faxnr=faxnr;
		command=p.getProperty("command");
		tmphtml=p.getProperty("tmphtml");
		faxprog=p.getProperty("faxprog");
	}
	public void send(Document d) throws DeviceError {
		
		throw new DeviceError("This Fax Gateway does not yet support UA V1.2");	
	}
	
  public void sendraw(ExternalRepresentation d) throws DeviceError {
      throw new DeviceError("This Fax Gateway does not yet support UA V1.2");
    }

	
	public void close() {
		
	}
	private void sendfax(ByteArrayOutputStream outs){
		
		 
	    
	  	try{
	  	    Debug.trace(this,"sendfax(out)");
		    // Overwrites the tmphtml file with the whole buffer as text. An IOException here is
		    // dropped, and the DDE steps still run.
		    PrintWriter out= new PrintWriter(new FileOutputStream(tmphtml));
	  	    out.print(outs.toString());
	  	   
	  	    out.close();
	  	   }catch (IOException e){
		    // hier muss was gemacht werden!!!!!!
		   }
	  try{
	    Jddeml jddeml=new Jddeml();
	    // This parses as (!connected)==true, so a failed connect returns before any poke or
	    // command.
	    if(!jddeml.ddeConnect("FMCLIENT","SENDFAX")==true)
	    {
	    Debug.trace(this,"Nix DDE\n");
	    return;
	    }
	    String subject="Fax from Java";
	    // A failed poke is only traced, and the later pokes are still attempted.
	    if(! jddeml.ddePoke("SUBJECT",subject,1000))
	    	Debug.trace(this,"Nix DDEPoke SUBJECT\n");
	    if(! jddeml.ddePoke("ADD","Fax from Java|Test|"+faxnr,1000))
	            Debug.trace(this,"Nix DDEPoke ADD\n");
	    if(! jddeml.ddePoke("SEND","1001",1000))
	    	Debug.trace(this,"Nix DDEPoke SEND\n");
	    jddeml.ddeDisconnect();
            Debug.trace(this,"Executing "+command);
	    // Runs after the DDE disconnect and blocks until the command exits.
	    Process p=Runtime.getRuntime().exec(command);
	    p.waitFor();     
	  }catch(IOException e){
	    Debug.trace(this,"Fehler:"+e);
	  }catch(InterruptedException e){
	    Debug.trace(this,"Exception: "+e.getMessage());
	  }     
	}
}
