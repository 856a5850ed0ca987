// Stand-in for the app's backend: one HTTPS server on the loopback address, port 8888, that
// answers for every host name the app uses (stubs/hosts maps them here). Its first argument is the
// folder of its data: data.json (the seed) and server.p12 (the TLS key pair); a second one, if
// given, is the address to listen on instead of the loopback address.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {
	static final int PORT = 8888;
	private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		Store store = new Store(new File(dir, "data.json"));
		Router router = new Router(store);
		for (Router.Area area : new Router.Area[] {new Accounts(store), new Home(store), new News(store), new Downloads(store),
				new Leave(store), new Attendance(store), new EClaim(store), new Enrollment(store), new Documents(store), new Contacts(store)}) {
			area.register(router);
		}

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
			keyStore.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEY_STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress(), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", router);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		Aws.start(dir, server.getAddress().getAddress(), store);
		System.out.println("stand-in server ready on " + PORT);
	}
}
