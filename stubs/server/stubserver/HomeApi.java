package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the agent's and the salesman's homes, regions, authorizations, my and settings. */
class HomeApi extends Api {

	/** Red-packet states that wait for the salesman: 0 待审核, 6 申请下架中. */
	static final int SALE_REVIEW = 0, SALE_TAKING_DOWN = 6;

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agRegionId, userType (0 agent, 1 salesman)}: the banner's pictures and links
		routes.put("HDP_DATA", req -> {
			JSONArray images = new JSONArray(), links = new JSONArray();
			for (JSONObject banner : store.table("banners"))
				if ((banner.optInt("agRegionId") == 0 || banner.optInt("agRegionId") == req.integer("agRegionId", 0))
						&& banner.optInt("userType") == req.integer("userType", 0)) {
					images.put(RedpacketApi.image(banner.getString("img")));
					links.put(RedpacketApi.image(banner.getString("link")));
				}
			return ok("", new JSONObject().put("ImgList", images).put("LinkList", links));
		});

		// the platform's switch (its latest row): 1 the home tile shows the recommended agents, 0 the ads
		routes.put("ON", req -> {
			List<JSONObject> on = store.where("settings", s -> "ON".equals(s.optString("key")));
			return ok("", on.isEmpty() ? 0 : on.get(on.size() - 1).getInt("value"));
		});

		// ?agId=: the balance and the earnings of all the agent's regions
		routes.put("CHANGEMONEY_DATA", req -> {
			double money = 0, profit = 0;
			for (JSONObject region : store.where("regions", r -> r.optInt("agId") == req.integer("agId", 0))) {
				money += region.optDouble("agentMoney", 0);
				profit += profit(store, region.getInt("agRegionId"));
			}
			return ok("", new JSONObject().put("allMoney", money).put("allProfit", profit));
		});

		// {agentId}: the authorizations the agent granted
		routes.put("AGENTAUTH", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject auth : store.where("auths", a -> a.optInt("agentId") == req.integer("agentId", 0)))
				out.put(withRegion(store, auth, "agentAuthId", "agentRegionId", "agentId", "agentAuthName", "agentAuthPhone", "headImg"));
			return ok("", out);
		});

		// {agentAuthId}: one authorization
		routes.put("SELECTAUTH", req -> {
			JSONObject auth = store.find("auths", "agentAuthId", req.integer("agentAuthId", 0));
			if (auth == null)
				return fail("授权不存在");
			return ok("", withRegion(store, auth, "agentAuthName", "agentAuthPhone", "agentAuthNumberId"));
		});

		// {agentAuthName, agentAuthPhone, agentAuthNumberId, agentAuthPwd (MD5), agentId, agentRegionId, cip}
		routes.put("ADDAUTH", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agentRegionId", 0));
			if (region == null || region.optInt("agId") != req.integer("agentId", 0))
				return fail("区域不存在");
			if (region.optInt("authState") != 0)
				return fail("该区域已授权");
			if (store.find("auths", "agentAuthPhone", req.str("agentAuthPhone")) != null)
				return fail("该手机号已被授权");
			JSONObject auth = new JSONObject();
			for (String key : new String[] { "agentAuthName", "agentAuthPhone", "agentAuthNumberId", "agentAuthPwd" })
				auth.put(key, req.str(key));
			auth.put("agentId", region.getInt("agId")).put("agentRegionId", region.getInt("agRegionId")).put("headImg", "");
			store.insert("auths", "agentAuthId", auth);
			region.put("authState", 1).put("authAgentId", auth.getInt("agentAuthId"));
			return ok("授权成功", null);
		});

		// {agentAuthId, agentRegionId, agentId}: withdraws an authorization
		routes.put("AUTHDELETE", req -> {
			JSONObject auth = store.find("auths", "agentAuthId", req.integer("agentAuthId", 0));
			if (auth == null || auth.optInt("agentId") != req.integer("agentId", 0))
				return fail("授权不存在");
			store.table("auths").remove(auth);
			JSONObject region = store.find("regions", "agRegionId", auth.getInt("agentRegionId"));
			if (region != null)
				region.put("authState", 0).put("authAgentId", 0);
			return ok("删除成功", null);
		});

		// {}: ends the session's agent or salesman login
		routes.put("OUTLOGINSALE_DATA", req -> {
			req.session.remove("agId");
			return ok("退出成功", null);
		});
		routes.put("SALEOUTLOGINSALE_DATA", req -> {
			req.session.remove("salemanId");
			return ok("退出成功", null);
		});

		// {agSaleId}: how many red packets and products wait for the salesman
		routes.put("SALWWAITCOUNT", req -> ok("", saleTodo(store, req.integer("agSaleId", 0)).size()
				+ RedpacketApi.products(store, p -> p.optInt("status") == 0
						&& salemanOf(store, p) == req.integer("agSaleId", 0)).size()));

		// {agSaleId, pageIndex, pageSize}: the red packets that wait for the salesman, newest first
		routes.put("SALETODO_DATA", req -> {
			List<JSONObject> rows = saleTodo(store, req.integer("agSaleId", 0));
			JSONArray out = RedpacketApi.listRows(rows, req);
			for (int i = 0; i < out.length(); i++) {
				JSONObject red = store.find("redpackets", "bonusId", out.getJSONObject(i).getInt("bonusId"));
				JSONObject m = RedpacketApi.merchant(store, red);
				out.getJSONObject(i).put("merchantId", m.get("merchantId").toString()).put("merchantName", m.getString("merchantName"))
						.put("merchantPhone", m.getString("cpAccount")).put("startTime", millis(red.getString("startDate")))
						.put("endTime", millis(red.getString("endDate")));
			}
			return ok("", out);
		});

		// {agSaleId, msgStatus, pageIndex, pageSize}: the salesman's messages, newest first
		routes.put("SALEMESSAGEINFOS_DATA", req -> {
			List<JSONObject> rows = saleMessages(store, req.integer("agSaleId", 0), req.integer("msgStatus", -1));
			rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {agSaleId}: how many of the salesman's messages are unread
		routes.put("SALEMESSAG_DATA", req -> ok("", saleMessages(store, req.integer("agSaleId", 0), 0).size()));

		// {agSaleId, operateType (1 all read)}: clears the salesman's messages
		routes.put("CLEARINFORMATION", req -> {
			if (req.integer("operateType", 0) != 1)
				return fail("操作类型错误");
			for (JSONObject message : saleMessages(store, req.integer("agSaleId", 0), 0))
				message.put("msgStatus", 1);
			return ok("清空成功", null);
		});
	}

	/** The earnings of a region: the sum of its profit records. */
	static double profit(Store store, int agRegionId) {
		double sum = 0;
		for (JSONObject row : store.where("profits", p -> p.optInt("agRegionId") == agRegionId))
			sum += row.optDouble("moneyCount", 0);
		return sum;
	}

	/** The keys of an authorization, with its region's names. */
	private static JSONObject withRegion(Store store, JSONObject auth, String... keys) throws Exception {
		JSONObject region = store.find("regions", "agRegionId", auth.getInt("agentRegionId"));
		return pick(auth, keys).put("provinceName", region.getString("agProvince")).put("cityName", region.getString("agCity"))
				.put("areaName", region.getString("agRegion"));
	}

	private static int salemanOf(Store store, JSONObject row) {
		JSONObject m = RedpacketApi.merchant(store, row);
		return m == null ? 0 : m.optInt("salemanId");
	}

	/** The red packets of the salesman's merchants that wait for him, newest first. */
	private static List<JSONObject> saleTodo(Store store, int salemanId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject red : store.table("redpackets"))
			if (salemanOf(store, red) == salemanId
					&& (red.optInt("bonusState") == SALE_REVIEW || red.optInt("bonusState") == SALE_TAKING_DOWN))
				out.add(red);
		out.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		return out;
	}

	/** The salesman's messages in the state (-1 any). */
	private static List<JSONObject> saleMessages(Store store, int salemanId, int status) {
		return store.where("messages", m -> m.optInt("agSaleId") == salemanId && m.has("agSaleId")
				&& (status == -1 || m.optInt("msgStatus") == status));
	}

	/** A date (yyyy-MM-dd) as the epoch milliseconds the to-do detail reads. */
	private static String millis(String date) {
		return String.valueOf(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}
}
