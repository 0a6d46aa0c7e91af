/*
 * Lets a renderer draw a source region of an image at a destination point with an anchor and a
 * direction code.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 画图像区域的接口.
 */
public interface RegionDrawer {
	void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int xDest, int yDest, int anchor, int dir);
}
