// Stand-in for the site's web service (stubs/site): SOAP 1.1 on the JDK's HTTP server, data in SQLite made fresh from stubs/site/site.sql, files from stubs/site/Private.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sqlite.JDBC;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SiteServer {

	private static final File DIR = new File("stubs/site");
	private static final Set<String> METHODS = Set.of("GetByTableId", "GetByNavigateId", "GetContentWidthRelevantData",
			"GetByRelevanceData", "GetAPPConfig", "GetSiteService", "Post", "UpdateNewsClickCount", "GetNewContents");
	// parameters the .NET service types as bool: it writes them "False"/"True" when checking the sign
	private static final Set<String> BOOLEANS = Set.of("isRefreshCache");

	private static HttpServer server;
	private static Connection db;

	public static void main(String[] args) throws InterruptedException {
		start(Integer.parseInt(args[0]));
		System.out.println("site serving on port " + args[0]);
		Thread.currentThread().join();
	}

	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", SiteServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "site");
			t.setDaemon(true);
			return t;
		}));
		// the server's dispatcher thread takes the daemon state of the thread that starts it
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void reset() {
		try {
			if (db != null) {
				db.close();
			}
			db = JDBC.createConnection("jdbc:sqlite::memory:", new Properties());
			try (Statement st = db.createStatement()) {
				st.executeUpdate(Files.readString(new File(DIR, "site.sql").toPath()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs sql on the site's data; a query gives its rows (column label to text), other statements none. */
	public static synchronized List<Map<String, String>> query(String sql, Object... params) {
		try {
			return rows(sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				soap(ex);
			} else if (path.startsWith("/Private/") && new File(DIR, path).isFile()) {
				File file = new File(DIR, path);
				String type = path.endsWith(".png") ? "image/png"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				send(ex, 200, type, Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void soap(HttpExchange ex) throws IOException {
		String method = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = firstElement(firstElement(envelope, "Body"), null);
			method = call.getLocalName();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String result;
			synchronized (SiteServer.class) {
				result = call(method, params);
			}
			String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + escape(ns) + "\"><" + method
					+ "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>"));
		} catch (Exception e) {
			System.err.println("site: " + method + " fault: " + e);
			send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
		}
	}

	private static String call(String method, Map<String, String> p) throws Exception {
		if (!METHODS.contains(method)) {
			throw new IllegalArgumentException("unknown method " + method);
		}
		List<Map<String, String>> sites = rows("SELECT SiteKey, TrialOver, IsOpenMobile, IsOpenPC FROM Sites WHERE Id = ?",
				p.get("siteId"));
		if (sites.isEmpty()) {
			return result("1100", "");
		}
		Map<String, String> site = sites.get(0);
		if (!sign(p, site.get("SiteKey")).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
			return result("1101", "");
		}
		if ("1".equals(site.get("TrialOver"))) {
			return result("1200", "");
		}
		switch (method) {
		case "GetByTableId":
			return result("1", select(table(p.get("tableId")), p));
		case "GetByNavigateId":
			return result("1", select(sectionTable(p.get("navigateId"), p.get("source")), p));
		case "GetContentWidthRelevantData":
			return result("1", select(sectionTable(p.get("navigateId"), "2"), p));
		case "GetByRelevanceData": {
			String table = sectionTable(p.get("navigateId"), "2");
			return result("1", rowsXml("SELECT * FROM " + table + " WHERE App_IsShow = 1 AND Id <> ? AND TypeId = (SELECT TypeId FROM "
					+ table + " WHERE Id = ?) ORDER BY [Order]", p.get("contentId"), p.get("contentId")));
		}
		case "GetAPPConfig": {
			StringBuilder s = new StringBuilder();
			for (String id : p.get("configIds").split(",")) {
				List<Map<String, String>> v = rows("SELECT Value FROM T_AppConfig WHERE SiteId = ? AND Id = ?", p.get("siteId"), id.trim());
				s.append('<').append(id.trim()).append('>').append(v.isEmpty() ? "" : escape(v.get(0).get("Value")))
						.append("</").append(id.trim()).append('>');
			}
			return result("1", s.toString());
		}
		case "GetSiteService":
			return result("1", "<IsOpenMobile>" + site.get("IsOpenMobile") + "</IsOpenMobile><IsOpenPC>" + site.get("IsOpenPC")
					+ "</IsOpenPC>");
		case "Post": {
			String content = p.get("sumbitContent");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Element submit = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			rows("INSERT INTO " + table(p.get("tableId")) + " (TypeId, DeviceID, Content, Mobile, Email, SubmitContent, DateTime)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", p.get("typeId"), p.get("deviceID"), text(submit, "Content"),
					text(submit, "Mobile"), text(submit, "Email"), content,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return result("1", "");
		}
		case "UpdateNewsClickCount":
			for (Map<String, String> t : rows("SELECT t.Name FROM T_Navigate n JOIN T_Tables t ON t.Id = n.App_Table"
					+ " WHERE EXISTS (SELECT 1 FROM pragma_table_info(t.Name) WHERE name = 'ClickCount')")) {
				List<Map<String, String>> hit = rows("UPDATE " + t.get("Name") + " SET ClickCount = ClickCount + 1 WHERE Id = ?"
						+ " RETURNING ClickCount", p.get("newsId"));
				if (!hit.isEmpty()) {
					return result("1", "<ClickCount>" + hit.get(0).get("ClickCount") + "</ClickCount>");
				}
			}
			return result("1", "");
		default: {
			StringBuilder s = new StringBuilder();
			for (String id : p.get("tableIds").split(",")) {
				s.append(rowsXml("SELECT Id, Title, TypeId, ? AS TableId, DateTime FROM " + sectionTable(id.trim(), "2")
						+ " WHERE App_IsShow = 1 AND DateTime > ? ORDER BY DateTime", Integer.parseInt(id.trim()), p.get("lastCacheTime")));
			}
			return result("1", s.toString());
		}
		}
	}

	/** The app's own fields, cnd and order, run as they come; pageSize rows from rowIndex (0: all). */
	private static String select(String table, Map<String, String> p) throws SQLException {
		String fields = p.get("fields"), cnd = p.get("cnd"), order = p.get("order");
		int pageSize = Integer.parseInt(p.get("pageSize"));
		return rowsXml("SELECT " + fields + " FROM " + table + " WHERE " + cnd
				+ " ORDER BY " + order + " LIMIT ? OFFSET ?", pageSize > 0 ? pageSize : -1,
				Integer.parseInt(p.get("rowIndex")));
	}

	private static String table(String tableId) throws SQLException {
		List<Map<String, String>> t = rows("SELECT Name FROM T_Tables WHERE Id = ?", tableId);
		if (t.isEmpty()) {
			throw new IllegalArgumentException("no table registered under " + tableId);
		}
		return t.get(0).get("Name");
	}

	/** Source 1: the section's category table; source 2: its content table. */
	private static String sectionTable(String navigateId, String source) throws SQLException {
		String column = "1".equals(source) ? "App_TypeTable" : "2".equals(source) ? "App_Table" : null;
		if (column == null) {
			throw new IllegalArgumentException("unknown source " + source);
		}
		List<Map<String, String>> t = rows("SELECT t.Name FROM T_Navigate n JOIN T_Tables t ON t.Id = n." + column
				+ " WHERE n.Id = ?", navigateId);
		if (t.isEmpty()) {
			throw new IllegalArgumentException("section " + navigateId + " has no table for source " + source);
		}
		return t.get(0).get("Name");
	}

	/** MD5 of the parameters before sign in order (bools as "False"/"True") plus the key, tabs and line breaks removed. */
	private static String sign(Map<String, String> p, String key) throws NoSuchAlgorithmException {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().equals("sign")) {
				break;
			}
			s.append(BOOLEANS.contains(e.getKey()) ? ("true".equalsIgnoreCase(e.getValue()) ? "True" : "False") : e.getValue());
		}
		s.append(key);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().replaceAll("[\t\r\n]", "").getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static List<Map<String, String>> rows(String sql, Object... params) throws SQLException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						Map<String, String> row = new LinkedHashMap<String, String>();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							row.put(md.getColumnLabel(i), rs.getString(i));
						}
						rows.add(row);
					}
				}
			}
		}
		return rows;
	}

	private static String rowsXml(String sql, Object... params) throws SQLException {
		StringBuilder s = new StringBuilder();
		for (Map<String, String> row : rows(sql, params)) {
			s.append("<Row>");
			for (Map.Entry<String, String> c : row.entrySet()) {
				s.append('<').append(c.getKey()).append('>').append(c.getValue() == null ? "" : escape(c.getValue()))
						.append("</").append(c.getKey()).append('>');
			}
			s.append("</Row>");
		}
		return s.toString();
	}

	private static String result(String number, String body) {
		return "<Result Number=\"" + number + "\">" + body + "</Result>";
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + (localName == null ? "method" : localName) + " element");
	}

	private static String text(Element parent, String name) {
		Node n = parent.getElementsByTagName(name).item(0);
		return n == null ? null : n.getTextContent();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
