/**
 * 屏幕尺寸与当前关卡的大小.
 */
public class ScreenSize {
	public static int width = 240;
	public static int height = 320;
	public static boolean dirty;
	/**
	 * Actors and the camera treat level.height as the ground line.
	 */
	public static Rectangle level = new Rectangle(0, 0, 2400, 280); // 关卡宽度, 高度为地面
}
