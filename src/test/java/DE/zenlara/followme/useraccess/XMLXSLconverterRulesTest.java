package DE.zenlara.followme.useraccess;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Which rule the interpreter takes, through XMLXSLconverter.process. */
public class XMLXSLconverterRulesTest {

    private static final String XSL = "<xsl>"
	+ "<rule><target-element type=\"a\"/>plain </rule>"
	+ "<rule mode=\"m\"><target-element type=\"a\"/>moded </rule>"
	+ "<rule><root/><sequence><children/></sequence></rule>"
	+ "</xsl>";

    private static String process(String mode) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	new XMLXSLconverter(mode).process(
	    new ByteArrayInputStream("<doc><a/><b>free text</b></doc>".getBytes()),
	    new ByteArrayInputStream(XSL.getBytes()), out,
	    "DE.zenlara.followme.useraccess.util.FollowMeASCII", mode);
	return out.toString();
    }

    @Test
    public void modeRuleFirstAndElementsWithoutRuleGiveTheirText() {
	assertEquals("moded free text", process("m"));
	assertEquals("plain free text", process(null));
	assertEquals("plain free text", process("other"));
    }
}
