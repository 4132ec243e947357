// Stand-in for the HTTP client library's response handler: the answer is handed back on the
// thread whose looper made the handler.
package b.b.a.a;

import android.os.Handler;
import android.os.Looper;

public class c {
	private final Handler handler = new Handler(Looper.myLooper());

	/**
	 * Called with the response body when the request succeeded.
	 */
	public void a(String content) {
	}

	/**
	 * Called when the connection failed or the server answered with an error; content is the
	 * body of that answer, or null.
	 */
	public void a(Throwable error, String content) {
	}

	void success(final String content) {
		handler.post(() -> a(content));
	}

	void failure(final Throwable error, final String content) {
		handler.post(() -> a(error, content));
	}
}
