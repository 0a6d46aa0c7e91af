/**
 * Holds one key and value pair: the key is fixed by the constructor, the parser argument is not
 * stored, and the value stays null until setValue is called.
 */
public final class XmlAttribute
{
    private String key;
    private String value;

    public final void setValue(String value)
    {
        this.value = value;
    }

    public XmlAttribute(XmlParser parser, String key)
    {
        this.key = key;
    }

    public final String getKey()
    {
        return key;
    }

    public final String getValue()
    {
        return value;
    }
}
