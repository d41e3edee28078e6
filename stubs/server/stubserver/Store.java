package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the stand-in of the platform's server (not the real one): the in-memory store, one
 * table a file, data/TABLE.json holding a JSON array of rows. The server is single-threaded, so
 * the store needs no locks.
 */
public class Store {

	private final File dir;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();

	public Store(File dir) {
		this.dir = dir;
	}

	/** (Re)reads every table from the data files. */
	public void load() throws IOException, JSONException {
		tables.clear();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null)
			throw new IOException("no data folder " + dir);
		for (File file : files) {
			JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			List<JSONObject> list = table(file.getName().replace(".json", ""));
			for (int i = 0; i < rows.length(); i++)
				list.add(rows.getJSONObject(i));
		}
	}

	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<JSONObject> where(String table, Predicate<JSONObject> filter) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : table(table))
			if (filter.test(row))
				out.add(row);
		return out;
	}

	/** The first row whose key has the value, compared as text; null if none. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table))
			if (row.has(key) && row.opt(key).toString().equals(String.valueOf(value)))
				return row;
		return null;
	}

	/** Adds the row under the next free integer id in key, and returns it. */
	public JSONObject insert(String table, String key, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject other : table(table))
			max = Math.max(max, other.optInt(key));
		row.put(key, max + 1);
		table(table).add(row);
		return row;
	}
}
