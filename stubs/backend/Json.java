// Part of the stand-in for the driver app's backend server (http://www.service.example/Api/driver_v2/),
// which can't be had here: the tiny JSON writer for its replies and reader for the
// surcharge list (other_price_list) the app posts.
package backend;

import java.util.*;

/**
 * Turns reply maps and lists into JSON text by recursing over the Map, List, scalar and string
 * cases, and reads posted JSON back with one cursor i over s: value() picks a branch from the
 * first non-blank character, and parse() fails if anything but whitespace follows.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Map, List, String, Number or Boolean as JSON text; null is written as "". */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			for (Object o : (List<?>) v) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : String.valueOf(v == null ? "" : v).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	/** Parses JSON text into Map/List/String/Double/Boolean/null; throws IllegalArgumentException when malformed. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		if (p.skip() != -1) throw p.bad();
		return v;
	}

	private int skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return i < s.length() ? s.charAt(i) : -1;
	}

	private IllegalArgumentException bad() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private Object value() {
		int c = skip();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			if (skip() == '}') { i++; return m; }
			do {
				if (skip() != '"') throw bad();
				String k = string();
				if (skip() != ':') throw bad();
				i++;
				m.put(k, value());
			} while (next(',', '}'));
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			if (skip() == ']') { i++; return l; }
			do l.add(value()); while (next(',', ']'));
			return l;
		}
		if (c == '"') return string();
		for (String w : new String[] {"true", "false", "null"})
			if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		int start = i;
		while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
		try {
			return Double.valueOf(s.substring(start, i));
		} catch (NumberFormatException e) {
			throw bad();
		}
	}

	private boolean next(char more, char end) {
		int c = skip();
		i++;
		if (c == more) return true;
		if (c == end) return false;
		throw bad();
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') { i++; return b.toString(); }
			if (c != '\\') { b.append(c); continue; }
			c = s.charAt(++i);
			if (c == 'u') {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else b.append("nrtbf".indexOf(c) < 0 ? c : "\n\r\t\b\f".charAt("nrtbf".indexOf(c)));
		}
		throw bad();
	}
}
