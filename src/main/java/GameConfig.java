/**
 * One shared switch that chooses how text is drawn.
 */
public class GameConfig {
	public static boolean useBitmapFont = false; // 文字用系统字体画
}
