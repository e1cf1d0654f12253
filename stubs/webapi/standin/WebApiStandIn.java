package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's character-data web API and its images: a small HTTP server on this
 * machine's loopback address, on a free port. It answers the request forms of EQ2API (character
 * search, one character by id, one AA tree by id, the server status) from the data files beside
 * it, and the image addresses (item and spell icons, headshots, paperdolls, signatures) with
 * plain generated PNGs. "$BASE" in the data files becomes this server's own address.
 */
public final class WebApiStandIn {
	private final HttpServer server;
	private final String base;
	private final JSONArray characters;
	private final JSONObject aaTrees;
	private final String status;

	public WebApiStandIn() throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		characters = new JSONArray(data("characters.json"));
		aaTrees = new JSONObject(data("aatrees.json"));
		status = data("status.json");
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address that the API's URLs are to start with, e.g. http://127.0.0.1:40123 */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private String data(String name) throws IOException {
		try (InputStream in = WebApiStandIn.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("$BASE", base);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		try {
			if (path.startsWith("/json/get/eq2/character/")) {
				String id = path.substring("/json/get/eq2/character/".length());
				JSONArray found = id.isEmpty() ? search(query) : byId(id);
				send(exchange, "application/json", new JSONObject().put("character_list", found)
						.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/json/get/eq2/alternateadvancement/")) {
				JSONArray found = new JSONArray();
				JSONObject tree = aaTrees.optJSONObject(param(query, "id"));
				if (tree != null) {
					found.put(tree);
				}
				send(exchange, "application/json", new JSONObject().put("alternateadvancement_list", found)
						.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/json/status/eq2")) {
				send(exchange, "application/json", status.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/eq2/icons/")) {
				send(exchange, "image/png", png(32, 32, path));
			} else if (path.startsWith("/img/eq2/character/") && path.endsWith("/headshot")) {
				send(exchange, "image/png", png(64, 64, path));
			} else if (path.startsWith("/img/eq2/character/") && path.endsWith("/paperdoll")) {
				send(exchange, "image/png", png(150, 250, path));
			} else if (path.startsWith("/sig/")) {
				send(exchange, "image/png", png(400, 80, path));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Characters whose first name is name.first, ignoring case, at most c:limit of them. */
	private JSONArray search(String query) throws JSONException {
		String first = param(query, "name.first");
		String limit = param(query, "c:limit");
		int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
		JSONArray found = new JSONArray();
		for (int i = 0; i < characters.length() && found.length() < max; i++) {
			JSONObject character = characters.getJSONObject(i);
			if (character.getJSONObject("name").getString("first").equalsIgnoreCase(first)) {
				found.put(character);
			}
		}
		return found;
	}

	private JSONArray byId(String id) throws JSONException {
		JSONArray found = new JSONArray();
		for (int i = 0; i < characters.length(); i++) {
			if (characters.getJSONObject(i).getString("id").equals(id)) {
				found.put(characters.getJSONObject(i));
			}
		}
		return found;
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	/** A solid PNG whose colour follows the address, so different images look different. */
	private static byte[] png(int width, int height, String path) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
