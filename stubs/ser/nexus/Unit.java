/*
 * Stand-in for the XSL interpreter's Unit: a length such as "12pt", "1.5in" or "2" (no unit
 * means lines; a line is 12 pt). A malformed value throws NumberFormatException.
 */
package ser.nexus;

public class Unit {

    public static final int LINES = 0;
    public static final int PT = 1;
    public static final int PC = 2;
    public static final int IN = 3;
    public static final int CM = 4;
    public static final int MM = 5;

    private static final String[] NAMES = {"", "pt", "pc", "in", "cm", "mm"};
    private static final float[] POINTS = {12F, 1F, 12F, 72F, 72F / 2.54F, 72F / 25.4F};

    private final float value;
    private final int unit;

    public Unit(String spec) {
	String s = spec.trim().toLowerCase();
	int u = LINES;
	for (int i = 1; i < NAMES.length; i++)
	    if (s.endsWith(NAMES[i])) {
		u = i;
		s = s.substring(0, s.length() - NAMES[i].length()).trim();
	    }
	value = Float.parseFloat(s);
	unit = u;
    }

    /** LINES (0), PT, PC, IN, CM or MM. */
    public int getUnit() {
	return unit;
    }

    public float getValue() {
	return value;
    }

    public float getpt() {
	return value * POINTS[unit];
    }

    public float getin() {
	return getpt() / 72F;
    }
}
