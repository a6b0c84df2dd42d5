/*
 * Part of the stand-in for the game's server (see GameServer; the real server is not rebuilt):
 * a tiny JSON writer for its answers (maps, lists, strings, numbers, booleans, null).
 */
package host.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

	private Json() {
	}

	/** An ordered object from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static String write(Object value) {
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				string(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Collection) {
			String sep = "[";
			for (Object item : (Collection<?>) o) {
				b.append(sep);
				write(b, item);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			string(b, o.toString());
		}
	}

	private static void string(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}
}
