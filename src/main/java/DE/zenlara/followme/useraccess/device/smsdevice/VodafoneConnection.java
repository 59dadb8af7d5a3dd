/*
 * Sends one SMS by driving a serial line with a fixed script. It reads the port name (default
 * COM2) and a connect string from properties, then finds the serial port of that name and opens it
 * at 2400 baud, 7 data bits, 1 stop bit and even parity. It writes the connect string, waits 30 s,
 * writes the number without its first character, waits 5 s, writes the message, waits 5 s and
 * sends a bare carriage return before closing. sendSMS runs this sequence, while writeOut and
 * closeAfterFailure make each caught failure after opening release the port before a DeviceError
 * is thrown.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class VodafoneConnection extends SMSBasicConnection
{

    /**
     * Blocks the calling thread for about 40 s per message (30 + 5 + 5 s of sleeps) plus write
     * time; an exception from convertedTelNumber is not caught here.
     */
    protected void sendSMS( String number, String message )
            throws DeviceError, DeviceTemporaryNotAvailable
    {



        String defaultPort = "COM2";
        long intermediateWait=30000;    //wait 30s for connect

        long messageWait=5000;             //wait 5S after number


        Debug.trace( this, "I should send message: " + message + " to " + number );
        
        String portName = properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.VodafoneConnection.ComPort", defaultPort );
        // This key has no default, so when it is missing connectString is null and the literal
        // text "null" followed by a carriage return is written as the first line.
        String connectString = properties.getProperty("DE.zenlara.followme.useraccess.devices.smsgateway.VodafoneConnection.ConnectString" );

        Debug.trace( this, "using Port " + portName + " and ConnectString " + connectString );
        
        // find the right Port 
        
        CommPortIdentifier portID;
        // Only the first serial port whose name equals portName exactly is used, and the method
        // returns as soon as that port has been handled; ports of other types are passed over.
        Enumeration pList = CommPortIdentifier.getPortIdentifiers();

        // If no serial port has the configured name, the loop ends without sending and the
        // DeviceError after it is thrown.
        while( pList.hasMoreElements())
        {
            portID = (CommPortIdentifier) pList.nextElement();

            if( portID.getPortType() == CommPortIdentifier.PORT_SERIAL )
            {
                if( portID.getName().equals( portName ) )
                {
                    //
                    // get the open Port
                    //
                    SerialPort port;
                    try{
                        // The call gives up after 2000 ms if another owner holds the port, which
                        // surfaces as PortInUseException.
                        port = (SerialPort) portID.openPort( "FollowMeSMSApp", 2000 );
                    }
                    catch( PortInUseException e ){
                        // A busy port is reported as temporary rather than as a DeviceError;
                        // nothing has been opened yet, so there is nothing to release.
                        throw new DeviceTemporaryNotAvailable("Port in use: " + e.getMessage(), 60*60 );
                    }

                    OutputStream oStream;
                    try{
                       oStream = port.getOutputStream();
                    }
                    catch( IOException e ){
                        closeAfterFailure( port );
                        throw new DeviceError("IOException during sending: " + e.getMessage());
                    }

                    try{
                        // The arguments are baud rate, data bits, stop bits and parity, in the
                        // order javax.comm expects.
                        port.setSerialPortParams(2400, 7, 1, SerialPort.PARITY_EVEN );
                    }
                    catch( UnsupportedCommOperationException e ){
                        closeAfterFailure( port );
                        throw new DeviceError("IOException during sending: " + e.getMessage());
                    }                    

                    //
                    // now write out all
                    //
                    writeOut( port, oStream, connectString + "\r" );

                    // wait
                    try{
                        Debug.trace( this, "waiting " + intermediateWait/1000 + "s for connection...");
                        // Gives the far end time to connect before the number is sent; an
                        // interrupt closes the port and becomes a DeviceError.
                        Thread.sleep( intermediateWait );
                    } catch(InterruptedException e){
                        closeAfterFailure( port );
                        throw new DeviceError("InterruptedException during sending: " + e.getMessage());
                    }
                    
                    // The first character is dropped, so "0123" is written as "123" followed by a
                    // carriage return.
                    writeOut( port, oStream, convertedTelNumber( number ) + "\r" );


                    // wait
                    try{
                        Thread.sleep( messageWait );
                    } catch(InterruptedException e){
                        closeAfterFailure( port );
                        throw new DeviceError("InterruptedException during sending: " + e.getMessage());
                    }                                        

                    writeOut( port, oStream, message + "\r" );

                    // wait
                    try{
                        Thread.sleep( messageWait );
                    } catch(InterruptedException e){
                        closeAfterFailure( port );
                        throw new DeviceError("InterruptedException during sending: " + e.getMessage());
                    }                                         
                    
                    writeOut( port, oStream, "\r" );                    
                    
                    try{
                        // The stream is closed before the port; if either close fails,
                        // closeAfterFailure tries closePort again and the DeviceError carries no
                        // cause text.
                        oStream.close();
                        port.closePort();
                    }catch( IOException e ){
                        closeAfterFailure( port );
                        throw new DeviceError("Cannot close COM-Port");
                    }
                    return;
                }
            }
        }
        throw new DeviceError("No serial port " + portName);
    }

    // releases the port after a failed step; the step's own error is the one reported
    private static void closeAfterFailure( SerialPort port ){

        try{
            port.closePort();
        }
        catch( IOException e ){
            System.err.println( e.getMessage() );
        }
    }

    // drops the first character of the number
    private static String convertedTelNumber( String number ){

        // For "0123" this returns "123", and a single character gives an empty string; an empty
        // string throws StringIndexOutOfBoundsException.
        return number.substring( 1, number.length() );
    }

    /**
     * Echoes every write to stderr. An IOException is printed, the port closed and a DeviceError
     * thrown. Bytes use the platform default charset.
     */
    private static void writeOut( SerialPort port, OutputStream oStream, String text ) throws DeviceError {

        System.err.println( text );
        try{
            oStream.write( text.getBytes() );
            // Flushing pushes the bytes out before the caller's following sleep, so each wait
            // starts after the text has left the stream.
            oStream.flush();
        }
        catch( IOException e ){
            System.err.println( e.getMessage() );
            closeAfterFailure( port );
            throw new DeviceError("IOException during sending: " + e.getMessage());
        }

    }


}
