// Stand-in for the app's backend: the data, in memory, seeded from data.json and changed by the
// calls. Each top-level array of data.json is a list of JSON objects; uploaded files are kept
// beside them.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Store {
	final JsonObject root;
	final Map<String, byte[]> uploads = new HashMap<>();

	Store(File dataJson) throws IOException {
		root = JsonParser.parseString(new String(Files.readAllBytes(dataJson.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The named top-level list (made empty when data.json has none). */
	JsonArray list(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	/** The objects of a list whose fields equal the given key, value pairs. */
	List<JsonObject> find(String list, String... keyValues) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			boolean match = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				match &= keyValues[i + 1] != null && keyValues[i + 1].equals(str(o, keyValues[i]));
			}
			if (match) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first match of find, or null. */
	JsonObject first(String list, String... keyValues) {
		List<JsonObject> found = find(list, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static boolean bool(JsonObject o, String key) {
		return "true".equals(str(o, key));
	}

	/** "Eng", "Chi" or "Prc": the ending of a field in that language. */
	static String suffix(String lang) {
		return Character.toUpperCase(lang.charAt(0)) + lang.substring(1);
	}

	/** Field key + "Eng"/"Chi"/"Prc" of o (null when o is null). */
	static String byLang(JsonObject o, String key, String lang) {
		return o == null ? null : str(o, key + suffix(lang));
	}

	/** The time as the app shows it: yyyy-MM-dd HH:mm:ss. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
