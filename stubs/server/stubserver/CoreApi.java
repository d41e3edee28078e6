package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in of the platform's server: the start and the sessions (the update check,
 * SMS codes, the agent's and the salesman's logins and regions, password resets).
 */
class CoreApi extends Api {

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// VERSION/<versionName>/<platform>: the newest version's notes; forceFlag 2 and isNewVersion "0"
		// when the app is the newest (its callers' "up to date")
		routes.put("VERSION", req -> {
			String[] parts = req.rest.split("/");
			String current = parts.length > 1 ? parts[1] : "";
			JSONObject latest = null;
			boolean forced = false;
			for (JSONObject version : store.table("versions")) {
				if (compareVersions(version.getString("versionName"), current) > 0)
					forced |= version.optInt("forceFlag") == 1;
				if (latest == null || compareVersions(version.getString("versionName"), latest.getString("versionName")) > 0)
					latest = version;
			}
			JSONObject data = new JSONObject();
			boolean newer = latest != null && compareVersions(latest.getString("versionName"), current) > 0;
			data.put("appDesc", latest != null ? latest.getJSONArray("appDesc") : new JSONArray());
			data.put("updateUrl", newer ? latest.getString("updateUrl") : "");
			data.put("forceFlag", newer ? (forced ? 1 : 0) : 2);
			data.put("isNewVersion", newer ? "1" : "0");
			return ok("", data);
		});

		// {type: 2 agent, 8 salesman, 6 bank card, 7 merchant, phone}
		routes.put("ForgetYZCODE_DATA", req -> {
			String phone = req.str("phone");
			int type = req.integer("type", 0);
			if (phone == null || !phone.matches("1\\d{10}"))
				return fail("请输入正确的手机号码");
			if (type == 2 && store.find("agents", "agAccount", phone) == null
					|| type == 8 && store.find("salesmen", "salemanPhone", phone) == null)
				return fail("该手机号未注册");
			StubServer.sendSms(phone, type);
			return ok("验证码已发送", null);
		});

		// {agAccount, agPass (MD5), regCode}
		routes.put("LOGIN_DATA", req -> {
			JSONObject agent = store.find("agents", "agAccount", req.str("agAccount"));
			if (agent == null)
				return fail("账号不存在");
			if (!agent.getString("agPass").equals(req.str("agPass")))
				return fail("密码错误");
			req.session.put("agId", agent.getInt("agId"));
			return ok("登录成功", agent);
		});

		// ?agId=: the agent's regions
		routes.put("AREA", req -> {
			int agId = req.integer("agId", 0);
			return ok("", array(store.where("regions", r -> r.optInt("agId") == agId)));
		});

		// {salemanPhone, salemanPwd, pageIndex, pageSize}: the regions the salesman works in
		routes.put("RegionNew", req -> {
			List<JSONObject> rows = store.where("salesmen", s -> s.optString("salemanPhone").equals(req.str("salemanPhone"))
					&& s.optString("salemanPwd").equals(req.str("salemanPwd")));
			if (rows.isEmpty())
				return fail("账号或密码错误");
			JSONArray regions = new JSONArray();
			for (JSONObject row : pageList(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10))) {
				JSONObject region = store.find("regions", "agRegionId", row.getInt("agRegionId"));
				JSONObject agent = store.find("agents", "agId", region.getInt("agId"));
				JSONObject item = new JSONObject();
				item.put("name", agent.getString("agName"));
				item.put("headImg", agent.getString("headImg"));
				item.put("agRegionId", region.getInt("agRegionId"));
				item.put("provinceId", region.getString("agProvinceId"));
				item.put("provinceName", region.getString("agProvince"));
				item.put("cityId", region.getString("agCityId"));
				item.put("cityName", region.getString("agCity"));
				item.put("regionId", region.getString("regionId"));
				item.put("regionName", region.getString("agRegion"));
				regions.put(item);
			}
			return ok("", regions);
		});

		// {regionId (agRegionId), salemanPhone, salemanPwd}
		routes.put("LOGINSALE_DATA", req -> {
			int regionId = req.integer("regionId", 0);
			List<JSONObject> rows = store.where("salesmen", s -> s.optString("salemanPhone").equals(req.str("salemanPhone")));
			if (rows.isEmpty())
				return fail("账号不存在");
			JSONObject saleman = null;
			for (JSONObject row : rows)
				if (row.getInt("agRegionId") == regionId)
					saleman = row;
			if (saleman == null)
				return fail("您不是该区域的业务员");
			if (!saleman.getString("salemanPwd").equals(req.str("salemanPwd")))
				return fail("密码错误");
			req.session.put("salemanId", saleman.getInt("salemanId"));
			return ok("登录成功", saleman);
		});

		routes.put("FORGETPWD_DATA", req -> resetPassword(store, req, "agents", "agAccount", "agPass"));
		routes.put("SALEFORGETPWD_DATA", req -> resetPassword(store, req, "salesmen", "salemanPhone", "salemanPwd"));
	}

	/** {code, agaccount, agpass, againpwd}: a new password for the account, with the SMS code. */
	private static JSONObject resetPassword(Store store, Req req, String table, String account, String password)
			throws Exception {
		String phone = req.str("agaccount");
		List<JSONObject> rows = store.where(table, r -> r.optString(account).equals(phone));
		if (rows.isEmpty())
			return fail("该手机号未注册");
		if (!StubServer.checkSms(phone, req.str("code")))
			return fail("验证码错误");
		String pass = req.str("agpass");
		if (pass == null || pass.isEmpty() || !pass.equals(req.str("againpwd")))
			return fail("两次输入的密码不一致");
		for (JSONObject row : rows)
			row.put(password, pass);
		return ok("密码修改成功", null);
	}

	/** Compares dotted version names number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseOrZero(x[i]) : 0, q = i < y.length ? parseOrZero(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}

	private static int parseOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
