/*
 * Draws a bordered single-line text box and keeps two copies of its content: rawText as entered
 * and text as displayed, which in password mode is a mask. When editorType is 0 the field owns a
 * TextEditor. drawContent updates and paints that editor and copies its text back, and handleTouch
 * forwards touches to it while the field is selected. getEncodedText returns the raw text, passed
 * through ByteEncoder in password mode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputField extends Widget{
	public int	maxLength;
	public int	inputMode;
	public int	editorType;
	private int	textWidth;
	private String key;
	private String value;
	public boolean	selected;
	private TextEditor	editor;
	private String	text;
	private String	rawText;
	/**
	 * Width of 'a' in the shared font, kept as room for the cursor at the right edge. It is
	 * static, so the last field constructed sets it for all fields.
	 */
	private static int	charWidth;
	
	public InputField(int length, int ignored, int color, int inputMode, int maxLength, int editorType, AppController app){
		super((byte) 1, length, ignored, true, color);
		this.inputMode = 0;
		this.editorType = editorType;
		this.maxLength = maxLength;
		this.selected = false;
		text = "";
		rawText = "";
		charWidth = BaseCanvas.font.charWidth('a');
		textWidth = 0;
		this.inputMode = inputMode;
		if (editorType == 0)
			editor = new TextEditor(inputMode, maxLength, app);
	}
	
	public final void setKeyValue(String key, String value){
		this.key = key;
		this.value = value;
	}
	
	/**
	 * The anchor is the left edge and top plus pixelScale. White fields use one of two fills
	 * depending on selected, and other colors use a single style. Text that fits, and any password
	 * mask, is drawn from the left with TOP|LEFT (20). Longer text is clipped and drawn TOP|RIGHT
	 * (24) so its end stays visible, then the clip is reset to the whole screen.
	 */
	public final void draw(Graphics graphics){
		anchorX = left;
		anchorY = top + pixelScale;
		if (color == MainScreen.WHITE){
			if (selected){
				graphics.setColor(colorWhite);
				graphics.fillRect(anchorX, anchorY, width, height);
				graphics.setColor(colorFace);
				graphics.drawRect(anchorX, anchorY, width - 1, height - 1);
				graphics.setColor(167930);
				graphics.drawRect(
						anchorX + 1,
						anchorY + 1,
						width - 3,
						height - 3);
				graphics.setColor(colorPanel);
			}else{
				graphics.setColor(colorSelect);
				graphics.fillRect(anchorX, anchorY, width, height);
				graphics.setColor(colorFace);
				graphics.drawRect(anchorX, anchorY, width - 1, height - 1);
				graphics.setColor(167930);
				graphics.drawRect(
						anchorX + 1,
						anchorY + 1,
						width - 3,
						height - 3);
				graphics.setColor(colorPanel);
			}
		}else{
			graphics.setColor(colorLink);
			graphics.fillRect(anchorX, anchorY, width, height);
			graphics.setColor(colorDark);
			graphics.drawRect(anchorX, anchorY, width - 1, height - 1);
			graphics.setColor(colorBackground);
		}
		
		if (text.length() > 0){
			if (inputMode == TextField.PASSWORD
					|| BaseCanvas.font.stringWidth(text) < width - 6 - charWidth){
				graphics.drawString(text, anchorX + 3, anchorY + 3, 20);
			}else{
				graphics.setClip(anchorX + 2, anchorY, width - 4, height);
				graphics.drawString(
						text,
						anchorX + width - 6 - charWidth,
						anchorY + 3,
						24);
				graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
			}
		}
	}
	
	public final void drawContent(Graphics g){
		editor.update();
		// The cursor follows the text while it fits; otherwise it sits at the fixed right position
		// draw uses for long text.
		if (BaseCanvas.font.stringWidth(text) < width - 6 - charWidth){
			editor.drawCursor(g, anchorX + textWidth + 3, anchorY + 3, width);
		}else{
			editor.drawCursor(g, anchorX + width - 6 - charWidth, anchorY + 3, width);
		}
		
		editor.paint(g);
		if (editor.getState() == 1)
			setText(editor.getText());
	}
	
	public final void handleTouch(int x, int y){
		if (editorType == 0 && selected){
			editor.handleTouch(x, y);
			setText(editor.getText());
		}
	}
	
	/**
	 * In password mode the mask is rebuilt only while it is narrower than the box or when the
	 * input shrinks, so it stops growing once it fills the box, while rawText still keeps every
	 * character.
	 */
	public final void setText(String s){
		rawText = s;
		if (inputMode != TextField.PASSWORD){
			text = s;
			textWidth = BaseCanvas.font.stringWidth(text);
		}else if (textWidth < width - 6 || s.length() < text.length()){
			text = MaskGenerator.mask(s.length());
			textWidth = BaseCanvas.font.stringWidth(text);
		}
	}
	
	public final String getEncodedText(){
		if (inputMode == TextField.PASSWORD){
			return ByteEncoder.encode(rawText.getBytes());
		}else
			return rawText;
	}
	
	public final boolean isEditing(){
		if (editorType == 0)
			return editor.isEditing();
		else
			return false;
	}
	
	public final String getKey(){
		return key;
	}
	
	public final String getValue(){
		return value;
	}
}
