/**
 * Holds one shared static flag and no other state.
 */
public class Animation {
	public static boolean overlayActive; // 倒计时覆盖动画正在播放
}
