/*
 * Abstract base for drawable controls that holds type, position, size, visibility and colour, with
 * draw left to subclasses. Static fields hold a shared palette and the list of tag names.
 * setBounds changes position and size together, while setPosition moves the control and keeps its
 * size.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	/**
	 * Each name's array index is its numeric tag id, such as "br" at 4.
	 */
	public static final String[] tagNames = new String[]{
		"a",// 0
		"input", // 1
		"button",// 2
		"cache",// 3
		"br", // 4
		"img", // 5
		"tab",// 6
		"return",// 7
		"partline",// 8
		"blank", // 9
		"redirect",// 10
		"struct"// 11
	};

	public boolean visible; // 可见性标志
	public byte type; // 控件类型
	public int left, top; // 控件在画面中的坐标
	public int width, height; // 控件的宽度值与高度值
	public int color; // 控件的色号, 不可见时为-1
	public int anchorX, anchorY;
	public int size; // 控件的长度
	public static int frameCount, pixelScale;
	public static int colorBorder = 0xbfdff8;
	public static int colorLight = 0xfdc689;
	public static int colorText = 0x86B9E6;
	public static int colorDark = 0x0d3558;
	public static int colorFace = 0xf7640a;
	public static int colorLink = 0xb2d1ed;
	public static int colorSelect = 0x78D1FF;
	public static int colorBackground = 0x155183;
	public static int colorPanel = 0x155183;
	public static int colorHighlight = 0x8DD4FF;
	public static int colorWhite = 0xFFFFFF;
	public static int colorAccent = 0x0000ff;

	/**
	 * The third argument is not stored. An invisible widget gets color -1 whatever colour is
	 * passed.
	 */
	public Widget(byte type, int length, int ignored, boolean visible, int color)
	{
		this.type = type;
		this.size = length;
		this.visible = visible;
		if (this.visible)
			this.color = color;
		else
			this.color = -1;
	} // Widget()

	public final void setBounds(int x, int y, int width, int height)
	{
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Leaves width and height unchanged, unlike setBounds.
	 */
	public final void setPosition(int x, int y)
	{
		this.left = x;
		this.top = y;
	}

	public abstract void draw(Graphics g);
} // Widget
