/*
 * Renders a formatted element tree as HTML by printing tags to the inherited out stream as each
 * element handler runs. Each public handler reads current values from the inherited styles lookup,
 * prints opening tags, passes the children on through processRuleChildren or Binder.processAction,
 * then prints the closing tags in reverse order so the tags nest properly. Private helpers turn
 * one style property into an open/close tag pair, and EMPTY stands for no markup. The table
 * handlers share state across calls: table() resets the column count, table_column records column
 * elements by index, table_row resets the cell index and table_cell looks up its column.
 */
package DE.zenlara.followme.useraccess.util;

import java.util.Enumeration;
import java.util.Hashtable;

import ser.nexus.Backend;
import ser.nexus.Binder;
import ser.nexus.Unit;

import textuality.lark.Attribute;
import textuality.lark.Element;

public class FollowMeHTML extends Backend{

    
    // stuff for tables
    private int column_counter = 0;
    /**
     * Index of the next cell within the current row. table_row resets it to 0 and each table_cell
     * call moves it on by one, so the n-th cell of a row reads the n-th recorded column.
     */
    private int current_column = 0;
    /**
     * Maps a column index (as Integer) to the table-column element registered under it. Entries
     * are replaced when a later table registers the same index, and are never removed.
     */
    private Hashtable column_styles = new Hashtable();
    private static final int start = 0,
	                     end   = 1;
    
    /**
     * Set only while table() processes its table-border child, so table_border prints attributes
     * into the open TABLE tag and ignores table-border elements met anywhere else.
     */
    private boolean process_table_border = false;

    /**
     * Shared pair returned when a property needs no markup. Callers only print its two entries, so
     * one instance can serve every call.
     */
    private String EMPTY[] = {"", ""};
    
    public FollowMeHTML() {}

    /**
     * Prints the page skeleton around the whole document. Children are rendered inside BODY, and
     * an attribute is added only when its style value is a String.
     */
    public void scroll(Element el, Element subj) {
        out.println("<HTML>");
        out.println("<HEAD>\n<TITLE></TITLE>");
        out.println("\n<META NAME=\"Generator\" " +
                    "CONTENT=\"docproc XML/XSL document processor " + 
                    "Copyright 1997 Pat Example\">");
        out.println("\n</HEAD>");
        // BODY is left open so that the optional BGCOLOR and BACKGROUND attributes can be appended
        // before the closing bracket.
        out.print("<BODY");
        Object ret = styles.getCurrent("background-color");
        if (ret instanceof String)
            out.print(" BGCOLOR=\"" + ret + "\"");
        ret = styles.getCurrent("background-tile");
        if (ret instanceof String)
            out.print(" BACKGROUND=\"" + ret + "\"");
        out.println(">");
        processRuleChildren(el, subj);
        out.println("</BODY>");
        out.println("</HTML>");
    }

    /**
     * The order is vertical space, then indent lists, then the alignment DIV, then font tags via
     * character(), with closing tags in mirror order. Placing the UL tags outside the DIV keeps
     * the nesting well formed.
     */
    public void paragraph(Element el, Element subj) {
        String quadding[] = quadding();
        String indents[] = startIndent();
        spaceBefore();
        out.print(indents[0]);
        out.print(quadding[0]);
        character(el, subj);
        out.print(quadding[1]);
        out.print(indents[1]);
        spaceAfter();
    }

    public void sequence(Element el, Element subj) {
        character(el, subj);
    }
    
    // Adds a <BR> after every child element.
    public void display_group(Element el, Element subj) {
        String indent[] = startIndent();
        spaceBefore();
        out.print(indent[0]);
        String quadding[] = quadding();
        out.print(quadding[0]);
        // A BR follows only Element children, so text between child elements runs on without a
        // break.
        Enumeration e = el.children().elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            Binder.processAction(o, subj, this);
            if (o instanceof Element) {
                out.print("<BR>");
            }
        }
        // quadding() is called again only to get the closing tag. The closing tag is always
        // </DIV>, or nothing when quadding is unset.
        quadding = quadding();
        out.print(quadding[1]);
        out.print(indent[1]);
        spaceAfter();
    }

    public void paragraph_break(Element el, Element subj) {
	out.println("\n<BR>");
        processRuleChildren(el, subj);
    }

    public void character(Element el, Element subj) {
        // All four pairs are built before anything is printed. The opening tags go out as size,
        // posture, weight, family and are closed family first, so, for example, <FONT><I><B>
        // closes as </B></I></FONT>.
        String size_open[]    = fontSize();
        String posture_open[] = fontPosture();
        String weight_open[]  = fontWeight();
        String family_open[]  = fontFamily();
        out.print(size_open[0]);
        out.print(posture_open[0]);
        out.print(weight_open[0]);
        out.print(family_open[0]);
        processRuleChildren(el, subj);
        out.print(family_open[1]);
        out.print(weight_open[1]);
        out.print(posture_open[1]);
        out.print(size_open[1]);
    }
    
    public void external_graphic(Element el, Element subj) {
        // URIs are not handled yet
        Object o = styles.getCurrent("entity-system-id");
        if (o instanceof String) {
            out.print("<IMG SRC=\"" + o + "\">");
        }
    }

    public void horizontal_rule(Element el, Element subj) {
        out.println("\n<HR>");
    }

    /* ********** TABLES ********** */

    public void box(Element el, Element subj) {
        out.println("\n<TABLE BORDER=1><TR><TD>");
        processRuleChildren(el, subj);
        out.println("\n</TD></TR></TABLE>");
    }

    /**
     * Starting a table resets column_counter, so the table_column elements of this table are
     * numbered 0, 1, 2 and so on.
     */
    public void table(Element el, Element subj) {
	column_counter = 0;
        out.print("\n<TABLE WIDTH=\"");
	if(styles.getCurrent("table-width")==null)
	    out.print("100%");
	else {
	    // A unit width is written in points from its inch value. For example, 2 inches gives
	    // WIDTH="144.0", since a float is printed.
	    Unit u = styles.getUnit("table-width");
	    if(u==null)
		out.print("100%");
	    else
		out.print(u.getin() * 72F);
	}
        out.print("\"");
        // The flag limits table_border output to this call, which writes its attributes inside the
        // still-open TABLE tag.
        process_table_border = true;	
	processChild("table-border", el, subj);
	process_table_border = false;

        // A Boolean table-border value adds a second BORDER attribute after any that table_border
        // printed.
        Object border = styles.getBoolean("table-border");
        if (border instanceof Boolean) {
            if (Boolean.TRUE.equals(border))
                out.print(" BORDER=2");
	    else
                out.print(" BORDER=0");
	}
        out.print(">");
        processRuleChildren(el, subj);
        out.println("\n</TABLE>");
    }

    public void table_column(Element el, Element subj) {
	// Columns are recorded in the order they arrive. The post-increment stores the first at 0 and
	// leaves column_counter ready for the next.
	column_styles.put(new Integer(column_counter++), el);
    }

    public void table_border(Element el, Element subj) {
	if (!process_table_border) return;
	Object o = styles.getBoolean("border-present");
	// Anything other than Boolean.TRUE, including null, counts as no border.
	if (!Boolean.TRUE.equals(o)) {
	    out.print(" BORDER=0 CELLSPACING=0 CELLPADDING=9");
	    return;
	}
	Unit u = styles.getUnit("line-thickness");
	out.print(" BORDER");
	// Thickness is changed from inches to points. For example, 1/36 inch gives BORDER=2. Without a
	// unit, a bare BORDER attribute is left.
	if (u != null)
	    out.print("=" + (int)(u.getin() * 72F));
    }
    
    public void table_row(Element el, Element subj) {
	// Each row starts again at column 0, so cells line up with the columns registered by
	// table_column.
	current_column = 0;
        out.print("<TR>");
        processRuleChildren(el, subj);
        out.print("</TR>");
    }

    public void table_cell(Element el, Element subj) {
	// A cell beyond the last registered column gets null and takes no column attributes.
	Element col_style = (Element)column_styles.get(new Integer(current_column++));
	out.print("<TD");
	if (col_style != null) {
	    // Column attributes apply unless the cell sets them itself;
	    // unknown attributes are passed through as they are.
	    Attribute attrs[] = col_style.allAttributes();
	    for (int i=0; i < attrs.length; i++) {
                String name = attrs[i].name().toLowerCase();
                String val = attrs[i].value().toLowerCase();
                if (name.equals("background-color") &&
                    el.attribute("background-color") == null)
                    out.print(" BGCOLOR=\"" + attrs[i].value() + "\"");
                else if (name.equals("display-alignment") &&
                         el.attribute("display-alignment") == null) {
                    out.print(" VALIGN=\"");
                    if (val.equals("start")) out.print("TOP");
                    else if (val.equals("end")) out.print("BOTTOM");
                    else out.print("CENTER");
                    out.print("\"");
                } else if (name.equals("quadding") &&
                           el.attribute("quadding") == null) {
                    out.print(" ALIGN=\"");
                    if (val.equals("start")) out.print("LEFT");
                    else if (val.equals("end")) out.print("RIGHT");
                    else out.print("CENTER");
                    out.print("\"");
                } else out.print(" " + attrs[i].name() + "=\"" +
                                 attrs[i].value() + "\"");
	    }
	}
        // The cell's own attributes are printed after any column attributes. The column loop skips
        // the same three names whenever the cell sets them, so each appears only once.
        if (el.attribute("background-color") != null)
            out.print(" BGCOLOR=\"" + el.attribute("background-color").value()
                      + "\"");
        if (el.attribute("display-alignment") != null) {
	    // Values are compared in lower case. start gives TOP, end gives BOTTOM, and any other
	    // value gives CENTER.
	    String val = el.attribute("display-alignment").value().toLowerCase();
            out.print(" VALIGN=\"");
            if (val.equals("start")) out.print("TOP");
            else if (val.equals("end")) out.print("BOTTOM");
            else out.print("CENTER");
            out.print("\"");
        }
        if (el.attribute("quadding") != null) {
	    String val = el.attribute("quadding").value().toLowerCase();
            out.print(" ALIGN=\"");
            if (val.equals("start")) out.print("LEFT");
            else if (val.equals("end")) out.print("RIGHT");
            else out.print("CENTER");
            out.print("\"");
        }
        out.print(">");
        processRuleChildren(el, subj);
        out.print("</TD>");
    }
    
    public void link(Element el, Element subj) {
        Object dest = styles.getCurrent("destination");
        Object name = styles.getCurrent("name");
        // Spaces become underscores in both the link target and the anchor name, for example "my
        // page" becomes "my_page".
        if (dest != null)
            dest = ((String)dest).replace(' ', '_');
        if (name != null)
            name = ((String)name).replace(' ', '_');
        // If both are set, HREF takes precedence and NAME is not printed.
        if (dest instanceof String)
            out.print("<A HREF=\"" + dest + "\">");
        else if (name instanceof String)
            out.print("<A NAME=\"" + name + "\">");
        processRuleChildren(el, subj);
        // The closing tag is printed only when an A tag was opened above, under the same
        // condition.
        if (dest instanceof String || name instanceof String)
            out.print("</A>");
    }

    public void text(String txt) {
        // Escapes HTML special characters and drops repeats of the same
        // whitespace character.
        if (txt.trim().length()==0)
            return;
        char old, current;
        // The seed 'z' is not whitespace, so the first character is always printed. After that, a
        // whitespace character equal to the one before it is dropped. For example, "a  b" prints
        // "a b", but a space followed by a tab keeps both.
        old = 'z';
        for (int i = 0; i < txt.length(); i++) {
            current = txt.charAt(i);
            switch(current) {
            case '<':
                out.print("&lt;");
                break;
            case '>':
                out.print("&gt;");
                break;
            case '"':
                out.print("&quot;");
                break;
            case '&':
                out.print("&amp;");
                break;
            default:
                // Escaped characters also update old, so whitespace after a '<' is never treated
                // as a repeat.
                if(!(Character.isWhitespace(old) && old == current))
                    out.print(current);
            }
            old = current;
        }
        out.flush();
    }

    private String[] fontSize() {
        int size = 0;
        Unit u = styles.getUnit("font-size");
        if (u == null)
            return EMPTY;
        // Points are mapped to the HTML font sizes 1 to 7 by (pt - 6) / 2. For example, 14pt gives
        // 4, 30pt gives 12 clamped to 7, and 6pt gives 0 raised to 1.
        size = (int)u.getpt();
        size -= 6;
        size = size/2;
        if (size > 7) size = 7;
        if (size < 1) size = 1;
        if (size == 0)
            return EMPTY;
        return new String[] {"<FONT SIZE=\""+size+"\">", "</FONT>"};
    }

    private String[] fontPosture() {
        Object p = styles.getCurrent("font-posture");
        if (p instanceof String) {
            String ps = ((String)p).toLowerCase();
            if (ps.equals("upright"))
                return EMPTY;
            else if (ps.equals("oblique") || ps.equals("italic"))
                return new String[] {"<I>", "</I>"};
        }
        return EMPTY;
    }
    
    private String[] fontWeight() {
        Object p = styles.getCurrent("font-weight");
        if (p instanceof String) {
            String ps = ((String)p).toLowerCase();
            if (ps.equals("bold"))
                return new String[] {"<B>", "</B>"};
        }
        return EMPTY;
    }

    private String[] startIndent() {
        Unit u = styles.getUnit("start-indent");
        if (u == null) return EMPTY;
        // One list level is added per full 12 points, rounded down. For example, 30pt gives two UL
        // pairs, while a nonzero indent under 12pt gives a pair of empty strings.
        if (u.getValue() != 0F) {
            StringBuffer o = new StringBuffer();
            StringBuffer c = new StringBuffer();
            // one list level per 12 points of indent
            for (int i = (int)(u.getpt() / 12F); i > 0; --i) {
                o.append("<UL>");
                c.append("</UL>");
            }
            return(new String[] {o.toString(), 
                                 c.toString()});
        }
        return EMPTY;
    }
    
    private String[] fontFamily() {
        String f = (String)styles.getCurrent("font-family-name");
        if (f == null)
            return EMPTY;
        f = f.toLowerCase();
        if (f.equals("iso-monospace")) {
            return new String[] {"<CODE>", "</CODE>"};
        }
        return EMPTY;
    }

    private String[] quadding() {
	String align = (String)styles.getCurrent("quadding");
        if (align == null)
            return EMPTY;
	align = align.toLowerCase();
	// center gives CENTER, and page-outside or end gives RIGHT. Every other value, including
	// start, falls back to LEFT. An unset quadding prints no DIV at all.
	if (align.equals("center"))
	    return new String[] {"<DIV ALIGN=\"CENTER\">", "</DIV>"};
	else if (align.equals("page-outside") || 
		 align.equals("end"))
	    return new String[] {"<DIV ALIGN=\"RIGHT\">", "</DIV>"};
	else
	    return new String[] {"<DIV ALIGN=\"LEFT\">", "</DIV>"};
    }

    private void spaceBefore() {
        space(styles.getUnit("space-before"));
    }
    
    private void spaceAfter() {
        space(styles.getUnit("space-after"));
    }

    /**
     * A missing unit prints one BR. A value of 12pt up to under 24pt prints a single P. Otherwise
     * BRs are printed while the truncated ps / 12 is at least 0.
     */
    private void space(Unit u) {
        if (u == null) {
            out.println("\n<BR>");
            return;
        }
        float ps = u.getpt();
        if ((int)(ps / 12F) == 1)
            out.println("<P>");
        else {
            // Traced for 24pt, the loop runs at 24, 12 and 0 and stops at -12, which prints three
            // BRs. Because int conversion truncates toward zero, 5pt prints two BRs, at 5 and -7.
            while (((int)(ps / 12F)) >= 0) {
                ps -= 12F;
                out.println("<BR>");
            }
        }
    }
}
