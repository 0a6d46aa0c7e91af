/*
 * Scans a markup string once, character by character, and keeps only its start tags as a flat list
 * of XmlElement nodes with their attributes; text, end tags, directives and comments are skipped.
 * parse moves between byte-coded states. A tag's name and attributes go into the current node,
 * which is appended to the nodes vector when its '>' is reached, unless the name is "tml". Nothing
 * in this class clears the vector, so nodes from earlier calls stay and are read back by index.
 */
import java.util.Vector;

public final class XmlParser {
	/**
	 * parsing is set at the start of each parse; nested records that parse began while parsing was
	 * already set.
	 */
	private volatile boolean parsing = false;
	private volatile boolean nested = false;
	private Vector nodes = new Vector(30);
	
	public final int getNodeCount() {
		return this.nodes.size();
	}
	
	public final XmlElement getNode(int index) {
		return (XmlElement) this.nodes.elementAt(index);
	}
	
	public final void parse(String expression) {
		if (expression == null) {
			return;
		}
		
		final char[] expChars = expression.toCharArray();
		
		final StringBuffer buffer = new StringBuffer();
		XmlElement node = new XmlElement(this);
		XmlAttribute attribute = null;
		char aStop = 0;
		// In IN_COMMENT, pass stays true only while nothing else has followed "<!", so "<!--"
		// enters a comment body, while something like "<!DOCTYPE x>" runs to its '>' and back to
		// CONT.
		boolean pass = true;
		
		final byte CONT = 0;
		final byte IN_TAG = 1;
		final byte NODE_NAME = 2;
		final byte IN_ATTRIB = 3;
		final byte ATTRIB_NAME = 4;
		final byte ATTRIB_VALUE = 5;
		final byte ATTRIB_CONT = 6;
		final byte CLOSE_NODE = 7;
		final byte IN_COMMENT = 9;
		final byte IN_DIRECTIVE = 8;
		final byte COMMENT_NODE = 10;
		
		byte status = CONT;
		
		// start scanner
		if (this.parsing) {
			this.nested = true;
		}
		this.parsing = true;
		// Several states do i-- so the next state reads the same character again; for "<a", IN_TAG
		// sees 'a', switches to NODE_NAME and steps back, so 'a' goes into the name buffer.
		for (int i = 0; i < expChars.length; i++) {
			switch (status) {
			case CONT:
				switch (expChars[i]) {
				case '<':
					status = IN_TAG;
					// Text between tags is gathered in buffer but thrown away here, so element
					// content is never kept.
					if (buffer.length() > 0) {
						buffer.delete(0, buffer.length());
					}
					break;
				default:
					buffer.append(expChars[i]);
					break;
				}
				break;
			case IN_COMMENT:
				if (expChars[i] == '-' && expChars.length > i + 1
						&& expChars[i + 1] == '-' && pass) {
					// The i++ consumes the second '-' of "<!--".
					status = COMMENT_NODE;
					pass = true;
					i++;
				} else if (expChars[i] == '>') {
					status = CONT;
					pass = true;
				} else {
					pass = false;
				}
				break;
			case COMMENT_NODE:
				// The lookahead checks the bounds before reading, and the jump of two lands the
				// next read just past "-->".
				if (expChars[i] == '-' && expChars.length > i + 2
						&& expChars[i + 1] == '-' && expChars[i + 2] == '>') {
					status = CONT;
					i += 2;
				}
				break;
			case IN_TAG:
				switch (expChars[i]) {
				case ':':
				case '_':
					status = NODE_NAME;
					i--;
					break;
				default:
					if ((expChars[i] >= 'a' && expChars[i] <= 'z')
							|| (expChars[i] >= 'A' && expChars[i] <= 'Z')
							|| (expChars[i] >= 0xC0 && expChars[i] <= 0xD6)
							|| (expChars[i] >= 0xD8 && expChars[i] <= 0xF6)
							|| (expChars[i] >= 0xF8 && expChars[i] <= 0xFF)
							|| (expChars[i] >= 0x370 && expChars[i] <= 0x37D)
							|| (expChars[i] >= 0x37F && expChars[i] <= 0x1FFF)
							|| (expChars[i] >= 0x200C && expChars[i] <= 0x200D)
							|| (expChars[i] >= 0x2070 && expChars[i] <= 0x218F)
							|| (expChars[i] >= 0x2C00 && expChars[i] <= 0x2FEF)
							|| (expChars[i] >= 0x3001 && expChars[i] <= 0xD7FF)
							|| (expChars[i] >= 0xF900 && expChars[i] <= 0xFDCF)
							|| (expChars[i] >= 0xFDF0 && expChars[i] <= 0xFFFD)) {
						status = NODE_NAME;
						i--;
						break;
					}
					
					switch (expChars[i]) {
					case '/': // an end tag: skipped like a directive
					case '?':
						status = IN_DIRECTIVE;
						break;
					case '>':
						// "<>" gets here with no name set, so CLOSE_NODE adds nothing.
						status = CLOSE_NODE;
						i--;
						break;
					case '!':
						status = IN_COMMENT;
						break;
					}
					break;
				}
				break;
			case IN_DIRECTIVE:
				if (expChars[i] == '>') {
					status = CONT;
				}
				break;
			case NODE_NAME:
				switch (expChars[i]) {
				case ' ':
				case '\r':
				case '\n':
				case '\t':
					status = IN_ATTRIB;
					if (buffer.length() > 0) {
						node.name = buffer.toString();
						buffer.delete(0, buffer.length());
					}
					break;
				// A '/' in a name is not appended, so "<br/>" gives the name "br" and then closes
				// on '>'.
				case '/':
					if (expChars.length > i + 1 && expChars[i + 1] == '>') {
						// close is next
						;
					}
					break;
				case '>':
					status = CLOSE_NODE;
					node.name = buffer.toString();
					buffer.delete(0, buffer.length());
					i--;
					break;
				default:
					buffer.append(expChars[i]);
					break;
				}
				break;
			case IN_ATTRIB:
				switch (expChars[i]) {
				case '_':
				case ':':
					status = ATTRIB_NAME;
					i--;
					break;
				case '/':
					if (expChars.length > i + 1 && expChars[i + 1] == '>') {
						// close is next
						;
					}
					break;
				case '>':
					status = CLOSE_NODE;
					i--;
					break;
				default:
					if ((expChars[i] >= 'a' && expChars[i] <= 'z')
							|| (expChars[i] >= 'A' && expChars[i] <= 'Z')
							|| (expChars[i] >= 0xC0 && expChars[i] <= 0xD6)
							|| (expChars[i] >= 0xD8 && expChars[i] <= 0xF6)
							|| (expChars[i] >= 0xF8 && expChars[i] <= 0xFF)
							|| (expChars[i] >= 0x370 && expChars[i] <= 0x37D)
							|| (expChars[i] >= 0x37F && expChars[i] <= 0x1FFF)
							|| (expChars[i] >= 0x200C && expChars[i] <= 0x200D)
							|| (expChars[i] >= 0x2070 && expChars[i] <= 0x218F)
							|| (expChars[i] >= 0x2C00 && expChars[i] <= 0x2FEF)
							|| (expChars[i] >= 0x3001 && expChars[i] <= 0xD7FF)
							|| (expChars[i] >= 0xF900 && expChars[i] <= 0xFDCF)
							|| (expChars[i] >= 0xFDF0 && expChars[i] <= 0xFFFD)) {
						status = ATTRIB_NAME;
						i--;
						break;
					}
					break;
				}
				break;
			case ATTRIB_NAME:
				switch (expChars[i]) {
				// Every character before '=' becomes part of the attribute name.
				case '=':
					status = ATTRIB_VALUE;
					if (buffer.length() > 0) {
						attribute = new XmlAttribute(this, buffer.toString());
						buffer.delete(0, buffer.length());
					}
					break;
				default:
					buffer.append(expChars[i]);
					break;
				}
				break;
			case ATTRIB_VALUE:
				switch (expChars[i]) {
				case '\"':
				case '\'':
					// The opening quote is stored in aStop, so the other quote kind may appear
					// inside the value.
					aStop = expChars[i];
					status = ATTRIB_CONT;
					break;
				case '/':
					if (expChars.length > i + 1 && expChars[i + 1] == '>') {
						// close is next
						;
					}
					break;
				// An unquoted value runs up to '>', so it is stored and added only when the tag
				// closes.
				case '>':
					status = CLOSE_NODE;
					if (buffer.length() > 0) {
						attribute.setValue(buffer.toString());
						buffer.delete(0, buffer.length());
					}
					node.addAttribute(attribute);
					i--;
					break;
				default:
					buffer.append(expChars[i]);
					break;
				}
				break;
			case ATTRIB_CONT:
				if (expChars[i] == aStop) {
					// Returning to IN_ATTRIB lets further attributes follow, and empty quotes
					// store an empty value.
					status = IN_ATTRIB;
					if (buffer.length() > 0) {
						attribute.setValue(buffer.toString());
						buffer.delete(0, buffer.length());
					} else {
						attribute.setValue("");
					}
					node.addAttribute(attribute);
				} else {
					buffer.append(expChars[i]);
				}
				break;
			// The step back here makes CONT read the '>' again as text, which is dropped at the
			// next '<'. A tag with no closing '>' at the end of input never reaches this state, so
			// it is not added.
			case CLOSE_NODE:
				if (node.name != null && !node.name.equals("tml")) {
					this.nodes.addElement(node);
				}
				node = new XmlElement(this);
				status = CONT;
				i--;
			}
		}
	}
}
