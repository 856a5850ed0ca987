// Stand-in for the app's backend: one request as the areas see it: the path segments after the
// route, the query, and the form or multipart body.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

final class Req {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	final HttpExchange exchange;
	private final List<String> raw;
	private final Map<String, String> query = new HashMap<>();
	private Map<String, String> form;
	private final Map<String, byte[]> files = new HashMap<>();

	/** raw: the still percent-encoded path segments after the route's own. */
	Req(HttpExchange exchange, List<String> raw) {
		this.exchange = exchange;
		this.raw = raw;
		String q = exchange.getRequestURI().getRawQuery();
		if (q != null) {
			parseForm(q, query);
		}
	}

	int size() {
		return raw.size();
	}

	/** Segment i, percent-decoded; a '+' stays '+' (Retrofit sends it literally). */
	String seg(int i) {
		return unescape(raw.get(i));
	}

	/** Segment i decrypted as an id (null when it does not decrypt). */
	String id(int i) {
		return Ids.dec(seg(i));
	}

	/** Segment i split on its literal '&' (ids joined in one segment), each part percent-decoded. */
	List<String> parts(int i) {
		List<String> out = new ArrayList<>();
		for (String p : raw.get(i).split("&", -1)) {
			out.add(unescape(p));
		}
		return out;
	}

	String query(String name) {
		return query.get(name);
	}

	/** The ?lang= of the call: eng, chi or prc (eng when absent). */
	String lang() {
		String lang = query.get("lang");
		return "chi".equals(lang) || "prc".equals(lang) ? lang : "eng";
	}

	/** The body's fields, from a url-encoded form or the text parts of a multipart body. */
	Map<String, String> form() throws IOException {
		if (form == null) {
			form = new HashMap<>();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = BOUNDARY.matcher(type);
			if (type.startsWith("multipart/") && b.find()) {
				parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + b.group(1));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			}
		}
		return form;
	}

	/** The bytes of a multipart file part, or null. */
	byte[] file(String name) throws IOException {
		form();
		return files.get(name);
	}

	private void parseMultipart(String body, String delimiter) {
		// ISO-8859-1 keeps one char per byte, so file parts come back byte for byte.
		for (String part : body.split(Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			Matcher m = NAME.matcher(head);
			if (!m.find()) {
				continue;
			}
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(m.group(1), bytes);
			} else {
				form.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String unescape(String segment) {
		return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}
}
