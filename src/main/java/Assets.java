/*
 * Loads the per-type tables from a resource stream. The stream starts with a short count n, then
 * gives each type's behaviour code, sprite set, flags and ten params, all as shorts, so
 * Actor.spawn reads row type directly.
 */
import java.io.DataInputStream;

/**
 * 角色类型表: 行为代码, 动画集, 初始标志, 按键0x400F..0x4018读的参数; 以及游戏的动画集.
 */
public class Assets {
	public static short[] stateCodes;
	public static short[] spriteIds;
	public static short[] flags;
	public static short[][] params;
	public static ImageCache[] animData;

	public static void load(String path) {
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			int n = in.readShort();
			stateCodes = new short[n];
			spriteIds = new short[n];
			flags = new short[n];
			params = new short[n][10];
			for (int i = 0; i < n; i++) {
				stateCodes[i] = in.readShort();
				spriteIds[i] = in.readShort();
				flags[i] = in.readShort();
				for (int k = 0; k < 10; k++) {
					params[i][k] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
