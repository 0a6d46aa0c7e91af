import java.util.Vector;

public final class XmlElement {
  public String label;
  public Vector entries = new Vector(10);

  public XmlElement(XmlParser xml) {}

  public final void addEntry(XmlAttribute xml) {
    entries.addElement(xml);
  }
}
