public final class ByteEncoder {
	/** Hex digits of the bytes, two a byte. */
	public static String encode(byte[] data) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			s.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1));
		}
		return s.toString();
	}
}
