/**
 * Carries a read-only key and value plus a public, writable data payload.
 */
public final class InputEvent {
	private int key;
	private int value;
	public Object data;

	public InputEvent(int key, int value, Object data) {
		this.key = key;
		this.value = value;
		this.data = data;
	}

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
