/*
 * Runs the game on a canvas whose own thread loads everything once, then calls tick and a blocking
 * repaint about every PERIOD milliseconds until running is cleared, skipping both while the canvas
 * is hidden. The static screen id picks the update and paint branch, and setState records the
 * screen being left so help can return to it. Level data is read into parallel static arrays
 * indexed by level, and by difficulty for scores. A round's actors sit in a fixed 64-slot array
 * threaded into a singly linked list by nextActor, while key and pointer events are only recorded
 * on the event thread and acted on inside tick.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布与主循环. 画面: 2 标题, 4 游戏中, 9 帮助, 18 是否确认, 20 菜单(MenuScreen).
 */
public class GameState extends Canvas implements Runnable {
	/**
	 * Also times the loading screen: updateTitle counts one loadStep per tick and compares
	 * loadStep * PERIOD with the requested milliseconds.
	 */
	public static final int PERIOD = 60; // 每次更新的毫秒数
	public static int screen;
	/**
	 * Starts at the title, so leaving help goes back there even when no other screen has been
	 * recorded yet.
	 */
	public static int previousScreen = 2;
	public static boolean debugMode, fromTitle, continueGame, levelEnded, savedFlag;
	public static int selection, loadStep, startFlag, progress;
	public static int difficulty, levelIndex;
	public static String[] levelNames;
	/**
	 * Start points are in 16-pixel tiles; enterLevel turns tile (3, 10) into the pixel centre (56,
	 * 168).
	 */
	public static short[][] startPoints;
	public static short[][] levelSizes; // [关卡] = {宽, 地面高度}
	public static short[][][] placements; // [关卡][序号] = {类型, x, y, 翻转}
	/**
	 * Indexed [difficulty][level]; loadLevels fills exactly four difficulties.
	 */
	public static int[][] targetScores, bestScores, unlockedLevels;
	public static Actor[] placed;
	public static boolean[] cleared;
	public static GameLevel level;
	/**
	 * A slot is in use while it is non-null; nextActor[i] is the slot after i in the list and -1
	 * ends it. addActor pushes at the head, so the list runs from the newest actor to the oldest.
	 */
	public static Actor[] actors = new Actor[64];
	public static int[] nextActor = new int[64];
	public static int firstActor = -1;
	public static LevelData scene = new LevelData();
	/**
	 * Starts as the same object as scene, not a copy.
	 */
	public static LevelData background = scene;
	public static ImageCache sprites = new ImageCache();
	public static Assets assets = new Assets();
	public static String shopMenu = "0"; // 触屏商店按钮
	public static short[] centerRect = {0, 20, 240, 290};
	public static Hashtable variables = new Hashtable();
	private static int loadMillis;
	private static int titleCursor;
	private static final String[] titleItems = {"开始游戏", "游戏记录", "游戏帮助", "退出游戏"};
	private static final String[] helpLines = {"把主角踢得越远越好!", "5键: 停住力度条, 再按发射", "2/8键: 调整发射角度",
			"飞行中按住5键: 上升(耗能量)", "1键 竹蜻蜓  3键 冲击波", "7键 冲刺  9键 护盾", "*键 超级火箭  0键 精品商店",
			"软键: 游戏菜单", "返回键: 返回"};
	private static Image cover;
	/**
	 * Pointer x of a tap not yet handled by tick; -1 means none is waiting.
	 */
	private boolean running = true;
	private boolean paused;
	/**
	 * Bit mask of the game keys now held down, kept up to date by keyPressed and keyReleased.
	 */
	private int heldKeys;
	private int pointerX = -1, pointerY;

	public GameState() {
		setFullScreenMode(true);
		// The loop thread starts as soon as the canvas is built, so load runs on it and not on the
		// caller's thread.
		new Thread(this).start();
	}

	public void run() {
		// Loading finishes before the first switch to the title screen, so screen 2 also signals
		// that loading is over.
		load();
		setState(2);
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				tick();
				repaint();
				serviceRepaints();
			}
			try {
				// A tick that takes 25 ms is followed by 35 ms of sleep; one that takes 80 ms
				// still sleeps 10 ms, the floor.
				Thread.sleep(Math.max(10, PERIOD - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 加载资源与存档.
	 */
	public static void load() {
		new UiDraw();
		// Asks for all 64 sheet ids, 0 to 63.
		int[] ids = new int[64];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		sprites.load("/bin/sprites.bin", ids, new ImageCache[64], new SheetFrame[16]);
		Assets.animData = sprites.animations;
		Assets.load("/bin/assets.bin");
		try {
			// A failure reading items or sounds is printed and loading goes on with the later
			// steps.
			ItemDef.readTable(new DataInputStream("".getClass().getResourceAsStream("/bin/item.bin")));
			SoundPlayer.loadSounds();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameData.load();
		FontRenderer.init();
		loadLevels();
		level = new GameLevel();
		// The save is read before applyItems, which turns the loaded item amounts into flags and
		// counters.
		RecordStore2.loadSlot("XZ_GAME_TL", 1);
		applyItems();
		if (SoundPlayer.musicOn) {
			SoundPlayer.loopMusic(0);
		}
	}

	private static void loadLevels() {
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/levels.bin"));
			// The count is one signed byte, so at most 127 levels.
			int n = in.readByte();
			levelNames = new String[n];
			startPoints = new short[n][2];
			levelSizes = new short[n][2];
			placements = new short[n][][];
			targetScores = new int[4][n];
			bestScores = new int[4][n];
			unlockedLevels = new int[4][n];
			for (int i = 0; i < n; i++) {
				levelNames[i] = in.readUTF();
				for (int k = 0; k < 4; k++) {
					(k < 2 ? startPoints : levelSizes)[i][k % 2] = in.readShort();
				}
				for (int d = 0; d < 4; d++) {
					// One target per difficulty, stored transposed as [difficulty][level].
					targetScores[d][i] = in.readShort();
				}
				// A byte count of placements, each four shorts in the order noted at placements.
				placements[i] = new short[in.readByte()][4];
				for (int j = 0; j < placements[i].length; j++) {
					for (int k = 0; k < 4; k++) {
						placements[i][j][k] = in.readShort();
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first level of every difficulty is always open.
		for (int d = 0; d < 4; d++) {
			unlockedLevels[d][0] = 1;
		}
	}

	/**
	 * 已买的道具(ItemDef.table[计费点].amount)放回计费标志, 火箭数与能量上限.
	 */
	private static void applyItems() {
		// Entries 4 and 5 are counts, not purchases, so their flags stay false here.
		for (int i = 0; i < PaymentStages.unlocked.length; i++) {
			PaymentStages.unlocked[i] = i != 4 && i != 5 && ItemDef.table[i].amount > 0;
		}
		GameLevel.itemCount = ItemDef.table[4].amount;
		// Each stored unit is 200 energy: an amount of 3 gives 600.
		GameLevel.bonusTotal = 200 * ItemDef.table[5].amount;
	}

	public static void saveProgress() {
		// This loop also writes 0 or 1 into entries 4 and 5; the next two lines overwrite them
		// with the real counts.
		for (int i = 0; i < PaymentStages.unlocked.length; i++) {
			ItemDef.table[i].amount = (short) (PaymentStages.unlocked[i] ? 1 : 0);
		}
		ItemDef.table[4].amount = (short) GameLevel.itemCount;
		// Stored in whole units of 200, so 650 is saved as 3 and comes back as 600.
		ItemDef.table[5].amount = (short) (GameLevel.bonusTotal / 200);
		GameLevel.mapIndex = levelIndex;
		savedFlag = true;
		RecordStore2.saveSlot("XZ_GAME_TL", 1);
	}

	/**
	 * 开始载入: kind为1时载入存档继续游戏, 至少显示millis毫秒.
	 */
	public static void start(byte kind, int step, int millis) {
		// With step 0 and millis 1200, the title waits 20 ticks of 60 ms before loading the save.
		continueGame = kind == 1;
		loadStep = step;
		loadMillis = millis;
	}

	public static void setState(int id) {
		// previousScreen changes only on a real change, so setting the same screen again keeps the
		// return target.
		if (id != screen) {
			previousScreen = screen;
		}
		if (id == 2) {
			titleCursor = 0;
		}
		screen = id;
	}

	public static void enterLevel(int index) {
		startLevel(index, startPoints[index][0] * 16 + 8, startPoints[index][1] * 16 + 8, 1, false);
		// startFlag is consumed here, so it asks for the hint only on this one entry.
		GameLevel.hintPending = startFlag == 1;
		startFlag = 0;
	}

	/**
	 * 在像素位置(x, y)开始一局, 玩家朝向dir(flip时反向).
	 */
	public static void startLevel(int index, int x, int y, int dir, boolean flip) {
		// Keys stay as they are; only actors, solids and round state are cleared.
		reset(false);
		levelIndex = index;
		fromTitle = false;
		levelEnded = false;
		ScreenSize.level.width = levelSizes[index][0];
		ScreenSize.level.height = levelSizes[index][1];
		// Fresh per-placement tables sized to this level, so no placement counts as cleared or
		// spawned yet.
		cleared = new boolean[placements[index].length];
		placed = new Actor[cleared.length];
		Enemy.resetCounters();
		MenuScreen.itemEntity = null;
		MenuScreen.itemSprite = null;
		// Positions are fixed point with 8 fraction bits: pixel 56 becomes 14336.
		level.posX = x << 8;
		level.posY = y << 8;
		level.facing = flip ? -dir : dir;
		level.init();
		level.resetStats();
		// Added first, the hero ends at the tail of the list, so drawScene paints it after every
		// other actor.
		addActor(level);
		// The camera must be placed first, because placeActors reads Camera.x to decide what is in
		// view.
		level.applyCamera(Camera.focus);
		placeActors(Camera.x);
		setState(4);
	}

	/**
	 * 清除关卡中的角色; all为true时也清除按键状态.
	 */
	public static void reset(boolean all) {
		// Clearing every slot and the head empties the list in one step, without unlinking each
		// actor.
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		firstActor = -1;
		scene.blocks.solids.removeAllElements();
		Camera.locked = false;
		GameLevel.resetAll();
		if (all) {
			KeyInput.reset();
			// Clears the held-key mask of the live canvas instance from this static method.
			CMIDlet.canvas.heldKeys = 0;
		}
	}

	public static boolean addActor(Actor actor) {
		// Takes the lowest free slot and links it at the head; with all 64 slots taken it returns
		// false and nothing is added.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] == null) {
				actors[i] = actor;
				nextActor[i] = firstActor;
				firstActor = i;
				return true;
			}
		}
		return false;
	}

	public static void removeActor(Actor actor) {
		// Walks the list keeping the previous slot so the match can be unlinked; an actor not in
		// the list leaves everything unchanged.
		for (int i = firstActor, prev = -1; i != -1; prev = i, i = nextActor[i]) {
			if (actors[i] == actor) {
				if (prev == -1) {
					firstActor = nextActor[i];
				} else {
					nextActor[prev] = nextActor[i];
				}
				actors[i] = null;
				return;
			}
		}
	}

	/**
	 * 放出关卡中横坐标在[from, 视口右边+48)之间的角色.
	 */
	private static void placeActors(int from) {
		short[][] list = placements[levelIndex];
		for (int i = 0; i < list.length; i++) {
			// A placement spawns again once its earlier actor is inactive; one that failed to
			// spawn stays null and is tried on a later call. With Camera.x = 100, updatePlay asks
			// for x from 340 up to 388.
			if (list[i][1] >= from && list[i][1] < Camera.x + 288 && !cleared[i] && (placed[i] == null || !placed[i].active)) {
				placed[i] = Actor.spawn(list[i][0], list[i][1] << 8, list[i][2] << 8, list[i][3] != 0);
				if (placed[i] != null) {
					placed[i].placement = i;
				}
			}
		}
	}

	/**
	 * Counts the minus sign too: -12 gives 3.
	 */
	public static int digitCount(int n) {
		return String.valueOf(n).length();
	}

	public void tick() {
		// The tap is handled on the game thread, between ticks.
		if (pointerX >= 0) {
			// touch may call keyPressed, which ORs a key into heldKeys; restoring the saved mask
			// afterwards keeps that press to the queued event only.
			int held = heldKeys;
			KeyInput.touched = true;
			touch(pointerX, pointerY);
			pointerX = -1;
			heldKeys = held;
			KeyInput.noKeyValue = held;
		}
		// Queued key events are applied only after the tap, so a press made by the tap is seen on
		// this same tick.
		KeyInput.updateKeys();
		switch (screen) {
		case 2:
			updateTitle();
			break;
		case 4:
			updatePlay();
			break;
		case 9:
			// Either mask 20480 or 8192 (the -7 key, per the mapping) leaves help for the screen
			// it was opened from.
			if (KeyInput.isPressed(20480 | 8192)) {
				setState(previousScreen);
			}
			break;
		case 18:
			if (KeyInput.isPressed(1 | 2)) {
				// selection only ever flips between 0 and 1.
				selection = 1 - selection;
			} else if (KeyInput.isPressed(20480 | 8192)) {
				// The 8192 key always cancels; the other key confirms only while the first choice
				// is selected.
				PaymentStages.confirm(selection == 0 && !KeyInput.isPressed(8192));
			}
			break;
		case 20:
			MenuScreen.resume();
			break;
		}
		// touched therefore lasts for exactly one tick.
		KeyInput.touched = false;
		// Counts down once per tick; paint shows the notices only while it is above 0.
		if (Actor.noticeTimer > 0) {
			Actor.noticeTimer--;
		}
	}

	private void touch(int x, int y) {
		if (screen == 20) {
			MenuScreen.onPointer(x, y);
		} else if (screen == 2) {
			// Rows are 28 pixels from y = 190: y = 250 is row 2. Integer division turns y = 170
			// into row 0 as well, which is why y >= 190 is also checked.
			int row = (y - 190) / 28;
			if (y >= 190 && row < titleItems.length) {
				// The first tap only moves the cursor; a second tap on the same row presses key 5.
				if (row == titleCursor) {
					keyPressed(5);
				}
				titleCursor = row;
			}
		} else {
			level.handleTouch(x, y);
		}
	}

	private void updateTitle() {
		if (continueGame) {
			// Pre-increment: the first tick already counts as one step.
			if (++loadStep * PERIOD >= loadMillis) {
				continueGame = false;
				RecordStore2.loadSlot("XZ_GAME_TL", 1);
				applyItems();
				enterLevel(GameLevel.mapIndex);
			}
		} else if (KeyInput.isPressed(1)) {
			// Adding length - 1 before the modulo wraps up from row 0 to row 3 without a negative
			// remainder.
			titleCursor = (titleCursor + titleItems.length - 1) % titleItems.length;
		} else if (KeyInput.isPressed(2)) {
			titleCursor = (titleCursor + 1) % titleItems.length;
		} else if (KeyInput.isPressed(20480)) {
			switch (titleCursor) {
			case 0:
				fromTitle = true;
				MenuScreen.hasSavedGame = RecordStore2.hasSavedGame();
				setState(20);
				MenuScreen.changeState(11);
				break;
			case 1:
				fromTitle = true;
				setState(20);
				MenuScreen.changeState(5);
				break;
			case 2:
				setState(9);
				break;
			case 3:
				running = false;
				CMIDlet.midlet.destroyApp(true);
				break;
			}
		}
	}

	private void updatePlay() {
		// Masks 4096 and 8192 (the -6 and -7 keys) open menu page 0 and skip the rest of the
		// update.
		if (KeyInput.isPressed(4096 | 8192)) {
			setState(20);
			MenuScreen.changeState(0);
			return;
		}
		// Mask 16 is key 0, which opens menu page 4.
		if (KeyInput.isPressed(16)) {
			setState(20);
			MenuScreen.changeState(4);
			return;
		}
		// Only the strip just past the right edge is asked for here; startLevel already filled the
		// visible part.
		placeActors(Camera.x + 240);
		for (int i = firstActor, next; i != -1; i = next) {
			// Read before the update, because the update may remove this actor and free its slot.
			next = nextActor[i];
			Actor actor = actors[i];
			if (actor != null) {
				actor.refreshState();
				actor.dispatchState();
				// Actors more than 240 pixels left of the camera are switched off; the hero is
				// exempt.
				if (actor.active && actor != level && (actor.posX >> 8) < Camera.x - 240) {
					actor.setAlive(false);
				}
			}
		}
		// Checked again because an actor's update can switch to another screen.
		if (screen == 4) {
			level.applyAreaEffects();
		}
	}

	public void keyPressed(int code) {
		// Each event queues the whole held mask, so KeyInput sees which keys are down, not just
		// which one changed.
		heldKeys |= KeyInput.gameKeyToMask(code);
		KeyInput.noKeyValue = heldKeys;
		KeyInput.enqueueKey(heldKeys);
	}

	public void keyReleased(int code) {
		heldKeys &= ~KeyInput.gameKeyToMask(code);
		KeyInput.noKeyValue = heldKeys;
		KeyInput.enqueueKey(heldKeys);
	}

	public void pointerPressed(int x, int y) {
		// y is stored before x because tick, on the other thread, treats pointerX >= 0 as the sign
		// that a tap is ready.
		pointerY = y;
		pointerX = x;
	}

	public void hideNotify() {
		// While paused the loop neither ticks nor paints, but it keeps sleeping.
		paused = true;
	}

	public void showNotify() {
		paused = false;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setFont(UiMetrics.smallFont);
		switch (screen) {
		case 2:
			// The cover image is loaded on first use and kept.
			if (cover == null) {
				cover = Gfx.loadImage("fengmian");
			}
			g.drawImage(cover, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < titleItems.length; i++) {
				if (i == titleCursor) {
					// Same 28-pixel rows from y = 190 that touch maps taps to.
					Gfx.fillRect(g, 60, 190 + i * 28, 120, 24, 0xAA0050A0);
				}
				Gfx.drawString(g, titleItems[i], 120, 194 + i * 28, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
			}
			if (continueGame) {
				Gfx.drawString(g, "载入中...", 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
			}
			break;
		case 4:
			drawScene(g, 1);
			break;
		case 9:
			g.setColor(0x203040);
			g.fillRect(0, 0, 240, 320);
			Gfx.drawString(g, "游戏帮助", 120, 20, Graphics.TOP | Graphics.HCENTER, 0xFFE62A, 0);
			for (int i = 0; i < helpLines.length; i++) {
				Gfx.drawString(g, helpLines[i], 16, 60 + i * 24, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, -1);
			}
			break;
		case 18:
			drawScene(g, 0);
			int lh = UiMetrics.fontHeight;
			// The box is three lines plus 8, at least 64, centred on y = 160: with 16-pixel lines,
			// 56 becomes 64 and top is 128.
			int top = 160 - Math.max(lh * 3 + 8, 64) / 2;
			Gfx.fillRect(g, 20, top - lh - 8, 200, Math.max(lh * 3 + 8, 64) + lh + 8, 0xDD102040);
			Gfx.drawString(g, "确定购买吗?", 120, top - lh - 4, Graphics.TOP | Graphics.HCENTER, 0xFFE62A, -1);
			for (int i = 0; i < 2; i++) {
				if (i == selection) {
					Gfx.fillRect(g, 60, top + i * lh, 120, lh, 0xAA0080FF);
				}
				Gfx.drawString(g, MessageBox.yesNoNames[i], 120, top + i * lh, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, -1);
			}
			break;
		case 20:
			MenuScreen.paint(g);
			break;
		}
		// Notices are drawn over whichever screen is showing.
		for (int i = 0; i < Actor.notices.length && Actor.noticeTimer > 0; i++) {
			if (Actor.notices[i] != null) {
				Gfx.drawString(g, Actor.notices[i], 120, 110 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFE62A, 0);
			}
		}
	}

	/**
	 * 画关卡场景与角色; hud不为0时也画能量, 成绩与触屏按钮.
	 */
	public static void drawScene(Graphics g, int hud) {
		g.setColor(0x8CC8F0);
		g.fillRect(0, 0, 240, 320);
		// With no actors only the sky colour is painted.
		if (firstActor == -1) {
			return;
		}
		background.draw(g, Camera.x, Camera.y);
		ImageCache.use(sprites.image);
		for (int i = firstActor; i != -1; i = nextActor[i]) {
			actors[i].paint(g);
		}
		if (hud == 0) {
			return;
		}
		g.setColor(0x404040);
		g.fillRect(10, 6, 102, 8);
		g.setColor(0xFF4040);
		// Math.max keeps the divisor at least 1; stats 30 of 60 fill 50 of the 100 pixels.
		g.fillRect(11, 7, 100 * level.stats[0] / Math.max(1, level.stats[1]), 6);
		Gfx.drawString(g, "距离 " + GameLevel.score + "  目标 " + targetScores[difficulty][levelIndex], 230, 4, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, 0);
		// A null entry, possible through shopMenu, is skipped by the loop below.
		String[] labels = {"7", "1", shopMenu, "*" + GameLevel.itemCount, "3", "9"};
		int[] lefts = {40, 60, 80, 100, 160, 180};
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				Gfx.drawString(g, labels[i], lefts[i] + 10, 304, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
			}
		}
		Gfx.drawString(g, "菜单", 2, 304, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
		Gfx.drawString(g, "菜单", 238, 304, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, 0);
	}
}
