/*
 * Shared fonts and small-font metrics, computed once when the interface is first initialized.
 */
import javax.microedition.lcdui.Font;

public interface UiMetrics{
	
	public static Font	smallFont	= Font.getFont(
											Font.FACE_SYSTEM,
											Font.STYLE_PLAIN,
											Font.SIZE_SMALL);
	
	public static Font	boldFont	= Font.getFont(
											Font.FACE_SYSTEM,
											Font.STYLE_BOLD,
											Font.SIZE_MEDIUM);
	
	public static Font	largeFont	= Font.getFont(
											Font.FACE_PROPORTIONAL,
											Font.STYLE_BOLD,
											Font.SIZE_LARGE);
	
	public static int	fontHeight	=  smallFont.getHeight() - 1;
	/**
	 * Width of one wide character in the small font.
	 */
	public static int	wideCharWidth =  smallFont.stringWidth("宽");
	public static int	baseline	=  smallFont.getBaselinePosition();
	/**
	 * Baseline minus half the line height, halved with a shift that rounds down: baseline 12 and
	 * fontHeight 13 give 12 - 6 = 6.
	 */
	public static int	centerY		=  baseline - (fontHeight >> 1);
}
