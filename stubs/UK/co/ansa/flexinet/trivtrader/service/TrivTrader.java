/*
 * Stand-in for the FlexiNet trivial trader's service: serves the trader at the port of the
 * flexinet.trader property ("host:port", its first white-space separated part) until killed.
 * Each value is kept as the bytes its client sent, so the trader loads none of the project's
 * classes. One request per connection (see TraderClient): "put" key bytes, or "get" key,
 * answered with the bytes or -1 for an unknown key.
 */
package UK.co.ansa.flexinet.trivtrader.service;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.trivtrader.TraderClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class TrivTrader {

    private static final Hashtable<String, byte[]> values = new Hashtable<>();

    public static void main(String[] args) {
	try (ServerSocket server = new ServerSocket(TraderClient.port(System.getProperty("flexinet.trader")))) {
	    System.out.println("TrivTrader serving on port " + server.getLocalPort());
	    while (true) {
		Socket s = server.accept();
		new Thread(() -> serve(s)).start();
	    }
	} catch (IOException e) {
	    throw new FlexiException("trader cannot serve: " + e, e);
	}
    }

    private static void serve(Socket s) {
	try (s) {
	    DataInputStream in = new DataInputStream(s.getInputStream());
	    DataOutputStream out = new DataOutputStream(s.getOutputStream());
	    String op = in.readUTF(), key = in.readUTF();
	    if (op.equals("put")) {
		byte[] value = new byte[in.readInt()];
		in.readFully(value);
		values.put(key, value);
		out.writeInt(0);
	    } else {
		byte[] value = values.get(key);
		out.writeInt(value == null ? -1 : value.length);
		if (value != null)
		    out.write(value);
	    }
	    out.flush();
	} catch (IOException e) {
	    System.out.println("TrivTrader: " + e);
	}
    }
}
