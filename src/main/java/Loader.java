import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Loader {
	/**
	 * Writes the settings as the "mboxclient" record that AppController.loadSettings reads:
	 * short count, then per entry byte keyLen, the key's UTF bytes, writeUTF(value).
	 */
	public static byte[] serialize(Hashtable settings) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(settings.size());
			for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
				new DataOutputStream(keyBytes).writeUTF(key);
				out.writeByte(keyBytes.size() - 2);
				out.write(keyBytes.toByteArray(), 2, keyBytes.size() - 2);
				out.writeUTF((String) settings.get(key));
			}
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}
}
