/*
 * Stand-in for the catalogue web service (a SOAP 1.1 ASMX service, namespace http://tempuri.org/,
 * that can't be had here): a small working replacement on the JDK's HTTP server at 127.0.0.1.
 * Each operation that ConnectService calls is answered from one catalogue data file (default
 * stubs/catalogue.json) as a JSON string; the users saved through it are kept while it runs.
 */
package catalogue.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CatalogueService {
	public static final String DEFAULT_DATA = "stubs/catalogue.json";
	public static final String PATH = "/mobileGarageWS/MCatalogService.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String IMAGES = "http://catalog-images.example/image_catalog/model/";
	static final String REGNO_EXISTS = "Car RegNo already exists, please change your Car RegNo";

	private final JSONObject data;
	private final JSONArray users = new JSONArray();
	private HttpServer server;

	public CatalogueService(String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/** Starts on a free port of 127.0.0.1 and answers the service's URL there. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			Element call = firstElement(request.getElementsByTagNameNS(ENVELOPE, "Body").item(0));
			String operation = call.getLocalName();
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!action.equals(NAMESPACE + operation)) {
				throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action);
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node node = firstElement(call); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					params.put(node.getLocalName(), node.getTextContent());
				}
			}
			body = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>"
					+ escape(answer(operation, params)) + "</" + operation + "Result></" + operation + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}

	private String answer(String operation, Map<String, String> params) throws JSONException {
		switch (operation) {
		case "CheckAppSystem":
			String closed = data.optString("closed");
			return closed.isEmpty() ? "True" : closed;
		case "GetGmfgLupMfg":
			return group(where(), null, "MFG_CODE", "GMFG", "TITLE_EN").toString();
		case "GetGmodelLupVechicleGroupByGmfg":
			return group(where("GMFG", params.get("gMfg")), "COUNT_GMODEL", "GMODEL").toString();
		case "GetCmodelLupVechicleGroupByGmfgGmodel":
			return group(where("GMFG", params.get("gMfg"), "GMODEL", params.get("gModel")), "COUNT_CMODEL",
					"CATALOG_ID", "CMODEL", "MFG_CODE", "CTYPE", "DOORS").toString();
		case "GetBuiltYearLupModelGroupingByCatalogId":
			return group(where("CATALOG_ID", params.get("catalogId")), "MODEL_COUNT", "BUILT_YEAR").toString();
		case "GetTrimLevelLupModelGroupingByCatalogIdBuiltFrom":
			return group(where("CATALOG_ID", params.get("catalogId"), "BUILT_YEAR", params.get("builtFrom")), null,
					"CPROJREF", "TITLE", "TRIMLEVEL").toString();
		case "SearchPartMasPartByCprojrefKeyword":
			return searchParts(params.get("cProjRef"), params.get("keyWord")).toString();
		case "GetProvince":
			return data.getJSONArray("provinces").toString();
		case "CheckUserLoginMcatalog":
			return login(params.get("userCarRegNo"), params.get("userPassword")).toString();
		case "SaveMasUserMcat":
			return saveUser(new JSONObject(params.get("strJson")));
		case "RegisTxnUserMcat":
			JSONObject txn = new JSONObject(params.get("strJson")).getJSONObject("sp_regis_txn_user_mcat");
			JSONObject user = user(txn.getString("USER_ID"));
			user.put("USER_PAY_STATUS", payStatus(txn));
			return user.getString("USER_ID");
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	private static Map<String, String> where(String... keysAndValues) {
		Map<String, String> where = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			where.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return where;
	}

	/**
	 * The distinct values of keys among the vehicles that match where, in the data file's order;
	 * countKey, when given, holds how many vehicles each of them stands for.
	 */
	private JSONArray group(Map<String, String> where, String countKey, String... keys) throws JSONException {
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		JSONArray vehicles = data.getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject vehicle = vehicles.getJSONObject(i);
			if (!matches(vehicle, where)) {
				continue;
			}
			JSONObject row = new JSONObject();
			for (String key : keys) {
				row.put(key, vehicle.getString(key));
			}
			JSONObject group = groups.get(row.toString());
			if (group == null) {
				groups.put(row.toString(), row);
				group = row;
			}
			if (countKey != null) {
				group.put(countKey, String.valueOf(group.optInt(countKey) + 1));
			}
		}
		return new JSONArray(groups.values());
	}

	private static boolean matches(JSONObject row, Map<String, String> where) {
		for (Map.Entry<String, String> condition : where.entrySet()) {
			if (!row.optString(condition.getKey()).equals(condition.getValue())) {
				return false;
			}
		}
		return true;
	}

	private JSONObject vehicle(String cProjRef) throws JSONException {
		JSONArray vehicles = data.getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			if (vehicles.getJSONObject(i).getString("CPROJREF").equals(cProjRef)) {
				return vehicles.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	/** The parts of the car whose number or description holds the keyword, in any case. */
	private JSONArray searchParts(String cProjRef, String keyWord) throws JSONException {
		JSONObject vehicle = vehicle(cProjRef);
		String keyword = keyWord.trim().toLowerCase();
		JSONArray found = new JSONArray();
		JSONArray parts = data.getJSONArray("parts");
		for (int i = 0; i < parts.length(); i++) {
			JSONObject part = parts.getJSONObject(i);
			String text = (part.getString("CMFGPARTNO") + "\n" + part.getString("CMFGPRTDESC") + "\n"
					+ part.getString("CMFGPRTDESCTHAI")).toLowerCase();
			if (part.getString("CPROJREF").equals(cProjRef) && text.contains(keyword)) {
				JSONObject row = new JSONObject(part.toString());
				row.remove("CPROJREF");
				row.put("CMODEL", vehicle.optString("CMODEL"));
				row.put("TITLE", vehicle.optString("TITLE"));
				found.put(row);
			}
		}
		return found;
	}

	/** The user of that car and password with the car's catalogue data, or no row. */
	private JSONArray login(String carRegNo, String password) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("USER_CAR_REGNO").equals(carRegNo) && user.getString("USER_PASSWORD").equals(password)) {
				JSONObject vehicle = vehicle(user.getString("USER_CPROJREF"));
				String images = IMAGES + vehicle.optString("MFG_CODE") + "/" + vehicle.optString("CATALOG_ID");
				JSONObject row = new JSONObject(user.toString());
				row.put("MFG_CODE", vehicle.optString("MFG_CODE"));
				row.put("GMFG", vehicle.optString("GMFG"));
				row.put("CMODEL", vehicle.optString("CMODEL"));
				row.put("YEAR", vehicle.optString("BUILT_YEAR"));
				row.put("TITLE_TRIM", vehicle.optString("TITLE"));
				row.put("IMG_PATH_F", (images + "F.jpg").replace(" ", "%20"));
				row.put("IMG_PATH_R", (images + "R.jpg").replace(" ", "%20"));
				rows.put(row);
			}
		}
		return rows;
	}

	/**
	 * A user without USER_ID is added under a new one, unless the car is registered already; one
	 * with it gets the fields that are sent. Answers the USER_ID.
	 */
	private String saveUser(JSONObject request) throws JSONException {
		JSONObject fields = request.has("sp_save_mas_user_mcat") ? request.getJSONObject("sp_save_mas_user_mcat")
				: request.getJSONObject("sp_save_mas_user_mobile");
		String userId = fields.optString("USER_ID");
		JSONObject user;
		if (userId.isEmpty()) {
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("USER_CAR_REGNO").equalsIgnoreCase(fields.getString("USER_CAR_REGNO"))) {
					return REGNO_EXISTS;
				}
			}
			userId = String.valueOf(users.length() + 1);
			user = new JSONObject();
			users.put(user);
		} else {
			user = user(userId);
		}
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			user.put(key, fields.getString(key));
		}
		user.put("USER_ID", userId);
		user.put("USER_PAY_STATUS", payStatus(fields));
		return userId;
	}

	private JSONObject user(String userId) throws JSONException {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("USER_ID").equals(userId)) {
				return users.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("No user " + userId);
	}

	/** The pay status as the service's bit column reads: "True" for 1. */
	private static String payStatus(JSONObject fields) {
		return "1".equals(fields.optString("USER_PAY_STATUS")) ? "True" : "False";
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
