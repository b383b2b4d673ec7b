// Stands in for the driver app's backend server at http://www.service.example/Api/driver_v2/
// (user.php, order.php, city_list.php, version.php, uploaded images, the APK download) and for the
// push channel the app's MessageService connects to; that server can't be had here.
// State lives in memory, seeded by reset(); the calls themselves are in Api.java.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer implements Runnable {
	public static final int HTTP_PORT = 80, PUSH_PORT = 8090;
	public static final String ROOT = "/Api/driver_v2/", BASE = "http://www.service.example" + ROOT;
	public static final double LAT = 39.915, LON = 116.404;
	/** System property holding the running copy's stopper (a Runnable), shared by all class loaders. */
	static final String KEY = "backend.BackendServer.stopper";
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAMElEQVR42mO4S2PAMG"
		+ "rBqAVDwAKvCY9oikYtGLVg1IJRC0YtGBoWjFaZoxaMWnAXAE6wpnlGXMNuAAAAAElFTkSuQmCC");

	public static class Driver {
		public String phone, password, uid, name = "", plate = "", remover = "2", carTypeId = "", tel, city = "北京市";
		public String profession = "搬家司机", toppic = "", balance = "0.00";
		public String idName = "", sex = "1", idcard = "", idImg1 = "", idImg2 = "", idStatus = "0";
		public String drivingImg = "", licenseImg = "", carAuditing = "0";

		/** my_info's auditing: "9" both verifications passed, "1" one under review, "0" otherwise. */
		public String auditing() {
			return idStatus.equals("9") && carAuditing.equals("9") ? "9" : idStatus.equals("1") || carAuditing.equals("1") ? "1" : "0";
		}

		/** user_login's and get_order's auditing: "1" may take orders. */
		public String loginAuditing() {
			return auditing().equals("9") ? "1" : "0";
		}
	}

	public static class Order {
		public String num, city, linkman, clientUser, urgentTel = "13900001111", tag, orderClass, carTypeId = "1";
		public String begin, end, beginPoint, endPoint, date, remark = "", customerRemark = "", driver;
		public String removerState = "", outCount = "", inCount = "", mileagePrice = "20", timePrice = "0", coupon = "0";
		/** order_type: 0 none, 1 约 (reserved), 2 马, 3 派; order_state: 1 open, 4 grabbed, 5 in service, 7 finished; workers 0: worker_count "". */
		public int type, state = 1, stars, workers = 2;
		public double price;
		/** out_begin, out_finish, in_begin, in_finish times. */
		public String[] times = {"", "", "", ""};
		/** Surcharges as {name, price}. */
		public List<Map<String, Object>> others = new ArrayList<>();
	}

	public static class Msg {
		public String id, phone, type, title, content, orderNum, orderType, tips, date, time;
		/** Listed by msg_center since it was added. */
		public boolean read;
	}

	public static final Map<String, String> cities = new LinkedHashMap<>();
	/** id -> {id, name, intro}. */
	public static final Map<String, String[]> carTypes = new LinkedHashMap<>();
	public static final List<String> plateHeads = new ArrayList<>();
	public static final Map<String, Driver> drivers = new LinkedHashMap<>();
	public static final Map<String, Order> orders = new LinkedHashMap<>();
	public static final List<Msg> messages = new ArrayList<>();
	/** {notice_id, notice_time, notice_title, notice_content}. */
	public static final List<String[]> notices = new ArrayList<>();
	/** "phone: content" per feedback. */
	public static final List<String> feedback = new ArrayList<>();
	/** Uploaded images; image n is served at BASE + "img/" + n + ".png". */
	public static final List<byte[]> images = new ArrayList<>();
	/** verify_list token -> {phone, class, code}. */
	public static final Map<String, String[]> codes = new HashMap<>();
	static final Map<String, String> lastCodes = new HashMap<>();
	public static String versionCode, versionName, updateContent;
	static int nextOrder, nextMsg, nextToken;
	static volatile BackendServer running;

	static {
		reset();
	}

	private final HttpServer http;
	private final ServerSocket push;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final Thread acceptor;

	private BackendServer() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		push = new ServerSocket();
		push.setReuseAddress(true);
		push.bind(new InetSocketAddress(local, PUSH_PORT));
		try {
			http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 50);
		} catch (IOException e) {
			push.close();
			throw e;
		}
		http.createContext(ROOT, this::handle);
		http.start();
		acceptor = daemon(this::accept);
	}

	/** Starts HTTP on 127.0.0.1:80 and push on 127.0.0.1:8090, stopping a copy another class loader started. */
	public static synchronized BackendServer start() {
		Object old = System.getProperties().get(KEY);
		if (running != null && old == running) return running;
		if (old instanceof Runnable) ((Runnable) old).run();
		try {
			running = new BackendServer();
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in can't listen: " + e, e);
		}
		System.getProperties().put(KEY, running);
		return running;
	}

	/** Stops this copy (the stopper kept in the system properties). */
	@Override
	public void run() {
		System.getProperties().remove(KEY, this);
		http.stop(0);
		close(push);
		for (Socket s : clients) close(s);
		try {
			acceptor.join(2000); // the port is free only once the blocked accept has returned
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (BackendServer.class) {
			if (running == this) running = null;
		}
	}

	/** Stops the running copy; not under the class lock, as a request in flight may be waiting for it. */
	public static void stop() {
		BackendServer s = running;
		if (s != null) s.run();
	}

	/** Drops all state and seeds it again. */
	public static synchronized void reset() {
		for (Map<?, ?> m : List.of(cities, carTypes, drivers, orders, codes, lastCodes)) m.clear();
		for (List<?> l : List.of(plateHeads, messages, notices, feedback, images)) l.clear();
		nextOrder = 1100;
		nextMsg = nextToken = 0;
		String[] names = {"北京市", "上海市", "广州市"};
		for (int i = 0; i < names.length; i++) cities.put(String.valueOf(i + 1), names[i]);
		for (String[] t : new String[][] {{"1", "小面包车", "载重0.8吨,车厢1.8米"}, {"2", "中面包车", "载重1吨,车厢2.6米"},
			{"3", "小货车", "载重1.5吨,车厢3米"}, {"4", "中货车", "载重3吨,车厢4.2米"}}) carTypes.put(t[0], t);
		plateHeads.addAll(List.of("京", "沪", "粤"));
		Driver d = driver("13800000001", "123456", "张师傅");
		d.plate = "京A12345";
		d.carTypeId = "1";
		d.balance = "368.50";
		d.idName = "张建国";
		d.idcard = "110101198001011234";
		d.idStatus = d.carAuditing = "9";
		d.toppic = image(PNG);
		d.idImg1 = image(PNG);
		d.idImg2 = image(PNG);
		d.drivingImg = image(PNG);
		d.licenseImg = image(PNG);
		driver("13800000002", "123456", "李师傅");
		String[] bj = {"东城区王府井大街", "东城区东单北大街", "西城区西单北大街", "朝阳区建国门外大街", "东城区崇文门内大街", "西城区前门大街",
			"东城区南河沿大街", "西城区文津街", "朝阳区三里屯路", "海淀区中关村大街", "丰台区丽泽路", "东城区雍和宫大街"};
		for (int i = 0; i < 12; i++) {
			int j = (i + 5) % 12;
			order(String.valueOf(1001 + i), "1", i % 4, "北京市" + bj[i], bj(i), "北京市" + bj[j], bj(j));
		}
		order("1013", "2", 2, "上海市黄浦区南京东路", "121.484,31.238", "上海市浦东新区世纪大道", "121.525,31.228");
		order("1014", "2", 1, "上海市徐汇区漕溪北路", "121.437,31.190", "上海市静安区南京西路", "121.456,31.229");
		for (int i = 0; i < 7; i++) {
			Order o = order(String.valueOf(i < 3 ? 2001 + i : 2998 + i), "1", i % 3, "北京市" + bj[i + 2], bj(i + 2), "北京市" + bj[i + 5], bj(i + 5));
			o.driver = d.phone;
			o.state = i < 2 ? 4 : i == 2 ? 5 : 7;
			o.removerState = i < 2 ? "1" : i == 2 ? "3" : "5";
			o.times = i < 2 ? o.times : i == 2 ? new String[] {"2026-12-17 09:00", "2026-12-17 09:40", "", ""}
				: new String[] {"2026-12-1" + i + " 09:00", "2026-12-1" + i + " 09:30", "2026-12-1" + i + " 10:10", "2026-12-1" + i + " 11:25"};
			o.date = i < 3 ? o.date : o.times[0];
			o.outCount = i < 2 ? "" : i == 2 ? "40" : "30";
			o.inCount = i < 3 ? "" : "75";
			o.stars = i < 3 ? 0 : new int[] {5, 4, 5, 3}[i - 3];
			if (i == 3) o.others.addAll(List.of(item("搬运费", "50"), item("楼层费", "20")));
			if (i == 5) o.others.add(item("等候费", "30"));
		}
		String[][] m = {{"1", "抢单成功", "您已成功抢到订单2001,请准时到达", "2001", "1", "订单"},
			{"2", "订单变更", "订单2002的搬家时间已变更", "2002", "2", "变更"},
			{"3", "服务提醒", "订单2003正在服务中,请按步骤操作", "2003", "3", "提醒"},
			{"4", "订单完成", "订单3001已完成,费用已结算", "3001", "4", "完成"},
			{"5", "新的评价", "客户对订单3002给出了4星评价", "3002", "5", "评价"},
			{"6", "认证通过", "您的身份与车辆认证已通过", "", "6", "系统"}};
		for (String[] a : m) message(d.phone, a);
		notices.add(new String[] {"1", "2026-12-10", "冬季安全行车提示", "冬季路面湿滑,请各位师傅减速慢行,注意安全。"});
		notices.add(new String[] {"2", "2026-12-15", "春节服务安排", "春节期间订单较多,请提前安排好出车时间。"});
		versionCode = "1";
		versionName = "1.0";
		updateContent = "首个版本";
	}

	static Map<String, Object> item(String name, String price) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("price", price);
		return m;
	}

	/** Point ("lng,lat") of the i-th seeded Beijing address, spread around the default fix. */
	private static String bj(int i) {
		int k = (i * 7) % 12 + 1;
		return String.format(Locale.ROOT, "%.4f,%.4f", LON + 0.004 * k * (i % 2 == 0 ? 1 : -1), LAT + 0.003 * k * (i % 3 == 0 ? -1 : 1));
	}

	static Driver driver(String phone, String password, String name) {
		Driver d = new Driver();
		d.phone = d.tel = phone;
		d.password = password;
		d.name = name;
		d.uid = String.valueOf(1001 + drivers.size());
		drivers.put(phone, d);
		return d;
	}

	static Order order(String num, String city, int type, String begin, String beginPoint, String end, String endPoint) {
		Order o = new Order();
		int n = orders.size();
		o.num = num;
		o.city = city;
		o.type = type;
		o.begin = begin;
		o.beginPoint = beginPoint;
		o.end = end;
		o.endPoint = endPoint;
		o.linkman = new String[] {"王先生", "刘女士", "陈先生", "赵女士"}[n % 4];
		o.clientUser = String.format(Locale.ROOT, "139000000%02d", n % 100);
		o.tag = new String[] {"居民搬家", "公司搬家", "小件搬运"}[n % 3];
		o.orderClass = n % 2 == 0 ? "1" : "0";
		o.carTypeId = String.valueOf(n % 3 + 1);
		o.date = String.format(Locale.ROOT, "2026-12-%02d %02d:00", 18 + n % 10, 8 + n % 9);
		o.price = 150 + 20 * (n % 6);
		o.remark = n % 3 == 0 ? "有钢琴一台,需小心搬运" : "";
		orders.put(num, o);
		return o;
	}

	/** Adds a message from {msg_type, title, content, order_num, order_type, tips}. */
	static Msg message(String phone, String[] a) {
		Msg m = new Msg();
		m.id = String.valueOf(++nextMsg);
		m.phone = phone;
		m.type = a[0];
		m.title = a[1];
		m.content = a[2];
		m.orderNum = a[3];
		m.orderType = a[4];
		m.tips = a[5];
		String now = Api.now();
		m.date = now.substring(5, 10);
		m.time = now.substring(11);
		messages.add(m);
		return m;
	}

	/** Stores image bytes; returns their URL. */
	static String image(byte[] bytes) {
		images.add(bytes);
		return BASE + "img/" + images.size() + ".png";
	}

	/** Adds an open order near the default fix in city 1 and pushes "ORDER <order_num>". */
	public static synchronized Order addOrder() {
		int k = ++nextOrder % 5 + 1;
		String p = String.format(Locale.ROOT, "%.4f,%.4f", LON + 0.002 * k, LAT + 0.001 * k);
		Order o = order(String.valueOf(nextOrder), "1", 2, "北京市东城区东长安街" + k + "号", p, "北京市朝阳区建国路" + (80 + k) + "号",
			String.format(Locale.ROOT, "%.4f,%.4f", LON + 0.05, LAT + 0.01));
		send("ORDER " + o.num);
		return o;
	}

	/** Adds a system message (msg_type "6") for a driver and pushes "MSG <text>". */
	public static synchronized Msg addMessage(String phone, String text) {
		Msg m = message(phone, new String[] {"6", "系统消息", text, "", "6", "系统"});
		send("MSG " + text.replace('\n', ' '));
		return m;
	}

	/** Makes code/name the latest app version (offered when code is greater than the app's). */
	public static synchronized void publishVersion(String code, String name) {
		versionCode = code;
		versionName = name;
		updateContent = "新版本 " + name + ":修复已知问题,提升稳定性";
	}

	/** The last verify code sent to this phone, or null. */
	public static synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** Sends one line to every push client of the running copy, dropping dead ones. */
	static void send(String line) {
		BackendServer s = running;
		if (s != null) for (Socket c : s.clients) write(s, c, line);
	}

	private static void write(BackendServer s, Socket c, String line) {
		try {
			synchronized (c) {
				OutputStream o = c.getOutputStream();
				o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				o.flush();
			}
		} catch (IOException e) {
			s.clients.remove(c);
			close(c);
		}
	}

	private void accept() {
		while (!push.isClosed()) {
			try {
				Socket c = push.accept();
				clients.add(c);
				daemon(() -> serve(c));
			} catch (IOException e) {
				// closed by run(), or one failed accept
			}
		}
	}

	private void serve(Socket c) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;)
				if (line.trim().equals("PING")) write(this, c, "PONG");
		} catch (IOException e) {
			// client gone
		}
		clients.remove(c);
		close(c);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(ROOT.length()), type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("img/") || path.startsWith("apk/")) {
				synchronized (BackendServer.class) {
					int n = path.startsWith("img/") ? Integer.parseInt(path.replaceAll("\\D", "")) : 0;
					body = n == 0 ? Arrays.copyOf("PK fake driver app package".getBytes(StandardCharsets.UTF_8), 4096)
						: n <= images.size() ? images.get(n - 1) : new byte[0];
				}
				type = path.startsWith("apk/") ? "application/vnd.android.package-archive" : body.length > 1 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				status = body.length > 0 ? 200 : 404;
			} else {
				Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ex.getRequestURI().getRawQuery());
				Object reply;
				synchronized (BackendServer.class) {
					reply = Api.call(path, p);
				}
				body = reply == null ? new byte[0] : Json.write(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = Json.write(Map.of("error", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	/** Form fields of the body and query; a missing field reads as "". */
	static Map<String, String> form(String... parts) {
		Map<String, String> p = new HashMap<>() {
			@Override
			public String get(Object k) {
				return getOrDefault(k, "");
			}
		};
		for (String part : parts)
			if (part != null) for (String kv : part.split("&")) {
				int eq = kv.indexOf('=');
				if (!kv.isEmpty()) p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		return p;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "backend-push");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Starts the stand-in, then reads console lines: order | msg <phone> <text> | version <code> <name> | reset. */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in: http://127.0.0.1:" + HTTP_PORT + ROOT + " (host www.service.example), push on 127.0.0.1:" + PUSH_PORT);
		System.out.println("Drivers: 13800000001/123456 (verified), 13800000002/123456 (unverified)");
		System.out.println("Commands: order | msg <phone> <text> | version <code> <name> | reset");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] a = line.trim().split("\\s+", 3);
			boolean three = a.length == 3;
			if (a[0].equals("order")) System.out.println("added and pushed order " + addOrder().num);
			else if (a[0].equals("msg") && three) System.out.println("added and pushed message " + addMessage(a[1], a[2]).id);
			else if (a[0].equals("version") && three) {
				publishVersion(a[1], a[2]);
				System.out.println("latest version now " + a[1] + " " + a[2]);
			} else if (a[0].equals("reset")) reset();
			else if (!a[0].isEmpty()) System.out.println("commands: order | msg <phone> <text> | version <code> <name> | reset");
		}
		// stdin closed: the HTTP server's thread keeps the stand-in running until it is killed
	}
}
