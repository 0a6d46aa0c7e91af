/**
 * Public-field record of an item's texts, type, position and width.
 */
public class ItemInfo{
	public String	name;
	public String	label;
	public int		itemType;
	public String	hint;
	public String	description;
	public int		posX;
	public int		posY;
	public int		width;
}
