package DE.zenlara.followme.useraccess.util;

import java.text.BreakIterator;

import ser.nexus.Backend;
import ser.nexus.Unit;

import textuality.lark.Element;
import textuality.lark.Text;

/**
 * Implements a very simple output oriented back end to provide minimal support
 * for the FollowMe FO rule backend
 *<p>
 * This is a very small implementation of an FO backend, aimed at implementing the
 * DSSSL rules as used by the FollowMe project through vertical depth first (sgml style)
 * traversal of the parse tree -- objects' order and location are ignored.
 *<p>
 * Consequently, this backend cannot produce all possible side effects of the FO backend.
 *
 * This implementation is naive as it implements only a very poor line breaking algorithm. This
 * algorithm simply writes the text word by word, breaking lines at 70 characters, ignoring
 * styling, alignment or block indentation of any kind.
 *<p>
 * The minimalistic implementation means that this class is independent of any text processing
 * libraries since the Java java.text.BreakIterator is used for factoring the text into single words.
 * All word processing is achieved through the JDK standard distribution.
 *
 */

public class FollowMeASCII extends Backend {

	/**
	 * Indexes into the two-element prefix and suffix arrays returned by paragraphStyles and
	 * characterStyles.
	 */
	private static final int start = 0;
	private static final int end = 1;

	// how many chars are occupied in the current line
	int position = 0;
	// last char 
	char sep;

	public void scroll(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void paragraph(Element element, Element context) {
		String[] paragraph_styles = paragraphStyles();
		String[] char_styles = characterStyles();

		out.println(paragraph_styles[start] + char_styles[start]);

		out.println("");
		// Every printed newline must reset position, or text would wrap before 70 characters.
		position = 0;

		processRuleChildren(element, context);
		
		out.println("");
		position = 0;

		out.println(char_styles[end] + paragraph_styles[end]);
	}

	public void paragraph_break(Element element, Element context) {
		out.println("");
		position = 0;

		processRuleChildren(element, context);
	}

	public void character(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void line_field(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void external_graphic(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void horizontal_rule(Element element, Element context) {
		out.println("\n--------------------------------------------------------------------");
		// The rule ends with a newline, so the next text starts at column 0.
		position = 0;
		processRuleChildren(element, context);
	}

	public void vertical_rule(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void score(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void embedded_text(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void box(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table_part(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table_column(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table_row(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table_cell(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void table_border(Element element, Element context) {
		processRuleChildren(element, context);
	}

	/**
	 * Scans paragraph rule parameters on the style stack and
	 * provides display instructions to prepend and append the styles.
	 *
	 * @todo: implement line quadding
	 */
	private String[] paragraphStyles() {
		StringBuffer before = new StringBuffer();
		StringBuffer after = new StringBuffer();
		String s = null;

		// Space preceeding a paragraph is implemented by adding a newline before the paragraph
		// with the length taken from the unit specification.
		s = (String) styles.getCurrent("space-before");
		if (s != null) {
			s = s.toLowerCase(); // just to make sure, but Unit should handle it when spec changes
			try {
				Unit unit = new Unit(s);
				if (unit.getUnit() == Unit.LINES)
					for (int n = 0; n <= (int) unit.getValue(); n++)
						before.append("\n");

			} catch (Exception ex) {
			}
		}

		// Space following a paragraph is implemented by inserting additional newlines
		// with the length taken from the unit specification.
		s = (String) styles.getCurrent("space-after");
		if (s != null) {
			s = s.toLowerCase(); // just to make sure, but Unit should handle it when spec changes
			try {
				Unit unit = new Unit(s);
				if (unit.getUnit() == Unit.LINES)
					for (int n = 0; n <= (int) unit.getValue(); n++)
						after.append("\n");

			} catch (Exception ex) {
			}
		}

		// This is added here just for the record: Quadding is not implemented in this simplistic
		// backend and will not even be reported. Just to show that left quadding is the default.
		s = (String) styles.getCurrent("quadding");
		if (s != null) {
			s = s.toLowerCase();
			// All quadding values are accepted and have no effect.
			if (s.equals("center")) {
			} else if (s.equals("right")) {
			} else {
			}
		}

		// One could add the quadding implementation here and prepend the words with the appropriate number
		// of spaces to the output.

		return new String[] { before.toString(), after.toString() };
	}
	
	/**
	 * Character styles are not implemented; returns an empty prefix and suffix.
	 */
	private String[] characterStyles() {
		StringBuffer before = new StringBuffer();
		StringBuffer after = new StringBuffer();

		return new String[] { before.toString(), after.toString() };
	}

	public void sequence(Element element, Element context) {
		String[] char_styles = characterStyles();

		out.print(char_styles[start]);

		processRuleChildren(element, context);

		out.print(char_styles[end]);
	}

	public void display_group(Element element, Element context) {
		out.println("");

		String[] paragraph_styles = paragraphStyles();
		String[] char_styles = characterStyles();

		out.println(paragraph_styles[start] + char_styles[start]);

		processRuleChildren(element, context);

		out.println(char_styles[end] + paragraph_styles[end]);
	}

	public void simple_page_sequence(Element element, Element context) {
		processRuleChildren(element, context);
	}

	public void link(Element element, Element context) {
		processRuleChildren(element, context);
	}

	/**
	 * Prints contents of the text word by word, breaking lines at 70 characters
	 */
	public void text(Text text) {
		// get character/word text flow
		String s = text.toString();
		// remove newlines, tabs
		s = s.trim().replace('\n', ' ').replace('\t', ' ');

		// check whether anything is left
		if (s.length() == 0) {
			return;
		}

		// get Worditerator to factorize the text
		BreakIterator boundary = BreakIterator.getWordInstance();
		boundary.setText(s);
		// This start is a local variable that hides the class constant within text.
		int start = boundary.first();

		// preprocess text output 
		StringBuffer writeBuffer = new StringBuffer();
		// get original representation
		String originalText = text.toString();

		// if previous call to :text added a blank, write one as well
		if (sep != ' ' && Character.isWhitespace(originalText.charAt(0))) {
			writeBuffer.append(' ');
			position++;
		}

		// skip through word steam
		for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
			String word = s.substring(start, end);

			// check line change
			if (position + word.length() > 70) {
				writeBuffer.append("\n");
				// Everything up to the break is printed at once and the buffer is cleared.
				out.print(writeBuffer.toString());
				writeBuffer.setLength(0);
				position = 0;
			}
			// write word
			writeBuffer.append(word);
			position += word.length();
		}

		// need to save separator
		if (Character.isWhitespace(originalText.charAt(originalText.length() - 1))) {
			// The trailing blank is written now and recorded in sep, so the next text does not add
			// a second one.
			sep = ' ';
			writeBuffer.append(' ');
			position += 1;
		} else {
			sep = 'X';
		}

		// print all
		out.print(writeBuffer.toString());
		out.flush();
	}

}
