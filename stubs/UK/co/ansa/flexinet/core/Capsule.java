/*
 * Stand-in for the FlexiNet capsule, the part of a process that serves its objects to other
 * processes. Values travel by Java serialization (Out, In): an object that is not Serializable is
 * exported here and written as a RemoteRef; a RemoteRef that is read becomes a proxy, or the
 * object itself in the process that exported it. The server starts with the first export, on a
 * free port, and serves each incoming call in its own daemon thread.
 */
package UK.co.ansa.flexinet.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Capsule {

    private static final Map<Object, Long> ids = new IdentityHashMap<>();
    private static final Map<Long, Object> objects = new HashMap<>();
    private static String host;
    private static int port;

    /** Writes values; objects that are not Serializable go as references. */
    public static class Out extends ObjectOutputStream {
	public Out(OutputStream os) throws IOException {
	    super(os);
	    enableReplaceObject(true);
	}

	protected Object replaceObject(Object obj) {
	    if (obj != null && Proxy.isProxyClass(obj.getClass())
		&& Proxy.getInvocationHandler(obj) instanceof RemoteRef)
		return Proxy.getInvocationHandler(obj);
	    if (obj == null || obj instanceof Serializable)
		return obj;
	    return export(obj);
	}
    }

    /** Reads values; a reference becomes a proxy, or the object itself when it comes home. */
    public static class In extends ObjectInputStream {
	public In(InputStream is) throws IOException {
	    super(is);
	    enableResolveObject(true);
	}

	protected Object resolveObject(Object obj) {
	    if (!(obj instanceof RemoteRef))
		return obj;
	    RemoteRef ref = (RemoteRef) obj;
	    synchronized (Capsule.class) {
		if (ref.port == port && ref.host.equals(host) && objects.containsKey(ref.id))
		    return objects.get(ref.id);
	    }
	    return ref.proxy();
	}
    }

    public static byte[] toBytes(Object value) {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	try (Out out = new Out(bytes)) {
	    out.writeObject(value);
	} catch (IOException e) {
	    throw new FlexiException("cannot write " + value + ": " + e, e);
	}
	return bytes.toByteArray();
    }

    public static Object fromBytes(byte[] bytes) {
	try (In in = new In(new ByteArrayInputStream(bytes))) {
	    return in.readObject();
	} catch (IOException | ClassNotFoundException e) {
	    throw new FlexiException("cannot read a value: " + e, e);
	}
    }

    /** The reference for obj; the same object always gets the same id. */
    static synchronized RemoteRef export(Object obj) {
	if (host == null)
	    start();
	Long id = ids.get(obj);
	if (id == null) {
	    id = (long) ids.size() + 1;
	    ids.put(obj, id);
	    objects.put(id, obj);
	}
	Set<String> names = new LinkedHashSet<>();
	for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
	    for (Class<?> i : c.getInterfaces())
		names.add(i.getName());
	return new RemoteRef(host, port, id, names.toArray(new String[0]));
    }

    private static void start() {
	try {
	    ServerSocket server = new ServerSocket(0, 50);
	    host = InetAddress.getLocalHost().getHostAddress();
	    port = server.getLocalPort();
	    daemon(() -> {
		while (true) {
		    try {
			Socket s = server.accept();
			daemon(() -> serve(s));
		    } catch (IOException e) {
			return;
		    }
		}
	    });
	} catch (IOException e) {
	    throw new FlexiException("cannot export: " + e, e);
	}
    }

    private static void daemon(Runnable r) {
	Thread t = new Thread(r, "FlexiNet capsule");
	t.setDaemon(true);
	t.start();
    }

    /** Runs one call: id, interface, method name, parameter types, arguments; answers {thrown, result}. */
    private static void serve(Socket s) {
	try (s) {
	    In in = new In(s.getInputStream());
	    Object[] reply = new Object[2];
	    try {
		long id = in.readLong();
		String iface = in.readUTF(), name = in.readUTF();
		String[] types = (String[]) in.readObject();
		Object[] args = (Object[]) in.readObject();
		Object target;
		synchronized (Capsule.class) {
		    target = objects.get(id);
		}
		if (target == null)
		    throw new FlexiException("no object #" + id + " here");
		Method method = null;
		for (Method m : Class.forName(iface, false, Capsule.class.getClassLoader()).getMethods())
		    if (m.getName().equals(name) && Arrays.equals(types,
			    Arrays.stream(m.getParameterTypes()).map(Class::getName).toArray()))
			method = m;
		if (method == null)
		    throw new FlexiException("no method " + iface + "." + name);
		reply[1] = method.invoke(target, args);
	    } catch (InvocationTargetException e) {
		reply[0] = e.getCause();
	    } catch (Exception e) {
		reply[0] = e instanceof FlexiException ? e : new FlexiException("call failed: " + e, e);
	    }
	    Out out = new Out(s.getOutputStream());
	    out.writeObject(reply);
	    out.flush();
	} catch (IOException e) {
	}
    }
}
