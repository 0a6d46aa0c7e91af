/*
 * Exercises PaymentStages billing points from inside a round on level index 0, which setUp starts.
 * BillingService answers unpaid unless a test calls answerPaid(true). buy enters a stage, expects
 * confirmation screen 18 and accepts with 5. The tests then check each reward, the already-bought
 * path and what RecordStore2 wrote to the save.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Billing points: confirmation on screen 18, the billing service's answer, rewards and their save.
 */
public class PaymentTest {
	@Before
	public void setUp() throws Exception {
		Emu.newUser();
		Emu.play(0, 0);
	}

	static void buy(int stage, boolean oneShot) {
		// oneShot is true for the stages bought once here (0 and 2) and false for the repeatable
		// ones.
		PaymentStages.enterStage((byte) stage, oneShot);
		assertEquals(18, GameState.screen);
		Emu.press(Canvas.KEY_NUM5);
	}

	@Test
	public void noSaysNoAndUnpaidBuysNothing() {
		PaymentStages.enterStage((byte) 2, true);
		Emu.press(Canvas.KEY_NUM8); // 否
		// Choosing 否 returns straight to play without any billing call.
		Emu.press(Canvas.KEY_NUM5);
		assertEquals(4, GameState.screen);
		buy(4, false);
		assertEquals(0, GameLevel.itemCount);
		assertFalse(PaymentStages.unlocked[2]);
	}

	@Test
	public void eachPaidStageGetsItsRewardWhichIsSaved() {
		BillingService.answerPaid(true);
		GameLevel hero = GameState.level;
		buy(2, true);
		assertTrue(PaymentStages.unlocked[2]);
		buy(4, false);
		buy(4, false);
		assertEquals(2, GameLevel.itemCount);
		buy(5, false);
		// The reward of stage 5 is expected to set stats[1] to 400.
		assertEquals(400, hero.stats[1]);
		PaymentStages.enterStage((byte) 2, true); // bought already
		assertEquals(4, GameState.screen);
		assertEquals(MessageBox.hintText, Actor.notices[1]);
		// Clearing the in-memory values before loadSlot shows that the rewards were saved: amounts
		// 1, 2 and 1 for stages 2, 4 and 5.
		PaymentStages.unlocked[2] = false;
		GameLevel.itemCount = 0;
		GameLevel.bonusTotal = 0;
		RecordStore2.loadSlot("XZ_GAME_TL", 1);
		assertEquals(1, ItemDef.table[2].amount);
		assertEquals(2, ItemDef.table[4].amount);
		assertEquals(1, ItemDef.table[5].amount);
		// Stage 0 unlocks level index 1 of mode 0 and moves play there; stage 1 leaves the level
		// index unchanged.
		buy(0, true);
		assertEquals(1, GameState.unlockedLevels[0][1]);
		assertEquals(1, GameState.levelIndex);
		assertEquals(4, GameState.screen);
		buy(1, false);
		assertEquals(1, GameState.levelIndex);
	}

	@Test
	public void aBoughtBambooCopterFliesForItsTimeAfterItsAnimation() {
		BillingService.answerPaid(true);
		buy(2, true);
		Emu.launch(20);
		Emu.press(Canvas.KEY_NUM1);
		// The bought copter plays its animation in state 7 while Enemy.disabled holds; back in
		// state 4, the enemies return and the skill timer runs.
		assertEquals(7, GameState.level.state);
		assertTrue(Enemy.disabled);
		while (GameState.level.state == 7) {
			Emu.tick(1);
		}
		assertEquals(4, GameState.level.state);
		assertFalse(Enemy.disabled);
		assertTrue(GameLevel.skillTimers[0] > 0);
		Emu.press(Canvas.KEY_NUM1);
		assertEquals("技能冷却中", Actor.notices[1]);
	}
}
