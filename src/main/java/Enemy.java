import javax.microedition.lcdui.Graphics;

/**
 * An enemy actor whose behaviour is chosen by the state code of its type.
 */
public class Enemy extends Actor {
	/**
	 * When true, dispatchState returns false before the parent dispatch runs, so no enemy
	 * behaviour runs.
	 */
	public static boolean disabled = false;
	
	/**
	 * Player's horizontal velocity saved by a checkpoint.
	 */
	public int savedVelX = 0;
	
	/**
	 * Player's vertical velocity saved by a checkpoint.
	 */
	public int savedVelY = 0;
	
	/**
	 * Player's horizontal acceleration saved by a checkpoint.
	 */
	public int savedAccelX = 0;
	
	/**
	 * Player's vertical acceleration saved by a checkpoint.
	 */
	public int savedAccelY = 0;
	
	public boolean pending = false;
	
	/**
	 * Set when the hit sound has already been played, so applyPhysics skips
	 * its own sound once.
	 */
	public boolean suppressSound = false;
	
	/**
	 * Number of steps needed to reach the right edge of the view.
	 */
	public int stepCount = 0;
	
	/**
	 * Random base step size.
	 */
	public int stepSize = 0;
	
	/**
	 * Horizontal distance moved per update.
	 */
	public int targetX = 0;
	
	/**
	 * Vertical distance moved per update.
	 */
	public int stepY = 0;
	
	/**
	 * Eleven colours; every entry of paletteIndex is between 1 and 10, so it always picks a valid
	 * colour.
	 */
	public static int[] palette = {
		0x00EEFA07, 0x00FAA107, 0x00FA0C07, 0x00DA07FA, 0x00A8F424, 
		0x0007C5FA, 0x0007FABD, 0x0007FA38, 0x00FA5007, 0x00FA1C07,
		0x00C1FA07};
	/**
	 * One palette slot per enemy type, indexed by params[7]; its 33 entries match the length of
	 * counters.
	 */
	public static int[] paletteIndex = {
		10, 8, 8, 5, 1, 1, 1, 1, 4, 7,
		10, 1, 1, 1, 7, 4, 7, 2, 2, 9,
		7, 1, 2, 10, 1, 6, 8, 5, 1, 3,
		3, 3, 3};
	
	/**
	 * Hit counters per enemy type; -1 means the type has not been loaded yet.
	 */
	public static int[] counters = new int[33];
	
	/**
	 * Updates the enemy. When flag 8 is set, the actor is reset and extra
	 * flags are set before the regular update.
	 */
	@Override
	public void refreshState() {
		// The reset and the added flags come before super.refreshState so that the parent update
		// already sees them.
		if (this.hasFlag(8)) {
			this.resetMotion();
			this.flags = this.flags | 0x1000001;
		}
		super.refreshState();
	}
	
	/**
	 * Runs the behaviour that belongs to this enemy's state code.
	 * 
	 * @return False when enemies are disabled or the parent dispatch failed,
	 * 		true otherwise.
	 */
	@Override
	public boolean dispatchState() {
		if (disabled) {
			return false;
		}
		if (!super.dispatchState()) {
			return false;
		}
		// Runs only after the parent dispatch succeeded; a code outside 300 to 311 does nothing
		// but still returns true.
		switch (Assets.stateCodes[this.stateIndex]) {
		case 300:
			this.updateBonus();
			break;
		case 301:
			this.updateWait();
			break;
		case 302:
			this.updateRun();
			break;
		case 303:
		case 306:
			this.updateLanding();
			break;
		case 304:
			this.updateAttack();
			break;
		case 305:
			this.updateDrop();
			break;
		case 307:
			this.updateCheckpoint();
			break;
		case 308:
			this.updateExit();
			break;
		case 309:
			this.updateFollow();
			break;
		case 310:
			this.updateRetreat();
			break;
		case 311:
			this.updateAdvance();
			break;
		}
		return true;
	}
	
	/**
	 * Paints the enemy (delegates to parent paint method).
	 * Enemies in the waiting state are only painted while the player is in state 4.
	 */
	@Override
	public void paint(Graphics g) {
		if (Assets.stateCodes[this.stateIndex] == 301 && GameState.level.state != 4) {
			return;
		}
		super.paint(g);
	}
	
	/**
	 * Sets the state through the parent and always returns false.
	 */
	@Override
	public boolean onKey(int key) {
		// Returning false lets callers treat every state change on an enemy the same way, whatever
		// the parent returns.
		super.onKey(key);
		return false;
	}
	
	private void updateRetreat() {
		if (this.hasFlag(0x40080000)) {
			// Init
			this.onKey(30);
			this.clearFlag(0x40080000);
		} else {
			// updateBase is skipped while hasFlag(0x80000080) holds; the state checks below still
			// run.
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			
			switch (this.state) {
			case 30: // Move
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.applyPhysics();
					this.onKey(31);
					this.setAnim(3);
				// Finished
				} else if (this.finished) {
					this.onKey(31);
					this.setAnim(3);
				// Off view
				} else if (this.posX >> 8 < Camera.x - 40
						|| this.posX >> 8 > Camera.x + 240 + 40
						|| this.posY >> 8 < Camera.y - 40
						|| this.posY >> 8 > Camera.y + 320 + 40) {
					this.onKey(31);
					this.setAnim(3);
				}
				break;
			case 31: // Done moving
				if (this.animation.testState(4)) {
					this.destroy(false);
				}
				break;
			}
		}
	}
	
	private void updateFollow() {
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			this.params[10] = this.readParam(0x4017);
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			
			switch (this.state) {
			case 30: // Move
				if (this.isReady()) {
					this.getRect(2, this.bounds);
					Actor spawned = null;
					// A negative spawn type read from 0x4017 means nothing is spawned.
					if (this.params[10] >= 0) {
						// Shifting the sum of two edges by 7 gives the centre in fixed point;
						// edges 10 and 30 give 40 << 7 = 5120, which is 20 << 8.
						spawned = this.spawn(this.params[10], (this.bounds[0] + this.bounds[2]) << 7,
								(this.bounds[3] + this.bounds[1]) << 7, this.getDir() == -1);
					}
					if (spawned != null) {
						spawned.life = 100;
						spawned.setAnim(this.params[5]);
						spawned.params[3] = -10;
					}
				}
				
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.applyPhysics();
					this.onKey(31);
					this.setAnim(2);
				}
				break;
			case 31: // Done moving
				if (this.animation.testState(4)) {
					this.destroy(true);
				}
				break;
			}
		}
	}
	
	private void updateExit() {
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			
			switch (this.state) {
			case 30: // Ready
				if (this.animation.testState(4)) {
					this.onKey(31);
					this.setAnim(1);
				}
				break;
			case 31: // Activate
				if (this.animation.testState(4)) {
					this.onKey(32);
					this.setAnim(2);
				}
				break;
			case 32: // Launch
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.applyPhysics();
					this.onKey(33);
					this.setAnim(3);
				}
				// This is checked after the hit test, so a hit and the finished flag on the same
				// update both lead to state 33.
				if (this.finished) {
					this.onKey(33);
					this.setAnim(3);
				}
				break;
			case 33:
				if (this.animation.testState(4)) {
					this.destroy(true);
				}
				break;
			}
		}
	}
	
	private void updateAttack() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			switch (this.state) {
			case 30: // Move
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.onKey(31);
					this.setAnim(1);
					this.applyPhysics();
				}
				break;
			case 31: // Attack
				if (this.animation.testState(4)) {
					this.onKey(33);
					this.setAnim(2);
				}
				break;
			}
			// Outside the switch, so a finished attack is destroyed whatever state it is in.
			if (this.finished) {
				this.destroy(true);
			}
		}
	}
	
	private void updateDrop() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			switch (this.state) {
			case 30: // Instant hit
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.onKey(31);
					this.setAnim(1);
					this.applyPhysics();
				}
				break;
			case 31: // Attack
				if (this.animation.testState(4)) {
					this.onKey(33);
					this.setAnim(2);
				}
				break;
			case 33:
				if (this.animation.testState(4)) {
					this.destroy(true);
				}
			}
		}
	}
	
	private void updateCheckpoint() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			this.params[8] = this.readParam(0x4017);
			this.params[9] = this.readParam(0x4018);
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
			
			this.savedVelX = 0;
			this.savedVelY = 0;
			this.savedAccelX = 0;
			this.savedAccelY = 0;
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			switch (this.state) {
			case 30: // Wait for the player to fall onto it
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit while falling
				if (Gfx.collides(this.bounds, this.hitbox) && GameState.level.velY >> 8 > 0) {
					this.applyPhysics();
					this.onKey(31);
					this.setAnim(1);
					// Called after applyPhysics, so the saved velocity already includes that hit's
					// push.
					saveStats();
				}
				break;
			case 31: // Activate
				if (this.animation.testState(4)) {
					this.onKey(33);
					this.setAnim(2);
					
					restoreStats();
				}
				break;
			case 33:
				if (this.animation.testState(4)) {
					this.onKey(30);
					this.setAnim(0);
				}
				break;
			}
		}
	}
	
	private void saveStats() {
		// Values are stored in whole pixels and lose their fraction; a velY of 496 is saved as 1
		// and restored as 256.
		this.savedVelX = GameState.level.velX >> 8;
		this.savedVelY = GameState.level.velY >> 8;
		this.savedAccelX = GameState.level.accelX >> 8;
		this.savedAccelY = GameState.level.accelY >> 8;
		
		// Halt movement
		GameState.level.blocked = true;
		GameState.level.velX = 0;
		GameState.level.velY = 0;
		GameState.level.accelX = 0;
		GameState.level.accelY = 0;
	}
	
	private void restoreStats() {
		// Bounce back up, scaled by params[8] or by 2
		if (this.params[8] > 0) {
			// The bounce is the saved fall speed reversed and multiplied; a saved velY of 3 with
			// params[8] of 4 gives -3072, which is 12 pixels upward.
			GameState.level.velY = -this.params[8] * (this.savedVelY << 8);
		} else {
			GameState.level.velY = -2 * (this.savedVelY << 8);
		}
		GameState.level.velX = this.savedVelX << 8;
		GameState.level.accelX = this.savedAccelX << 8;
		GameState.level.accelY = 0;
		
		GameState.level.stunTimer = this.params[9];
		GameState.level.blocked = false;
		
		// Cleared so that a later activation starts from zero.
		this.savedVelX = 0;
		this.savedVelY = 0;
		this.savedAccelX = 0;
		this.savedAccelY = 0;
	}
	
	private void updateLanding() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			
			// Only state code 306 runs the landing sequence
			if (Assets.stateCodes[this.stateIndex] == 306) {
				switch (this.state) {
				case 30: // Land
					this.getRect(1, this.bounds);
					GameState.level.forwardInput(1, this.hitbox);
					// On hit
					if (Gfx.collides(this.bounds, this.hitbox)) {
						this.onKey(31);
						this.setAnim(1);
						this.applyPhysics();
					}
					break;
				case 31:
					if (this.animation.testState(4)) {
						this.onKey(32);
						this.setAnim(0);
					}
					break;
				}
			}
		}
	}
	
	private void updateBonus() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			this.params[9] = this.readParam(0x4017);
			
			this.onKey(30);
			this.setAnim(this.params[5]);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			
			switch (this.state) {
			case 30: // Get
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					SoundPlayer.playSound(1, 1);
					this.suppressSound = true; // Sound already played above
					this.onKey(33);
					this.applyPhysics();
					
					// A positive params[9] refills the level timer while time is left; once it has
					// run out, params[9] becomes the hurt timer instead.
					if (this.params[9] > 0) {
						if (GameState.level.timeLeft > 0) {
							GameState.level.timeLeft = GameState.level.timeMax;
						} else {
							GameState.level.hurtTimer = this.params[9];
						}
					}
					this.destroy(true);
				}
				if (this.finished) {
					this.destroy(true);
				}
				break;
			}
		}
	}
	
	public void updateWait() {
		if (this.hasFlag(0x40080000)) {
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else if (GameState.level.state == 4 && this.subState == 0) {
			if (this.animation.testState(4)) {
				this.setAnim(1);
			}
		}
	}
	
	public void updateRun() {
		// Handle init
		if (this.hasFlag(0x40080000)) {
			// Init
			this.loadParams();
			
			this.onKey(30);
			this.setAnim(0);
			this.clearFlag(0x40080000);
		} else {
			if (!this.hasFlag(0x80000080)) {
				// Update
				this.updateBase();
			}
			switch (this.state) {
			case 30: // Walk
				this.getRect(1, this.bounds);
				GameState.level.forwardInput(1, this.hitbox);
				// On hit
				if (Gfx.collides(this.bounds, this.hitbox)) {
					this.onKey(31);
					this.setAnim(1);
					this.applyPhysics();
				}
				break;
			case 31: // Attack charge
				if (this.animation.testState(4)) {
					this.onKey(32);
					this.setAnim(2);
				}
				break;
			case 32:
				if (this.finished) {
					this.onKey(33);
					this.setAnim(3);
				}
				break;
			case 33: // Idle
				if (this.animation.testState(4)) {
					this.destroy(true);
				}
				break;
			}
		}
	}
	
	public void updateAdvance() {
		// This method has no init branch, so the step is chosen again on every update.
		this.stepSize = Gfx.randomRange(8, 14);
			
		// The player's horizontal speed in pixels is added, so the enemy keeps moving right
		// relative to the player.
		this.targetX = (GameState.level.velX >> 8) + this.stepSize;
		
		// Steps left to reach 10 pixels short of the right edge. With Camera.x 0, x at 100 and a
		// step of 10, this is 130 / 10 + 1 = 14.
		this.stepCount = (Camera.x + 240 - 10
				- (this.posX >> 8)) / this.stepSize + 1;
		
		// Past the target the quotient is negative; -25 / 10 + 1 gives -1. The clamp avoids
		// dividing by zero or by a negative count below.
		if (this.stepCount <= 0) {
			this.stepCount = 1;
		}
		
		// Spreads the climb to 40 pixels below the top over the remaining steps; from y 180 with
		// 14 steps this is -140 / 14 = -10 per update.
		this.stepY = (Camera.y + 40
				- (this.posY >> 8)) / this.stepCount;
		
		this.posX += this.targetX << 8;
		this.posY += this.stepY << 8;
		
		if (this.posX >> 8 >= Camera.x + 240 - 10
				|| this.posY >> 8 <= Camera.y + 30) {
			GameState.levelEnded = true;
			if (GameState.level.state == 4) {
				GameState.level.bonus += 100;
			}
			this.destroy(false);
		}
	}
	
	public void applyPhysics() {
		// Returns without any effect, including the sound, when params is null.
		if (this.params == null) {
			return;
		}
		
		// Play sound
		if (!this.suppressSound) {
			SoundPlayer.playSound(2, 1);
		} else {
			this.suppressSound = false; // Reset
		}
		
		if (GameLevel.chargeObject != null) {
			// Clamp params[1] and params[3] to non-negative values
			if (this.params[1] < 0) {
				this.params[1] = 0;
			}
			if (this.params[3] < 0) {
				this.params[3] = 0;
			}
			// Clamp params[2] to non-positive values
			if (this.params[2] > 0) {
				this.params[2] = 0;
			}
			if (this.params[2] > 0) {
				this.params[2] = 0;
			}
		}
		
		// Spawn one coin per 100 in params[0]
		if (this.params[0] > 0) {
			// One coin per full 100; a value of 250 spawns 2 coins.
			int coinCount = this.params[0] / 100;
			for (int i = 0; i < coinCount; i++) {
				Actor coin = null;
				GameState.level.getRect(1, this.bounds);
				if (GameState.level.readParam(0x400F) >= 0) {
					coin = this.spawn(GameState.level.readParam(0x400F),
							(this.bounds[0] + this.bounds[2] + Gfx.randomRange(0, 60) - 30) << 7,
							(this.bounds[3] + this.bounds[1] + Gfx.randomRange(0, 80) - 40) << 7,
							false);
				}
				if (coin != null) {
					coin.life = 100;
					coin.setAnim(2);
				}
			}
		}
		
		// Count the hit for this enemy type
		if (this.params[7] >= 0 && counters[this.params[7]] != -1) {
			counters[this.params[7]]++;
		}
		
		// Horizontal push, scaled by zone
		int push = 0;
		switch (GameState.level.zone) {
		case 1:
		case 2:
		case 5:
		case 6:
			// The push is in fixed point; a params[1] of 8 gives 2048 * 3 / 4 = 1536, which is 6
			// pixels.
			push = (this.params[1] << 8) * 3 / 4;
			break;
		case 3:
		case 7:
			push = (this.params[1] << 8) / 2;
			break;
		case 4:
		case 8:
			push = 0;
			break;
		case 0:
		default:
			push = (this.params[1] << 8);
			break;
		}
		// After stage 23 only forward pushes are applied
		if (GameState.levelIndex <= 23 || push >> 8 > 0) {
			GameState.level.velX += push;
		}
		
		if (this.params[3] < 0) {
			this.params[3] -= GameLevel.charge;
		}
		// The vertical push applies only while the active skill's timer is 0.
		if (GameState.level.skillTimers[GameState.level.activeSkill] == 0) {
			GameState.level.velY += this.params[2] << 8;
		}
		
		// Negative energy changes are skipped while the hurt timer runs
		if (GameState.level.hurtTimer == 0 || this.params[3] > 0) {
			GameState.level.stats[0] += this.params[3];
		}
		
		// Clamp to a hard limit
		if (GameState.level.stats[0] > GameState.level.stats[1]) {
			GameState.level.stats[0] = GameState.level.stats[1];
		} else if (GameState.level.stats[0] < 0) {
			GameState.level.stats[0] = 0;
		}
		
		// Generate effect
		Actor effect = null;
		GameState.level.getRect(1, this.bounds);
		if (GameState.level.readParam(0x4010) >= 0) {
			effect = this.spawn(GameState.level.readParam(0x4010),
					(this.bounds[0] + this.bounds[2] + 5) << 7,
					(this.bounds[3] + this.bounds[1]) << 7,
					false);
		}
		if (effect != null) {
			effect.life = 100;
			effect.setAnim(this.params[6]);
		}
	}
	
	/**
	 * Fills params 0 to 7 from keys 0x400F to 0x4016. params[7] indexes counters and paletteIndex,
	 * so it must be below 33.
	 */
	private void loadParams() {
		this.params[0] = this.readParam(0x400F);
		this.params[1] = this.readParam(0x4010);
		this.params[2] = this.readParam(0x4011);
		this.params[3] = this.readParam(0x4012);
		this.params[4] = this.readParam(0x4013);
		this.params[5] = this.readParam(0x4014);
		this.params[6] = this.readParam(0x4015);
		this.params[7] = this.readParam(0x4016);
		
		// Update counter and color
		if (this.params[7] >= 0) {
			// Only an unloaded type's counter goes from -1 to 0, so hits already counted for a
			// type survive when another enemy of that type loads.
			if (counters[this.params[7]] == -1) {
				counters[this.params[7]] = 0;
			}
			this.color = palette[paletteIndex[this.params[7]]];
		}
	}
	
	/**
	 * Marks every type as unloaded; applyPhysics counts a type's hits only after loadParams has
	 * run for it.
	 */
	public static void resetCounters() {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = -1;
		}
	}
}
