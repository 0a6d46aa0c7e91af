public final class XmlAttribute
{
    private String key;
    private String value;

    public final void setValue(String paramString)
    {
        value = paramString;
    }

    public XmlAttribute(XmlParser paramStringParser, String paramString)
    {
        key = paramString;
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
