// Stand-in for the HTTP client library's request parameters: a multipart/form-data body, built
// with OkHttp.
package b.b.a.a;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class f {
	private final MultipartBody.Builder builder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM);

	/**
	 * Adds a form field.
	 */
	public void a(String name, String value) {
		builder.addFormDataPart(name, value);
	}

	/**
	 * Adds a file, which must be there.
	 */
	public void a(String name, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		builder.addFormDataPart(name, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
	}

	RequestBody body() {
		return builder.build();
	}
}
