/*
 * Drives the running MIDlet through the Emu helper with key presses, screen taps and frame ticks,
 * then checks the static game state (GameState.screen, MenuScreen.currentState, the hero
 * GameLevel, the actor list) and captured screenshots. JUnit runs setUp before every test, so each
 * test starts from Emu.newUser. Most tests then enter a round with Emu.play, launch with
 * Emu.launch and end it with Emu.finish, and the assertions depend on that order. Screenshots are
 * 240-pixel-wide int arrays indexed y * 240 + x. Two static helpers find an actor type by its
 * state code and count the live actors of a type.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of the game, through the real MIDlet in MicroEmulator.
 */
public class GameJobsTest {
	@Before
	public void setUp() throws Exception {
		// Tests that press keys first, without booting or playing, expect the title menu to be
		// current after this.
		Emu.newUser();
	}

	@Test
	public void startLoadsEverythingShowsTheTitleAndExitEndsTheMidlet() throws Exception {
		// Checks that loading filled the static tables: 24 level names, at least 13 layouts, and
		// entries at the sheet, animation and item indices used here.
		assertEquals(24, GameState.levelNames.length);
		assertTrue(UiDraw.layouts.length >= 13);
		assertNotNull(UiDraw.sheets[0]);
		assertNotNull(Assets.animData[44]);
		assertNotNull(ItemDef.table[7]);
		// Compares pixel x 10, y 120 of the cover with pixel x 120, y 204, which is 10 rows into
		// the row that starts at y 194; differing colours show that a row was painted there.
		int[] title = Emu.shot();
		assertNotEquals(title[120 * 240 + 10], title[(194 + 10) * 240 + 120]); // a menu row over the cover
		// y = 190 + 3 * 28 + 10 = 284: the fourth row, with rows starting at 190 and 28 pixels
		// high, hit 10 pixels below its top; the same point is tapped twice before the exit is
		// expected.
		Emu.tap(120, 190 + 3 * 28 + 10);
		Emu.tap(120, 190 + 3 * 28 + 10); // 退出游戏
		// Allows 300 ms for the exit before CMIDlet.midlet is expected to be null.
		Thread.sleep(300);
		assertNull(CMIDlet.midlet);
		// Boots the MIDlet again, so the title (screen 2) is current for whatever runs next.
		Emu.boot();
		assertEquals(2, GameState.screen);
	}

	@Test
	public void newGameGoesThroughModeAndLevelSelectAndLockedLevelsStayShut() {
		Emu.press(Canvas.KEY_NUM5); // 开始游戏
		assertEquals(20, GameState.screen);
		assertEquals(11, MenuScreen.currentState);
		Emu.press(Canvas.KEY_NUM8); // 普通模式
		Emu.press(Canvas.KEY_NUM5);
		// Menu state 11 is the mode select and 10 is the level select; these tests rely on those
		// numbers.
		assertEquals(10, MenuScreen.currentState);
		Emu.press(Canvas.KEY_NUM6); // level 2 is locked
		Emu.press(Canvas.KEY_NUM5);
		// If KEY_NUM4 had moved the cursor while the message was open, the next presses would
		// start level 1; screen 20 afterwards shows that the second KEY_NUM5 reopened the
		// locked-level message instead.
		Emu.press(Canvas.KEY_NUM4); // the message box holds the cursor
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(20, GameState.screen);
		Emu.press(Canvas.KEY_NUM5); // message closed, cursor still on level 2
		Emu.press(Canvas.KEY_NUM4);
		Emu.press(Canvas.KEY_NUM5);
		// Level 1 is levelIndex 0, and normal mode (KEY_NUM8, then KEY_NUM5 on the mode select) is
		// difficulty 1.
		assertEquals(4, GameState.screen);
		assertEquals(0, GameState.levelIndex);
		assertEquals(1, GameState.difficulty);
		// Re-enters the level select by the same path, then backs out one menu per -7 softkey
		// press.
		Emu.toTitle();
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(-7); // back to the mode select, then to the title
		assertEquals(11, MenuScreen.currentState);
		Emu.press(-7);
		assertEquals(2, GameState.screen);
	}

	@Test
	public void launchAimsWithTheChargeAndTheDistanceIsTheScore() {
		// The second argument of play is the level index; the hero GameLevel is returned for
		// reading its state and position.
		GameLevel hero = Emu.play(0, 0);
		int x = hero.posX;
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(1, hero.state);
		// Ticks one frame at a time until state 2, where keys 2 and 8 adjust GameLevel.charge
		// before the launch.
		while (hero.state != 2) {
			Emu.tick(1);
		}
		for (int i = 0; i < 10; i++) {
			Emu.press(Canvas.KEY_NUM2);
		}
		Emu.press(Canvas.KEY_NUM8);
		assertEquals(9, GameLevel.charge);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(3, hero.state);
		while (hero.state == 3) {
			Emu.tick(1);
		}
		assertEquals(4, hero.state);
		Emu.tick(20);
		assertTrue(hero.posX > x);
		// posX is fixed point with 8 fraction bits, so posX >> 8 is whole pixels; the score must
		// equal that minus startX, within one frame's travel (velX >> 8). For example, posX 51200
		// is 200 px, and with startX 40 the score is 160 give or take velX >> 8.
		assertEquals((hero.posX >> 8) - hero.startX, GameLevel.score, hero.velX >> 8);
	}

	@Test
	public void holdingFiveClimbsOnEnergyUntilItRunsOutThenTheHeroGlidesAndCrashes() {
		GameLevel hero = Emu.play(0, 0);
		Emu.launch(30);
		// Calls keyPressed without keyReleased, so 5 stays held through the ticks that follow
		// until the keyReleased call below.
		CMIDlet.canvas.keyPressed(Canvas.KEY_NUM5);
		Emu.tick(10);
		assertEquals(180, hero.stats[0]);
		assertTrue(hero.velY < 0);
		// 120 more ticks are expected to drain stats[0] to exactly 0, with no negative value.
		Emu.tick(120);
		assertEquals(0, hero.stats[0]);
		CMIDlet.canvas.keyReleased(Canvas.KEY_NUM5);
		// With the energy gone and 5 released, state 4 lasts until the crash, which is expected to
		// set crashed and state 5.
		while (hero.state == 4) {
			Emu.tick(1);
		}
		assertTrue(hero.crashed);
		assertEquals(5, hero.state);
		// After the crash, finish(400) is expected to reach the result screen: screen 20 with menu
		// state 2.
		Emu.finish(400);
		assertEquals(20, GameState.screen);
		assertEquals(2, MenuScreen.currentState);
	}

	/**
	 * Linear search that returns the index of the first stateCodes entry equal to code, or -1 if
	 * there is none. That index is the type that Actor.spawn takes and that actors keep in
	 * stateIndex.
	 */
	static int typeOf(int code) {
		for (int i = 0; i < Assets.stateCodes.length; i++) {
			if (Assets.stateCodes[i] == code) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks the actor chain from GameState.firstActor through nextActor until -1 and counts the
	 * actors whose stateIndex equals type; an empty chain gives 0.
	 */
	static int count(int type) {
		int n = 0;
		for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
			n += GameState.actors[i].stateIndex == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void everyEnemyAndItemIsPlacedAndMeetingThemChangesTheFlightAndTheHitCounts() {
		// p[0] of each placement is a type index, so mapping it through stateCodes collects every
		// placed code of all levels; each listed code must occur at least once.
		java.util.Set<Integer> placed = new java.util.HashSet<Integer>();
		for (short[][] level : GameState.placements) {
			for (short[] p : level) {
				placed.add((int) Assets.stateCodes[p[0]]);
			}
		}
		for (int code : new int[] {300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 3, 7, 8, 9, 103, 104, 202, 203, 204, 213, 222, 1000}) {
			assertTrue("code " + code, placed.contains(code));
		}
		GameLevel hero = Emu.play(0, 0);
		Emu.launch(20);
		// Drops a type-9 actor 16 pixels (16 << 8) above the hero and ticks until it goes
		// inactive, after which three type-8 actors are expected.
		Actor spawner = Actor.spawn(typeOf(9), hero.posX, hero.posY - (16 << 8), false);
		while (spawner.active) {
			Emu.tick(1);
		}
		assertEquals(3, count(typeOf(8)));
		// Sets the energy to 100, so the pickup's gain shows as the exact 130 below.
		hero.stats[0] = 100;
		int velX = hero.velX;
		Actor bonus = Actor.spawn(typeOf(300), hero.posX, hero.posY - (16 << 8), false);
		Emu.tick(2);
		assertFalse(bonus.active);
		assertEquals(130, hero.stats[0]);
		assertTrue(hero.velX > velX);
		assertEquals(1, Enemy.counters[0]);
		// readParam(0x4010) is expected to give the hit effect's type, with one such actor live.
		assertEquals(1, count(hero.readParam(0x4010))); // its hit effect
		// Param 7 of type 300 is its hit-counter slot; with -1 there, the second pickup must leave
		// counters[0] at 1. The slot is put back to 0 before the asserts, so a failure cannot
		// leave the table changed for later tests.
		Assets.params[typeOf(300)][7] = -1; // a type with no hit counter
		bonus = Actor.spawn(typeOf(300), hero.posX, hero.posY - (16 << 8), false);
		Emu.tick(2);
		Assets.params[typeOf(300)][7] = 0;
		assertFalse(bonus.active);
		assertEquals(1, Enemy.counters[0]);
		Assets.params[typeOf(213)][2] = 0; // a platform that moves up and down, not ridden: it stays at its height
		// Spawned 400 pixels ahead of the hero at y 100; after 5 ticks, posY >> 8 must be within 1
		// of 100.
		Actor platform = Actor.spawn(typeOf(213), hero.posX + (400 << 8), 100 << 8, false);
		Emu.tick(5);
		Assets.params[typeOf(213)][2] = 3;
		assertEquals(100, platform.posY >> 8, 1);
		Emu.finish(3000);
		assertEquals(2, MenuScreen.currentState);
	}

	@Test
	public void skillsNeedBuyingOrCoolDownBeforeTheyWorkAgain() {
		GameLevel hero = Emu.play(0, 0);
		Emu.launch(20);
		// Key 1 on an unbought skill sets both notice lines: the shop hint and the purchase
		// requirement.
		Emu.press(Canvas.KEY_NUM1);
		assertEquals("按0键进入精品商店", Actor.notices[0]);
		assertEquals("此功能需要购买！", Actor.notices[1]);
		Emu.press(Canvas.KEY_NUM7);
		// Key 7 starts skill 2 with both a running timer and a cooldown, so the second press
		// inside the cooldown only posts the cooldown notice.
		assertEquals(2, GameLevel.activeSkill);
		assertTrue(GameLevel.skillTimers[2] > 0 && GameLevel.skillCooldowns[2] > 0);
		Emu.press(Canvas.KEY_NUM7);
		assertEquals("技能冷却中", Actor.notices[1]);
		// Switching to skill 3 creates the shield and is expected to zero skill 2's timer.
		Emu.press(Canvas.KEY_NUM9);
		assertEquals(3, GameLevel.activeSkill);
		assertNotNull(GameLevel.shieldObject);
		assertEquals(0, GameLevel.skillTimers[2]);
		Emu.press(Canvas.KEY_STAR);
		assertEquals("此道具需要购买，", Actor.notices[1]);
		Emu.press(Canvas.KEY_NUM3);
		assertEquals("此功能需要购买！", Actor.notices[1]);
		// None of these skill keys may take the hero out of flight state 4.
		assertEquals(4, hero.state);
	}

	@Test
	public void aRoundEndsOnTheScoreDetailThenTheResultMenuWhoseNextLevelIsBehindTheBillingGate() {
		Emu.play(0, 0);
		Emu.launch(20);
		Emu.finish(3000);
		assertEquals(2, MenuScreen.currentState);
		// The score must reach targetScores[0][0], for the round played with play(0, 0).
		assertTrue(GameLevel.roundScore >= GameState.targetScores[0][0]);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(3, MenuScreen.currentState);
		Emu.press(Canvas.KEY_NUM5); // next level: asks to buy
		assertEquals(18, GameState.screen);
		Emu.press(Canvas.KEY_NUM5); // 是: the billing stand-in answers unpaid
		assertEquals(20, GameState.screen);
		assertEquals(3, MenuScreen.currentState);
		// The billing answer was unpaid, so unlockedLevels[0][1] stays 0 and level 2 stays locked.
		assertEquals(0, GameState.unlockedLevels[0][1]);
		// Key 8 moves from the next-level row to retry, which restarts level index 0 on screen 4.
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5); // retry
		assertEquals(4, GameState.screen);
		assertEquals(0, GameState.levelIndex);
		// With 3 as the first argument of play, the round ends on menu state 12 instead of 2.
		Emu.play(3, 0);
		Emu.launch(20);
		Emu.finish(3000);
		assertEquals(12, MenuScreen.currentState);
		int[] failed = stageResult(0);
		assertArrayEquals(failed, stageResult(23)); // the last level, below its target: 你未能通过此关 too
	}

	/** The challenge result's next level with a score below the target: the message panel, as painted. */
	static int[] stageResult(int level) {
		Emu.play(3, level);
		Emu.launch(0);
		Emu.finish(3000);
		// Zeroing roundScore after the round forces the below-target branch, whatever was actually
		// scored.
		GameLevel.roundScore = 0;
		Emu.press(Canvas.KEY_NUM5);
		int[] shot = Emu.shot();
		// Copies the 180 x 80 block at x 30, y 120 out of the 240-wide shot row by row; row y
		// starts at (120 + y) * 240 + 30, so row 0 starts at 28830.
		int[] panel = new int[180 * 80];
		for (int y = 0; y < 80; y++) {
			System.arraycopy(shot, (120 + y) * 240 + 30, panel, y * 180, 180);
		}
		Emu.press(Canvas.KEY_NUM5); // the message closed
		return panel;
	}

	@Test
	public void recordsOpenFromTheTitleAndFromTheResultMenuAndGoBackThere() {
		// From the title, the second row (one KEY_NUM8) opens the records as menu state 5.
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(5, MenuScreen.currentState);
		int[] easy = Emu.shot();
		// Key 6 is expected to switch the records page, so the repaint must differ from the first
		// shot.
		Emu.press(Canvas.KEY_NUM6);
		assertFalse(java.util.Arrays.equals(easy, Emu.shot()));
		Emu.press(-7);
		assertEquals(2, GameState.screen);
		Emu.play(0, 0);
		Emu.launch(0);
		Emu.finish(3000);
		// From the score detail, 5 opens the result menu (state 3) and two KEY_NUM8 presses reach
		// its records row; -7 must then return to state 3, not to the title.
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(5, MenuScreen.currentState);
		Emu.press(-7);
		assertEquals(3, MenuScreen.currentState);
	}

	@Test
	public void theSoftKeyMenuSwitchesMusicAndSoundShowsHelpAndGoesBackToTheGameOrTheTitle() {
		Emu.play(0, 0);
		// The -6 softkey opens the in-game menu (screen 20, state 0), and -7 closes it back to
		// play.
		Emu.press(-6);
		assertEquals(20, GameState.screen);
		assertEquals(0, MenuScreen.currentState);
		Emu.press(-7);
		assertEquals(4, GameState.screen);
		// A -7 press in play also opens the menu; 5 on its first row flips musicOn.
		Emu.press(-7);
		boolean music = SoundPlayer.musicOn;
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(!music, SoundPlayer.musicOn);
		Emu.press(Canvas.KEY_NUM5);
		// The 5, 8, 5 sequences step one row further each time; the expected results place sound
		// on the second row and help (screen 9) on the third.
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		assertFalse(SoundPlayer.enabled);
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(9, GameState.screen);
		Emu.press(-7);
		assertEquals(20, GameState.screen);
		// Leaving to the title must also empty the actor chain (firstActor -1).
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(2, GameState.screen);
		assertEquals(-1, GameState.firstActor);
	}

	@Test
	public void helpOpensFromTheTitleAndGoesBack() {
		// Two KEY_NUM8 presses from the title select the third row, help (screen 9).
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM8);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(9, GameState.screen);
		Emu.press(-7);
		assertEquals(2, GameState.screen);
	}

	@Test
	public void theShopAsksTheBillingServiceWhichAnswersUnpaidSoNothingIsBought() {
		Emu.play(0, 0);
		// Key 0 in play opens the shop (menu state 4); 5 asks for confirmation on screen 18, and 5
		// again accepts. BillingService answers unpaid, so unlocked[2] stays false and the failure
		// notice is posted.
		Emu.press(Canvas.KEY_NUM0);
		assertEquals(4, MenuScreen.currentState);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(18, GameState.screen);
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(20, GameState.screen);
		assertFalse(PaymentStages.unlocked[2]);
		assertEquals("支付未成功", Actor.notices[1]);
		// Backing out of the shop returns to play, not to the title.
		Emu.press(-7);
		assertEquals(4, GameState.screen);
	}

	@Test
	public void bestScoresUnlocksAndItemsAreReadBackAfterARestartAndTheSavedGameContinues() throws Exception {
		Emu.play(0, 2);
		Emu.launch(20);
		Emu.finish(3000);
		int best = GameState.bestScores[0][2];
		assertTrue(best > 0);
		// These values are set by hand and written by saveProgress; each must read back after the
		// exit and boot below.
		GameState.unlockedLevels[1][5] = 1;
		GameLevel.itemCount = 2;
		GameState.level.stateValue = 7;
		GameState.saveProgress();
		assertFalse(RecordStore2.saveSlot("XZ_GAME_XX", 1)); // a store the game has no data for: not saved
		Emu.toTitle();
		Emu.tap(120, 190 + 3 * 28 + 10);
		Emu.tap(120, 190 + 3 * 28 + 10);
		assertNull(CMIDlet.midlet);
		// Zeroing the in-memory best before booting proves that the value comes back from storage,
		// not from static state that outlived the exit.
		GameState.bestScores[0][2] = 0;
		Emu.boot();
		assertEquals(best, GameState.bestScores[0][2]);
		assertEquals(1, GameState.unlockedLevels[1][5]);
		assertEquals(2, GameLevel.itemCount);
		assertEquals(7, GameState.level.stateValue);
		Emu.press(Canvas.KEY_NUM5);
		Emu.press(Canvas.KEY_NUM5);
		// Ticks 1000 / PERIOD + 1 frames (21 for a PERIOD of 50) so the continue can reach play on
		// the saved level index 2.
		Emu.tick(1000 / GameState.PERIOD + 1);
		assertEquals(4, GameState.screen);
		assertEquals(2, GameState.levelIndex);
	}

	@Test
	public void tapsReachTheSameResultsAsTheKeys() {
		// Tapping y 200 falls inside the first title row (rows start at 190), which opens the mode
		// select as KEY_NUM5 does.
		Emu.tap(120, 200);
		assertEquals(11, MenuScreen.currentState);
		// getRect(layout, item) gives x, y, width and height in layout coordinates; subtracting
		// UiDraw.offsetX/offsetY and adding half the size taps the button's centre on screen. As
		// with the title exit, the button is tapped twice.
		short[] normal = UiDraw.getRect(11, 9);
		Emu.tap(normal[0] - UiDraw.offsetX + normal[2] / 2, normal[1] - UiDraw.offsetY + normal[3] / 2);
		Emu.tap(normal[0] - UiDraw.offsetX + normal[2] / 2, normal[1] - UiDraw.offsetY + normal[3] / 2);
		assertEquals(10, MenuScreen.currentState);
		assertEquals(1, GameState.difficulty);
		short[] first = UiDraw.getRect(10, 18);
		Emu.tap(first[0] - UiDraw.offsetX + first[2] / 2, first[1] - UiDraw.offsetY + first[3] / 2);
		assertEquals(4, GameState.screen);
		// A tap in the play field is expected to start the launch as 5 does (state 1).
		Emu.tap(120, 150);
		assertEquals(1, GameState.level.state);
		// A tap at the bottom-left corner is expected to act as the -6 softkey and open the
		// in-game menu (state 0).
		Emu.tap(10, 305);
		assertEquals(0, MenuScreen.currentState);
	}

	@Test
	public void soundEffectsAndMusicFollowTheirSwitches() throws Exception {
		// With sound disabled, a full round must leave playingIndex at -1; once sound is enabled,
		// the same round is expected to play index 0.
		SoundPlayer.playingIndex = -1;
		SoundPlayer.enabled = false;
		Emu.play(0, 0);
		Emu.launch(0);
		Emu.finish(3000);
		assertEquals(-1, SoundPlayer.playingIndex);
		SoundPlayer.enabled = true;
		Emu.play(0, 0);
		Emu.launch(0);
		Emu.finish(3000);
		assertEquals(0, SoundPlayer.playingIndex);
		// musicPlayer is private, so reflection reads it; after stopMusic and a new loopMusic, the
		// first Player must be CLOSED.
		java.lang.reflect.Field music = SoundPlayer.class.getDeclaredField("musicPlayer");
		music.setAccessible(true);
		SoundPlayer.loopMusic(0);
		javax.microedition.media.Player first = (javax.microedition.media.Player) music.get(null);
		SoundPlayer.stopMusic(); // music off and on again: the old player is let go
		SoundPlayer.loopMusic(0);
		assertEquals(javax.microedition.media.Player.CLOSED, first.getState());
	}
}
