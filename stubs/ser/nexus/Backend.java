/*
 * Stand-in for the XSL interpreter's Backend: the base of the flow-object writers
 * (FollowMeHTML, FollowMeASCII). It keeps the output and the stack of current characteristics.
 */
package ser.nexus;

import java.io.PrintWriter;
import java.util.Hashtable;

import textuality.lark.Element;
import textuality.lark.Text;

public class Backend {

    protected PrintWriter out;
    protected Styles styles = new Styles();
    protected Script script;
    protected Hashtable ids;

    /**
     * The characteristics of the flow objects being processed, innermost last.
     */
    public static class Styles {

	public Object getCurrent(String name) {
	    throw new UnsupportedOperationException("Backend.Styles: not there yet (issue XML+XSL conversion)");
	}

	public Unit getUnit(String name) {
	    throw new UnsupportedOperationException("Backend.Styles: not there yet (issue XML+XSL conversion)");
	}

	public Boolean getBoolean(String name) {
	    throw new UnsupportedOperationException("Backend.Styles: not there yet (issue XML+XSL conversion)");
	}
    }

    public void setScript(Script script) {
	this.script = script;
    }

    public void setIDs(Hashtable ids) {
	this.ids = ids;
    }

    public void processRuleChildren(Element el, Element subject) {
	throw new UnsupportedOperationException("Backend: processing is not there yet (issue XML+XSL conversion)");
    }

    public void processChild(String name, Element el, Element subject) {
	throw new UnsupportedOperationException("Backend: processing is not there yet (issue XML+XSL conversion)");
    }

    public void text(Text text) {
	text(text.toString());
    }

    public void text(String text) {
	out.print(text);
    }
}
