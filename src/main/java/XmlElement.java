/*
 * Holds an element's name and its attributes in the order they were added. The parser argument is
 * not used.
 */
import java.util.Vector;

public final class XmlElement {
  public String name;
  public Vector attributes = new Vector(10);

  public XmlElement(XmlParser parser) {}

  public final void addAttribute(XmlAttribute attribute) {
    attributes.addElement(attribute);
  }
}
