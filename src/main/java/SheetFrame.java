/*
 * Wraps one Image so ImageCache frames can refer to it by index.
 */
import javax.microedition.lcdui.Image;

/**
 * 一张图片层, 图片库中的帧从这里取图.
 */
public class SheetFrame {
	public Image image;

	public SheetFrame(Image image) {
		this.image = image;
	}
}
