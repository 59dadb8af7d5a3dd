/*
 * Stand-in for the FlexiNet middleware's NameUtil: a name is a list of parts separated by
 * white space; getPartName gives one of them.
 */
package UK.co.ansa.flexinet.core.naming;

import java.util.StringTokenizer;

public class NameUtil {

    /**
     * Returns part i of name; a null name or a missing part is a BadName.
     */
    public static String getPartName(String name, int i) throws BadName {
	if (name == null)
	    throw new BadName("no name");
	StringTokenizer parts = new StringTokenizer(name);
	for (int n = 0; parts.hasMoreTokens(); n++) {
	    String part = parts.nextToken();
	    if (n == i)
		return part;
	}
	throw new BadName("name " + name + " has no part " + i);
    }
}
