import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the platform's tml pages in its own thread. state: 0 idle, 1 in progress,
 * 2 page received, 3 failed; tick() hands the result to the screen on the paint thread.
 */
public final class ConnectionTask implements Runnable, HttpCallback {
	public Callback callback;
	public int state;
	public int progress;
	public String params = "";   // further query pairs of the next request
	public String form;          // form fields of the next request, sent as POST
	public String reply;
	private AppController app;
	private HttpRequest last;
	private Thread worker;

	public ConnectionTask(AppController app) {
		this.app = app;
	}

	/** Asks for the page of the action; 102 sends the last request again. */
	public void request(int action) {
		// Action 102 keeps the last request, and any queued params and form wait for the next new
		// one.
		if (action != 102) {
			String url = HttpRequest.baseUrl + "?action=" + action + params;
			if (app.isLoggedIn()) {
				url += "&uid=" + app.settings.get("_uid") + "&sid=" + app.settings.get("_sid");
			}
			last = new HttpRequest(url, null, this);
			if (form != null) {
				last.setMethod("POST");
				last.setBody(form.getBytes());
			}
			// Params and form belong to one request; clearing them keeps them out of the next.
			params = "";
			form = null;
		}
		state = 1;
		progress = 0;
		// Dropping the worker makes a thread still running see worker != self, stop retrying and
		// skip its report.
		worker = null;
		resume();
	}

	public void resume() {
		if (state == 1 && worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public void reset() {
		state = 0;
		progress = 0;
		worker = null;
	}

	/** Sends the score (action 20); the other arguments are not used by the platform. */
	public void connect(int score, String hostname, int port, int flag, String version, String serverId, String authToken) {
		params = "&score=" + score;
		request(20);
	}

	public void tick() {
		if (state == 2) {
			state = 0;
			app.getCurrentScreen().updateState();
		} else if (state == 3) {
			state = 0;
			app.getCurrentScreen().confirmPending = true;
			app.getCurrentScreen().showMessage("\u7F51\u7EDC\u8FDE\u63A5\u5931\u8D25,\u662F\u5426\u91CD\u8BD5?", 1); // 网络连接失败,是否重试?
		}
	}

	public void onResponse(HttpRequest request) {
		reply = request.getResponse();
		progress = 100;
		// The reply stays null when every try failed or got a code other than 200.
		state = reply == null ? 3 : 2;
	}

	public void run() {
		Thread self = worker;
		HttpRequest r = last;
		r.setResponse(null);
		// Tries again until a page arrives, the retry limit is reached, or reset or a new request
		// replaces the worker.
		for (int i = 0; i < r.getRetryLimit() && r.getResponse() == null && worker == self; i++) {
			try {
				HttpConnection c = (HttpConnection) Connector.open(r.getUrl());
				c.setRequestMethod(r.getMethod());
				c.setRequestProperty("User-Agent", app.getUserAgent());
				byte[] body = r.getBody();
				if (body != null) {
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = c.openOutputStream();
					out.write(body);
					out.close();
				}
				progress = 50;
				if (c.getResponseCode() == HttpConnection.HTTP_OK) {
					InputStream in = c.openInputStream();
					ByteArrayOutputStream page = new ByteArrayOutputStream();
					for (int b = in.read(); b != -1; b = in.read()) {
						page.write(b);
					}
					in.close();
					r.setResponse(new String(page.toByteArray(), "UTF-8"));
				}
				c.close();
			} catch (Exception e) {
			}
		}
		if (worker == self) {
			r.getCallback().onResponse(r);
		}
	}
}
