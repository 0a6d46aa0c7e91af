/*
 * Checks the engine rules against the running game: before each test a fresh user is set up in the
 * emulator, and tests then call game methods directly on the test thread while the game loop is
 * paused. The cases cover key state kept by KeyInput across updates, animation end and looping,
 * actor flag words and spawning, box overlap and angle offsets, and fixed-point falling and
 * landing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that play rests on: keys, sprites, actor flags and spawning, boxes, fixed-point motion.
 */
public class EngineTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts with no saved data, on the title screen.
		Emu.newUser();
	}

	@Test
	public void aHeldKeyStaysHeldUntilReleasedWhileItsPressLastsOneUpdate() {
		CMIDlet.canvas.keyPressed(-1);
		KeyInput.updateKeys();
		assertTrue(KeyInput.isPressed(1) && KeyInput.isHeld(1));
		// A second update without new events drops the press but keeps the key held.
		KeyInput.updateKeys();
		assertFalse(KeyInput.isPressed(1));
		assertTrue(KeyInput.isHeld(1));
		CMIDlet.canvas.keyPressed(-5);
		KeyInput.updateKeys();
		assertTrue(KeyInput.isPressed(20480) && KeyInput.isHeld(1));
		CMIDlet.canvas.keyReleased(-1);
		CMIDlet.canvas.keyReleased(-5);
		KeyInput.updateKeys();
		assertEquals(1, KeyInput.keysReleased);
		KeyInput.updateKeys();
		assertEquals(0, KeyInput.keysHeld);
		assertEquals(4096, KeyInput.gameKeyToMask(-6));
		assertEquals(8192, KeyInput.gameKeyToMask(-7));
		assertEquals(16, KeyInput.gameKeyToMask(Canvas.KEY_NUM0));
	}

	@Test
	public void anActionReportsFinishedAfterItsLastFrameAndLoops() {
		KeyPad pad = new KeyPad(Assets.animData[0], 0, 0, 1);
		int length = 0;
		for (int i = 0; i < pad.frames.length; i++) {
			// Column 7 of each frame is its duration in updates; the sum is the whole animation's
			// length.
			length += pad.frames[i][7];
		}
		for (int i = 1; i < length; i++) {
			pad.update();
		}
		assertFalse(pad.testState(4));
		// The last update sets the finished bit 4 and wraps back to frame 0.
		pad.update();
		assertTrue(pad.testState(4));
		assertEquals(0, pad.frameIndex);
		pad.clearState(4);
		assertFalse(pad.testState(4));
		pad.setAnimation(2);
		assertEquals(2, pad.animation);
		// An animation index the data lacks leaves frames null.
		assertNull(new KeyPad(Assets.animData[0], 0, 0, 99).frames);
	}

	@Test
	public void flagWordsKeepTheirBitsApartAndAnEnemyInitialisesOnce() {
		GameLevel hero = Emu.play(0, 0);
		Actor enemy = Actor.spawn(GameJobsTest.typeOf(302), hero.posX, hero.posY - (16 << 8), false);
		assertTrue(enemy.hasFlag(0x40080000));
		enemy.setFlag(0x40100000);
		enemy.clearFlag(0x40080000);
		assertTrue(enemy.hasFlag(0x40100000));
		assertFalse(enemy.hasFlag(0x40080000));
		enemy.setFlag(0x80000080);
		assertFalse(enemy.hasFlag(0x80));
		enemy.setFlag(0x40080000);
		// One update clears the initialise flag and moves the enemy to state 30.
		Emu.tick(1);
		assertFalse(enemy.hasFlag(0x40080000));
		assertEquals(30, enemy.state);
		Emu.tick(1);
		assertEquals(31, enemy.state); // it met the hero
	}

	@Test
	public void spawnMakesTheClassOfTheBehaviourAndRefusesWhenTheLevelIsFull() {
		Emu.play(0, 0);
		assertTrue(Actor.spawn(GameJobsTest.typeOf(311), 0, 0, false) instanceof Enemy);
		assertTrue(Actor.spawn(GameJobsTest.typeOf(213), 0, 0, false) instanceof Monster);
		assertEquals(Actor.class, Actor.spawn(GameJobsTest.typeOf(110), 0, 0, true).getClass());
		// Spawns until null, which happens once all 64 slots are taken.
		while (Actor.spawn(1, 0, 0, false) != null) {
		}
		int n = 0;
		for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
			n++;
		}
		assertEquals(GameState.actors.length, n);
		assertNull(Actor.spawn(99, 0, 0, false));
		// Paints with every slot taken, so the hint has no room for its sprite.
		GameLevel.hintPending = true; // the first round's hint, with no room left for its sprite
		Emu.shot();
		GameLevel.hintPending = false;
	}

	@Test
	public void boxesOverlapOnlyInsideAndFollowTheFrame() {
		assertTrue(Gfx.collides(new short[] {0, 0, 10, 10}, new short[] {9, 9, 20, 20}));
		// Boxes are x1, y1, x2, y2 with the right and bottom edges outside, so boxes that only
		// touch do not overlap.
		assertFalse(Gfx.collides(new short[] {0, 0, 10, 10}, new short[] {10, 0, 20, 10}));
		assertTrue(Gfx.inRect(0, 0, new short[] {0, 0, 10, 10}));
		assertFalse(Gfx.inRect(10, 5, new short[] {0, 0, 10, 10}));
		GameLevel hero = Emu.play(0, 0);
		short[] box = hero.getRect(1, new short[4]);
		assertEquals((hero.posX >> 8) + hero.animation.frameBox[0], box[0]);
		assertEquals(hero.posY >> 8, box[3]); // standing on its feet
		assertEquals(100, Gfx.offsetX(100, 0));
		assertEquals(0, Gfx.offsetY(100, 0));
		assertEquals(0, Gfx.offsetX(100, 64));
		assertEquals(100, Gfx.offsetY(100, 64));
		// 64 steps act as a quarter turn; 32 gives 70 of 100, roughly the sine of half that turn.
		assertEquals(70, Gfx.offsetY(100, 32));
		Actor.spawn(GameJobsTest.typeOf(110), hero.posX + (100 << 8), hero.posY, false); // a wall far ahead
		// A side-hit result left from earlier must not drain energy while the wall is 100 pixels
		// away.
		hero.lastResult = 4; // left from an earlier side hit
		hero.stats[0] = 100;
		hero.applyAreaEffects();
		assertEquals(100, hero.stats[0]);
	}

	@Test
	public void fixedPointMotionFallsOntoTheGroundWhereAFallingHeroCrashes() {
		GameLevel hero = Emu.play(0, 0);
		Actor coin = Actor.spawn(GameJobsTest.typeOf(8), 0, 100 << 8, false);
		coin.velX = 3 << 8;
		coin.updatePosition();
		// One position update moves the coin by velX: 3 pixels in fixed point.
		assertEquals(3 << 8, coin.posX);
		while (!coin.onGround) {
			coin.updateFall();
		}
		// The coin stops exactly on the ground line with its vertical speed at zero.
		assertEquals(ScreenSize.level.height << 8, coin.posY);
		assertEquals(0, coin.velY);
		hero.posY = (ScreenSize.level.height - 2) << 8;
		hero.velY = 1 << 8;
		hero.clampPosition();
		// Two pixels above the ground and falling one pixel per update, the hero is not crashed
		// after the first clamp but is after the second.
		assertFalse(hero.crashed);
		hero.clampPosition();
		assertTrue(hero.crashed);
		assertEquals(ScreenSize.level.height << 8, hero.posY);
	}
}
