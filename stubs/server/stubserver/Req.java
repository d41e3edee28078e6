package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in of the platform's server: one request, with its JSON body, its query and
 * its session.
 */
public class Req {

	public final String method;
	/** The path after the endpoint's name, e.g. "/12" for BONUSDETAIL_DATA/12; "" if none. */
	public final String rest;
	public final Map<String, String> query = new HashMap<>();
	public final JSONObject body;
	public final JSONObject session;

	Req(String method, String rest, String rawQuery, String body, JSONObject session) {
		this.method = method;
		this.rest = rest;
		this.session = session;
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				else if (!pair.isEmpty())
					query.put(pair, "");
			}
		JSONObject json;
		try {
			json = body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		this.body = json;
	}

	public boolean has(String key) {
		return body.has(key) || query.containsKey(key);
	}

	/** The value as text, from the body or else the query; null if absent. */
	public String str(String key) {
		if (body.has(key) && !body.isNull(key))
			return body.opt(key).toString();
		return query.get(key);
	}

	public int integer(String key, int def) {
		String value = str(key);
		try {
			return value == null || value.isEmpty() ? def : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double number(String key, double def) {
		String value = str(key);
		try {
			return value == null || value.isEmpty() ? def : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
