/*
 * Lets a field's text be edited in a full-screen TextBox. handleTouch builds the box from the
 * current text, marks the app's current screen as in a sub-screen and shows the box. commandAction
 * then keeps or discards the edit and switches back. update's frame counter drives the cursor
 * blink, and owners poll getState and getText for the outcome.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Edits the text of an InputField in the phone's own TextBox (the SDK screen's sub-screen).
 * State: 0 idle, 2 editing, 1 text committed.
 */
public final class TextEditor implements CommandListener {
	private int inputMode;
	private int maxLength;
	private int state;
	private int frame;
	private String text = "";
	private TextBox box;
	private AppController app;

	public TextEditor(int inputMode, int maxLength, AppController app) {
		this.inputMode = inputMode;
		this.maxLength = maxLength;
		this.app = app;
	}

	public void update() {
		frame++;
	}

	public void drawCursor(Graphics g, int x, int y, int width) {
		// The cursor shows while bit 4 of frame is clear, so it is visible for 4 frames and hidden
		// for 4; frames 0 to 3 show it.
		if ((frame & 4) == 0) {
			g.drawLine(x, y, x, y + BaseCanvas.font.getHeight() - 2);
		}
	}

	/** The text itself is drawn by InputField; nothing is drawn over it. */
	public void paint(Graphics g) {
	}

	public int getState() {
		return state;
	}

	public String getText() {
		return text;
	}

	public void handleTouch(int x, int y) {
		// Each touch builds a new TextBox seeded with the last committed text, limited by
		// maxLength and the inputMode constraints.
		box = new TextBox(null, text, maxLength, inputMode);
		box.addCommand(new Command(BaseCanvas.labels[6], Command.OK, 1));
		box.addCommand(new Command(BaseCanvas.labels[4], Command.BACK, 1));
		box.setCommandListener(this);
		app.getCurrentScreen().inSubScreen = true;
		state = 2;
		app.display.setCurrent(box);
	}

	public boolean isEditing() {
		return state == 2;
	}

	public void commandAction(Command c, Displayable d) {
		// Only OK copies the box text; any other command leaves text unchanged.
		if (c.getCommandType() == Command.OK) {
			text = box.getString();
			state = 1;
		} else {
			state = 0;
		}
		app.getCurrentScreen().inSubScreen = false;
		app.display.setCurrent(app.getCurrentScreen());
	}
}
