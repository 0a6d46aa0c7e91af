/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no registry serves.
 * getDirectGraphics wraps a MIDP Graphics; drawPixels converts ARGB 4444 pixels
 * to ARGB 8888 and draws them with Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
					int x, int y, int width, int height, int manipulation, int format) {
				int[] rgb = new int[width * height];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int p = pixels[offset + row * scanlength + col] & 0xFFFF;
						int a = (p >> 12) & 0xF, r = (p >> 8) & 0xF, gr = (p >> 4) & 0xF, b = p & 0xF;
						rgb[row * width + col] = (a * 17) << 24 | (r * 17) << 16 | (gr * 17) << 8 | b * 17;
					}
				}
				g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
			}
		};
	}
}
