/*
 * Stand-in for the FlexiNet middleware's remote references (its interface references and
 * proxies): what travels instead of an object that is not Serializable. It names the exporting
 * process (host, port), the object's id there, and the interfaces of the object's class and
 * superclasses. Read in another process it becomes a java.lang.reflect.Proxy whose calls this
 * handler sends to the exporter; toString, hashCode and equals are answered locally.
 */
package UK.co.ansa.flexinet.core;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteRef implements InvocationHandler, Serializable {

    final String host;
    final int port;
    final long id;
    final String[] interfaces;

    RemoteRef(String host, int port, long id, String[] interfaces) {
	this.host = host;
	this.port = port;
	this.id = id;
	this.interfaces = interfaces;
    }

    /** A proxy for the interfaces that can be loaded here. */
    Object proxy() {
	ClassLoader loader = RemoteRef.class.getClassLoader();
	List<Class<?>> types = new ArrayList<>();
	for (String name : interfaces) {
	    try {
		Class<?> c = Class.forName(name, false, loader);
		if (java.lang.reflect.Modifier.isPublic(c.getModifiers()))
		    types.add(c);
	    } catch (ClassNotFoundException e) {
	    }
	}
	return Proxy.newProxyInstance(loader, types.toArray(new Class<?>[0]), this);
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
	if (m.getDeclaringClass() == Object.class) {
	    switch (m.getName()) {
	    case "equals":
		Object o = args[0];
		return o != null && Proxy.isProxyClass(o.getClass()) && equals(Proxy.getInvocationHandler(o));
	    case "hashCode":
		return hashCode();
	    default:
		return toString();
	    }
	}
	Object[] reply;
	try (Socket s = new Socket(host, port)) {
	    Capsule.Out out = new Capsule.Out(s.getOutputStream());
	    out.writeLong(id);
	    out.writeUTF(m.getDeclaringClass().getName());
	    out.writeUTF(m.getName());
	    String[] types = new String[m.getParameterCount()];
	    for (int i = 0; i < types.length; i++)
		types[i] = m.getParameterTypes()[i].getName();
	    out.writeObject(types);
	    out.writeObject(args);
	    out.flush();
	    reply = (Object[]) new Capsule.In(s.getInputStream()).readObject();
	} catch (IOException | ClassNotFoundException e) {
	    throw new FlexiException("remote call " + m.getName() + " to " + this + " failed: " + e, e);
	}
	if (reply[0] != null)
	    throw (Throwable) reply[0];
	return reply[1];
    }

    public boolean equals(Object o) {
	return o instanceof RemoteRef && ((RemoteRef) o).id == id && ((RemoteRef) o).port == port
	    && ((RemoteRef) o).host.equals(host);
    }

    public int hashCode() {
	return (int) id * 31 + port;
    }

    public String toString() {
	return "remote " + Arrays.toString(interfaces) + " #" + id + " at " + host + ":" + port;
    }
}
