/*
 * Feeds a small document and stylesheet straight to XMLXSLconverter.process. The test checks that
 * a rule with the matching mode wins over a rule without one, and that an element with no rule
 * gives its text. It also checks that an xsl-script-language processing instruction makes the
 * interpreter construct the named Script class.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import ser.nexus.Script;

/** Which rule the interpreter takes, through XMLXSLconverter.process. */
public class XMLXSLconverterRulesTest {

    /**
     * Element a has a plain rule and a rule for mode m, the root rule processes its children, and
     * element b has no rule at all.
     */
    private static final String XSL = "<xsl>"
	+ "<rule><target-element type=\"a\"/>plain </rule>"
	+ "<rule mode=\"m\"><target-element type=\"a\"/>moded </rule>"
	+ "<rule><root/><sequence><children/></sequence></rule>"
	+ "</xsl>";

    private static String process(String mode) {
	return process(mode, XSL);
    }

    private static String process(String mode, String xsl) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	new XMLXSLconverter(mode).process(
	    new ByteArrayInputStream("<doc><a/><b>free text</b></doc>".getBytes()),
	    new ByteArrayInputStream(xsl.getBytes()), out,
	    "DE.zenlara.followme.useraccess.util.FollowMeASCII", mode);
	return out.toString();
    }

    @Test
    public void modeRuleFirstAndElementsWithoutRuleGiveTheirText() {
	// Mode m picks "moded " for a, and b adds its text "free text"; with no mode or an unknown
	// mode only the plain rule for a applies.
	assertEquals("moded free text", process("m"));
	assertEquals("plain free text", process(null));
	assertEquals("plain free text", process("other"));
    }

    /** The script language that the stylesheet names. */
    public static class NamedScript extends Script {
	/**
	 * Static, so the test resets it to 0 before counting the instances the interpreter makes.
	 */
	static int made;

	public NamedScript() {
	    made++;
	}
    }

    @Test
    public void stylesheetNamesItsScriptLanguage() {
	NamedScript.made = 0;
	assertEquals("plain free text",
		     process(null, "<?xsl-script-language " + NamedScript.class.getName() + "?>" + XSL));
	assertEquals(1, NamedScript.made);
    }
}
