/**
 * Receiver for an event type together with its InputEvent.
 */
public interface Callback {
	void onEvent(int type, InputEvent event);
}
