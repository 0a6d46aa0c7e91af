/**
 * 游戏中可切换的开关.
 */
public class Settings {
	public static boolean vibrationOn = true;
	public static boolean showInfo = false;
	public static boolean autoPlay = false;

	/**
	 * Restores the same values as the field initialisers.
	 */
	public static void reset() {
		vibrationOn = true;
		showInfo = false;
		autoPlay = false;
	}
}
