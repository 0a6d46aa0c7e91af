/*
 * Drives the SDK page screen (BaseCanvas) against a local PlatformServer over HTTP, sharing one
 * Emu-started MIDlet, Display and server URL that startUp creates once. Pages arrive
 * asynchronously, so await polls a condition every 50 ms for about 5 s, and waitFor waits for a
 * matching line plus the final return row. press waits until the screen's keyCode is back to
 * -9999. backToGame leaves with the -7 softkey and waits for the game canvas to be current before
 * calling Emu.pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The SDK screen against the platform stand-in (stubs/PlatformServer). */
public class PlatformClientTest {
	/**
	 * Base URL of the server from startUp; a test that points HttpRequest elsewhere puts this
	 * value back.
	 */
	static String server;
	static Display display;

	@BeforeClass
	public static void startUp() throws Exception {
		Emu.start();
		display = Display.getDisplay(CMIDlet.midlet);
		// start(0) binds a free port, and the URL built from it becomes HttpRequest.baseUrl for
		// the SDK requests.
		server = "http://127.0.0.1:" + PlatformServer.start(0).getAddress().getPort() + "/";
		HttpRequest.baseUrl = server;
		// Calls init only when no view exists yet, so a view kept in static state is reused.
		if (GameMain.view == null) {
			GameMain.init();
		}
	}

	static void await(String what, BooleanSupplier check) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (about 5 s); the final assert checks once more, so a
		// condition met during the last sleep still passes.
		for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, check.getAsBoolean());
	}

	/** Waits until the whole page (its last row is the way back) shows a line containing text. */
	static void waitFor(final String text) throws InterruptedException {
		await("page shows " + text, () -> {
			// toArray takes a snapshot, so the scan works on a fixed copy while the page may be
			// replaced.
			Object[] items = BaseCanvas.entries.toArray();
			boolean found = false;
			for (Object e : items) {
				found |= e instanceof ItemInfo && ((ItemInfo) e).label.indexOf(text) >= 0;
			}
			// The last entry is checked only when the text was found; it must be an ItemInfo of
			// itemType 7, the return row, which shows that the whole page was added.
			Object last = found ? items[items.length - 1] : null;
			return last instanceof ItemInfo && ((ItemInfo) last).itemType == 7;
		});
	}

	/** A key to the SDK screen, waiting until its paint has taken it. */
	static void press(int code) throws InterruptedException {
		BaseCanvas screen = (BaseCanvas) display.getCurrent();
		screen.keyPressed(code);
		// Waits up to 2 s (100 × 20 ms) for keyCode to return to -9999, the value this helper
		// treats as no key pending.
		for (int i = 0; i < 100 && screen.keyCode != -9999; i++) {
			Thread.sleep(20);
		}
	}

	static void backToGame() throws InterruptedException {
		press(-7);
		await("back to the game", () -> display.getCurrent() == CMIDlet.canvas); // setCurrent is queued
		Emu.pause();
	}

	@Test
	public void platformPageIsShownAndASoftKeyReturnsToTheGame() throws Exception {
		GameMain.view.open(1, 10);
		waitFor("欢迎你");
		// The welcome page is expected to hold exactly one InputField, the nickname input.
		int fields = 0;
		for (int i = 0; i < BaseCanvas.entries.size(); i++) {
			fields += BaseCanvas.entries.elementAt(i) instanceof InputField ? 1 : 0;
		}
		assertEquals(1, fields);
		XmlParser parser = new XmlParser(); // end tags and a nameless tag make no elements
		parser.parse("<tml><a text=\"x\"></a><><br></tml>");
		assertEquals(2, parser.getNodeCount());
		assertEquals("br", parser.getNode(1).name);
		backToGame();
	}

	@Test
	public void failedConnectionOffersARetryThatSucceeds() throws Exception {
		// Opening and closing a ServerSocket yields a port that nothing listens on, so the first
		// request fails and the screen asks whether to retry.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HttpRequest.baseUrl = "http://127.0.0.1:" + port + "/";
		GameMain.view.open(1, 10);
		await("SDK screen", () -> display.getCurrent() instanceof BaseCanvas);
		BaseCanvas screen = (BaseCanvas) display.getCurrent();
		await("retry prompt", () -> screen.confirmPending);
		// A server started late on that same port answers the retry.
		HttpServer late = PlatformServer.start(port);
		press(-6); // 是: request 102
		waitFor("欢迎你");
		late.stop(0);
		HttpRequest.baseUrl = server;
		backToGame();
	}

	@Test
	public void scoreIsSubmittedAndTheRankShown() throws Exception {
		// The server ranks 1 + (100000 − 23456) / 1000 = 1 + 76 = 77.
		GameMain.view.submit(23456, "", 0, 0, "", "", "");
		waitFor("你的成绩: 23456");
		waitFor("排名: 第77名");
		backToGame();
	}

	@Test
	public void loginAndVerifyAreKeptInTheRecordAndAnsweredAtOnceAfterwards() throws Exception {
		final Vector events = new Vector();
		Callback callback = new Callback() {
			public void onEvent(int type, InputEvent event) {
				events.addElement(Integer.valueOf(type));
			}
		};
		AppController app = new AppController(CMIDlet.midlet, display, CMIDlet.canvas, callback,
				240, 320, -6, -7, 14, 140, 888888, "Test", true);
		// Removing _uid and _vertifyUser makes commands 17 and 18 fetch pages from the server.
		app.settings.remove("_uid");
		app.settings.remove("_vertifyUser");
		app.onCommand(1, 17);
		waitFor("请登录");
		((InputField) BaseCanvas.entries.elementAt(2)).setText("alice");
		((InputField) BaseCanvas.entries.elementAt(4)).setText("secret");
		// Entries 2 and 4 hold the account and password; two KEY_NUM8 presses move to the 登录
		// button.
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5); // the 登录 button sends the form
		waitFor("登录成功");
		await("login answered", () -> events.size() == 1);
		backToGame();
		app.onCommand(1, 18);
		waitFor("验证通过");
		await("verify answered", () -> events.size() == 2);
		// The callback received event type 1 for the login and 2 for the verify.
		assertEquals("[1, 2]", events.toString());
		backToGame();

		// A new controller reloads the saved record; its events are checked without any await, so
		// commands 17 and 18 must call back synchronously from the stored settings.
		AppController again = new AppController(CMIDlet.midlet, display, CMIDlet.canvas, callback,
				240, 320, -6, -7, 14, 140, 888888, "Test", true);
		assertEquals(app.settings.get("_uid"), again.settings.get("_uid"));
		assertTrue(((String) again.settings.get("_sid")).length() > 0);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today, again.settings.get("_lastvTime"));
		Integer.parseInt((String) again.settings.get("_vertifyUser"));
		again.onCommand(1, 17);
		again.onCommand(1, 18);
		assertEquals("[1, 2, 1, 2]", events.toString());
		// the day window counts days across a month's end: verified on its last day, asked the next days
		java.time.LocalDate day = java.time.LocalDate.now();
		// Example: on the 3rd of a month, _lastvTime is the last day of the month before and
		// _vTInterval is 4; 3 days have passed, which is within the window, so command 18 answers
		// at once with another 2 and the game canvas stays current.
		again.settings.put("_lastvTime", day.withDayOfMonth(1).minusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
		again.settings.put("_vTInterval", String.valueOf(day.getDayOfMonth() + 1));
		again.onCommand(1, 18);
		assertEquals("[1, 2, 1, 2, 2]", events.toString());
		assertTrue(display.getCurrent() == CMIDlet.canvas);
	}

	@Test
	public void settingsRecordRoundTrip() throws Exception {
		// Uses a null callback; a non-ASCII key and an empty value must survive serialize,
		// saveRecord and the reload done by a new controller.
		AppController app = new AppController(CMIDlet.midlet, display, CMIDlet.canvas, null,
				240, 320, -6, -7, 14, 140, 888888, "Test", true);
		app.settings.put("名字", "值 value");
		app.settings.put("empty", "");
		app.saveRecord(Loader.serialize(app.settings));
		AppController again = new AppController(CMIDlet.midlet, display, CMIDlet.canvas, null,
				240, 320, -6, -7, 14, 140, 888888, "Test", true);
		assertEquals(app.settings, again.settings);
	}
}
