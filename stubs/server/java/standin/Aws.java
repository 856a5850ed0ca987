// Stand-in for the two Amazon services the e-enrolment signature upload reaches through the AWS
// SDK (EnrollmentFormStep6): Cognito Identity (an identity and short-lived credentials for the
// app's identity pool) and S3 (the PUT of the signature JPEG). Both answer on port 443 of the
// stand-in's address, with their own certificate (aws.p12, names in aws-hosts; its certificate is
// also in truststore.p12, which the SDK's plain HTTPS connections use). The uploaded objects are
// kept with the other uploads, under "s3:" + their path. Signatures are not checked.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

final class Aws {
	static final int PORT = 443;
	/** The identity pool the app is configured with (EnrollmentFormStep6). */
	static final String POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";

	private Aws() {
	}

	/** Starts the listener on the stand-in's address; prints and carries on when it cannot (port 443 needs root). */
	static void start(File dir, InetAddress address, Store store) {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(dir, "aws.p12"))) {
				keyStore.load(in, "standin".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", exchange -> {
				int status = 500;
				byte[] body = new byte[0];
				String type = "application/x-amz-json-1.1";
				try {
					synchronized (store) {
						String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
						if (host.startsWith("cognito-identity.")) {
							body = cognito(exchange).toString().getBytes(StandardCharsets.UTF_8);
							status = 200;
						} else if ("PUT".equals(exchange.getRequestMethod())) {
							byte[] object = s3Body(exchange);
							String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
							store.uploads.put("s3:" + key.replaceAll("/+", "/"), object);
							exchange.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(object)) + "\"");
							type = "application/xml";
							status = 200;
						} else {
							status = 405;
						}
					}
				} catch (IllegalArgumentException e) {
					status = 400;
					body = ("{\"__type\":\"ValidationException\",\"message\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("aws " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
						+ exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Amz-Target") + " -> " + status);
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.out.println("stand-in S3 and Cognito ready on " + PORT);
		} catch (Exception e) {
			System.out.println("stand-in S3 and Cognito not started: " + e);
		}
	}

	/** GetId and GetCredentialsForIdentity of the one pool. */
	private static JsonObject cognito(HttpExchange exchange) throws Exception {
		String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
		JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject answer = new JsonObject();
		if (target.endsWith(".GetId")) {
			if (!POOL.equals(Store.str(request, "IdentityPoolId"))) {
				throw new IllegalArgumentException("no such identity pool");
			}
			answer.addProperty("IdentityId", "us-west-2:" + UUID.randomUUID());
		} else if (target.endsWith(".GetCredentialsForIdentity")) {
			JsonObject credentials = new JsonObject();
			credentials.addProperty("AccessKeyId", "ASIASTANDIN" + Long.toHexString(System.nanoTime()).toUpperCase());
			credentials.addProperty("SecretKey", UUID.randomUUID().toString());
			credentials.addProperty("SessionToken", UUID.randomUUID().toString());
			credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
			answer.addProperty("IdentityId", Store.str(request, "IdentityId"));
			answer.add("Credentials", credentials);
		} else {
			throw new IllegalArgumentException("unsupported " + target);
		}
		return answer;
	}

	/** The object's bytes: the body, or the data of its aws-chunked encoding ("size;chunk-signature=...\r\n data \r\n"). */
	private static byte[] s3Body(HttpExchange exchange) throws Exception {
		byte[] raw = exchange.getRequestBody().readAllBytes();
		if (!String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) {
			return raw;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int at = 0;
		while (at < raw.length) {
			int eol = at;
			while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) {
				eol++;
			}
			String head = new String(raw, at, eol - at, StandardCharsets.ISO_8859_1);
			int size = Integer.parseInt(head.split(";")[0].trim(), 16);
			if (size == 0) {
				break;
			}
			out.write(raw, eol + 2, size);
			at = eol + 2 + size + 2;
		}
		return out.toByteArray();
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
