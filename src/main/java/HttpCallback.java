/**
 * Called with a finished request, whose response is null when every attempt failed.
 */
public interface HttpCallback {
	void onResponse(HttpRequest request);
}
