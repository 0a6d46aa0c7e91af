/*
 * Plays one action of an ImageCache set. update counts ticks against each frame's duration,
 * advances frames and recomputes frameBox. When the action wraps, update sets flag 4 and starts
 * any queued next action. frameBox is the frame rectangle relative to the position, mirrored when
 * flip is negative. Drawing takes images from ImageCache.current, so ImageCache.use must already
 * hold the matching image layers.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 动画播放器: 逐帧播放动画集中的一个动作, 播完一遍时置标志4(结束)并循环.
 */
public class KeyPad {
	public ImageCache data;
	public short[][] frames; // 当前动作的帧, 为null表示未加载
	public int animation = -1; // 当前动作
	public int frameIndex;
	public int tick;
	public int drawMode; // 2: 只画残影轮廓
	public short[] frameBox = new short[4]; // 当前帧相对位置的矩形
	private int x, y;
	private int flip = 1; // 1: 原样, -1: 水平翻转
	private int flags; // 4: 播完一遍, 8: 隐藏
	private int nextAction = -1;

	public KeyPad(ImageCache data, int x, int y, int action) {
		this(data, x, y);
		setAnimation(action);
	}

	public KeyPad(ImageCache data, int x, int y) {
		this(data);
		setPosition(x, y);
	}

	public KeyPad(ImageCache data) {
		this.data = data;
	}

	public void setAnimation(int action) {
		animation = action;
		// Null data or an out-of-range action leaves frames null, and then update and draw do
		// nothing.
		frames = data != null && action >= 0 && action < data.actions.length ? data.actions[action] : null;
		frameIndex = 0;
		tick = 0;
		// Changing the action clears every flag, including hidden (8) and loop done (4).
		flags = 0;
		updateBox();
	}

	public void setNextAction(int action) {
		nextAction = action;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setFlip(int flip) {
		this.flip = flip;
		// The box is recomputed at once, so collision rects follow a turn before the next frame.
		updateBox();
	}

	public int getFlip() {
		return flip;
	}

	public boolean testState(int flag) {
		return (flags & flag) != 0;
	}

	public void clearState(int flag) {
		flags &= ~flag;
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void release() {
		data = null;
		frames = null;
	}

	/**
	 * 前进一次: 当前帧的时间到了就换下一帧.
	 */
	public void update() {
		if (frames == null || frames.length == 0) {
			return;
		}
		// tick is compared with frame slot 7, so a duration of 3 shows the frame for three update
		// calls.
		if (++tick >= frames[frameIndex][7]) {
			tick = 0;
			if (++frameIndex >= frames.length) {
				frameIndex = 0;
				flags |= 4;
				// A queued action starts only at the end of a full loop. setAnimation then clears
				// flag 4 again, so the loop-done bit is not left set in that case.
				if (nextAction >= 0) {
					int action = nextAction;
					nextAction = -1;
					setAnimation(action);
					return;
				}
			}
			updateBox();
		}
	}

	private void updateBox() {
		if (frames != null && frames.length > 0) {
			short[] f = frames[frameIndex];
			// The mirrored left edge is -(dx + w); for example, dx 4 and w 10 give 4..14 unflipped
			// and -14..-4 mirrored.
			int left = flip < 0 ? -f[5] - f[3] : f[5];
			frameBox[0] = (short) left;
			frameBox[1] = f[6];
			frameBox[2] = (short) (left + f[3]);
			frameBox[3] = (short) (f[6] + f[4]);
		}
	}

	/**
	 * 按屏幕坐标画当前帧.
	 */
	public void paint(Graphics g) {
		draw(g, x, y);
	}

	/**
	 * 按关卡坐标画当前帧, origin为视口左上角(null时用Camera).
	 */
	public void paint(Graphics g, short[] origin) {
		draw(g, x - (origin != null ? origin[0] : Camera.x), y - (origin != null ? origin[1] : Camera.y));
	}

	private void draw(Graphics g, int px, int py) {
		SheetFrame[] images = ImageCache.current;
		if (frames == null || frames.length == 0 || (flags & 8) != 0 || images == null) {
			return;
		}
		short[] f = frames[frameIndex];
		if (drawMode == 2) {
			g.setColor(0xFFFFFF);
			// Width and height are reduced by 1 because drawRect covers one pixel more than its
			// arguments.
			g.drawRect(px + frameBox[0], py + frameBox[1], f[3] - 1, f[4] - 1);
		} else if (images[f[0]] != null) {
			RegionRenderer.getInstance().drawRegion(g, images[f[0]].image, f[1], f[2], f[3], f[4],
					px + frameBox[0], py + frameBox[1], Graphics.TOP | Graphics.LEFT, flip < 0 ? 4 : 0);
		}
	}
}
