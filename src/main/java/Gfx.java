/*
 * Static helpers for the drawing code. Images load from /bin/, rectangle tests treat x2 and y2 as
 * exclusive, and angles use 256 units per full turn. fillRect blends ARGB rows inside the clip,
 * drawString emulates VCENTER and an outline, and writeShorts and readShorts use a length prefix
 * where -1 means null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片, 矩形与文字的工具方法. 矩形都是 {x1, y1, x2, y2}.
 */
public class Gfx {
	private static Random random = new Random();

	public static Image loadImage(String name) {
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (IOException e) {
			System.out.println("图片不存在: " + name);
			// A missing image gives a 1x1 image, so callers never receive null.
			return Image.createImage(1, 1);
		}
	}

	public static boolean collides(short[] a, short[] b) {
		// The comparisons are strict, so rects that only share an edge do not collide, for example
		// {0,0,10,10} and {10,0,20,10}.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static boolean inRect(int x, int y, short[] r) {
		return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
	}

	public static int randomRange(int min, int max) {
		// Shifting out the sign bit keeps the value non-negative before the modulo. Both ends are
		// inclusive, so (3, 5) yields 3, 4 or 5.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/**
	 * 瞄准方向上距离radius的点的横向偏移, angle为0(水平)到64(竖直).
	 */
	public static int offsetX(int radius, int angle) {
		// 64 units is a quarter turn, so angle 32 is 45 degrees; radius 10 then gives 7, because
		// the cast truncates toward zero.
		return (int) (radius * Math.cos(angle * Math.PI / 128));
	}

	public static int offsetY(int radius, int angle) {
		return (int) (radius * Math.sin(angle * Math.PI / 128));
	}

	/**
	 * 用ARGB颜色填充半透明矩形.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
		// Only the right and bottom clip edges shorten the rectangle. One line buffer is reused
		// for every row, drawn with alpha processing on.
		w = Math.min(x + w, g.getClipX() + g.getClipWidth()) - x;
		h = Math.min(y + h, g.getClipY() + g.getClipHeight()) - y;
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] line = new int[w];
		for (int i = 0; i < w; i++) {
			line[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			g.drawRGB(line, 0, w, x, y + j, w, 1, true);
		}
	}

	/**
	 * 画带描边的文字, anchor可含VCENTER; outline为-1时不描边.
	 */
	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		Font font = g.getFont();
		if ((anchor & Graphics.VCENTER) != 0) {
			// MIDP drawString does not accept VCENTER, so y is raised by half the font height and
			// TOP is used instead.
			y -= font.getHeight() / 2;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		// Four copies offset by one pixel form the outline, and the fill colour is drawn last on
		// top.
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * 用数字条图片画数字串, 图片横向分为count个字形(0-9).
	 */
	public static void drawNumber(Graphics g, Image strip, String digits, int x, int y, int anchor, int count) {
		int w = strip.getWidth() / count;
		int h = strip.getHeight();
		// The digit width is the strip width divided by count; for example, a 100 px strip with
		// count 10 gives 10 px, and "42" centred at x 60 starts at 50.
		int left = (anchor & Graphics.HCENTER) != 0 ? x - digits.length() * w / 2 : x;
		int top = (anchor & Graphics.VCENTER) != 0 ? y - h / 2 : y;
		for (int i = 0; i < digits.length(); i++) {
			g.drawRegion(strip, (digits.charAt(i) - '0') * w, 0, w, h, 0, left + i * w, top, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
		// A length of -1 marks null, and readShorts turns any negative length back into null.
		out.writeShort(values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++) {
			out.writeShort(values[i]);
		}
	}

	public static short[] readShorts(DataInputStream in) throws IOException {
		int n = in.readShort();
		if (n < 0) {
			return null;
		}
		short[] values = new short[n];
		for (int i = 0; i < n; i++) {
			values[i] = in.readShort();
		}
		return values;
	}
}
