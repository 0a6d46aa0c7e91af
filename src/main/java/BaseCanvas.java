/*
 * Provides an abstract full-screen canvas that subclasses extend with their own content drawing,
 * update and input handling, around a shared frame: a gradient background, a bottom command bar
 * with left and right soft-key labels, a connection progress bar and a modal message box. The
 * thread running run() asks for a repaint every 100 ms. Each paint first handles any pending key,
 * turns a tap in a bottom corner into a soft-key press or passes it to handleTap, calls update,
 * ticks the connection, and then draws the background, the subclass content, the command bar and
 * the message box in that order. Key and pointer callbacks only record state, which paint then
 * acts on. computeLayout must run before the first paint, because it builds the color arrays that
 * paint reads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public abstract class BaseCanvas extends Canvas implements Runnable, CommandListener
{
	public boolean running;      // Canvas主线程运行标志
	public boolean ready;
	public boolean paused;
	public AppController app;               // 指向ME主类
	public ConnectionTask connection;       // 网络连接对象
	public boolean inSubScreen;
	// 触屏事件
	public int pointerX;
	public int pointerY;
	// 输入按键事件
	public int keyCode, gameAction;         // 键值与游戏动作变量
	private boolean pointerDown;  // 有触屏事件发生标志
	public int topY;      // 区域顶边的y坐标
	public int barHeight, contentHeight; // 底边命令条及区域的高度
	/**
	 * Static, so every instance shares the line height set by the most recent computeLayout call.
	 */
	public static int lineHeight;      // 字体的行距
	public int starWidth;                   // 星号的宽度
	public static final Font font = Font.getFont(0, 0, 8);
	// 一级命令值与标签
	private boolean showingMessage;   // 当前正在显示提示信息
	private String[] messageLines;          // 提示框中换行后的各行文字
	public boolean confirmPending;    // 为true时确认后重新发起连接请求
	/**
	 * Static and shared by all instances; release empties it and sets it to null.
	 */
	public static Vector entries;
	public static final byte LEFT_YES = 0;
	public static final byte RIGHT_NO = 1;
	public static final byte LEFT_OK = 6;
	/**
	 * Command values index into labels, so LEFT_OK draws labels[6] and NO_COMMAND draws nothing.
	 */
	public static final byte NO_COMMAND = -1;
	private static String cancelLabel = "\u53d6\u6D88"; // 取消
	// 命令标签与标识
	public static String[] labels = { "\u662F",
										"\u5426",
										"\u767B\u5F55",
										"\u9A8C\u8BC1",
										"\u8FD4\u56DE",
										"\u83DC\u5355",
										"\u786E\u5B9A",
										"\u52A0\u5165\u4E13\u533A",
										"\u66F4\u6362QQ",
										"\u8FD4\u56DE",
										"",
										""
									};
	// 画屏变量
	public byte leftCommand = NO_COMMAND;
	public byte rightCommand = NO_COMMAND;
	/**
	 * Hold the pair that was in place before the last setCommands call, so a closed message box
	 * can put the earlier pair back.
	 */
	public byte savedLeft, savedRight;
	private int[] commandBarColors;       // 命令栏渐变颜色数组
	private int[] stripeColors;       // 命令栏细纹效果颜色数组
	private int[] progressColors;     // 进度条渐变颜色数组
	private int[] tipColors;          // 提示文字框的渐变颜色数组
	public int[] buttonColors;		// 按钮渐变色列表
	private int[] backgroundColors;
	public static int screenWidth, screenHeight; // 屏幕尺寸
	public TextBox textBox;   // 输入文本框
	public Command cmdLeft, cmdRight;

	public int lastAction;
	public Thread thread;
	public BaseCanvas(AppController app)
	{
		// Switches to full-screen mode before anything else, so the frame is drawn over the whole
		// display.
		setFullScreenMode(true);
		running = true;
		showingMessage = false;
		confirmPending = false;
		ready = false;
		paused = false;
		this.app = app;
		// 设置有无触屏功能的标志
		this.app.hasPointer = this.hasPointerEvents();

		connection = new ConnectionTask(app);
	}

	/**
	 * 计算所需要的有关屏幕尺寸和颜色渐变的信息.
	 */

	public final void computeLayout(boolean compact)
	{
		// 屏幕尺寸
		screenWidth = this.app.screenWidth;
		screenHeight = this.app.screenHeight;

		// 字体
		font.stringWidth("\u56FD");
		starWidth = font.charWidth('*');
		lineHeight = font.getHeight() + 2;

		// 按钮栏 分别根据compact是否压缩显示调整top和button bar位置
		if (compact) {
			// In compact mode the top margin is one line; otherwise it is twice the font height,
			// and contentHeight shrinks by the same amount.
			topY = lineHeight;
		} else {
			topY = (font.getHeight() << 1);
		}
		barHeight = lineHeight + 10;

		// 余下的区域是自定义显示内容区
		contentHeight = screenHeight - topY - barHeight;

		final int commandBarHeight = font.getHeight() + 4;

		// 命令栏渐变颜色数组
		commandBarColors = buildGradient(12, 0x304860, 0x193042);

		// 命令栏细纹效果颜色数组
		stripeColors = buildGradient(screenWidth / 4, 0x234560, 0x75a4ce);

		// 内容区的背景渐变色
		backgroundColors = buildGradient((screenHeight - barHeight - topY) / 4 + 1, 0x0b3252, 0x154b7a);

		// 进度条渐变颜色数组
		progressColors = buildGradient(commandBarHeight > 18 ? 16 : commandBarHeight - 2, 0x2c7bbf, 0x134b7b);

		// 按钮渐变色
		buttonColors = buildGradient(commandBarHeight, 0x32a2ff, 0x114d7f);
		buildGradient(commandBarHeight, 0x00a5fc, 0x0167b7);

		// 提示文字框的渐变颜色数组
		tipColors = buildGradient(commandBarHeight, 0x0e5282, 0x0d375b);

	}

	public abstract void updateState();

	public void setCallback(Callback callback)
	{
		connection.callback = callback;
	}

	public void paint(Graphics g)
	{
		handleKeys();
		if (!running)
			return;

		// 触屏点击左右下角时模拟左右软键
		if (this.app.hasPointer && pointerDown) {
			// A tap within 25 px of the left or right edge inside the command bar becomes -506 or
			// -507, so handleKeys treats it like the matching soft key; any other tap goes to
			// handleTap.
			int keySimulant = 0;
			if (BaseCanvas.inRect(this.pointerX, this.pointerY, 0,
				BaseCanvas.screenHeight - this.barHeight, 25, this.barHeight))
				keySimulant = 1;
			else if (BaseCanvas.inRect(this.pointerX, this.pointerY,
				BaseCanvas.screenWidth - 25,
				BaseCanvas.screenHeight - this.barHeight, 25, this.barHeight))
				keySimulant = 2;
			switch (keySimulant) {
				case 1:
					this.keyCode = -506;
					this.handleKeys();
					resetPointer();
					break;
				case 2:
					this.keyCode = -507;
					this.handleKeys();
					resetPointer();
					break;
				default:
					this.handleTap();
					this.resetPointer();
			}
		}

		// 该方法可在子类中实现， 完成状态的更新
		this.update();

		g.setColor(0x155183);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);

		// Ticked on every frame, which runs at the 100 ms repaint rate.
		connection.tick();

		// 画自定义内容区的背景
		int iY, loop;
		final int bandWidth = 4;
		final int colorCount = this.backgroundColors.length;
		// 渐变数组中的颜色不够时只有用最后一种背景颜色填完
		for (iY = topY, loop = 0; iY < (screenHeight - this.barHeight)
			&& loop < colorCount; iY+=bandWidth,loop++) {
			g.setColor(this.backgroundColors[loop]);
			g.fillRect(0, iY, BaseCanvas.screenWidth, bandWidth);
		}
		// Fills any space left below the last band with the last color when the array is too
		// short.
		if(iY < screenHeight - this.barHeight){
			g.setColor(this.backgroundColors[colorCount-1]);
			g.fillRect(0, iY, BaseCanvas.screenWidth, screenHeight - this.barHeight - iY);
		}

		// 画内容
		drawContent(g);	// 在子类中实现具体的内容

		// --- 画命令区 ----------------------------
		int commandStripY = screenHeight - barHeight;
		drawCommandBar(g, 0, commandStripY, screenWidth, barHeight);

		// While connection.state is 1, the progress bar and the cancel label replace the right
		// command label.
		if (connection.state == 1) {
			// 绘制进度条
			int progressW = screenWidth - 84 > 112 ? 112 : screenWidth - 84;
			int x = (screenWidth - progressW) >> 1;
			int y = commandStripY;
			final int progressH = lineHeight;

			g.setColor(0x041724);
			g.fillRect(x, y + 2, progressW, progressH);
			drawGradient(g, x + 1, y + 2, connection.progress * progressW / 100, progressH, progressColors);

			g.setColor(0x1b3242);
			g.drawRect(x, y + 2, progressW, progressH);
			g.setColor(0x86B9E6);
			if (connection.progress != 100)
				g.drawString("\u8FDE\u63A5\u4E2D..." + connection.progress + "%", screenWidth >> 1, y + 2, Graphics.TOP | Graphics.HCENTER);
			drawShadowText(g, cancelLabel, screenWidth - 5, screenHeight - barHeight + 4, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.RIGHT);
		} else {
			// 命令标签
			if (rightCommand != NO_COMMAND)
				drawShadowText(g, labels[rightCommand], screenWidth - 5, screenHeight - barHeight + 4, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.RIGHT);
		}

		if (leftCommand != NO_COMMAND)
			drawShadowText(g, labels[leftCommand], 5, screenHeight - barHeight + 4, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.LEFT);

		// 绘制提示文字
		if (showingMessage)
			drawMessage(g);
	} // paint()

	/**
	 * 由子类实现的具体内容绘制方法.
	 */
	public abstract void drawContent(Graphics g);

	/**
	 * 画底部命令栏的背景.
	 */
	public final void drawCommandBar(Graphics g, int x, int y, int width, int height)
	{
		// currentY counts the rows drawn below y, so the final fill covers only what the gradient
		// rows left.
		int currentY = 0;

		// 顶边
		g.setColor(0x031625);
		g.drawLine(0, y, width, y);
		++currentY;
		int loop;

		// 每隔2个像素画一道渐变
		for (loop = 0; loop < stripeColors.length; ++loop) {
			g.setColor(stripeColors[loop]);
			// Each stripe color covers two pixels, mirrored from both ends of the row at y+1, so
			// the stripe fades from both edges toward the middle.
			g.drawLine((loop << 1), y + 1, (loop << 1) + 1, y + 1);
			g.drawLine(width - (loop << 1) - 1, y + 1, width - (loop << 1) - 2, y + 1);
		}
		++currentY;

		// 依次画其它渐变线
		for (loop = 1; loop < commandBarColors.length; ++loop) {
			g.setColor(commandBarColors[loop]);
			g.drawLine(0, y + currentY, width, y + currentY);
			++currentY;
		}

		// 如果需要填剩余的空间
		if (height > currentY) {
			g.setColor(0x011321);
			g.fillRect(0, y + currentY, width, height - currentY);
		}
	}

	public static void drawGradient(Graphics g, int x, int y, int width, int count, int[] colors)
	{
		// Draws count rows, one per color; if colors holds 16 entries and count is 20, rows 16 to
		// 19 repeat the last color.
		int maxIndex = colors.length;
		if (maxIndex > count)
			maxIndex = count;

		int currentY;
		for (currentY = 0; currentY < maxIndex; ++currentY) {
			g.setColor(colors[currentY]);
			g.drawLine(x, y + currentY, x + width, y + currentY);
		}

		if (count > maxIndex) {
			for (; currentY < count; ++currentY) {
				g.setColor(colors[maxIndex - 1]);
				g.drawLine(x, y + currentY, x + width, y + currentY);
			}
		}
	} // drawGradient()

	public abstract void update();

	public void run()
	{
		while (running) {
			try {
				// Only schedules repaints; all state updates happen inside paint, so this interval
				// sets both the frame rate and the update rate.
				Thread.sleep(100);
				this.repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 保存当前的左右命令值, 并设置新的命令值.
	 */
	public final void setCommands(byte left, byte right)
	{
		// Each call overwrites the saved pair, so after two calls in a row, closing a message box
		// restores only the pair set by the first call.
		savedLeft = leftCommand;
		savedRight = rightCommand;
		leftCommand = left;
		rightCommand = right;
	}

	public abstract void handleAction(int action);

	/**
	 * 在给定的位置画带阴影效果的字符串.
	 */
	public static void drawShadowText(Graphics g, String content, int x, int y, int shadowColor, int textColor, int anchor)
	{
		g.setColor(shadowColor);
		g.drawString(content, x - 1, y - 1, anchor);
		g.drawString(content, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(content, x, y, anchor);
	}

	/**
	 * 创建一个规定长度的颜色渐变数组, 首尾为给定的两种颜色, 中间的颜色按线性插值计算.
	 */

	private static int[] buildGradient(int count, int start, int end)
	{
		// count must be above 2, since each channel step divides by count - 2.
		final int startRed = start >> 16;
		final int startGreen = (start >> 8) & 0xff;
		final int startBlue = start & 0xff;
		final int endRed = end >> 16;
		final int endGreen = (end >> 8) & 0xff;
		final int endBlue = end & 0xff;
		// Steps are scaled by 100 to keep two decimal places in integer math: for red from 0x30
		// (48) to 0x19 (25) over 12 entries, deltaR = -2300/10 = -230, so entry 1 has red 48 +
		// (-230/100) = 46.
		final int deltaR = ((endRed - startRed) * 100) / (count - 2);
		final int deltaG = ((endGreen - startGreen) * 100) / (count - 2);
		final int deltaB = ((endBlue - startBlue) * 100) / (count - 2);

		int[] colors = new int[count];
		colors[0] = start;
		colors[count - 1] = end;

		for (int loop = 1; loop < (count - 1); ++loop) {
			int currentR = (startRed + ((loop * deltaR) / 100)) << 16;
			int currentG = (startGreen + ((loop * deltaG) / 100)) << 8;
			int currentB = (startBlue + ((loop * deltaB) / 100));
			colors[loop] = currentR | currentG | currentB;
		}
		return colors;
	}

	/**
	 * 将左右软键和方向键的键值映射成内部键值, 游戏动作放在this.gameAction中.
	 */

	public void keyPressed(int keyValue)
	{
		this.keyCode = keyValue;
		// Soft keys return before getGameAction, so gameAction keeps the -9999 that handleKeys
		// left.
		if (this.keyCode == app.leftSoftKey) {
			this.keyCode = -506;
			return;
		} else if (this.keyCode == app.rightSoftKey) {
			this.keyCode = -507;
			return;
		}

		try {
			this.gameAction = getGameAction(this.keyCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		switch (this.gameAction) {
			case UP: // 1
				// The number key that maps to the same action keeps its own code, so subclasses
				// can tell the keypad digit apart from the direction key.
				if (this.keyCode != KEY_NUM2)
					this.keyCode = -501;
				break;

			case DOWN: // 6
				if (this.keyCode != KEY_NUM8)
					this.keyCode = -502;
				break;

			case LEFT: // 2
				if (this.keyCode != KEY_NUM4)
					this.keyCode = -503;
				break;

			case RIGHT: // 5
				if (this.keyCode != KEY_NUM6)
					this.keyCode = -504;
				break;

			case FIRE: // 8
				if (this.keyCode != KEY_NUM5)
					this.keyCode = -505;
				break;
		}

	} // keyPressed()

	/**
	 * 记录触屏事件.
	 */
	public void pointerPressed(int x, int y)
	{
		pointerDown = true;
		this.pointerX = x;
		this.pointerY = y;
	} // pointerPressed()

	/**
	 * 处理输入到子类的操作.
	 */

	private void handleKeys()
	{
		// Called at the start of every paint; -9999 means no key is pending.
		if (this.keyCode != -9999) {
			// While a message box is shown, only the two soft keys are handled and any other key
			// is dropped without reaching processInput.
			if (this.showingMessage) {
				switch (this.keyCode) {
					case -507: // 右软键对应键值
						switch (this.rightCommand) {
							case RIGHT_NO: // 否
								this.showingMessage = false;
								this.messageLines = null;
								this.setCommands(this.savedLeft,
									this.savedRight);
								break;

							default:
								break;
						}
						break;

					case -506: // 左软键对应键值
						switch (this.leftCommand) {
							case LEFT_YES: // 是
								// confirmPending makes a yes answer reset the connection and send
								// request 102 instead of leaving the screen.
								if (this.confirmPending) {
									this.confirmPending = false;
									this.showingMessage = false;
									this.messageLines = null;
									this.setCommands(this.savedLeft,
										this.savedRight);
									this.connection.reset();
									this.connection.request(102);
								} else {
									if (this.inSubScreen) {   //表示是否在子屏幕中
										this.onBack();
										this.app.display.setCurrent(this.app.initialScreen);// 切换回初始画面
									} else {
										// Outside a sub-screen, a yes answer saves the serialized
										// settings before the MIDlet is destroyed.
										this.app.saveRecord(Loader.serialize(this.app.settings));
										this.app.midlet.notifyDestroyed();
									}
								}
								break;

							case LEFT_OK: // 确定
								this.showingMessage = false;
								this.messageLines = null;
								this.setCommands(this.savedLeft, this.savedRight);
								break;
						}
						break;
				}
			} else { // 非提示信息窗口正常显示状态时的输入处理
				processInput();
			}
			// Clearing both values here makes the key count once, even though paint can call this
			// twice in one frame.
			this.keyCode = -9999;
			this.gameAction = -9999;
		}
	} // handleKeys()

	public abstract void processInput();

	private void resetPointer()
	{
		pointerDown = false;
		pointerX = -1;
		pointerY = -1;
	}

	/**
	 * 处理触屏点击.
	 */
	public abstract void handleTap();

	public abstract void onBack();

	public abstract void onSelect(int whichCommand, String userData);

	public abstract void setMode(int mode);

	public abstract void closeSubScreen();

	/**
	 * 显示提示信息.
	 */

	public final void showMessage(String content, int widgetType)
	{
		// Type 0 shows only the OK command and type 1 shows yes and no; any other type keeps the
		// current commands and does not change the saved pair.
		switch (widgetType) {
			case 0:
				setCommands(LEFT_OK, NO_COMMAND);
				break;

			case 1:
				setCommands(LEFT_YES, RIGHT_NO);
				break;

			default:
				break;
		}

		// Wraps to screenWidth - 20 so the indented lines fit inside the box.
		messageLines = MaskGenerator.wrapText(content, font, screenWidth - 20);
		showingMessage = true;
	} // showMessage()

	/**
	 * 在提示文字框中画标题文字、并在下一行起画所有的文字内容.
	 */
	private void drawMessage(Graphics g)
	{
		int labelGap = lineHeight + 2;
		// One extra row is reserved as padding: with a lineHeight of 16, labelGap is 18, and three
		// lines give 2 + 4*18 = 74 px, placed directly above the command bar.
		int frameHeight = 2 + ((messageLines.length + 1) * labelGap);
		int startY = screenHeight - frameHeight - barHeight;

		g.setColor(0x0a2a44);
		g.drawLine(0, startY, screenWidth, startY);
		++startY;

		g.setColor(0x255d8c);
		g.drawLine(0, startY, screenWidth, startY);
		++startY;
		drawGradient(g, 0, startY, screenWidth, frameHeight - 2, tipColors);
		int limit = messageLines.length;

		// 画所有信息文本
		startY += labelGap >> 1;

		for (int loop = 0; loop < limit; ++loop) {
			if (loop == 0) {

				// Only the first line carries the prefix at x = 12; later lines are indented to x
				// = 24.
				drawShadowText(g, "\u63D0\u793A : " + messageLines[loop], 12, startY, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.LEFT); // 提示
			} else
				drawShadowText(g, messageLines[loop], 24, startY, 0x5E4300, 0xFFE62A, Graphics.TOP | Graphics.LEFT);
			startY += labelGap;
		}

	} // drawMessage()

	/**
	 * 判断指定的触屏位置是否在指定的矩形区内.
	 */
	public static boolean inRect(int pointerX, int pointerY, int x, int y, int width, int height)
	{
		// Edges are inclusive, so a width of 25 at x = 0 accepts pointer x from 0 to 25.
		if (pointerX < x || pointerX > x + width || pointerY < y || pointerY > y + height) {
			return false;
		} else
			return true;
	}

	/**
	 * 停止运行并释放占用的资源.
	 */
	public final void release()
	{
		// 停止各线程的循环运行
		this.running = false;
		// Setting running to false ends the run loop and makes paint return right after
		// handleKeys.
		this.paused = false;
		this.showingMessage = false;
		AppController.screenShown = false;
		messageLines = null;
		entries.removeAllElements();
		entries = null;
		commandBarColors = null;
		stripeColors = null;
		progressColors = null;
		tipColors = null;
		buttonColors = null;
		backgroundColors = null;
	}
}
