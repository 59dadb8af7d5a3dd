package DE.zenlara.followme.tempStuff;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * 
 * FollowMe - Debugging support
 * 
 * The class Debug presents a static "trace" method that can can be used to output
 * debugging information to stdout, selected by package.
 * <br><br>
 * To use it, a call 
 * <br>
 * <tt> Debug.trace( objref, "text");</tt>
 * <br>
 * should be included into every method that is in
 * danger of producing an exception or that otherwise may want to output debugging information.
 * <br>
 * Tracing is switched on by setting the system property "Fast.Debug" to the name of a
 * properties file; every key in that file names a package whose classes are traced.
 * The class name of the passed object is output together with the message.
 * 
 */

public class Debug {


	public static boolean rmi;
	public static boolean masterswitch=false;
	/* Packages that should be debugged are listed as keys in this hashtable*/
	private static Hashtable packages = new Hashtable(10);
	/* Reads the debug property file named by the "Fast.Debug" system property */
	static {
		Properties pack = new Properties();
		
		FileInputStream fis;
		String propfilename;

		/* Read properties filename */
		propfilename = System.getProperty("Fast.Debug");

		if (propfilename!=null) {
			System.out.println(new StringBuffer("Tracing, using Debugging File: ").append(propfilename).toString());
			masterswitch=true;

			try {
				fis = new FileInputStream(propfilename);
				pack.load(fis);
				fis.close();
			} catch (FileNotFoundException ex) {
				System.out.println(new StringBuffer("Debug: PropertyFile not found: ").append(propfilename).toString());
			} catch (IOException ex) {
				System.out.println(new StringBuffer("Debug: Problems while reading PropertyFile: ").append(propfilename).toString());
			}

			Enumeration propnames = pack.propertyNames();
			while (propnames.hasMoreElements()) {
				String key = (String)propnames.nextElement();
				packages.put(key,"xxx");
				System.out.println(new StringBuffer("Debugging package: ").append(key).toString());
			}
		}
	}

	/**
	 * Decodes the name of the package of the given object's class
	 */
	private static String packageName(Object ref) {
		String fullname;
		int n1;
		fullname = ref.getClass().getName();
		n1 = fullname.lastIndexOf(".");
		if (n1<0) { return "";} else { return fullname.substring(0,n1); }
	}
	/**
	 * Decodes the simple name of the given object's class
	 */
	private static String className(Object ref) {
		String fullname;
		int n1;
		fullname = ref.getClass().getName();
		n1 = fullname.lastIndexOf(".");
		if (n1<0) { return fullname;} else { return fullname.substring(n1+1,fullname.length()); }
	}

	/**
	 * Prints s, prefixed by the class name of ref, if the package of ref is traced
	 *
	 **/
	public static void trace(Object ref, String s) {
		if (!masterswitch) return;
		if (ref==null) {
			System.out.println(new StringBuffer("unknown source: ").append(s).toString()); 
		} else {
			if (packages.containsKey(packageName(ref))) {
				System.out.println(new StringBuffer(className(ref)).append(": ").append(s).toString()); 
			}
		}
	}
}
