/*
 * Loads item definitions from a binary stream into a shared static table, filled by readTable and
 * indexed by a byte id that each record carries. Each record holds a group, four UTF strings and
 * up to four optional boost entries. A flag byte comes before each boost entry, and entries left
 * out keep the default -32768.
 */
import java.io.DataInputStream;

/**
 * 项目定义的属性集合.
 */

public class ItemDef
{
	public static ItemDef[] table = new ItemDef[127]; // 加载的定义表

	public String name, tag, summary, detail;
	public byte group = -1;          // 组别
	public short typeId;
	public short amount;           // 已购买的数量
	/**
	 * -32768 (Short.MIN_VALUE) marks a boost entry that the stream did not supply.
	 */
	public short boostA = -32768;
	public byte boostAKind;
	public short boostAValue;
	public short boostB = -32768;
	public byte boostBKind;
	public short boostBValue;
	public short boostC = -32768;
	public short boostCValue;
	public short boostD = -32768;
	public short boostDValue;

	/**
	 * 从流中读取整个定义表.
	 */
	public static void readTable(DataInputStream in) throws Exception
	{
		// The count is a signed short, so zero or a negative count reads no records.
		int count = in.readShort();
		for (int loop = 0; loop < count; ++loop) {
			byte index = in.readByte();
			byte group = in.readByte();
			// The index must be 0 to 126 to fit the table. A repeated index replaces the earlier
			// record.
			ItemDef itemRecord = table[index] = new ItemDef();
			itemRecord.group = group;
			// The stream order is name, summary, detail, tag, which differs from the field
			// declaration order.
			itemRecord.name = in.readUTF();
			itemRecord.summary = in.readUTF();
			itemRecord.detail = in.readUTF();
			itemRecord.tag = in.readUTF();
			// Only a flag byte of exactly 1 reads the entry. Any other value leaves that boost at
			// its default.
			if (in.readByte() == 1) {
				itemRecord.boostA = in.readShort();
				itemRecord.boostAKind = in.readByte();
				itemRecord.boostAValue = in.readShort();
			}
			if (in.readByte() == 1) {
				itemRecord.boostB = in.readShort();
				itemRecord.boostBKind = in.readByte();
				itemRecord.boostBValue = in.readShort();
			}
			if (in.readByte() == 1) {
				itemRecord.boostC = in.readShort();
				itemRecord.boostCValue = in.readShort();
			}
			if (in.readByte() == 1) {
				itemRecord.boostD = in.readShort();
				itemRecord.boostDValue = in.readShort();
			}
		}
	} // readTable()
}
