/*
 * Layout helpers built on MaskGenerator.wrapText and Gfx.drawString. alignRect turns a rect and an
 * anchor into a point. drawWrapped draws only the lines that fit the box height. drawScrolled
 * draws every line shifted by a scroll offset under a clip and returns the full height, so callers
 * can bound the scroll.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 界面文字的排版: 对齐点, 换行与滚动.
 */
public class TextRenderer {
	/**
	 * 矩形{x, y, w, h}中按anchor对齐的点; toScreen为true时减去界面偏移换成屏幕坐标.
	 */
	public static short[] alignRect(short[] rect, int anchor, boolean toScreen) {
		int x = rect[0];
		int y = rect[1];
		if ((anchor & Graphics.HCENTER) != 0) {
			// For example, rect {10, 20, 100, 40} with HCENTER and VCENTER gives (60, 40), while
			// LEFT and TOP leave (10, 20).
			x += rect[2] / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += rect[2];
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += rect[3] / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += rect[3];
		}
		if (toScreen) {
			x -= UiDraw.offsetX;
			y -= UiDraw.offsetY;
		}
		return new short[] {(short) x, (short) y};
	}

	public static void drawWrapped(Graphics g, String text, Rectangle box, int color, int color2) {
		String[] lines = MaskGenerator.wrapText(text, g.getFont(), box.width);
		int h = g.getFont().getHeight();
		// Drawing stops at the first line whose bottom would pass box.height, so height 50 with a
		// 16 px font draws three lines.
		for (int i = 0; i < lines.length && (i + 1) * h <= box.height; i++) {
			Gfx.drawString(g, lines[i], box.x, box.y + i * h, Graphics.TOP | Graphics.LEFT, color, color2);
		}
	}

	/**
	 * 在框内从offset处开始画换行后的文字, 返回文字的总高度.
	 */
	public static int drawScrolled(Graphics g, String text, int offset, int x, int y, int w, int h, int anchor, int color, int color2) {
		String[] lines = MaskGenerator.wrapText(text, g.getFont(), w);
		int lh = g.getFont().getHeight();
		g.setClip(x, y, w, h);
		for (int i = 0; i < lines.length; i++) {
			Gfx.drawString(g, lines[i], x, y + offset + i * lh, Graphics.TOP | Graphics.LEFT, color, color2);
		}
		// The clip is reset to the whole screen, not restored to its earlier value.
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		return lines.length * lh;
	}
}
