// Stand-in for the HTTP client library's client, handing the request on to OkHttp.
package b.b.a.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	/**
	 * POSTs the parameters to url off the calling thread, then calls the handler.
	 */
	public void a(String url, f params, final c handler) {
		Request request = new Request.Builder().url(url).post(params.body()).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.failure(e, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String content = response.body().string();
				if (response.isSuccessful()) {
					handler.success(content);
				} else {
					handler.failure(new IOException("HTTP " + response.code()), content);
				}
			}
		});
	}
}
