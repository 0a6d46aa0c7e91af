/*
 * Draws the level background for a viewport. It fills the ground below the level height, draws a
 * tick every 100 level px labelled with mark/10 (300 shows 30), and draws each solid block of its
 * BlockMap in brown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 当前关卡的场景: 地面, 实心块与距离标记.
 */
public class LevelData {
	public static short[] flags; // 存档中的关卡标志
	public BlockMap blocks = new BlockMap();

	/**
	 * 按视口左上角(camX, camY)画场景.
	 */
	public void draw(Graphics g, int camX, int camY) {
		int ground = ScreenSize.level.height - camY;
		g.setColor(0x3A9A3A);
		g.fillRect(0, ground, 240, 320 - ground);
		g.setColor(0x1D5E1D);
		// The start is camX rounded down to a multiple of 100, so a mark just left of the view is
		// still drawn.
		for (int mark = camX / 100 * 100; mark < camX + 240; mark += 100) {
			g.drawLine(mark - camX, ground, mark - camX, ground + 8);
			g.drawString(String.valueOf(mark / 10), mark - camX + 2, ground + 2, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x7A5230);
		for (int i = 0; i < blocks.solids.size(); i++) {
			short[] b = (short[]) blocks.solids.elementAt(i);
			g.fillRect(b[0] - camX, b[1] - camY, b[2] - b[0], b[3] - b[1]);
		}
	}
}
