/**
 * 矩形区域 (x, y, 宽, 高).
 */
public class Rectangle {
	/**
	 * Public mutable fields; nothing keeps width or height non-negative.
	 */
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
