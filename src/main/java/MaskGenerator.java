/*
 * String helpers for text layout. split keeps empty pieces, wrapText breaks by measured font width
 * and at newlines, and mask repeats asterisks. Each helper returns a fresh array built by toArray.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class MaskGenerator {
	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		// For example, split("a,,b", ',') gives {"a", "", "b"}, and a string with no separator
		// gives one element.
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		return toArray(parts);
	}

	/** Breaks the text into lines no wider than width (and at '\n'); null gives no lines. */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; text != null && i < text.length(); i++) {
			boolean newLine = text.charAt(i) == '\n';
			// The line is cut before the character that would overflow. Because of i > start,
			// every line keeps at least one character, even one wider than width.
			if (newLine || (i > start && font.substringWidth(text, start, i + 1 - start) > width)) {
				lines.addElement(text.substring(start, i));
				// A newline character is dropped, while an overflow break starts the next line at
				// the overflowing character.
				start = newLine ? i + 1 : i;
			}
		}
		if (text != null && start < text.length()) {
			lines.addElement(text.substring(start));
		}
		return toArray(lines);
	}

	public static String mask(int length) {
		StringBuffer s = new StringBuffer();
		while (length-- > 0) {
			s.append('*');
		}
		return s.toString();
	}

	private static String[] toArray(Vector v) {
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
}
