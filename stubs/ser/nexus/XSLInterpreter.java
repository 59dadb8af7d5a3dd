/*
 * Stand-in for the early XSL flow-object interpreter: a small interpreter of <rule>s.
 */
package ser.nexus;

import java.io.PrintWriter;

import textuality.lark.Element;

public class XSLInterpreter {

    public XSLInterpreter(Backend backend) {
    }

    public void importStyle(Element stylesheet) throws ConformityException {
	throw new UnsupportedOperationException("XSLInterpreter: not there yet (issue XML+XSL conversion)");
    }

    public void evaluate(Element root, Backend backend, PrintWriter out, String mode) {
	throw new UnsupportedOperationException("XSLInterpreter: not there yet (issue XML+XSL conversion)");
    }
}
