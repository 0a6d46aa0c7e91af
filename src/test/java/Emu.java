import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window (on the system class loader, so
 * the tests see the game's own static state, with record stores kept in files) and lets a
 * test step its loop, press keys, tap the screen and look at what it paints.
 */
public class Emu {
	private static boolean started;

	/** Starts the MIDlet, once. */
	public static synchronized void start() throws Exception {
		if (!started) {
			boot();
			started = true;
		}
	}

	/** Starts the MIDlet, then makes its user a new one: no saved data, on the title screen. */
	public static void newUser() throws Exception {
		start();
		BillingService.answerPaid(false);
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			// Only the game's stores go; with file record stores, saves would carry over between
			// tests.
			if (stores[i].startsWith("XZ_GAME")) {
				RecordStore.deleteRecordStore(stores[i]);
			}
		}
		// Loading again rebuilds the game's static state from the emptied stores.
		GameState.load();
		toTitle();
	}

	/** Starts the MIDlet again (after it ended), as the user does. */
	public static void boot() throws Exception {
		// Cleared so the wait below sees the title of this boot, not of an earlier run.
		GameState.screen = 0;
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "CMIDlet"});
		// Waits at most 200 × 50 ms, ten seconds.
		for (int i = 0; i < 200 && (CMIDlet.canvas == null || GameState.screen != 2); i++) {
			Thread.sleep(50);
		}
		pause();
	}

	/** Stops the game's own loop, so that the test steps it. */
	public static void pause() throws InterruptedException {
		CMIDlet.canvas.hideNotify();
		// Two periods let an update already under way finish before the test steps the loop.
		Thread.sleep(2 * GameState.PERIOD);
	}

	/** Runs n updates of the game's loop, each followed by a paint, as the loop does. */
	public static void tick(int n) {
		for (int i = 0; i < n && CMIDlet.canvas != null; i++) {
			CMIDlet.canvas.tick();
			// An update can end the MIDlet, which sets canvas to null.
			if (CMIDlet.canvas != null) {
				shot();
			}
		}
	}

	/** Presses and releases a key, one update each. */
	public static void press(int code) {
		CMIDlet.canvas.keyPressed(code);
		tick(1);
		CMIDlet.canvas.keyReleased(code);
		tick(1);
	}

	/** Taps the screen; the tap is one update, the next one sees no key. */
	public static void tap(int x, int y) {
		CMIDlet.canvas.pointerPressed(x, y);
		tick(2);
	}

	/** Back on the title screen with an empty level. */
	public static void toTitle() {
		GameState.reset(true);
		GameState.setState(2);
		tick(1);
	}

	/** Starts level index of the mode, as the level select does, and waits on its power meter. */
	public static GameLevel play(int mode, int index) {
		GameState.difficulty = mode;
		GameState.startLevel(index, GameState.startPoints[index][0] * 16 + 8, GameState.startPoints[index][1] * 16 + 8, 1, false);
		tick(1);
		return GameState.level;
	}

	/** From the power meter: stops it, aims up by `up` steps and launches; returns once flying. */
	public static void launch(int up) {
		press(Canvas.KEY_NUM5);
		while (GameState.level.state != 2) {
			tick(1);
		}
		for (int i = 0; i < up; i++) {
			press(Canvas.KEY_NUM2);
		}
		press(Canvas.KEY_NUM5);
		while (GameState.level.state == 3) {
			tick(1);
		}
	}

	/** Lets the round run to its end (at most n updates). */
	public static void finish(int n) {
		for (int i = 0; i < n && GameState.screen == 4; i++) {
			tick(1);
		}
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
