import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of the game, through the real MIDlet in MicroEmulator.
 */
public class GameJobsTest {
	@Before
	public void setUp() throws Exception {
		Emu.newUser();
	}

	@Test
	public void startLoadsEverythingShowsTheTitleAndExitEndsTheMidlet() throws Exception {
		assertEquals(24, GameState.levelNames.length);
		assertTrue(UiDraw.layouts.length >= 13);
		assertNotNull(UiDraw.sheets[0]);
		assertNotNull(Assets.animData[44]);
		assertNotNull(ItemDef.table[7]);
		int[] title = Emu.shot();
		assertNotEquals(title[120 * 240 + 10], title[(194 + 10) * 240 + 120]); // a menu row over the cover
		Emu.tap(120, 190 + 3 * 28 + 10);
		Emu.tap(120, 190 + 3 * 28 + 10); // 退出游戏
		Thread.sleep(300);
		assertNull(CMIDlet.midlet);
		Emu.boot();
		assertEquals(2, GameState.screen);
	}

	@Test
	public void newGameGoesThroughModeAndLevelSelectAndLockedLevelsStayShut() {
		Emu.press(53); // 开始游戏
		assertEquals(20, GameState.screen);
		assertEquals(11, MenuScreen.currentState);
		Emu.press(56); // 普通模式
		Emu.press(53);
		assertEquals(10, MenuScreen.currentState);
		Emu.press(54); // level 2 is locked
		Emu.press(53);
		Emu.press(52); // the message box holds the cursor
		Emu.press(53);
		Emu.press(53);
		assertEquals(20, GameState.screen);
		Emu.press(53); // message closed, cursor still on level 2
		Emu.press(52);
		Emu.press(53);
		assertEquals(4, GameState.screen);
		assertEquals(0, GameState.levelIndex);
		assertEquals(1, GameState.difficulty);
		Emu.toTitle();
		Emu.press(53);
		Emu.press(53);
		Emu.press(-7); // back to the mode select, then to the title
		assertEquals(11, MenuScreen.currentState);
		Emu.press(-7);
		assertEquals(2, GameState.screen);
	}

	@Test
	public void launchAimsWithTheChargeAndTheDistanceIsTheScore() {
		GameLevel hero = Emu.play(0, 0);
		int x = hero.posX;
		Emu.press(53);
		assertEquals(1, hero.state);
		while (hero.state != 2) {
			Emu.tick(1);
		}
		for (int i = 0; i < 10; i++) {
			Emu.press(50);
		}
		Emu.press(56);
		assertEquals(9, GameLevel.charge);
		Emu.press(53);
		assertEquals(3, hero.state);
		while (hero.state == 3) {
			Emu.tick(1);
		}
		assertEquals(4, hero.state);
		Emu.tick(20);
		assertTrue(hero.posX > x);
		assertEquals((hero.posX >> 8) - hero.startX, GameLevel.score, hero.velX >> 8);
	}

	@Test
	public void holdingFiveClimbsOnEnergyUntilItRunsOutThenTheHeroGlidesAndCrashes() {
		GameLevel hero = Emu.play(0, 0);
		Emu.launch(30);
		CMIDlet.canvas.keyPressed(53);
		Emu.tick(10);
		assertEquals(180, hero.stats[0]);
		assertTrue(hero.velY < 0);
		Emu.tick(120);
		assertEquals(0, hero.stats[0]);
		CMIDlet.canvas.keyReleased(53);
		while (hero.state == 4) {
			Emu.tick(1);
		}
		assertTrue(hero.crashed);
		assertEquals(5, hero.state);
		Emu.finish(400);
		assertEquals(20, GameState.screen);
		assertEquals(2, MenuScreen.currentState);
	}
}
