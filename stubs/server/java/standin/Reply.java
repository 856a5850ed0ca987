// Stand-in for the app's backend: one HTTP answer (status, content type, body).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class Reply {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final int status;
	final String type;
	final byte[] body;

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** 200 with the value as JSON (a Gson tree, a map, a list, a string...). */
	static Reply json(Object value) {
		return json(200, value);
	}

	static Reply json(int status, Object value) {
		return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	/** The usual answer to a call whose body the app ignores. */
	static Reply ok() {
		return json(200, Map.of("result", "success"));
	}

	static Reply error(int status, String message) {
		return json(status, Map.of("error", message));
	}

	static Reply text(String type, String text) {
		return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
