/*
 * MIDlet entry point that lazily creates one shared GameState canvas, displays it on each start,
 * and forwards pauses to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

	public static GameState canvas;

	public static CMIDlet midlet;

	public CMIDlet() {
		midlet = this;
	}

	public void startApp() {
		// A restart after a pause reuses the existing canvas rather than building a new one.
		if (canvas == null) {
			canvas = new GameState();
		}
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		midlet.notifyDestroyed();
		midlet = null;
		canvas = null;
	}

}
