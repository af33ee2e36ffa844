// Stand-in for the app's web service (the server behind Webservices.MAINURL), which can't be had
// here: a small HTTP server that keeps customers, drivers, saved cards and requests in memory,
// loaded from a data file (stubs/webservice/data.json), and answers the operations the app posts
// to, with the reply keys the app reads. The card processor behind DirectPayment, StoreAndPay and
// TransactionFromVault is a billing service: it answers unpaid and changes nothing, unless a
// test's own call to setBillingAccepts(true) lets it accept.
// Run on its own: WebServiceStub PORT DATAFILE (README.md).
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub implements HttpHandler {

	private static final String PREFIX = "/webservice.asmx/";

	/** customers, drivers, cards and requests, as loaded and changed since. */
	public final JSONObject data;
	private final HttpServer server;
	private boolean billingAccepts;
	private int nextId = 1000;

	public WebServiceStub(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		JSONArray requests = data.getJSONArray("requests");
		for (int i = 0; i < requests.length(); i++) {
			requests.getJSONObject(i).put("AddedDate", today);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		WebServiceStub stub = new WebServiceStub(Integer.parseInt(args[0]), args[1]);
		System.out.println("Web service stand-in at " + stub.mainUrl());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What Webservices.MAINURL is to be set to. */
	public String mainUrl() {
		return "http://127.0.0.1:" + getPort() + PREFIX;
	}

	public void stop() {
		server.stop(0);
	}

	/** Only a test's own call lets the card processor stand-in accept payments. */
	public synchronized void setBillingAccepts(boolean accepts) {
		billingAccepts = accepts;
	}

	/** The first row of table whose key holds value, or null. */
	public synchronized JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/images/") && path.endsWith(".png")) {
				body = image(path);
				type = "image/png";
			} else {
				Object reply = path.startsWith(PREFIX)
						? answer(path.substring(PREFIX.length()), form(exchange.getRequestBody()))
						: null;
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			body = e.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, body.length);
			send(exchange, body);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		send(exchange, body);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The reply to one operation, or null for an unknown one. */
	private Object answer(String operation, Map<String, String> p) throws JSONException {
		switch (operation) {
		case "CustomerLogin":
			return login(p);
		case "SearchNearByDriverByCustomer":
			return search(p);
		case "GetDriverMenuForCustomer":
			return menu(p.get("driverid"));
		case "GetDriverDetails":
			return driverDetails(p.get("DriverID"));
		case "ConnectionRequest":
			return connectionRequest(p);
		case "GetCustomerConnection":
			return customerConnections(p);
		case "GetConnectionForCustomer":
			return connectionDistance(p.get("ConnectionID"));
		case "UpdateConnection":
			return updateConnection(p);
		case "GetDriverCurrentInfofromConnectionID":
			return driverCurrentInfo(p.get("Connection"));
		case "UpdateCustomer":
			return updateCustomer(p);
		case "UpdateCustomerLocation":
			return updateCustomerLocation(p);
		case "LogOutCustomer":
			return logout(p.get("CustomerID"));
		case "GetCustomerVaultDetails":
			return vault(p.get("CustomerID"));
		case "DirectPayment":
		case "StoreAndPay":
		case "TransactionFromVault":
			return payment(operation, p);
		default:
			return null;
		}
	}

	private static JSONArray reply(String key, String message) throws JSONException {
		return new JSONArray().put(new JSONObject().put(key, message));
	}

	private String url(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private JSONArray login(Map<String, String> p) throws JSONException {
		JSONObject c = find("customers", "UserName", value(p, "Username"));
		if (c == null || !c.getString("Password").equals(value(p, "Password"))) {
			return reply("Value", "Invalid username or password.");
		}
		c.put("DeviceID", value(p, "DeviceID"));
		JSONObject row = new JSONObject();
		for (String key : new String[] { "CustomerID", "Name", "UserName", "PhoneNumber", "Notification" }) {
			row.put(key, c.getString(key));
		}
		row.put("CustomerImage", url(c.getString("CustomerImage")));
		return new JSONArray().put(row);
	}

	/** Great-circle distance in miles, with 2 decimals. */
	static String miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return String.format(Locale.US, "%.2f", 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JSONObject driverRow(JSONObject d) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "DriverID", "PrintedName", "UserName", "PhoneNumber", "Certification",
				"CheckApproved" }) {
			row.put(key, d.getString(key));
		}
		row.put("DriverImage", url(d.getString("DriverImage")));
		row.put("TruckImage", url(d.getString("TruckImage")));
		row.put("DriverLocation", d.getString("CurrentLocation"));
		row.put("DriverLatitude", d.getString("Latitude"));
		row.put("DriverLongitude", d.getString("Longitude"));
		return row;
	}

	private JSONArray search(Map<String, String> p) throws JSONException {
		double lat = number(value(p, "CustomerLatitude")), lon = number(value(p, "CustomerLongitude"));
		JSONArray drivers = data.getJSONArray("drivers");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < drivers.length(); i++) {
			JSONObject d = drivers.getJSONObject(i);
			JSONObject row = driverRow(d);
			row.put("distance", miles(lat, lon, number(d.getString("Latitude")), number(d.getString("Longitude"))));
			rows.add(row);
		}
		rows.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		return new JSONArray(rows);
	}

	private JSONArray menu(String driverId) throws JSONException {
		JSONObject d = find("drivers", "DriverID", String.valueOf(driverId));
		JSONArray items = new JSONArray();
		JSONArray menu = d == null ? new JSONArray() : d.getJSONArray("Menu");
		for (int i = 0; i < menu.length(); i++) {
			JSONObject item = new JSONObject(menu.getJSONObject(i).toString());
			item.put("IcecreamImage", url(item.getString("IcecreamImage")));
			items.put(item);
		}
		return items;
	}

	private JSONArray driverDetails(String driverId) throws JSONException {
		JSONObject d = find("drivers", "DriverID", String.valueOf(driverId));
		if (d == null) {
			return new JSONArray();
		}
		JSONObject row = driverRow(d);
		row.put("checkapproved", row.remove("CheckApproved"));
		row.put("CurrentLocation", row.remove("DriverLocation"));
		return new JSONArray().put(row);
	}

	private JSONArray connectionRequest(Map<String, String> p) throws JSONException {
		JSONObject c = find("customers", "CustomerID", value(p, "CustomerID"));
		JSONObject d = find("drivers", "DriverID", value(p, "DriverID"));
		if (c == null || d == null) {
			return reply("Value", c == null ? "Unknown customer." : "Unknown truck.");
		}
		Date now = new Date();
		JSONObject r = new JSONObject();
		r.put("ConnectionID", String.valueOf(nextId++));
		r.put("CustomerID", c.getString("CustomerID"));
		r.put("DriverID", d.getString("DriverID"));
		r.put("Status", "pending");
		r.put("AddedDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now));
		r.put("Time", new SimpleDateFormat("hh:mm a", Locale.US).format(now));
		r.put("Latitude", value(p, "CustomerLatitude"));
		r.put("Longitude", value(p, "CustomerLongitude"));
		r.put("CustomerRemark", "");
		r.put("ISPAID", "false");
		r.put("Amount", "");
		r.put("RefID", "");
		data.getJSONArray("requests").put(r);
		return reply("Sucess", "Your request was sent to " + d.getString("PrintedName") + ".");
	}

	private JSONArray customerConnections(Map<String, String> p) throws JSONException {
		boolean onlyCompleted = value(p, "OnlyCompleted").equalsIgnoreCase("true");
		String from = value(p, "FromDate"), to = value(p, "ToDate");
		JSONArray requests = data.getJSONArray("requests"), rows = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject r = requests.getJSONObject(i);
			String date = r.getString("AddedDate");
			if (!r.getString("CustomerID").equals(value(p, "CustomerID")) || date.compareTo(from) < 0
					|| date.compareTo(to) > 0 || r.getString("Status").equals("completed") != onlyCompleted) {
				continue;
			}
			JSONObject row = driverRow(find("drivers", "DriverID", r.getString("DriverID")));
			for (String key : new String[] { "ConnectionID", "AddedDate", "CustomerRemark", "Status", "ISPAID",
					"Amount", "RefID", "Time" }) {
				row.put(key, r.getString(key));
			}
			rows.put(row);
		}
		return rows;
	}

	private JSONArray connectionDistance(String connectionId) throws JSONException {
		JSONObject r = find("requests", "ConnectionID", String.valueOf(connectionId));
		if (r == null) {
			return new JSONArray();
		}
		JSONObject d = find("drivers", "DriverID", r.getString("DriverID"));
		return reply("Distance", miles(number(r.getString("Latitude")), number(r.getString("Longitude")),
				number(d.getString("Latitude")), number(d.getString("Longitude"))));
	}

	private JSONArray updateConnection(Map<String, String> p) throws JSONException {
		JSONObject r = find("requests", "ConnectionID", value(p, "ConnectionID"));
		if (r == null) {
			return reply("Value", "No such request.");
		}
		r.put("CustomerRemark", value(p, "CustomerRemark"));
		if (value(p, "Status").equalsIgnoreCase("cancelled") && r.getString("Status").equals("pending")) {
			r.put("Status", "cancelled");
			return reply("Sucess", "Your request was cancelled.");
		}
		return reply("Sucess", "Your remark was saved.");
	}

	private JSONArray driverCurrentInfo(String connectionId) throws JSONException {
		JSONObject r = find("requests", "ConnectionID", String.valueOf(connectionId));
		if (r == null || !r.getString("Status").equals("accepted")) {
			return new JSONArray();
		}
		JSONObject d = find("drivers", "DriverID", r.getString("DriverID"));
		JSONObject row = new JSONObject();
		row.put("Message", d.getString("PrintedName") + " is on the way to you.");
		row.put("Phone", d.getString("PhoneNumber"));
		row.put("DriverName", d.getString("PrintedName"));
		row.put("Address", d.getString("CurrentLocation"));
		row.put("Latitude", d.getString("Latitude"));
		row.put("Longitude", d.getString("Longitude"));
		return new JSONArray().put(row);
	}

	private JSONArray updateCustomer(Map<String, String> p) throws JSONException {
		JSONObject c = find("customers", "CustomerID", value(p, "CustomerID"));
		if (c == null) {
			return reply("Value", "Unknown customer.");
		}
		c.put("Name", value(p, "Name"));
		c.put("PhoneNumber", value(p, "PhoneNumber"));
		c.put("Notification", value(p, "Notification"));
		if (!value(p, "Password").isEmpty()) {
			c.put("Password", value(p, "Password"));
		}
		if (!value(p, "ImageByte").isEmpty()) {
			c.put("ImageByte", value(p, "ImageByte"));
		}
		return reply("Sucess", "Your profile was updated.");
	}

	private JSONArray updateCustomerLocation(Map<String, String> p) throws JSONException {
		JSONObject c = find("customers", "CustomerID", value(p, "CustomerID"));
		if (c == null) {
			return reply("Value", "Unknown customer.");
		}
		c.put("Latitude", value(p, "CustomerLatitude"));
		c.put("Longitude", value(p, "CustomerLongitude"));
		return reply("Sucess", "Location updated.");
	}

	private JSONArray logout(String customerId) throws JSONException {
		JSONObject c = find("customers", "CustomerID", String.valueOf(customerId));
		if (c != null) {
			c.put("DeviceID", "");
		}
		return reply("Value", "You are logged out.");
	}

	private JSONArray vault(String customerId) throws JSONException {
		JSONArray cards = data.getJSONArray("cards"), rows = new JSONArray();
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (card.getString("CustomerID").equals(customerId)) {
				rows.put(new JSONObject().put("Alias", card.getString("Alias"))
						.put("BraintreeVaultID", card.getString("BraintreeVaultID")));
			}
		}
		return rows;
	}

	private static JSONObject flag(String flag, String message) throws JSONException {
		return new JSONObject().put("flag", flag).put("msg", message);
	}

	private JSONObject payment(String operation, Map<String, String> p) throws JSONException {
		if (!billingAccepts) {
			return flag("0", "The card processor is not available: nothing was charged.");
		}
		String customerId = value(p, "CustomerID");
		JSONObject r = find("requests", "ConnectionID", value(p, "ConnectionID"));
		if (r == null || !r.getString("CustomerID").equals(customerId) || !r.getString("Status").equals("completed")
				|| r.getString("ISPAID").equals("true")) {
			return flag("0", "This request can't be paid.");
		}
		if (operation.equals("TransactionFromVault")) {
			JSONObject card = find("cards", "BraintreeVaultID", value(p, "BraintreeVaultID"));
			if (card == null || !card.getString("CustomerID").equals(customerId)) {
				return flag("0", "Unknown card.");
			}
		} else if (operation.equals("StoreAndPay")) {
			data.getJSONArray("cards").put(new JSONObject().put("CustomerID", customerId)
					.put("Alias", value(p, "AliasName")).put("BraintreeVaultID", "VAULT-" + nextId++));
		}
		String refId = "REF" + nextId++;
		r.put("ISPAID", "true").put("Amount", value(p, "PaymentAmt")).put("RefID", refId);
		return flag("1", "Payment of $ " + value(p, "PaymentAmt") + " received (Ref ID : " + refId + ").");
	}

	/** A small plain PNG, its colour taken from its name. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
