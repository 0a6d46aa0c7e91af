/*
 * Loads a UI layout table from /bin/uiform.bin and one image sheet from /bin/uires.bin, then draws
 * entries addressed by a group i and an entry j. All state is static, and the two shared KeyPad
 * sprites are repositioned for each draw. Drawing depends on loadResource and initSprites having
 * run, which the constructor does before it sets the draw offsets. Text is drawn as plain, wrapped
 * or scrolling, based on each entry's style value.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class UiDraw {
  public static int offsetX;
  public static int offsetY;

  /**
   * Each entry holds 18 shorts. Index 2 holds the flags (a negative value hides the entry), 3 the
   * animation id, 9 to 12 the rectangle x, y, width and height, 14 the text style and 16 the
   * cursor animation id.
   */
  public static short[][][] layouts; //数据
  public static String[] names;
  public static short[][] nameGroups;

  public static ImageCache[] sheets = new ImageCache[20];
  public static SheetFrame[] layers = new SheetFrame[20];

  private static KeyPad sprite;
  private static ImageCache sheetLoader;
  public static short lastAnimId;
  public static short currentAnimId;
  private static KeyPad cursorSprite;
  public static int touchState;

  private static int clearColor = 0xffffff;
  private static short[] zeroOffset = new short[] {0, 0};
  public static int textOffset = 0; //滚动文字的偏移
  public static int textKey = 0; //UI序号
  public static int scrollDelay = 1500; //滚动延迟
  public static long scrollStartMs;
  public static long scrollTimeoutMs = 1500;

  public UiDraw() {
    loadResource("/bin/uiform.bin");
    initSprites();
    offsetX = -32;
    offsetY = -56;
  }

  public final static void loadResource(String name) {
    DataInputStream dis = null;
    try {
      // If the read fails, the trace is printed and the arrays keep whatever was assigned before
      // the failure.
      dis = new DataInputStream("".getClass().getResourceAsStream(name));

      // The two blocks must be read in this order, because the file stores the name block before
      // the layout block.
      readNames(dis);
      readFrames(dis);

      dis.close();
      dis = null;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Reads a short count. Then, for each name, it reads a short length, that many shorts, and a UTF
   * string.
   */
  private static void readNames(DataInputStream dis) throws IOException {
    short count = dis.readShort();
    names = new String[count];
    nameGroups = new short[count][];
    for (int i = 0; i < count; ++i) {
      short count1 = dis.readShort();
      nameGroups[i] = new short[count1];
      for (int j = 0; j < count1; ++j) {
        nameGroups[i][j] = dis.readShort();
      }
      String str = dis.readUTF();
      names[i] = str;
    }
  }

  /**
   * Reads a short group count. Each group has a short entry count followed by exactly 18 shorts
   * per entry.
   */
  private static void readFrames(DataInputStream dis) throws IOException {
    short count = dis.readShort();
    layouts = new short[count][][];
    for (int i = 0; i < count; ++i) {
      short entryCount = dis.readShort();
      layouts[i] = new short[entryCount][];
      for (int j = 0; j < entryCount; ++j) {
        layouts[i][j] = new short[18];
        for (int k = 0; k < 18; ++k) {
          layouts[i][j][k] = dis.readShort();
        }
      }
    }
  }

  // 加载图片资源
  public static void initSprites() {
    // Testing sheets[0] loads the sheet and builds the sprites only once.
    if (sheets[0] == null) {
      sheetLoader = new ImageCache();
      sheetLoader.load("/bin/uires.bin", new int[] {0}, sheets, layers);
      sprite = new KeyPad(sheets[0], 0, 0, 0);
      cursorSprite = new KeyPad(sheets[0], 0, 0, 0);
    }
  }

  public static short getFlags(int i, int j) {
    return layouts[i][j][2];
  }

  public static short getAnimId(int i, int j) {
    return layouts[i][j][3];
  }

  /**
   * Returns a new array, so callers can change it without touching layouts.
   */
  public static short[] getRect(int i, int j) {
    short[] rect = new short[4];
    System.arraycopy(layouts[i][j], 9, rect, 0, 4);
    return rect;
  }

  public static int getStyle(int i, int j) {
    return layouts[i][j][14];
  }

  public static short getTextId(int i, int j) {
    return layouts[i][j][16];
  }


  public static void drawEntry(Graphics g, int i, int j) {
    if (j == -1) {
      System.out.println("ui数据已经被逻辑删除");
      return;
    }
    // A negative flags value skips drawing the entry.
    if (getFlags(i, j) >= 0) {
      setupAnim(i, j);
      drawAnim(g);
    }
  }

  public static void drawSprite(Graphics g, int i, int j,
                                short[] offset) {
    currentAnimId = getTextId(i, j);
    if (currentAnimId < 0) {
      return;
    }
    short[] rect = getRect(i, j);

    // Centres the sprite in the entry's rectangle. For example, x 10, width 40 and offsetX -32
    // give 10 + 20 + 32 = 62.
    int x = rect[0] + rect[2] / 2 - UiDraw.offsetX;
    int y = rect[1] + rect[3] / 2 - UiDraw.offsetY;
    cursorSprite.setPosition(x, y);

    // The animation is set only when the id changes, unlike setupAnim, which sets it on every
    // call.
    if (cursorSprite.animation != (currentAnimId)) {
      cursorSprite.setAnimation(currentAnimId);
    }
    ImageCache.use(layers); //刷新图片
    cursorSprite.update();
    cursorSprite.paint(g);
  }

  public static void setupAnim(int i, int j) {
    currentAnimId = getAnimId(i, j);
    if (currentAnimId < 0) {
      System.out.println("动画ID不存在");
      return;
    }
    short[] rect = getRect(i, j);
    int x = rect[0] + rect[2] / 2 - UiDraw.offsetX;
    int y = rect[1] + rect[3] / 2 - UiDraw.offsetY;
    sprite.setPosition(x, y);
    sprite.setAnimation(currentAnimId);
    ImageCache.use(layers); //刷新图片
  }

  public static void drawAnim(Graphics g) {
    sprite.update();
    sprite.paint(g);
  }



  public static void drawText(Graphics g, String text, int i, int j, int anchor, int color, int outline) {
    short[] pos = TextRenderer.alignRect(getRect(i, j), anchor, true);
    Gfx.drawString(g, text, pos[0], pos[1], anchor, color, outline);
  }




  //样式0为换行文字, 样式1为自动滚动文字
  public final static void drawScrollingText(Graphics g, String text, int i, int j, int anchor,
                                    int color, int outline, int key) {
    short[] aBox = getRect(i, j);
    int style = getStyle(i, j);
    switch (style) {
      case 0:
        // Style 0 wraps the text inside the rectangle, shifted by the draw offsets.
        TextRenderer.drawWrapped(g, text, new Rectangle(aBox[0] - offsetX, aBox[1] - offsetY, aBox[2], aBox[3]),
                              color, outline);
        return;
      case 1:
        // Only one scrolling text is tracked. A different key resets the offset and restarts the
        // delay clock.
        if (textKey != key) {
          textOffset = 0;
          textKey = key;
          scrollStartMs = System.currentTimeMillis(); //滚动起始时间
        }
        int page = TextRenderer.drawScrolled(g, text, textOffset,
                                   aBox[0] - offsetX,
                                   aBox[1] - offsetY, aBox[2], aBox[3], anchor, color, outline);
        // After the delay, and only if the text is taller than the box, the offset drops by one on
        // each call. For example, with a box height of 40 and a page of 100, the offset goes 0,
        // -1, and so on down to -101, then restarts at 40, below the box top.
        if (System.currentTimeMillis() -
            scrollStartMs >= (long) scrollDelay &&
            page > aBox[3]) {
          textOffset--;
        }
        if ( -textOffset > page) {
          textOffset = aBox[3];
        }
        return;
    }
    // Any style other than 0 or 1 draws a single aligned line.
    drawText(g, text, i, j, anchor, color, outline);
  }


}
