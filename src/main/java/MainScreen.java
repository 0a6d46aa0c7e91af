/*
 * Shows pages fetched by the connection task: setAction pushes the action on a history stack and
 * requests it, and when the reply arrives updateState parses it into a vector of text rows and
 * input fields laid out top to bottom in content coordinates. focus indexes the entry that keys
 * and taps act on; update changes scroll so it stays in view, and drawContent paints with scroll
 * as a translation. Choosing a link or button splits its query into an action and extra parameters
 * and asks for the next page, while going back pops the history or returns to the first screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The SDK screen: shows the platform's tml pages. Text, links (a), form buttons (button) and
 * the way back to the game (return) are ItemInfo rows in entries, input tags InputFields;
 * cache tags go into the settings record.
 */
public final class MainScreen extends BaseCanvas {
	public static final int WHITE = 0xFFFFFF;
	/**
	 * onSelect sets it to 1 before every request it makes.
	 */
	private int mode;           // 1: the message stands for the page while it is being fetched
	private String message = "";
	private int focus = -1;     // the selected entry
	private int scroll;
	/**
	 * Holds the actions requested through setAction; the top is the page now shown.
	 */
	private IntStack history = new IntStack(this);

	public MainScreen(AppController app) {
		super(app);
		computeLayout(false);
		entries = new Vector();
		setCommands(LEFT_OK, (byte) 4);
	}

	public void setAction(int action) {
		// Pushed before the request, so going back can find the page even if the fetch fails.
		history.push(action);
		connection.request(action);
	}

	public void setMessage(String s) {
		message = s;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void closeSubScreen() {
		inSubScreen = false;
	}

	/** Lays out the page that has just come in. */
	public void updateState() {
		XmlParser parser = new XmlParser();
		parser.parse(connection.reply);
		// Old entries, focus and scroll are reset before the new page is laid out.
		entries.removeAllElements();
		focus = -1;
		scroll = 0;
		boolean cached = false;
		int y = topY + 4;
		for (int i = 0; i < parser.getNodeCount(); i++) {
			XmlElement node = parser.getNode(i);
			int tag = 0;
			// Linear search by name; an unknown tag ends at tagNames.length and matches no case,
			// as do tags 5 and 6.
			while (tag < Widget.tagNames.length && !Widget.tagNames[tag].equals(node.name)) {
				tag++;
			}
			switch (tag) {
			case 0: // a: text, a link when it has a target
			case 2: // button: sends the page's input fields
				// An a without href gets a null name, so focusable treats it as plain text.
				y = addText(attribute(node, "text"), attribute(node, "href"), tag, y);
				break;
			case 1: // input
				y = addText(attribute(node, "text"), null, 0, y);
				InputField field = new InputField(0, 0, WHITE,
						"password".equals(attribute(node, "type")) ? TextField.PASSWORD : TextField.ANY, 32, 0, app);
				field.setKeyValue(attribute(node, "name"), attribute(node, "value"));
				field.setBounds(8, y, screenWidth - 16, lineHeight + 4);
				entries.addElement(field);
				// The field is lineHeight + 4 high, plus a 4-pixel gap before the next entry.
				y += lineHeight + 8;
				break;
			case 3: // cache
				app.settings.put(attribute(node, "key"), attribute(node, "value"));
				cached = true;
				break;
			case 4: // br
				y += lineHeight;
				break;
			case 7: // return: back to the game, with the choice in value
				String value = attribute(node, "value");
				// A missing value becomes "", keeping the row focusable; onSelect then only goes
				// back.
				y = addText(attribute(node, "text"), value == null ? "" : value, tag, y);
				break;
			}
		}
		// Starting from focus -1, this picks the first focusable entry; with none, focus stays -1.
		moveFocus(1);
		if (cached) {
			// Settings are written once, after the whole page, and only when it had a cache tag.
			app.saveRecord(Loader.serialize(app.settings));
			if (app.pendingAction == 17 || app.pendingAction == 18) {
				// Pending action 17 sends event 1 and 18 sends event 2.
				connection.callback.onEvent(app.pendingAction - 16, new InputEvent(0, 0, null));
			}
		}
	}

	/**
	 * Returns the first attribute with the key, or null when there is none.
	 */
	private static String attribute(XmlElement node, String key) {
		for (int i = 0; i < node.attributes.size(); i++) {
			XmlAttribute a = (XmlAttribute) node.attributes.elementAt(i);
			if (key.equals(a.getKey())) {
				return a.getValue();
			}
		}
		return null;
	}

	private int addText(String text, String target, int tag, int y) {
		// Each wrapped line becomes its own row with the same target, so moving the focus steps
		// through every line of a long link.
		String[] lines = MaskGenerator.wrapText(text, font, screenWidth - 16);
		for (int i = 0; i < lines.length; i++, y += lineHeight) {
			ItemInfo item = new ItemInfo();
			item.label = lines[i];
			item.name = target;
			item.itemType = tag;
			item.posX = 8;
			item.posY = y;
			entries.addElement(item);
		}
		return y;
	}

	private static boolean focusable(Object e) {
		// Anything that is not an InputField is taken to be an ItemInfo.
		return e instanceof InputField || ((ItemInfo) e).name != null;
	}

	private static int top(Object e) {
		return e instanceof InputField ? ((InputField) e).top : ((ItemInfo) e).posY;
	}

	private void moveFocus(int step) {
		// Scans from the entry after the focus in the given direction; with nothing focusable
		// there, focus stays put, so it does not wrap at either end.
		for (int i = focus + step; i >= 0 && i < entries.size(); i += step) {
			if (focusable(entries.elementAt(i))) {
				focus = i;
				return;
			}
		}
	}

	/** Keeps the selected entry on the screen. */
	public void update() {
		if (focus >= 0 && focus < entries.size()) {
			int y = top(entries.elementAt(focus));
			int bottom = screenHeight - barHeight - lineHeight * 2;
			// With bottom 240 and an entry at y = 400, scroll becomes 160.
			if (y - scroll > bottom) {
				scroll = y - bottom;
			} else if (y - scroll < topY) {
				scroll = y - topY;
			}
		}
	}

	public void drawContent(Graphics g) {
		drawShadowText(g, app.title, screenWidth >> 1, 4, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.HCENTER);
		g.setColor(Widget.colorText);
		// In mode 1 the message replaces the page until the fetch ends.
		if (mode == 1 && connection.state == 1) {
			String[] lines = MaskGenerator.wrapText(message, font, screenWidth - 16);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 8, topY + 4 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		g.setClip(0, topY, screenWidth, contentHeight);
		// Entries keep content y positions; the translation shifts them by scroll and is undone
		// below.
		g.translate(0, -scroll);
		for (int i = 0; i < entries.size(); i++) {
			Object e = entries.elementAt(i);
			if (e instanceof InputField) {
				InputField field = (InputField) e;
				field.selected = i == focus;
				field.draw(g);
				if (field.selected) {
					field.drawContent(g);
				}
			} else {
				ItemInfo item = (ItemInfo) e;
				if (i == focus) {
					g.setColor(Widget.colorSelect);
					g.drawRect(4, item.posY, screenWidth - 9, lineHeight - 1);
				}
				g.setColor(item.name == null ? Widget.colorText : Widget.colorLight);
				g.drawString(item.label, item.posX, item.posY + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.translate(0, scroll);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void processInput() {
		switch (keyCode) {
		case -501:
		case KEY_NUM2:
			moveFocus(-1);
			break;
		case -502:
		case KEY_NUM8:
			moveFocus(1);
			break;
		case -505:
		case KEY_NUM5:
		case -506:
			handleAction(leftCommand);
			break;
		case -507:
			// This key cancels a fetch in progress, otherwise it acts as the right command.
			if (connection.state == 1) { // 取消
				connection.reset();
			} else {
				handleAction(rightCommand);
			}
			break;
		}
	}

	/** The soft-key commands: 确定 selects the entry, 返回 goes a page back, from the first to the game. */
	public void handleAction(int command) {
		if (command == LEFT_OK && focus >= 0) {
			Object e = entries.elementAt(focus);
			if (e instanceof InputField) {
				((InputField) e).selected = true;
				((InputField) e).handleTouch(pointerX, pointerY);
			} else {
				onSelect(((ItemInfo) e).itemType, ((ItemInfo) e).name);
			}
		} else if (command == 4 && history.size() > 1) {
			// The current page is popped, then the one before it is popped and requested again,
			// which pushes it back: history 1, 5, 9 becomes 1, 5.
			history.pop();
			setAction(history.pop());
		} else if (command == 4) {
			onBack();
		}
	}

	public void handleTap() {
		for (int i = 0; i < entries.size(); i++) {
			Object e = entries.elementAt(i);
			// pointerY + scroll turns the screen tap into content coordinates; each entry is hit
			// only within one lineHeight from its top.
			if (focusable(e) && inRect(pointerX, pointerY + scroll, 0, top(e), screenWidth, lineHeight)) {
				focus = i;
				handleAction(LEFT_OK);
				return;
			}
		}
	}

	public void onBack() {
		// Leaving the screen drops the history, so the next visit starts fresh.
		history.clear();
		connection.reset();
		running = false;
		app.display.setCurrent(app.initialScreen);
	}

	/** Follows a link (tag 0), sends the form (tag 2) or returns to the game (tag 7). */
	public void onSelect(int tag, String target) {
		if (tag == 7) {
			if (target.length() > 0) {
				// The return value is read as an integer and sent as event 3.
				connection.callback.onEvent(3, new InputEvent(0, Integer.parseInt(target), null));
			}
			onBack();
			return;
		}
		QueryData query = new QueryData();
		query.parse(target);
		int action = 0;
		// The target action=12&id=3 gives action 12 and adds &id=3 to the next request's
		// parameters; without an action pair the action is 0.
		for (int i = 0; i < query.pairs.length; i++) {
			if (query.pairs[i].startsWith("action=")) {
				action = Integer.parseInt(query.pairs[i].substring(7));
			} else {
				connection.params += "&" + query.pairs[i];
			}
		}
		mode = 1;
		if (tag == 2) {
			StringBuffer form = new StringBuffer();
			// Every input field on the page goes into the body as key=value&, so the body ends
			// with a trailing '&'.
			for (int i = 0; i < entries.size(); i++) {
				if (entries.elementAt(i) instanceof InputField) {
					InputField field = (InputField) entries.elementAt(i);
					form.append(field.getKey()).append('=').append(field.getEncodedText()).append('&');
				}
			}
			connection.form = form.toString();
			// Requested directly, so the form post is not pushed on the history and going back
			// skips it.
			connection.request(action);
		} else {
			setAction(action);
		}
	}

	public void commandAction(Command c, Displayable d) {
		// the TextBox of the sub-screen answers to its TextEditor
	}
}
