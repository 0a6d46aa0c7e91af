/**
 * 240x320视口在关卡中的位置(像素).
 */
public class Camera {
	public static int x, y;
	public static int centerX = 120, centerY = 160;
	public static short[] view = new short[] {0, 0, 240, 320};
	public static boolean locked;
	public static short[] lockBounds = new short[4];
	public static boolean following = true;
	public static short[] focus = new short[] {80, 200}; // 被跟随的角色在屏幕上的位置

	/**
	 * When locked, left is clamped so the 240 px view stays inside the x range of lockBounds. top
	 * is capped at ground plus 40 minus 320, so ground 280 gives at most 0.
	 */
	public static void moveTo(int left, int top) {
		if (locked) {
			left = Math.max(lockBounds[0], Math.min(left, lockBounds[2] - 240));
		}
		x = left;
		y = Math.min(top, ScreenSize.level.height + 40 - 320);
		centerX = x + 120;
		centerY = y + 160;
		view[0] = (short) x;
		view[1] = (short) y;
		view[2] = (short) (x + 240);
		view[3] = (short) (y + 320);
	}
}
