/*
 * Stand-in for the laundry's SOAP web service (absws4mobile), which cannot be had here: a small
 * working server for tests and for trying the app by hand. Not the real server. It answers the
 * app's calls (SOAP 1.2) from a plain XML data file (data.xml beside this file), checks the
 * password cipher of the login, keeps the uploaded scans in memory and prints them.
 * JDK only. From the project root:
 *   java stubs/laundry-ws/LaundryWebService.java <host> <port> [data file]
 * The app's URL is then http://<host>:<port>/absws4mobileapps/absws4mobile
 */
package laundryws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LaundryWebService {

	public static final String NAMESPACE = "http://absws4mobile.webservices.absgroup/";
	public static final String PATH = "/absws4mobileapps/absws4mobile";
	/** The data file used when none is given, relative to the project root. */
	public static final Path DEFAULT_DATA = Path.of("stubs", "laundry-ws", "data.xml");

	/** One uploaded scan (an arg2 of uploadScansGA): customer id, id codes (comma separated), transaction type, timestamp. */
	public record Scan(String customerId, String idCodes, String transactionType, String timestamp) {
	}

	private final HttpServer server;
	private final Element data;
	private final String version;
	private final List<Scan> receivedScans = new CopyOnWriteArrayList<>();
	private final Map<String, String> forcedErrors = new ConcurrentHashMap<>();

	private LaundryWebService(HttpServer server, Element data) {
		this.server = server;
		this.data = data;
		this.version = data.getAttribute("version");
	}

	/** Starts the server on host:port (port 0: a free one) with the data of dataFile (null: DEFAULT_DATA). */
	public static LaundryWebService start(String host, int port, Path dataFile) throws Exception {
		Element data;
		try (InputStream in = Files.newInputStream(dataFile == null ? DEFAULT_DATA : dataFile)) {
			data = parse(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		LaundryWebService service = new LaundryWebService(server, data);
		server.createContext(PATH, service::handle);
		server.start();
		return service;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The scans received so far, in order. */
	public List<Scan> getReceivedScans() {
		return List.copyOf(receivedScans);
	}

	/**
	 * From now on answers the call (e.g. "customerRetrieveLockerDataGA") with this error code instead of
	 * its data; for "testConnection" the code is the reply text. A null code answers normally again.
	 */
	public void setErrorCode(String call, String errorCode) {
		if (errorCode == null) {
			forcedErrors.remove(call);
		} else {
			forcedErrors.put(call, errorCode);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java stubs/laundry-ws/LaundryWebService.java <host> <port> [data file]");
			System.exit(2);
		}
		LaundryWebService service = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? Path.of(args[2]) : null);
		System.out.println("Laundry web service stand-in: http://" + args[0] + ":" + service.getPort() + PATH);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			if (!PATH.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			Element envelope = parse(exchange.getRequestBody());
			Element call = children(children(envelope, "Body").get(0), null).get(0);
			body = answer(call.getLocalName(), call);
		} catch (Exception e) {
			status = 500;
			body = "<env:Fault><env:Code><env:Value>env:Receiver</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
					+ escape(String.valueOf(e)) + "</env:Text></env:Reason></env:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>"
				+ body + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The Body content answering one call: a wrapper holding the element that the client reads. */
	private String answer(String method, Element call) throws Exception {
		String wrapper = "ns2:" + method + "Response xmlns:ns2=\"" + NAMESPACE + "\"";
		String errorCode = forcedErrors.get(method);
		if ("testConnection".equals(method)) {
			return "<" + wrapper + "><testConnectionResponse>" + escape(errorCode == null ? "OK" : errorCode)
					+ "</testConnectionResponse></ns2:testConnectionResponse>";
		}
		StringBuilder out = new StringBuilder();
		if (errorCode == null) {
			errorCode = switch (method) {
				case "loginWebUserAndRetrieveDataGA" -> login(arg(call, "arg2"), arg(call, "arg3"), out);
				case "refreshCustomersDataGA" -> webUser(find(data, "user", "WI", arg(call, "arg2")), out);
				case "customerRetrieveProductsDataGA" -> customerList(call, "productsList", "product", out);
				case "customerRetrieveLockerDataGA" -> customerList(call, "lockersList", "locker", out);
				case "customerRetrieveUIDataGA" -> customerList(call, "uiList", "item", out);
				case "uploadScansGA" -> upload(call);
				default -> throw new IllegalArgumentException("unknown call " + method);
			};
		}
		System.out.println("laundry-ws: " + method + " -> " + errorCode);
		// the login answer is read under the call's name without "GA"
		String name = method.equals("loginWebUserAndRetrieveDataGA") ? "loginWebUserAndRetrieveData" : method;
		return "<" + wrapper + "><" + name + " EC=\"" + escape(errorCode) + "\" ABSV=\"" + escape(version) + "\">"
				+ (errorCode.equals("OK") ? out : "") + "</" + name + "></ns2:" + method + "Response>";
	}

	private String login(String userName, String cipherText, StringBuilder out) throws Exception {
		Element user = find(data, "user", "UN", userName);
		if (user == null) {
			return "WU001";
		}
		if (!encryptPassword(user.getAttribute("password")).equals(cipherText)) {
			return "WU005";
		}
		return webUser(user, out);
	}

	/** RWU: the user with its customers, departments and the tag filters. */
	private String webUser(Element user, StringBuilder out) {
		if (user == null) {
			return "WU001";
		}
		out.append("<RWU AV=\"").append(escape(version)).append('"');
		copyAttributes(user, out);
		out.append("><customersList>");
		for (String id : customerIds(user)) {
			element(find(data, "customer", "CU", id), null, out);
		}
		out.append("</customersList><departmentList>");
		for (Element department : children(user, "department")) {
			element(department, null, out);
		}
		out.append("</departmentList><UhfTagReaderConfigurationList>");
		for (Element filter : children(data, "filter")) {
			element(filter, null, out);
		}
		out.append("</UhfTagReaderConfigurationList></RWU>");
		return "OK";
	}

	/** The products, lockers or items of the customer arg3 of the user arg2. */
	private String customerList(Element call, String listName, String itemName, StringBuilder out) {
		Element user = find(data, "user", "WI", arg(call, "arg2"));
		String customerId = arg(call, "arg3");
		if (user == null || !customerIds(user).contains(customerId)) {
			return "GENERICERROR";
		}
		Element customer = find(data, "customer", "CU", customerId);
		out.append('<').append(listName).append('>');
		for (Element e : children(customer, itemName)) {
			element(e, customerId, out);
		}
		out.append("</").append(listName).append('>');
		return "OK";
	}

	private static List<String> customerIds(Element user) {
		return Arrays.asList(user.getAttribute("customers").trim().split("\\s*,\\s*"));
	}

	private String upload(Element call) {
		for (Element e : children(call, "arg2")) {
			Scan scan = new Scan(value(e, "CU"), value(e, "ID"), value(e, "TT"), value(e, "TS"));
			receivedScans.add(scan);
			System.out.println("laundry-ws: received " + scan);
		}
		return "OK";
	}

	/** The login's cipher text of a password, as the app's ABSCrypto makes it. */
	public static String encryptPassword(String password) throws Exception {
		if (password.isEmpty()) {
			return "";
		}
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("PASSWORD".toCharArray())),
				new PBEParameterSpec(new byte[8], 542));
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
	}

	/** Writes e as an empty element with its upper-case attributes (the lower-case ones are the server's own). */
	private static void element(Element e, String customerId, StringBuilder out) {
		out.append('<').append(e.getLocalName());
		if (customerId != null && !e.hasAttribute("CU")) {
			out.append(" CU=\"").append(escape(customerId)).append('"');
		}
		copyAttributes(e, out);
		out.append("/>");
	}

	private static void copyAttributes(Element e, StringBuilder out) {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (Character.isUpperCase(a.getNodeName().charAt(0))) {
				out.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
			}
		}
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	/** Child elements with this local name (null: all). */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e && (name == null || name.equals(e.getLocalName()))) {
				list.add(e);
			}
		}
		return list;
	}

	private static Element find(Element parent, String name, String attribute, String value) {
		for (Element e : children(parent, name)) {
			if (e.getAttribute(attribute).equals(value)) {
				return e;
			}
		}
		return null;
	}

	/** Text of the request property (arg1, arg2...), "" when missing. */
	private static String arg(Element call, String name) {
		List<Element> list = children(call, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
	}

	/** A field of a nested object: its attribute, or else its child element. */
	private static String value(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : arg(e, name);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
