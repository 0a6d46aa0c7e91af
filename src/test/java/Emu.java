import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window (on the system class loader, so
 * the tests see the game's own static state) and lets a test step its loop, press keys,
 * tap the screen and look at what it paints.
 */
public class Emu {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			Headless.main(new String[] {"--usesystemclassloader", "CMIDlet"});
			for (int i = 0; i < 200 && (CMIDlet.canvas == null || GameState.screen != 2); i++) {
				Thread.sleep(50);
			}
			pause();
			started = true;
		}
	}

	/** Stops the game's own loop, so that the test steps it. */
	public static void pause() throws InterruptedException {
		CMIDlet.canvas.hideNotify();
		Thread.sleep(2 * GameState.PERIOD);
	}

	/** Runs n updates of the game's loop, each followed by a paint, as the loop does. */
	public static void tick(int n) {
		for (int i = 0; i < n; i++) {
			CMIDlet.canvas.tick();
			shot();
		}
	}

	/** Presses and releases a key, one update each. */
	public static void press(int code) {
		CMIDlet.canvas.keyPressed(code);
		tick(1);
		CMIDlet.canvas.keyReleased(code);
		tick(1);
	}

	public static void tap(int x, int y) {
		CMIDlet.canvas.pointerPressed(x, y);
		tick(1);
	}

	/** What the game paints now, as 240x320 RGB pixels. */
	public static int[] shot() {
		Image image = Image.createImage(240, 320);
		CMIDlet.canvas.paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}
}
