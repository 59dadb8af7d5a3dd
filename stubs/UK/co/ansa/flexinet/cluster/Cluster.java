/*
 * Stand-in for a FlexiNet cluster: createObject makes an instance with the no-argument
 * constructor and calls its public init that takes that many arguments; a failure is a
 * FlexiException.
 */
package UK.co.ansa.flexinet.cluster;

import UK.co.ansa.flexinet.core.FlexiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Cluster {

    public ClusterObject createObject(Class cls, Object[] args) {
	try {
	    Object obj = cls.getConstructor().newInstance();
	    for (Method m : cls.getMethods()) {
		if (m.getName().equals("init") && m.getParameterCount() == args.length) {
		    try {
			return new ClusterObject(m.invoke(obj, args));
		    } catch (IllegalArgumentException e) {
			// another init of that many arguments may take these
		    }
		}
	    }
	    throw new FlexiException("no public init of " + args.length + " arguments in " + cls.getName());
	} catch (InvocationTargetException e) {
	    throw new FlexiException("init of " + cls.getName() + " failed: " + e.getCause(), e.getCause());
	} catch (ReflectiveOperationException e) {
	    throw new FlexiException("cannot create " + cls.getName() + ": " + e, e);
	}
    }
}
