/*
 * Draws image regions through a lazily created shared instance. drawRegion clamps the source
 * rectangle to the image, resets the clip to the full screen and maps a direction index through
 * rotationCodes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 通过Graphics.drawRegion()实现的区域绘制.
 */
public class RegionRenderer implements RegionDrawer
{
	public static RegionDrawer instance;

	public static RegionDrawer getInstance()
	{
		if (instance == null)
			instance = new RegionRenderer();

		return instance;
	}

	private RegionRenderer()
	{
	}

	/**
	 * 按方向索引转换后画图像的一个区域, 超出图像的部分被裁掉.
	 */
	public void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int xDest, int yDest, int anchor, int dir)
	{
		// dir must be 0 to 7 to index rotationCodes.
		int rot = (rotationCodes[dir]);// 将方向根据一个数组转换成相应的int
		if (x_src < 0)
			x_src = 0;
		if (y_src < 0)
			y_src = 0;

		// With an image width of 100, x_src 90 and width 20, width becomes 10.
		if (x_src + width > img.getWidth())
			width -= ((x_src + width) - img.getWidth());
		if (y_src + height > img.getHeight())
			height -= ((y_src + height) - img.getHeight());

		// Resetting the clip to the whole screen stops any earlier clip from cutting the region.
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.drawRegion(img, x_src, y_src, width, height, rot, xDest, yDest, anchor);
	}

	public static final int rotationCodes[] = new int[]{
		0, 6, 3, 5, 2, 1, 7, 4
	};

	public static final int angles[] = new int[]{
		0, 90, 180, 270, 8192, 16384, 8282, 8462
	};
}
