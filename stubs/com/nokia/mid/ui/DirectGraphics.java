/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * Only the member that FontRenderer calls is here.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format);
}
