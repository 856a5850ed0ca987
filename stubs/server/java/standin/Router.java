// Stand-in for the app's backend: the route table. Each area registers "METHOD /first/segments"
// routes; a request goes to the route with the longest matching prefix of its raw path, and the
// rest of the path reaches the handler as Req segments. Calls run one at a time on the store.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class Router implements HttpHandler {
	interface Handler {
		Reply handle(Req req) throws Exception;
	}

	/** One area of the API (accounts, home, news, ...), registered in StandInServer. */
	interface Area {
		void register(Router router);
	}

	private final Map<String, Handler> routes = new HashMap<>();
	private final Store store;

	Router(Store store) {
		this.store = store;
	}

	void on(String method, String prefix, Handler handler) {
		routes.put(method + " " + prefix, handler);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		// "/a/b/" and "/a/b" both give [a, b]: a trailing slash adds no segment.
		List<String> raw = Arrays.asList(path.substring(1).split("/"));
		Reply reply = Reply.error(404, "no such call");
		try {
			for (int n = raw.size(); n > 0; n--) {
				Handler handler = routes.get(exchange.getRequestMethod() + " /" + String.join("/", raw.subList(0, n)));
				if (handler != null) {
					synchronized (store) {
						reply = handler.handle(new Req(exchange, raw.subList(n, raw.size())));
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, String.valueOf(e));
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}
}
