package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Part of the stand-in of the platform's server: what an endpoint is, and the reply shapes the
 * app reads ({"result": 1 | 0, "message": ..., "data": ...}).
 */
public class Api {

	public interface Endpoint {
		/** The reply: a JSONObject, or any other object sent as its text. */
		Object handle(Req req) throws Exception;
	}

	/** Thrown by an endpoint to answer with an HTTP status other than 200. */
	public static class Status extends RuntimeException {
		public final int code;

		public Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static JSONObject reply(int result, String message, Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("message", message);
		json.put("data", data == null ? JSONObject.NULL : data);
		return json;
	}

	public static JSONObject ok(String message, Object data) throws JSONException {
		return reply(1, message, data);
	}

	public static JSONObject fail(String message) throws JSONException {
		return reply(0, message, null);
	}

	/** Page pageIndex (from 1) of pageSize rows; a pageIndex below 1 is the first page. */
	public static JSONArray page(List<JSONObject> rows, int pageIndex, int pageSize) {
		return new JSONArray(pageList(rows, pageIndex, pageSize));
	}

	public static List<JSONObject> pageList(List<JSONObject> rows, int pageIndex, int pageSize) {
		int from = Math.min(rows.size(), Math.max(pageIndex, 1) * pageSize - pageSize);
		return rows.subList(from, Math.min(rows.size(), from + pageSize));
	}

	public static JSONArray array(List<JSONObject> rows) {
		return new JSONArray(rows);
	}

	/** A copy of the row with only the given keys. */
	public static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys)
			if (row.has(key))
				out.put(key, row.get(key));
		return out;
	}
}
