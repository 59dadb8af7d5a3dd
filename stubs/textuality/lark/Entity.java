/*
 * Stand-in for the Lark XML parser's Entity: the entity (here always the document) in which
 * the handler's event was found. The project reads nothing from it.
 */
package textuality.lark;

public class Entity {
}
