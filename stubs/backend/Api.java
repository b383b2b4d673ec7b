// Part of the stand-in for the driver app's backend server (http://www.service.example/Api/driver_v2/),
// which can't be had here: the calls of user.php, order.php, city_list.php and version.php,
// acting on BackendServer's in-memory state (see shared/API.md for the shapes the app reads).
package backend;

import static backend.BackendServer.*;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final List<String> STEPS = List.of("out_begin", "out_finish", "in_begin", "in_finish");
	static final Random random = new Random();

	/** The reply to one call (Map, or null for an empty body). */
	static Object call(String file, Map<String, String> p) {
		if (file.equals("city_list.php")) return cityList(p.get("city").trim());
		if (file.equals("version.php")) return newer(p.get("version_code").trim(), p.get("version_name").trim()) ? obj("error", "", "errormsg", "",
			"update_content", updateContent, "version_name", versionName, "version_code", versionCode, "url", BASE + "apk/driver-" + versionName + ".apk") : null;
		String type = p.get("Apitype");
		Driver d = drivers.get(p.get("username"));
		if (file.equals("user.php")) {
			Object r = account(type, p, d);
			return r != null ? r : type.equals("feedback") ? feedback(p, d) : d == null ? err("该账号不存在") : user(type, p, d);
		}
		if (!file.equals("order.php")) return err("未知接口 " + file);
		if (d == null) return obj("error", "该账号不存在,", "errorcode", "521", "auditing", "0", "order_list", List.of(), "order_num", "");
		return order(type, p, d);
	}

	/** Whether the latest version is newer than the app's: by code, or by name when no code is sent. */
	static boolean newer(String code, String name) {
		return code.isEmpty() ? !name.isEmpty() && !name.equals(versionName) : num(versionCode) > num(code);
	}

	static Map<String, Object> cityList(String city) {
		List<Object> list = new ArrayList<>();
		String id = "";
		for (Map.Entry<String, String> c : cities.entrySet()) {
			list.add(obj("id", c.getKey(), "city", c.getValue()));
			if (!city.isEmpty() && (c.getValue().equals(city) || c.getValue().equals(city + "市"))) id = c.getKey();
		}
		return obj("errorcode", "", "now_cityid", id, "msg", id.isEmpty() ? "该城市暂未开通服务," : "", "city_list", list);
	}

	/** Calls that need no stored driver; null for the others. */
	static Object account(String type, Map<String, String> p, Driver d) {
		String user = p.get("username").trim();
		switch (type) {
		case "check_register":
			return err(d == null ? "该手机号未注册" : "");
		case "user_login":
			String e = d == null ? "该手机号未注册" : d.password.equals(p.get("password").trim()) ? "" : "密码错误";
			boolean ok = e.isEmpty();
			return obj("error", e, "name", ok ? d.name : "", "password", ok ? d.password : "", "plate", ok ? d.plate : "", "remover", ok ? d.remover : "",
				"auditing", ok ? d.loginAuditing() : "", "car", ok ? carName(d.carTypeId) : "", "username", ok ? d.phone : "", "uid", ok ? d.uid : "");
		case "send_verify_code":
			boolean register = p.get("class").equals("worker_register");
			e = !user.matches("1\\d{10}") ? "请输入正确的手机号" : register && d != null ? "该手机号已注册" : !register && d == null ? "该手机号未注册" : "";
			if (!e.isEmpty()) return obj("error", e, "verify_list", "");
			String code = String.valueOf(1000 + random.nextInt(9000)), token = "v" + (++nextToken);
			codes.put(token, new String[] {user, p.get("class"), code});
			lastCodes.put(user, code);
			// The code is only printed to the console and kept in lastCodes, which
			// BackendServer.lastCode reads back; no text message goes to the phone, as it would
			// from the real server.
			System.out.println("SMS to " + user + ": code " + code);
			return obj("error", "", "verify_list", token);
		case "change_pass":
		case "register":
			register = type.equals("register");
			String[] c = codes.get(p.get("verify_list"));
			String pw = p.get("password").trim();
			e = register && d != null ? "该手机号已注册" : !register && d == null ? "该手机号未注册"
				: c == null || !c[0].equals(user) || !c[2].equals(p.get("verify_code").trim()) ? "验证码错误"
				: pw.isEmpty() ? "密码不能为空" : !pw.equals(p.get("repassword").trim()) ? "两次输入的密码不一致" : "";
			if (!e.isEmpty()) return err(e);
			codes.remove(p.get("verify_list"));
			if (register) driver(user, pw, "").city = cities.getOrDefault(p.get("cityid"), "北京市");
			else d.password = pw;
			return err("");
		case "car_palte_head":
			return obj("error", "", "data", plateHeads);
		case "get_cartype":
			List<Object> list = new ArrayList<>();
			for (String[] t : carTypes.values()) list.add(obj("id", t[0], "name", t[1], "intro", t[2], "img", ""));
			return obj("error", "", "cartype", list);
		}
		return null;
	}

	static Map<String, Object> feedback(Map<String, String> p, Driver d) {
		String content = p.get("content").trim();
		if (d == null || content.isEmpty()) return obj("errorno", "1", "errormsg", d == null ? "该账号不存在" : "提交内容为空");
		feedback.add(d.phone + ": " + content);
		return obj("errorno", "0", "errormsg", "提交成功");
	}

	static Map<String, Object> user(String type, Map<String, String> p, Driver d) {
		List<Order> done = mine(d, true);
		if (type.matches("change_(name|cartype|plate|tel)") && d.auditing().equals("9")) return err("认证已通过,资料只能查看");
		switch (type) {
		case "update_license":
			if (p.get("idcard1").isEmpty() || p.get("idcard2").isEmpty() || p.get("driving_license").isEmpty() || p.get("car_license").isEmpty())
				return obj("error", "请上传全部四张照片", "msg", "");
			d.idImg1 = upload(p.get("idcard1"), d.idImg1);
			d.idImg2 = upload(p.get("idcard2"), d.idImg2);
			d.drivingImg = upload(p.get("driving_license"), d.drivingImg);
			d.licenseImg = upload(p.get("car_license"), d.licenseImg);
			d.idStatus = d.carAuditing = "1";
			return obj("error", "", "msg", "资料上传成功,请等待审核");
		case "real_auth":
			return obj("error", "", "idcard_auditing", d.idStatus, "car_auditing", d.carAuditing);
		case "idcard_auth_info":
			return obj("error", "", "info", List.of(obj("name", d.idName, "sex", d.sex, "idcard", d.idcard, "idcard_img1", d.idImg1, "idcard_img2", d.idImg2)),
				"status", d.idStatus);
		case "car_auth_info":
			return obj("error", "", "cartype_name", carName(d.carTypeId), "plate", d.plate, "driving_img", d.drivingImg, "car_license", d.licenseImg,
				"car_auditing", d.carAuditing);
		case "car_auth_update":
			if (!carTypes.containsKey(p.get("car_type"))) return err("请选择车型");
			if (p.get("palte").isBlank()) return err("请填写车牌号");
			d.carTypeId = p.get("car_type");
			d.plate = p.get("palte_head") + p.get("palte").trim().toUpperCase();
			d.drivingImg = upload(p.get("driving_img"), d.drivingImg);
			d.licenseImg = upload(p.get("license_img"), d.licenseImg);
			d.carAuditing = "1";
			return err("");
		case "idcard_auth_update":
			if (p.get("name").isBlank() || p.get("idcard").isBlank()) return err("请填写姓名和身份证号");
			d.idName = p.get("name").trim();
			d.sex = p.get("sex").equals("2") ? "2" : "1";
			d.idcard = p.get("idcard").trim();
			d.idImg1 = upload(p.get("idcard_img1"), d.idImg1);
			d.idImg2 = upload(p.get("idcard_img2"), d.idImg2);
			d.idStatus = "1";
			return err("");
		case "my_info":
			return obj("error", "", "toppic", d.toppic, "cartype", carName(d.carTypeId), "name", d.name, "city", d.city, "plate", d.plate, "tel", d.tel,
				"id_card", d.idImg1, "driving_card", d.drivingImg, "car_license", d.licenseImg, "auditing", d.auditing());
		case "my_center":
			int taken = done.size() + mine(d, false).size();
			List<String> ids = new ArrayList<>();
			for (String[] n : notices) ids.add(n[0]);
			return obj("error", "", "toppic", d.toppic, "name", d.name, "praise_rate", avg(done) == 0 ? "" : String.format(Locale.ROOT, "%.1f", avg(done)), "profession", d.profession,
				"plate", d.plate, "complete", str(done.size()), "complete_rate", str(taken == 0 ? 0 : Math.round(100.0 * done.size() / taken)),
				"notice_info", List.of(obj("notice_num", str(notices.size()), "notice_ids", String.join(",", ids))), "Balance", d.balance);
		case "my_praise":
			int[] stars = new int[6];
			for (Order o : done) stars[o.stars]++;
			List<Order> rated = new ArrayList<>();
			int below = 0, others = 0;
			for (Driver x : drivers.values()) {
				List<Order> xs = mine(x, true);
				rated.addAll(xs);
				if (x != d && avg(xs) > 0) {
					others++;
					if (avg(xs) <= avg(done)) below++;
				}
			}
			return obj("error", "", "avg_appraise", avg(done) == 0 ? "" : String.format(Locale.ROOT, "%.2f", avg(done)), "need_appraise", str(stars[0]),
				"all_avg_appraise", String.format(Locale.ROOT, "%.2f", avg(rated)), "appraise_sort_rate", (others == 0 ? 100 : 100 * below / others) + "%",
				"star5", str(stars[5]), "star4", str(stars[4]), "star3", str(stars[3]), "star2", str(stars[2]), "star1", str(stars[1]));
		case "msg_center":
			List<Msg> msgs = msgs(d);
			int page = page(p), from = (page - 1) * 10;
			List<Object> items = new ArrayList<>();
			for (Msg m : msgs.subList(Math.min(from, msgs.size()), Math.min(from + 10, msgs.size()))) {
				m.read = true;
				items.add(obj("id", m.id, "msg_title", m.title, "msg_content", m.content, "push_date", m.date, "push_time", m.time, "msg_tips", m.tips,
					"order_num", m.orderNum, "order_type", m.orderType, "msg_type", m.type));
			}
			return obj("error", msgs.isEmpty() ? "暂无消息" : "", "msg_list", items.isEmpty() ? "" : items);
		case "msg_update":
			if (p.get("act").equals("clear")) messages.removeAll(msgs(d));
			else if (!messages.removeIf(m -> m.phone.equals(d.phone) && m.id.equals(p.get("id")))) return err("消息不存在");
			return err(p.get("act").equals("clear") ? "消息已清空" : "删除成功");
		case "notice_center":
			List<Object> list = new ArrayList<>();
			ids = new ArrayList<>();
			for (String[] n : notices) {
				list.add(obj("notice_id", n[0], "notice_time", n[1], "notice_title", n[2], "notice_content", n[3]));
				ids.add(n[0]);
			}
			return obj("error", notices.isEmpty() ? "暂无公告" : "", "notice_list", list, "notice_ids", ids);
		case "change_name":
			if (p.get("name").isBlank()) return err("姓名不能为空");
			d.name = p.get("name");
			return err("");
		case "user_toppic":
		case "change_topic":
			if (p.get("toppic").isBlank()) return err("请选择头像");
			d.toppic = upload(p.get("toppic"), d.toppic);
			return obj("error", "", "toppic", d.toppic);
		case "change_tel":
			if (!p.get("tel").trim().matches("1\\d{10}")) return err("请输入正确的手机号");
			d.tel = p.get("tel").trim();
			return err("");
		case "change_cartype":
			for (String[] t : carTypes.values()) if (t[1].equals(p.get("cartype").trim())) {
				d.carTypeId = t[0];
				return err("");
			}
			return err("没有该车型");
		case "change_plate":
			if (p.get("plate").isBlank()) return err("车牌号不能为空");
			d.plate = p.get("plate").trim().toUpperCase();
			return err("");
		case "go_work":
			return err("");
		}
		return err("未知的Apitype: " + type);
	}

	static Map<String, Object> order(String type, Map<String, String> p, Driver d) {
		Order o = orders.get(p.get("order_num"));
		String e = o == null ? "订单不存在" : !d.phone.equals(o.driver) ? "这不是您的订单" : "";
		int page = page(p);
		switch (type) {
		case "get_order":
		case "get_s_order":
			String city = p.get("cityid").isEmpty() ? cityId(d.city) : p.get("cityid");
			double[] at = point(p.get("point"));
			List<Order> open = new ArrayList<>();
			for (Order x : orders.values())
				if (x.state == 1 && x.driver == null && x.city.equals(city) && (type.equals("get_order") || x.type == 1)) open.add(x);
			if (at != null) open.sort(Comparator.comparingDouble(x -> km(x.beginPoint, at)));
			List<Object> items = items(open, page, at);
			return obj("error", items.isEmpty() ? page == 1 ? "暂无订单" : "没有更多订单" : "", "errorcode", "", "auditing", d.loginAuditing(), "order_list", items);
		case "order_grab":
			e = o == null ? "订单不存在" : o.driver != null || o.state != 1 ? "订单已被抢" : !d.loginAuditing().equals("1") ? "车主未认证,不能接单" : "";
			if (e.isEmpty()) {
				o.driver = d.phone;
				o.state = 4;
				o.removerState = "1";
			}
			return obj("error", e, "order_num", p.get("order_num"));
		case "my_order_list":
			List<Order> mine = mine(d, false);
			items = items(mine, page, null);
			return obj("error", "", "order_no_begin", str(mine.stream().filter(x -> x.state == 4).count()), "msg_count", str(msgs(d).stream().filter(m -> !m.read).count()),
				"order_list", items.isEmpty() ? "" : items);
		case "my_history_order":
			items = items(mine(d, true), page, null);
			return obj("error", items.isEmpty() ? page == 1 ? "暂无历史订单" : "没有更多订单" : "", "order_list", items);
		case "order_content":
			return o == null ? err("订单不存在") : detail(o);
		case "order_begin":
			e = !e.isEmpty() ? e : o.state >= 5 ? "订单已开始服务" : "";
			if (e.isEmpty()) {
				o.state = 5;
				o.removerState = "1";
			}
			return err(e);
		case "out_begin":
		case "out_finish":
		case "in_begin":
		case "in_finish":
			int step = STEPS.indexOf(type) + 1, next = e.isEmpty() ? num(o.removerState.isEmpty() ? "1" : o.removerState) : 0;
			e = !e.isEmpty() ? e : o.state < 5 ? "订单未开始服务" : o.state >= 7 ? "订单已完成" : step < next ? "该步骤已完成" : step > next ? "请先完成上一步" : "";
			if (!e.isEmpty()) return err(e);
			String now = now();
			o.times[step - 1] = now;
			if (step == 2) o.outCount = minutes(o.times[0], now);
			if (step == 4) o.inCount = minutes(o.times[2], now);
			o.removerState = str(step + 1);
			return obj("error", "", type + "_time", now);
		case "fujia_list":
			if (o == null) return obj("error", e, "fujia_list", List.of());
			List<Object> fees = new ArrayList<>();
			for (String name : List.of("搬运费", "楼层费", "等候费", "超距费")) {
				String price = "0";
				for (Map<String, Object> f : o.others) if (f.get("name").equals(name)) price = (String) f.get("price");
				fees.add(item(name, price));
			}
			return obj("error", "", "fujia_list", fees);
		case "order_fujia":
			if (!e.isEmpty()) return err(e);
			List<Map<String, Object>> list = new ArrayList<>();
			try {
				for (Object x : (List<?>) Json.parse(p.get("other_price_list"))) {
					Map<?, ?> m = (Map<?, ?>) (x instanceof String ? Json.parse((String) x) : x);
					String name = String.valueOf(m.get("name")), price = m.get("price") == null ? "" : String.valueOf(m.get("price")).trim();
					double v = price.isEmpty() ? 0 : Double.parseDouble(price);
					if (v < 0) throw new IllegalArgumentException();
					if (v > 0 && !name.isBlank()) list.add(item(name, money(v)));
				}
			} catch (RuntimeException x) {
				return err("附加费格式错误");
			}
			o.others = list;
			if (o.state >= 5 && o.state < 7 && o.removerState.equals("5")) o.state = 7;
			return obj("error", "", "order_num", o.num, "other_charge", money(other(o)), "final_price", money(o.price + other(o)));
		}
		return err("未知的Apitype: " + type);
	}

	/** order_content's reply, every key in DataUtil.getOrder's order. */
	static Map<String, Object> detail(Order o) {
		String car = carName(o.carTypeId);
		return obj("error", "", "order_class_name", o.orderClass.equals("1") ? car + "套餐" : "计时搬家", "order_class", o.orderClass,
			"begin_point", o.beginPoint, "order_state", str(o.state), "carlist", List.of(obj("name", car, "car_name", car)), "end_point", o.endPoint,
			"final_price", money(o.price + other(o)), "type", "搬家", "normal_mileage_intro", String.format(Locale.ROOT, "全程约%.1f公里", km(o.beginPoint, point(o.endPoint))),
			"client_name", o.linkman, "worker_count", o.workers == 0 ? "" : str(o.workers), "begin_address", o.begin, "order_num", o.num, "end_address", o.end,
			"order_state_intro", intro(o.state), "remover_date", o.date, "client_user", o.clientUser, "urgent_tel", o.urgentTel, "remark", o.remark,
			"remover_state", o.removerState, "out_begin_time", o.times[0], "out_finish_time", o.times[1], "in_begin_time", o.times[2],
			"in_finish_time", o.times[3], "mileage_price", o.mileagePrice, "other_charge", money(other(o)), "in_count_time", o.inCount,
			"out_count_time", o.outCount, "time_price", o.timePrice, "coupon_price", o.coupon, "augment_order_num", "",
			"customer_remark", o.customerRemark, "other_price_list", o.others.isEmpty() ? "" : o.others);
	}

	/** One page (10 rows) of list items; every key any order list reads. */
	static List<Object> items(List<Order> list, int page, double[] at) {
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
			Order o = list.get(i);
			out.add(obj("order_num", o.num, "linkman", o.linkman, "order_type", str(o.type), "order_tag", o.tag, "order_remover_time", o.date,
				"order_state", str(o.state), "order_price", money(o.price + other(o)), "order_begin", o.begin, "order_end", o.end,
				"order_state_intro", intro(o.state), "car_type", carName(o.carTypeId),
				"client_distance", at == null ? "" : String.format(Locale.ROOT, "%.1fkm", km(o.beginPoint, at)), "client_point", o.beginPoint,
				"worker_count", o.workers == 0 ? "" : str(o.workers)));
		}
		return out;
	}

	/** The driver's orders, finished (state >= 7) or current. */
	static List<Order> mine(Driver d, boolean finished) {
		return orders.values().stream().filter(o -> d.phone.equals(o.driver) && (o.state >= 7) == finished).collect(Collectors.toList());
	}

	static List<Msg> msgs(Driver d) {
		return messages.stream().filter(m -> m.phone.equals(d.phone)).collect(Collectors.toList());
	}

	/** Average stars of the rated orders, 0 when none. */
	static double avg(List<Order> list) {
		return list.stream().filter(o -> o.stars > 0).mapToInt(o -> o.stars).average().orElse(0);
	}

	static double other(Order o) {
		double sum = 0;
		for (Map<String, Object> f : o.others) sum += Double.parseDouble((String) f.get("price"));
		return sum;
	}

	static String intro(int state) {
		return state <= 1 ? "待抢单" : state < 5 ? "已接单,待服务" : state < 7 ? "服务中" : "已完成";
	}

	static String carName(String id) {
		String[] t = carTypes.get(id);
		return t == null ? "" : t[1];
	}

	static String cityId(String name) {
		for (Map.Entry<String, String> c : cities.entrySet()) if (c.getValue().equals(name)) return c.getKey();
		return "";
	}

	/** Stores a Base64 image (line breaks allowed) and returns its URL; empty text or a URL sent back keeps the old URL. */
	static String upload(String base64, String old) {
		if (base64.startsWith("http")) return old;
		byte[] b = base64.isBlank() ? new byte[0] : Base64.getMimeDecoder().decode(base64);
		return b.length == 0 ? old : image(b);
	}

	/** {lon, lat} from text holding two numbers ("lng,lat" or any order: the larger is taken as the longitude); null if none. */
	static double[] point(String text) {
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text == null ? "" : text);
		double[] v = new double[2];
		for (int i = 0; i < 2; i++) if (m.find()) v[i] = Double.parseDouble(m.group()); else return null;
		return v[0] <= 0 || v[1] <= 0 ? null : v[0] >= v[1] ? v : new double[] {v[1], v[0]};
	}

	/** Distance in km from a "lng,lat" text to a point (0 when either is missing). */
	static double km(String from, double[] to) {
		double[] a = point(from);
		if (a == null || to == null) return 0;
		double dx = (a[0] - to[0]) * 111.32 * Math.cos(Math.toRadians(a[1])), dy = (a[1] - to[1]) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static String minutes(String from, String to) {
		try {
			return str(Duration.between(LocalDateTime.parse(from, TIME), LocalDateTime.parse(to, TIME)).toMinutes());
		} catch (RuntimeException e) {
			return "";
		}
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static int page(Map<String, String> p) {
		return Math.max(1, num(p.get("page")));
	}

	/** Integer value of text; 0 if it has none. */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(double v) {
		return v == Math.rint(v) ? str((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	static String str(Object v) {
		return String.valueOf(v);
	}

	static Map<String, Object> err(String error) {
		return obj("error", error);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
