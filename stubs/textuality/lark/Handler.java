/*
 * Stand-in for the Lark XML parser's Handler: the parser tells it of the DOCTYPE, each
 * processing instruction ("target data") and each start tag. The answers are not read.
 */
package textuality.lark;

public class Handler {

    public boolean doDoctype(Entity ent, String rootElement, String publicId) {
	return false;
    }

    public boolean doPI(Entity ent, String pi) {
	return false;
    }

    public boolean doSTag(Entity ent, Element element) {
	return false;
    }
}
