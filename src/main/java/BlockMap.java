/*
 * Keeps rectangles that Actor.clampPosition tests for crashes and LevelData draws. setBlock
 * replaces any entry with exactly the same rectangle.
 */
import java.util.Vector;

/**
 * 关卡中临时的实心块 {x1, y1, x2, y2, 类型}.
 */
public class BlockMap {
	public Vector solids = new Vector();

	/**
	 * 在rect处放置类型为type的块; type小于0时清除该处的块.
	 */
	public void setBlock(short[] rect, int type, boolean solid) {
		// Iterating backwards lets removeElementAt run without skipping the next entry.
		for (int i = solids.size() - 1; i >= 0; i--) {
			short[] b = (short[]) solids.elementAt(i);
			if (b[0] == rect[0] && b[1] == rect[1] && b[2] == rect[2] && b[3] == rect[3]) {
				solids.removeElementAt(i);
			}
		}
		if (type >= 0 && solid) {
			solids.addElement(new short[] {rect[0], rect[1], rect[2], rect[3], (short) type});
		}
	}

	public boolean hits(short[] rect) {
		for (int i = 0; i < solids.size(); i++) {
			if (Gfx.collides((short[]) solids.elementAt(i), rect)) {
				return true;
			}
		}
		return false;
	}
}
