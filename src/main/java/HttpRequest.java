/**
 * Holds one request's URL, method, body bytes, callback and response text, and starts with method
 * GET and an empty response. The body is copied on every set and get, so no caller shares the
 * stored array. The retry limit stays at 5 because nothing sets it, and isBusy always returns
 * false.
 */
public final class HttpRequest{
	public static String	baseUrl		= "http://server.example/";
	public static String	sngameUrl	= "http://game.example/game/";
	public static String	gameUrl		= "http://game.example/game/";
	private String			url;
	private String			method;
	private byte			body[];
	private int				retryLimit	= 5;
	private HttpCallback	callback;
	/**
	 * Starts empty rather than null, so getResponse gives "" before setResponse is called.
	 */
	private String			responseText	= "";
	private boolean			cancelled	= false;
	public long				startTime	= 0L;
	
	public HttpRequest(String url, byte[] body, HttpCallback callback){
		this.url = url;
		this.body = body;
		this.callback = callback;
		method = "GET";
	}
	
	public final void setUrl(String url){
		this.url = url;
	}
	
	public final String getMethod(){
		return method;
	}
	
	public final void setMethod(String method){
		this.method = method;
	}
	
	public final String getUrl(){
		return url;
	}
	
	public final HttpCallback getCallback(){
		return callback;
	}
	
	/**
	 * Returns a new copy, or null when there is no body.
	 */
	public final byte[] getBody(){
		byte temp[] = null;
		if (body != null){
			temp = new byte[body.length];
			System.arraycopy(body, 0, temp, 0, temp.length);
		}
		return temp;
	}
	
	public final void setBody(byte body[]){
		// Cleared first so a null argument leaves no body instead of the previous one.
		this.body = null;
		if (body != null){
			this.body = new byte[body.length];
			System.arraycopy(body, 0, this.body, 0, this.body.length);
		}
	}
	
	public final boolean isBusy(){
		return false;
	}
	
	public final String getResponse(){
		return responseText;
	}
	
	public final void setResponse(String txt){
		responseText = txt;
	}
	
	public final int getRetryLimit(){
		return retryLimit;
	}
}
