import javax.microedition.media.Player;

public class SoundPlayer2 {
	public static boolean muted = false;
	public static boolean paused = false;
	
	public static boolean loaded = false;
	private static Player player;
	
	public static void release() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.close();
			player = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
