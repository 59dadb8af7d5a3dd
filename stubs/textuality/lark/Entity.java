/*
 * Stand-in for the Lark XML parser's Entity: the entity (here always the document) in which
 * the handler's event was found.
 */
package textuality.lark;

public class Entity {

    private final String systemId;

    public Entity(String systemId) {
	this.systemId = systemId;
    }

    public String systemId() {
	return systemId;
    }
}
