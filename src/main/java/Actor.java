/*
 * Models one level actor. spawn picks a class from the type's behaviour code, copies the type's
 * sprite set and flags from Assets, runs init and registers the actor with GameState. On each tick
 * refreshState advances the animation and the blink countdown, and dispatchState runs the life
 * timer and the test for overlap with the player. The motion helpers add acceleration to velocity
 * and velocity to position, and stop at the ground line given by the level height. Collision
 * rectangles are the current frame box offset by the pixel position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 关卡中的角色. 位置, 速度与加速度都是8.8定点数.
 * 标志的最高两位选择标志字: 0 为flags, 0x4... 与 0x8... 各是一个事件标志字.
 */
public class Actor {
	/**
	 * Static scratch rectangles shared by every actor. dispatchState, paint, clampPosition,
	 * isTouching and drawExtras overwrite them, so a value read from them holds only until the
	 * next such call.
	 */
	public static short[] boxA = new short[4];
	public static short[] boxB = new short[4];
	public static boolean chargeActive;
	public static int mapIndex; // 存档中的关卡
	public static int entryIndex;
	public static String[] notices = new String[2]; // 屏幕上的提示文字
	public static int noticeTimer;

	/**
	 * All six are 8.8 fixed point, so the pixel is the value >> 8; for example, posX 0x1280 is
	 * pixel 18.
	 */
	public int posX, posY, velX, velY, accelX, accelY;
	public int startX; // 出生位置
	public int pushX; // 所站平台的横向速度
	public int state; // 逻辑状态
	public int subState; // 当前动作
	public int stateIndex; // 类型, Assets表的下标
	public int spriteId; // 动画集
	public int flags, renderFlags, priority, life, timer, color, lastResult, blinkTick;
	public int flashColor = -1;
	public int offsetX; // 在屏幕上的横坐标
	public int facing = 1;
	public int cameraFlags, cameraX, cameraY, stateValue, extraValue;
	/**
	 * The value -1 means the actor was not placed from a level slot, so destroy(true) marks
	 * nothing in GameState.cleared.
	 */
	public int placement = -1; // 关卡中放置的序号
	public boolean active, onGround, crashed, finished, hasOverlay, inTransition;
	public int[] params = new int[12];
	public int[] counters = new int[5];
	public short[] stats = new short[2]; // [0]能量, [1]能量上限
	public short[] bounds = new short[4];
	public short[] hitbox = new short[4];
	public short[] rect = new short[4];
	public KeyPad animation;
	public KeyPad overlaySprite;
	public Actor target; // 接触中的角色
	/**
	 * Indexes 1 and 2 hold the event words picked by flag >>> 30. Index 0 is never used, because
	 * flags is that word.
	 */
	private int[] marks = new int[3];

	/**
	 * 在关卡中放一个type类型的角色; 角色表满时返回null.
	 */
	public static Actor spawn(int type, int x, int y, boolean flip) {
		if (type < 0 || type >= Assets.stateCodes.length) {
			return null;
		}
		int code = Assets.stateCodes[type];
		// Behaviour code 300..311 makes an Enemy, 0 or 110 a plain Actor, and any other code a
		// Monster; for example, code 305 gives an Enemy.
		Actor actor = code >= 300 && code <= 311 ? new Enemy() : code == 0 || code == 110 ? new Actor() : new Monster();
		actor.stateIndex = type;
		actor.spriteId = Assets.spriteIds[type];
		actor.flags = Assets.flags[type];
		actor.posX = actor.startX = x;
		actor.posY = y;
		actor.facing = flip ? -1 : 1;
		// posX, posY and facing must be set before init, because it builds the animation at posX
		// >> 8 and flips it by facing.
		actor.init();
		return GameState.addActor(actor) ? actor : null;
	}

	public void init() {
		active = true;
		crashed = finished = onGround = false;
		life = timer = blinkTick = 0;
		// The event words are zeroed before the start bit is set, so afterwards marks[1] holds
		// only 0x00080000. flags is left as it was.
		marks[1] = marks[2] = 0;
		setFlag(0x40080000);
		animation = new KeyPad(Assets.animData[spriteId], posX >> 8, posY >> 8, 0);
		animation.setFlip(facing);
	}

	public boolean hasFlag(int flag) {
		// The selector bits are masked off before testing; for example, 0x40100000 tests bit
		// 0x00100000 of marks[1]. A mask with several bits gives true when any one of them is set.
		return ((flag >>> 30 == 0 ? flags : marks[flag >>> 30]) & flag & 0x3FFFFFFF) != 0;
	}

	public void setFlag(int flag) {
		if (flag >>> 30 == 0) {
			flags |= flag;
		} else {
			marks[flag >>> 30] |= flag & 0x3FFFFFFF;
		}
	}

	public void clearFlag(int flag) {
		if (flag >>> 30 == 0) {
			flags &= ~flag;
		} else {
			marks[flag >>> 30] &= ~(flag & 0x3FFFFFFF);
		}
	}

	public boolean onKey(int state) {
		this.state = state;
		return true;
	}

	public void setAnim(int action) {
		subState = action;
		if (animation != null) {
			animation.setAnimation(action);
		}
	}

	/**
	 * 读本类型在Assets中按键(0x400F..0x4018)存的参数.
	 */
	public short readParam(int key) {
		return Assets.params[stateIndex][key - 0x400F];
	}

	/**
	 * 把当前帧的矩形换成关卡坐标放入out并返回.
	 */
	public short[] getRect(int kind, short[] out) {
		short[] box = animation != null ? animation.frameBox : new short[4];
		int x = posX >> 8;
		int y = posY >> 8;
		// Frame box offsets are added to the pixel position. For example, posX 0x6400 and posY
		// 0x3200 (pixel 100, 50) with box {-8, -16, 8, 0} give {92, 34, 108, 50}.
		out[2] = (short) (x + box[2]);
		out[3] = (short) (y + box[3]);
		out[0] = (short) (x + box[0]);
		out[1] = (short) (y + box[1]);
		return out;
	}

	public void setAlive(boolean alive) {
		active = alive;
		if (!alive) {
			GameState.removeActor(this);
		}
	}

	/**
	 * 移除角色; forGood为true时它在关卡中的位置不再放新的角色.
	 */
	public void destroy(boolean forGood) {
		if (forGood && placement >= 0) {
			GameState.cleared[placement] = true;
		}
		setAlive(false);
	}

	public int getDir() {
		return facing;
	}

	public void resetMotion() {
		velX = velY = accelX = accelY = 0;
	}

	/**
	 * 每次更新之前: 动画前进一帧.
	 */
	public void refreshState() {
		if (animation != null) {
			animation.update();
		}
		offsetX = (posX >> 8) - Camera.x;
		if (blinkTick > 0) {
			blinkTick--;
		}
	}

	/**
	 * 每次更新: 计时的角色到时结束, 碰到玩家时置受击标志; 角色已移除时返回false.
	 */
	public boolean dispatchState() {
		if (!active) {
			return false;
		}
		// A life of 0 means no timer. A positive life ends on the call that takes it to 0, so life
		// 3 ends on the third call, and only code 0 then removes itself.
		if (life > 0 && --life == 0) {
			finished = true;
			if (Assets.stateCodes[stateIndex] == 0) {
				destroy(false);
				return false;
			}
		}
		GameLevel player = GameState.level;
		if (player != this && player != null) {
			player.forwardInput(1, boxB);
			if (Gfx.collides(getRect(1, boxA), boxB)) {
				setFlag(0x40100000);
			}
		}
		return true;
	}

	public void paint(Graphics g) {
		if (animation == null) {
			return;
		}
		animation.setPosition(posX >> 8, posY >> 8);
		animation.paint(g, null);
		if (color != 0) {
			getRect(1, boxA);
			g.setColor(color);
			g.drawRect(boxA[0] - Camera.x, boxA[1] - Camera.y, boxA[2] - boxA[0], boxA[3] - boxA[1]);
		}
	}

	public void updatePosition() {
		posX += velX;
		posY += velY;
	}

	public void updateBase() {
		velX += accelX;
		velY += accelY;
		updatePosition();
	}

	/**
	 * 受重力下落, 落到地面时停住.
	 */
	public void updateFall() {
		// Gravity defaults to 64 (a quarter pixel per tick) when accelY is 0. The ground is the
		// level height in 8.8, so a height of 280 gives 71680.
		velY += accelY != 0 ? accelY : 64;
		updatePosition();
		int ground = ScreenSize.level.height << 8;
		onGround = posY >= ground;
		if (onGround) {
			posY = ground;
			velY = 0;
		}
	}

	/**
	 * 按速度移动并留在关卡内; 下落时碰到地面或碰到实心块都算坠毁.
	 */
	public void clampPosition() {
		updatePosition();
		int ground = ScreenSize.level.height << 8;
		if (posY >= ground) {
			posY = ground;
			if (velY > 0) {
				crashed = true;
			}
			velY = 0;
		}
		if (GameState.scene.blocks.hits(getRect(1, boxA))) {
			crashed = true;
		}
	}

	public void applyCamera(short[] focus) {
		Camera.moveTo((posX >> 8) - focus[0], (posY >> 8) - focus[1]);
	}

	/**
	 * 与actor接触的方向: 2 站在它上面, 4 它在右边, 8 它在左边, 1 在它下面; 不接触时为0.
	 */
	public int collisionFlags(Actor actor, int mask) {
		short[] me = getRect(1, new short[4]);
		short[] it = actor.getRect(1, new short[4]);
		if (!Gfx.collides(me, it)) {
			return 0;
		}
		int result;
		// This counts as landing when moving down or still and this bottom lies at most one tick
		// of travel plus 4 px below its top; for example, velY 0x300 allows 7 px of overlap.
		if (velY >= 0 && me[3] - it[1] <= (velY >> 8) + 4) {
			result = 2;
		} else if (me[1] - it[3] >= (velY >> 8) - 4 && velY < 0) {
			result = 1;
		} else {
			result = me[0] + me[2] < it[0] + it[2] ? 4 : 8;
		}
		return result & mask;
	}

	/**
	 * 按上次接触的方向反应: 从侧面撞上障碍会被弹回, 站在平台上不再下落.
	 */
	public void hit() {
		// lastResult holds an earlier collisionFlags result. Side contact costs 20 energy and,
		// unless blinking, reverses and halves velX, so 0x200 becomes -0x100.
		if ((lastResult & 0xC) != 0 && activate(20)) {
			velX = -velX / 2;
		}
		if ((lastResult & 2) != 0) {
			velY = 0;
			accelY = 0;
		}
	}

	/**
	 * 受到伤害; 闪烁期间不再受伤, 返回false.
	 */
	public boolean activate(int damage) {
		if (blinkTick > 0) {
			return false;
		}
		stats[0] = (short) Math.max(0, stats[0] - damage);
		return true;
	}

	public boolean isTouching(Actor actor) {
		return Gfx.collides(getRect(1, boxA), actor.getRect(1, boxB));
	}

	public boolean inRange(Actor actor) {
		return Math.abs(actor.posX - posX) >> 8 < 120;
	}

	public boolean isFacing(Actor actor) {
		return (actor.posX - posX) * facing > 0;
	}

	public void react() {
		facing = -facing;
		animation.setFlip(facing);
	}

	public void updateFacing() {
		facing = GameState.level.posX < posX ? -1 : 1;
		animation.setFlip(facing);
	}

	public boolean isReady() {
		return ++timer % 40 == 0;
	}

	public int getStep() {
		return 1;
	}

	/**
	 * 找关卡中第一个type类型的角色.
	 */
	public Actor findActor(int type, boolean includeSelf) {
		for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
			Actor actor = GameState.actors[i];
			if (actor != null && actor.stateIndex == type && (includeSelf || actor != this)) {
				return actor;
			}
		}
		return null;
	}

	public void drawShadow(Graphics g, int x, int y) {
		int ground = ScreenSize.level.height - Camera.y;
		// The width shrinks by 1 px per 8 px of height above the ground, from 24 down to at least
		// 6; for example, 64 px up gives 16.
		int w = Math.max(6, 24 - (ground - y) / 8);
		g.setColor(0x204020);
		g.fillArc(x - w / 2, ground - 3, w, 6, 0, 360);
	}

	public void drawExtras(Graphics g) {
		if (blinkTick > 0 && flashColor != -1) {
			getRect(1, boxA);
			g.setColor(flashColor);
			g.drawRect(boxA[0] - Camera.x, boxA[1] - Camera.y, boxA[2] - boxA[0], boxA[3] - boxA[1]);
		}
	}

	/**
	 * 在屏幕上显示一行提示文字, 最多保留两行.
	 */
	public void drawShadowedNotice(int value, String text, byte style) {
		notices[0] = notices[1];
		notices[1] = text;
		noticeTimer = 30;
	}

	/**
	 * 取出由按键要求的菜单项, 没有时为0.
	 */
	public int pollInput() {
		// Reading clears the code, so each pending code is returned only once.
		int item = KeyInput.pendingCode;
		KeyInput.pendingCode = 0;
		return item;
	}
}
