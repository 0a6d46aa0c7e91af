/*
 * Builds one shared GameMain and its GameCanvas, then routes input events so that type 3 events
 * hand their value to MenuScreen. Call init before reading view or instance.
 */
import javax.microedition.lcdui.Display;

public class GameMain implements Callback {
	public static GameCanvas view = null;
	
	public static GameMain instance = null;
	
	public static String[] labels = null;
	
	public static byte slotCount = 10;
	
	public static boolean initialized = false;
	
	public static byte selectedSlot = -1;
	
	public static void init() {
		// Holds twice slotCount entries, so 10 slots give 20 labels.
		labels = new String[slotCount << 1];
		
		instance = new GameMain();
		
		view = new GameCanvas(CMIDlet.midlet,
				Display.getDisplay(CMIDlet.midlet),
				CMIDlet.canvas, instance, 240, 320,
				-6, -7, 14,
				140, "Test");
	}
	
	private GameMain() {}
	
	/**
	 * Receives an input event.
	 * 
	 * @param type The kind of event received.
	 * @param event The event carrying its details.
	 */
	@Override
	public void onEvent(int type, InputEvent event) {
		switch (type) {
		case 1:
			if (event.getKey() == 0) {
				event.getValue();
			}
			break;
		case 3:
			event.getKey();
			// The choice is stored before the flag is raised, so a reader that sees the flag also
			// finds the new value.
			MenuScreen.choice = event.getValue();
			MenuScreen.choiceChanged = true;
			break;
		}
	}
}
