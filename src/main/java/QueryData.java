/*
 * Holds query state. parse splits a query string on '&' into pairs using MaskGenerator.split.
 */
import java.util.Hashtable;

public final class QueryData
{
	public boolean dirty;
	public String[] pairs;
	public String text;
	public short version = 0x01;
	public Hashtable values = null;
	public String prefix = "";

	/**
	 * 将query字符串按'&'分割成参数对.
	 */
	public final void parse(String query)
	{
		pairs = MaskGenerator.split(query, '&');
	}
}
