/*
 * Stand-in for the FlexiNet trivial trader's client side: each put and get is one connection
 * to the trader that the name ("host:port") given at creation names. Values are written and read
 * with the capsule's streams, so objects that are not Serializable travel as remote references.
 * An unreachable trader or a bad name is a FlexiException.
 */
package UK.co.ansa.flexinet.trivtrader;

import UK.co.ansa.flexinet.core.Capsule;
import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.core.naming.BadName;
import UK.co.ansa.flexinet.core.naming.NameUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TraderClient implements FNetTrader {

    private final String name;

    public TraderClient(String name) {
	this.name = name;
    }

    /** The port of a trader name "host:port" (anything after a further '/' is ignored). */
    public static int port(String name) {
	String part = part(name);
	int slash = part.indexOf('/', part.indexOf(':'));
	return Integer.parseInt(part.substring(part.indexOf(':') + 1, slash < 0 ? part.length() : slash));
    }

    private static String part(String name) {
	try {
	    String part = NameUtil.getPartName(name, 0);
	    if (part.indexOf(':') < 0)
		throw new BadName("no port in trader name " + name);
	    return part;
	} catch (BadName e) {
	    throw new FlexiException("bad trader name " + name, e);
	}
    }

    public void put(String key, Object obj, Class type) {
	put(key, obj);
    }

    public void put(String key, Object obj) {
	call("put", key, Capsule.toBytes(obj));
    }

    public Object get(String key) {
	byte[] value = call("get", key, null);
	return value == null ? null : Capsule.fromBytes(value);
    }

    private byte[] call(String op, String key, byte[] value) {
	String part = part(name);
	try (Socket s = new Socket(part.substring(0, part.indexOf(':')), port(name))) {
	    DataOutputStream out = new DataOutputStream(s.getOutputStream());
	    out.writeUTF(op);
	    out.writeUTF(key);
	    if (value != null) {
		out.writeInt(value.length);
		out.write(value);
	    }
	    out.flush();
	    DataInputStream in = new DataInputStream(s.getInputStream());
	    int len = in.readInt();
	    if (len < 0 || value != null)
		return null;
	    byte[] answer = new byte[len];
	    in.readFully(answer);
	    return answer;
	} catch (IOException | NumberFormatException e) {
	    throw new FlexiException("trader " + name + " unreachable: " + e, e);
	}
    }

    public String toString() {
	return "trader at " + name;
    }
}
