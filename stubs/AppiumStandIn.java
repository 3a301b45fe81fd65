/*
 * Stand-in for the Appium server and the Android phones that the programs drive; it is not
 * Appium and holds no phone. It listens on 127.0.1.1:4723 and 127.0.1.1:4724, both ports sharing
 * the phones of stubs/phones.txt, and answers under /wd/hub the W3C commands that the programs
 * send. Each app is a plain model whose screen is an XML tree as Appium's page source shows it,
 * and the locators are evaluated on it. Every command and every change on a phone is printed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.openqa.selenium.json.Json;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppiumStandIn {

	static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf";
	static final Json JSON = new Json();
	static final List<Phone> phones = new ArrayList<>();
	static final List<String[]> earbuds = new ArrayList<>();
	static final Set<String> connected = new LinkedHashSet<>();
	static final List<String> contacts = new ArrayList<>();
	static String battery = "";
	static final Map<String, Session> sessions = new HashMap<>();
	static final Map<String, Map<String, String>> elements = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/phones.txt");
	}

	/** Loads the phones and starts both ports; a second call does nothing. */
	public static synchronized void start(String phonesFile) throws IOException {
		if (!phones.isEmpty())
			return;
		for (String line : Files.readAllLines(Paths.get(phonesFile))) {
			String[] field = line.trim().split("\\s*\\|\\s*");
			if (field[0].equals("phone"))
				phones.add(new Phone(field[1], field[2], field[3]));
			else if (field[0].equals("earbuds"))
				earbuds.add(new String[] { field[1], field[2] });
			else if (field[0].equals("watch"))
				battery = field[1];
			else if (field[0].equals("contact"))
				contacts.add(field[1]);
		}
		// One thread serves both ports, so the commands change the phones one at a time.
		Executor oneAtATime = Executors.newSingleThreadExecutor();
		for (int port : new int[] { 4723, 4724 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.1.1", port), 0);
			server.createContext("/wd/hub/", exchange -> handle(port, exchange));
			server.setExecutor(oneAtATime);
			server.start();
			System.out.println("[appium " + port + "] listening on http://127.0.1.1:" + port + "/wd/hub");
		}
	}

	static void handle(int port, HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring("/wd/hub".length());
		String body = new String(readAll(exchange), StandardCharsets.UTF_8);
		System.out.println("[appium " + port + "] " + method + " " + path + (body.isEmpty() ? "" : " " + body.replaceAll("\\s*\n\\s*", " ")));
		int status = 200;
		Object value;
		try {
			Map<String, Object> params = body.isEmpty() ? new HashMap<>() : JSON.toType(body, Json.MAP_TYPE);
			value = command(method, path.split("/"), params);
		} catch (RuntimeException e) {
			Failure failure = e instanceof Failure ? (Failure) e : new Failure(500, "unknown error", e.toString());
			status = failure.status;
			value = failure.value;
			System.out.println("[appium " + port + "] " + failure.value.get("error") + ": " + failure.value.get("message"));
		}
		byte[] answer = JSON.toJson(Collections.singletonMap("value", value)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	/** path is /session[/id[/...]] split on '/', so path[1] is "session" and path[2] the id. */
	@SuppressWarnings("unchecked")
	static Object command(String method, String[] path, Map<String, Object> params) {
		if (path.length == 2 && path[1].equals("session") && method.equals("POST"))
			return newSession(params);
		if (path.length < 3 || !path[1].equals("session"))
			throw new Failure(404, "unknown command", "no command at /" + String.join("/", path));
		Session session = sessions.get(path[2]);
		if (session == null)
			throw new Failure(404, "invalid session id", "no session " + path[2]);
		Phone phone = session.phone;
		String command = method + " " + String.join("/", Arrays.copyOfRange(path, 3, path.length));
		if (path.length == 3 && method.equals("DELETE")) {
			sessions.remove(path[2]);
			if (phone.apps.remove(session.app))
				phone.log("closed " + session.app.pkg + (phone.front() == null ? "" : "; " + phone.front().pkg + " is in front"));
			return null;
		}
		if (command.equals("POST element") || command.equals("POST elements")) {
			List<Map<String, String>> found = find(phone, (String) params.get("using"), (String) params.get("value"));
			if (command.equals("POST elements")) {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> node : found)
					list.add(reference(node));
				return list;
			}
			if (found.isEmpty())
				throw new Failure(404, "no such element", "An element could not be located on the page using the given search parameters ("
						+ params.get("using") + ": " + params.get("value") + ")");
			return reference(found.get(0));
		}
		if (command.equals("POST appium/device/activate_app")) {
			phone.activate((String) params.getOrDefault("bundleId", params.get("appId")));
			return null;
		}
		// Always reports a 1080 by 2220 window at 0,0 for every phone, whereas Appium reports the
		// size of the device's real window.
		if (command.equals("GET window/rect")) {
			Map<String, Object> rect = new HashMap<>();
			rect.put("x", 0);
			rect.put("y", 0);
			rect.put("width", Phone.WIDTH);
			rect.put("height", Phone.HEIGHT);
			return rect;
		}
		// Only the y of the press and moveTo actions is read; x, waits and release are ignored.
		// Instead of performing a gesture, the front app is scrolled by press y minus moveTo y,
		// whereas Appium performs the touch on the device.
		if (command.equals("POST touch/perform")) {
			int pressY = 0, moveToY = 0;
			for (Map<String, Object> action : (List<Map<String, Object>>) params.get("actions")) {
				Map<String, Object> options = (Map<String, Object>) action.get("options");
				if (action.get("action").equals("press"))
					pressY = ((Number) options.get("y")).intValue();
				else if (action.get("action").equals("moveTo"))
					moveToY = ((Number) options.get("y")).intValue();
			}
			if (phone.front() != null)
				phone.front().scroll(pressY - moveToY);
			return null;
		}
		if (command.equals("GET source"))
			return phone.source();
		if (command.equals("POST back")) {
			if (phone.front() != null)
				phone.front().back();
			return null;
		}
		if (path.length == 6 && path[3].equals("element")) {
			Map<String, String> node = elements.get(path[4]);
			if (node == null || !phone.onScreen(node))
				throw new Failure(404, "stale element reference", "The element " + path[4] + " is no longer on the screen");
			switch (method + " " + path[5]) {
			case "POST click":
				phone.front().click(node);
				return null;
			case "POST value":
				Object text = params.get("text");
				if (text == null)
					text = String.join("", (List<String>) params.get("value"));
				phone.front().type(node, (String) text);
				return null;
			case "GET text":
				return node.get("text");
			// Every element is reported as displayed and enabled, unlike Appium, which asks the
			// device for the element's actual state.
			case "GET displayed":
			case "GET enabled":
				return true;
			}
		}
		throw new Failure(404, "unknown command", "the stand-in does not answer " + method + " /" + String.join("/", path));
	}

	/** Takes the phone that udid names, else the first whose Android version is platformVersion. */
	@SuppressWarnings("unchecked")
	static Object newSession(Map<String, Object> params) {
		Map<String, Object> caps = new HashMap<>();
		Object w3c = params.get("capabilities");
		if (w3c instanceof Map) {
			Object always = ((Map<String, Object>) w3c).get("alwaysMatch");
			if (always instanceof Map)
				caps.putAll((Map<String, Object>) always);
			Object first = ((Map<String, Object>) w3c).get("firstMatch");
			if (first instanceof List && !((List<?>) first).isEmpty())
				caps.putAll((Map<String, Object>) ((List<?>) first).get(0));
		} else if (params.get("desiredCapabilities") instanceof Map)
			caps.putAll((Map<String, Object>) params.get("desiredCapabilities"));
		Map<String, Object> asked = new HashMap<>();
		caps.forEach((name, value) -> asked.put(name.replaceFirst("^appium:", ""), value));
		String udid = asked.get("udid") == null ? null : String.valueOf(asked.get("udid"));
		String version = asked.get("platformVersion") == null ? null : String.valueOf(asked.get("platformVersion"));
		Phone phone = null;
		for (Phone candidate : phones)
			if (phone == null && (udid == null || candidate.udid.equals(udid)) && (version == null || candidate.version.equals(version)))
				phone = candidate;
		if (phone == null)
			throw new Failure(500, "session not created", "Could not find a connected Android device"
					+ (udid == null ? "" : " with udid '" + udid + "'") + (version == null ? "" : " on Android '" + version + "'"));
		// A session here needs appPackage: without it String.valueOf gives "null", which launch
		// does not know, so creation fails. Appium, by contrast, can open a session with no app.
		String pkg = String.valueOf(asked.get("appPackage"));
		App app = App.launch(phone, pkg);
		if (app == null)
			throw new Failure(500, "session not created", pkg + " is not installed on " + phone.udid);
		Session session = new Session(phone, app);
		String id = UUID.randomUUID().toString();
		sessions.put(id, session);
		phone.log("session " + id + " launched " + pkg);
		asked.put("platformName", "Android");
		asked.put("deviceUDID", phone.udid);
		asked.put("deviceModel", phone.model);
		Map<String, Object> value = new HashMap<>();
		value.put("sessionId", id);
		value.put("capabilities", asked);
		return value;
	}

	/** Evaluates the locator on the screen of the phone's front app. */
	static List<Map<String, String>> find(Phone phone, String using, String value) {
		String xpath;
		// Only id, accessibility id and xpath are answered, and id must equal the whole
		// resource-id. Appium's Android driver also takes other strategies, such as class name,
		// and puts the app package before an id that has none.
		if (using.equals("id"))
			xpath = "//*[@resource-id='" + value + "']";
		else if (using.equals("accessibility id"))
			xpath = "//*[@content-desc='" + value + "']";
		else if (using.equals("xpath"))
			xpath = value;
		else
			throw new Failure(400, "invalid argument", "locator strategy '" + using + "' is not supported");
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, phone.screen(), XPathConstants.NODESET);
			List<Map<String, String>> found = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++)
				if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).hasAttribute("class"))
					found.add(attributes((Element) nodes.item(i)));
			return found;
		} catch (XPathExpressionException e) {
			throw new Failure(400, "invalid selector", "invalid xpath " + xpath);
		}
	}

	static Map<String, String> attributes(Element node) {
		Map<String, String> attributes = new HashMap<>();
		for (String name : new String[] { "class", "resource-id", "text", "content-desc" })
			attributes.put(name, node.getAttribute(name));
		return attributes;
	}

	static Map<String, String> reference(Map<String, String> node) {
		String id = UUID.randomUUID().toString();
		elements.put(id, node);
		Map<String, String> reference = new HashMap<>();
		reference.put(ELEMENT_KEY, id);
		reference.put("ELEMENT", id);
		return reference;
	}

	/** One node of a screen, as Appium's page source shows it. */
	static String node(String cls, String id, String text, String desc, String... children) {
		StringBuilder xml = new StringBuilder("<" + cls + " class=\"" + cls + "\" resource-id=\"" + id + "\" text=\"" + escape(text)
				+ "\" content-desc=\"" + escape(desc) + "\"");
		if (children.length == 0)
			return xml.append("/>").toString();
		xml.append(">");
		for (String child : children)
			xml.append(child);
		return xml.append("</" + cls + ">").toString();
	}

	/** Nests the children in the classes of path, the first class outermost. */
	static String nest(String path, String... children) {
		String[] classes = path.split("/");
		String xml = node(classes[classes.length - 1], "", "", "", children);
		for (int i = classes.length - 2; i >= 0; i--)
			xml = node(classes[i], "", "", "", xml);
		return xml;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static class Failure extends RuntimeException {
		final int status;
		final Map<String, Object> value = new HashMap<>();

		Failure(int status, String error, String message) {
			super(message);
			this.status = status;
			value.put("error", error);
			value.put("message", message);
			value.put("stacktrace", "");
		}
	}

	static class Session {
		final Phone phone;
		final App app;

		Session(Phone phone, App app) {
			this.phone = phone;
			this.app = app;
		}
	}

	static class Phone {
		static final int WIDTH = 1080, HEIGHT = 2220;
		final String udid, model, version;
		/** The running apps, the front one last. */
		final List<App> apps = new ArrayList<>();

		Phone(String udid, String model, String version) {
			this.udid = udid;
			this.model = model;
			this.version = version;
		}

		App front() {
			return apps.isEmpty() ? null : apps.get(apps.size() - 1);
		}

		void activate(String pkg) {
			for (App app : apps)
				if (app.pkg.equals(pkg)) {
					apps.remove(app);
					apps.add(app);
					log(pkg + " brought to the front");
					return;
				}
			App.launch(this, pkg);
			log("launched " + pkg);
		}

		String source() {
			return "<hierarchy>" + (front() == null ? "" : front().screen()) + "</hierarchy>";
		}

		Document screen() {
			String xml = source();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException(xml, e);
			}
		}

		boolean onScreen(Map<String, String> node) {
			return find(this, "xpath", "//*").contains(node);
		}

		void log(String change) {
			System.out.println("[phone " + udid + "] " + change);
		}
	}

	/** An app on a phone: its screen now, and what a tap, typing, a swipe or back does to it. */
	abstract static class App {
		final Phone phone;
		final String pkg;
		String screen = "first";

		App(Phone phone, String pkg) {
			this.phone = phone;
			this.pkg = pkg;
		}

		/** Starts pkg on its first screen, in front of the other apps. */
		static App launch(Phone phone, String pkg) {
			App app;
			if (pkg.equals("com.boAt.hearables"))
				app = new Hearables(phone);
			else if (pkg.equals("com.spotify.music"))
				app = new Spotify(phone);
			else if (pkg.equals("com.jio.media.jiobeats"))
				app = new JioSaavn(phone);
			else if (pkg.equals("com.coveiot.android.boat"))
				app = new Crest(phone);
			else if (pkg.equals("com.whatsapp"))
				app = new WhatsApp(phone);
			else
				return null;
			phone.apps.removeIf(running -> running.pkg.equals(pkg));
			phone.apps.add(app);
			return app;
		}

		abstract String screen();

		abstract void click(Map<String, String> node);

		void type(Map<String, String> node, String text) {
		}

		void scroll(int distance) {
		}

		void back() {
		}

		String id(String name) {
			return pkg + ":id/" + name;
		}

		boolean is(Map<String, String> node, String name) {
			return node.get("resource-id").equals(id(name));
		}

		void log(String change) {
			phone.log(pkg + ": " + change);
		}
	}

	static class Hearables extends App {
		static final String SEARCH_BAR = "android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/"
				+ "android.widget.LinearLayout/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/"
				+ "android.view.ViewGroup/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.LinearLayout";
		String search = "";
		List<String[]> listed = new ArrayList<>();
		String[] chosen;

		Hearables(Phone phone) {
			super(phone, "com.boAt.hearables");
		}

		String screen() {
			if (screen.equals("pair"))
				return node("android.widget.LinearLayout", id("pair_dialog"), "", "",
						node("android.widget.TextView", id("tv_device_name"), chosen[0], ""),
						node("android.widget.Button", id("btn_pair"), "Pair", ""));
			if (screen.equals("connected"))
				return node("android.widget.LinearLayout", id("connected_layout"), "", "",
						node("android.widget.TextView", id("tv_device_name"), chosen[0], ""),
						node("android.widget.TextView", id("tv_disconnect"), "Disconnect", ""));
			String[] list = new String[listed.size()];
			for (int i = 0; i < list.length; i++)
				list[i] = node("android.widget.TextView", id("tv_device_name"), listed.get(i)[0], "");
			return nest(SEARCH_BAR, node("androidx.recyclerview.widget.RecyclerView", id("rv_devices"), "", "", list),
					node("android.widget.LinearLayout", "", "", "",
							node("android.widget.EditText", id("edit_search"), search, ""),
							node("android.widget.ImageView", id("iv_search"), "", "")));
		}

		void type(Map<String, String> node, String text) {
			search = text;
			log("search box holds '" + text + "'");
		}

		void click(Map<String, String> node) {
			if (is(node, "iv_search")) {
				listed.clear();
				for (String[] found : earbuds)
					if (found[0].contains(search) || found[1].replace(":", "").contains(search.toUpperCase()))
						listed.add(found);
				log(listed.size() + " earbuds listed for '" + search + "'");
			} else if (is(node, "tv_device_name") && screen.equals("first")) {
				for (String[] found : listed)
					if (found[0].equals(node.get("text")))
						chosen = found;
				screen = "pair";
				log("asks to pair " + chosen[0]);
			} else if (is(node, "btn_pair")) {
				connected.add(chosen[0]);
				screen = "connected";
				log("earbuds " + chosen[0] + " (" + chosen[1] + ") connected");
			} else if (is(node, "tv_disconnect")) {
				connected.remove(chosen[0]);
				screen = "first";
				listed.clear();
				log("earbuds " + chosen[0] + " (" + chosen[1] + ") disconnected");
			}
		}
	}

	static class Spotify extends App {
		Spotify(Phone phone) {
			super(phone, "com.spotify.music");
		}

		String screen() {
			if (screen.equals("player"))
				return node("android.widget.FrameLayout", id("player_container"), "", "",
						node("android.widget.ImageButton", id("play_pause_button"), "", "Pause"));
			return node("android.widget.FrameLayout", id("home"), "", "",
					node("android.widget.LinearLayout", id("now_playing_bar_layout"), "", ""));
		}

		void click(Map<String, String> node) {
			if (is(node, "now_playing_bar_layout")) {
				screen = "player";
				log("player opened");
			}
		}
	}

	static class JioSaavn extends App {
		boolean playing;
		int track = 1;

		JioSaavn(Phone phone) {
			super(phone, "com.jio.media.jiobeats");
		}

		String screen() {
			if (screen.equals("player"))
				return node("android.widget.RelativeLayout", id("player"), "", "",
						node("android.widget.ImageView", id("2131364958"), "", "Previous"),
						node("android.widget.ImageView", id("2131364931"), "", playing ? "Pause" : "Play"),
						node("android.widget.ImageView", id("2131364548"), "", "Next"));
			return node("android.widget.FrameLayout", id("home"), "", "",
					node("android.widget.RelativeLayout", id("2131364861"), "", "Mini player"));
		}

		void click(Map<String, String> node) {
			if (is(node, "2131364861"))
				screen = "player";
			else if (is(node, "2131364931"))
				playing = !playing;
			else if (is(node, "2131364548"))
				track++;
			else if (is(node, "2131364958"))
				track = Math.max(1, track - 1);
			log(node.get("content-desc") + " tapped; player: track " + track + ", " + (playing ? "playing" : "paused"));
		}
	}

	static class Crest extends App {
		Crest(Phone phone) {
			super(phone, "com.coveiot.android.boat");
		}

		String screen() {
			String home = node("android.widget.ImageView", id("iv_connected_status"), "", "Watch status");
			if (screen.equals("status"))
				return node("android.widget.FrameLayout", "", "", "", home,
						node("android.widget.LinearLayout", id("status_dialog"), "", "",
								node("android.widget.TextView", id("battery_status"), battery, ""),
								node("android.widget.Button", id("positive_btn"), "OK", "")));
			return node("android.widget.FrameLayout", "", "", "", home);
		}

		void click(Map<String, String> node) {
			if (is(node, "iv_connected_status")) {
				screen = "status";
				log("watch status shown, battery " + battery);
			} else if (is(node, "positive_btn")) {
				screen = "first";
				log("watch status closed");
			}
		}
	}

	static class WhatsApp extends App {
		static final int TOP = 240, ROW = 200;
		int offset;
		String chat, entry = "";
		final Map<String, List<String>> sent = new HashMap<>();

		WhatsApp(Phone phone) {
			super(phone, "com.whatsapp");
		}

		String screen() {
			if (chat != null) {
				List<String> views = new ArrayList<>();
				views.add(node("android.widget.TextView", id("conversation_contact_name"), chat, ""));
				for (String message : sent.getOrDefault(chat, Collections.emptyList()))
					views.add(node("android.widget.TextView", id("message_text"), message, ""));
				views.add(node("android.widget.EditText", id("entry"), entry, ""));
				views.add(node("android.widget.ImageButton", id("send"), "", "Send"));
				return node("android.widget.LinearLayout", id("conversation_layout"), "", "", views.toArray(new String[0]));
			}
			// A row is shown when it fits whole in the window below the title bar.
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < contacts.size(); i++)
				if (i * ROW >= offset && (i + 1) * ROW - offset <= Phone.HEIGHT - TOP)
					rows.add(node("android.widget.TextView", id("conversations_row_contact_name"), contacts.get(i), ""));
			return node("android.widget.ListView", id("list"), "", "", rows.toArray(new String[0]));
		}

		void click(Map<String, String> node) {
			if (is(node, "conversations_row_contact_name")) {
				chat = node.get("text");
				log("chat with " + chat + " opened");
			} else if (node.get("content-desc").equals("Send")) {
				sent.computeIfAbsent(chat, name -> new ArrayList<>()).add(entry);
				log("message '" + entry + "' sent to " + chat);
				entry = "";
			}
		}

		void type(Map<String, String> node, String text) {
			entry = text;
		}

		void scroll(int distance) {
			int end = Math.max(0, contacts.size() * ROW - (Phone.HEIGHT - TOP));
			offset = Math.max(0, Math.min(end, offset + distance));
			log("chat list scrolled to " + offset + " px");
		}

		void back() {
			chat = null;
			log("back to the chat list");
		}
	}
}
