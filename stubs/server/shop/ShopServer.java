/*
 * Stand-in for the shop's JSON service, which can't be had here. It answers the app's actions on
 * 127.0.0.1:80, and with TLS on 127.0.0.1:443 (the build's target/shop.p12, whose certificate the
 * tests trust), under any prefix before /jsonservice/ or /uploads/; passwords are taken only in
 * the body of a request over TLS. The catalogue, rates and texts
 * come from stubs/server/catalog.json and the images from stubs/server/images; users, orders,
 * contact messages and uploaded avatars live in memory. stubs/hosts points the app's host names
 * here.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

	private static final Path DIR = Paths.get("stubs", "server");

	/** The catalogue, as read from catalog.json. */
	public static JSONObject data;
	public static final List<JSONObject> users = new ArrayList<JSONObject>();
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	public static final List<JSONObject> messages = new ArrayList<JSONObject>();
	private static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private static HttpServer server;
	private static HttpsServer httpsServer;

	/**
	 * Starts the server once per JVM; the system property tells other class loaders that it runs.
	 */
	public static synchronized void start() throws IOException, JSONException,
			GeneralSecurityException {
		if (System.getProperty("shop.server") != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("catalog.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = "shopstub".toCharArray();
		try (InputStream in = new FileInputStream("target/shop.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer each : new HttpServer[] { server, httpsServer }) {
			each.createContext("/", ShopServer::handle);
			each.setExecutor(Executors.newCachedThreadPool());
			each.start();
		}
		System.setProperty("shop.server", "started");
	}

	/** Stops the server, so that the app meets a network error. */
	public static synchronized void stop() {
		server.stop(0);
		httpsServer.stop(0);
		System.clearProperty("shop.server");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		String type = "application/json";
		try {
			if (path.contains("/uploads/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				body = path.contains("/uploads/profiles/") ? avatars.get(name) : image(name);
				type = "image/png";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Map<String, String> params = params(exchange);
				String service = path.substring(path.lastIndexOf('/') + 1);
				String query = String.valueOf(exchange.getRequestURI().getRawQuery());
				JSONObject answer;
				if ((params.containsKey("password") || params.containsKey("oldPassword"))
						&& (!(exchange instanceof HttpsExchange)
								|| query.toLowerCase(Locale.ROOT).contains("password="))) {
					answer = fail("Passwords are taken only in the body of an https request.");
				} else {
					synchronized (ShopServer.class) {
						answer = answer(service, params.get("action"), params);
					}
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] image(String name) throws IOException {
		Path file = DIR.resolve("images").resolve(name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	/** The query's and the form body's fields together. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(form);
		}
		for (String part : ((query == null ? "" : query) + "&" + form.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
						URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static JSONObject answer(String service, String action, Map<String, String> p)
			throws JSONException {
		JSONObject ok = new JSONObject().put("success", "true");
		switch (service + "?" + action) {
		case "product.php?GetAllCategory":
			return ok.put("categoryList", data.getJSONArray("categories"));
		case "product.php?ProductByCategory":
		case "product.php?ProductBySearchTerm":
			String term = p.getOrDefault("searchTerm", "").toLowerCase(Locale.ROOT);
			JSONArray list = new JSONArray();
			for (JSONObject product : products()) {
				boolean match = action.equals("ProductByCategory")
						? product.getString("categoryId").equals(p.get("categoryId"))
						: (product.getString("productName") + "\n"
								+ product.getString("productDescription"))
								.toLowerCase(Locale.ROOT).contains(term);
				if (match) {
					JSONObject item = withCategoryName(product);
					item.remove("productImages");
					list.put(item);
				}
			}
			return ok.put("productList", list);
		case "product.php?GetProductDetails":
			for (JSONObject product : products()) {
				if (product.getString("id").equals(p.get("productId"))) {
					JSONObject details = withCategoryName(product);
					JSONArray images = details.getJSONArray("productImages");
					for (int i = 0; i < images.length(); i++) {
						images.getJSONObject(i).put("productId", product.getString("id"));
					}
					return ok.put("productDetails", details);
				}
			}
			return fail("No such product.");
		case "product.php?GetDiscountRate":
			return ok.put("getDiscountRate", data.getJSONObject("discount"));
		case "product.php?GetShippingRate":
			return ok.put("getShippingRate", data.getJSONObject("shipping"));
		case "customer.php?RegisterUser":
			if (user("email", p.get("email")) != null) {
				return fail("This email address is already registered.");
			}
			JSONObject user = new JSONObject().put("id", String.valueOf(users.size() + 1))
					.put("email", p.get("email")).put("password", p.get("password"))
					.put("userName", p.get("userName")).put("userAvtar", "")
					.put("deviceTokenAndroid", p.getOrDefault("deviceTokenAndroid", ""));
			users.add(user);
			saveAvatar(user, p.get("userAvtar"));
			return ok.put("userId", user.getString("id"));
		case "customer.php?LoginUser":
			user = user("email", p.get("email"));
			if (user == null || !user.getString("password").equals(p.get("password"))) {
				return fail("Invalid email address or password.");
			}
			user.put("deviceTokenAndroid", p.getOrDefault("deviceTokenAndroid", ""));
			return ok.put("userId", user.getString("id"));
		case "customer.php?GetUserDetails":
			user = user("id", p.get("id"));
			if (user == null) {
				return fail("No such user.");
			}
			return ok.put("userDetails", new JSONObject().put("id", user.getString("id"))
					.put("email", user.getString("email"))
					.put("userName", user.getString("userName"))
					.put("userAvtar", user.getString("userAvtar")));
		case "customer.php?EditProfile":
			user = user("id", p.get("id"));
			if (user == null) {
				return fail("No such user.");
			}
			user.put("userName", p.get("userName"));
			saveAvatar(user, p.get("userAvtar"));
			return ok.put("msg", "Your profile has been updated.");
		case "commonApp.php?GetPrivacyPolicy":
			return ok.put("content", data.getString("privacyPolicy"));
		case "commonApp.php?GetTermsCondition":
			return ok.put("content", data.getString("termsCondition"));
		case "commonApp.php?ChangePassword":
			user = user("id", p.get("userId"));
			if (user == null || !user.getString("password").equals(p.get("oldPassword"))) {
				return new JSONObject().put("success", "false")
						.put("msg", "Your old password is wrong.");
			}
			user.put("password", p.get("password"));
			return ok.put("msg", "Your password has been changed.");
		case "commonApp.php?ContactUs":
			messages.add(new JSONObject().put("email", p.get("email"))
					.put("userName", p.get("userName")).put("message", p.get("message")));
			return ok.put("msg", "Thank you, we have received your message.");
		case "order.php?PlaceOrder":
			return placeOrder(new JSONObject(p.get("orderData")), ok);
		case "order.php?GetUserOrders":
			JSONArray orderList = new JSONArray();
			for (JSONObject order : orders) {
				if (order.getString("userId").equals(p.get("userId"))) {
					orderList.put(order);
				}
			}
			return ok.put("orderList", orderList);
		case "order.php?ClearOrders":
			orders.removeIf(order -> order.optString("userId").equals(p.get("userId")));
			return ok.put("msg", "Your orders have been cleared.");
		default:
			return fail("Unknown action.");
		}
	}

	private static JSONObject placeOrder(JSONObject order, JSONObject ok) throws JSONException {
		if (user("id", order.optString("userId")) == null) {
			return fail("Please log in to place an order.");
		}
		String id = String.valueOf(orders.size() + 1);
		Date now = new Date();
		order.put("id", id)
				.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
				.put("orderDate", new SimpleDateFormat("yyyy-MM-dd").format(now))
				.put("isPayment", "0").put("isUserSeen", "0").put("deliveredDate", "");
		JSONArray items = order.getJSONArray("itemList");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			item.put("id", id + "-" + (i + 1)).put("orderId", id);
			for (JSONObject product : products()) {
				if (product.getString("id").equals(item.getString("productId"))) {
					item.put("productName", product.getString("productName"))
							.put("productMainImage", product.getString("productMainImage"));
				}
			}
		}
		orders.add(order);
		return ok.put("orderId", id);
	}

	private static List<JSONObject> products() throws JSONException {
		JSONArray array = data.getJSONArray("products");
		List<JSONObject> products = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			products.add(array.getJSONObject(i));
		}
		return products;
	}

	/** A copy of the product with the name of its category. */
	private static JSONObject withCategoryName(JSONObject product) throws JSONException {
		JSONObject copy = new JSONObject(product.toString());
		JSONArray categories = data.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getString("id").equals(product.getString("categoryId"))) {
				copy.put("categoryName", categories.getJSONObject(i).getString("name"));
			}
		}
		return copy;
	}

	private static JSONObject user(String key, String value) throws JSONException {
		for (JSONObject user : users) {
			if (user.getString(key).equalsIgnoreCase(String.valueOf(value))) {
				return user;
			}
		}
		return null;
	}

	private static void saveAvatar(JSONObject user, String base64) throws JSONException {
		if (base64 != null && !base64.isEmpty()) {
			String name = "avatar" + user.getString("id") + "_" + (avatars.size() + 1) + ".jpg";
			avatars.put(name, Base64.getMimeDecoder().decode(base64));
			user.put("userAvtar", name);
		}
	}

	private static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("success", "false").put("error", error);
	}
}
