package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the agent's red packets, reviews, to-do list and bounty. */
class RedpacketApi extends Api {

	/** Red-packet states: 0 待审核 (salesman), 1 待上架 (agent), 2 投放中, 3 强制下架, 4 审核未通过, 5 已过期, 6 申请下架中, 7 待下架 (agent). */
	static final int LISTING = 1, LIVE = 2, DOWN = 3, REFUSED = 4, TAKING_DOWN = 7;
	/** Product states: 0 待审核 (salesman), 1 待上架 (agent), 2 上架中, 3 未通过. */
	static final int PRODUCT_AGENT = 1, PRODUCT_REFUSED = 3;

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agentRegionId, pageIndex, pageSize, [state], [merchantName]}: the region's red packets, newest first
		routes.put("HONGBAO_DATA", req -> {
			String name = req.str("merchantName");
			List<JSONObject> rows = redpackets(store, req.integer("agentRegionId", 0), red -> (!req.has("state")
					|| red.optInt("bonusState") == req.integer("state", -1))
					&& (name == null || merchant(store, red).optString("merchantName").contains(name)));
			return ok("", listRows(rows, req));
		});

		// {agentRegionId, pageIndex, pageSize}: the red packets that wait for the agent (待上架, 待下架)
		routes.put("AGENTTODO_DATA", req -> ok("", listRows(redpackets(store, req.integer("agentRegionId", 0),
				red -> red.optInt("bonusState") == LISTING || red.optInt("bonusState") == TAKING_DOWN), req)));

		// {agentRegionId}: how many red packets and products wait for the agent
		routes.put("AGENTWAITCOUNT", req -> {
			int region = req.integer("agentRegionId", 0);
			int count = redpackets(store, region, red -> red.optInt("bonusState") == LISTING
					|| red.optInt("bonusState") == TAKING_DOWN).size()
					+ products(store, p -> region(store, p) == region && p.optInt("status") == PRODUCT_AGENT).size();
			return ok("", count);
		});

		// BONUSDETAIL_DATA/<bonusId>
		routes.put("BONUSDETAIL_DATA", req -> {
			JSONObject red = store.find("redpackets", "bonusId", req.rest.replace("/", ""));
			if (red == null)
				return fail("红包不存在");
			JSONObject m = merchant(store, red);
			JSONObject region = store.find("regions", "agRegionId", m.optInt("agRegionId"));
			JSONObject data = pick(red, "outReasion", "conditionMoney", "remark", "startDate", "endDate", "rule", "avail",
					"commission", "setUserType");
			data.put("pic", image(red.getString("imageUrl"))).put("status", red.getInt("bonusState"))
					.put("money", red.getDouble("account")).put("type", red.getInt("bonusTypeId"))
					.put("name", red.getString("bounsName")).put("agSaleId", String.valueOf(m.opt("salemanId")))
					.put("storeId", String.valueOf(m.get("merchantId"))).put("storeName", m.optString("merchantName"))
					.put("cpAccount", m.optString("cpAccount")).put("province", region.optString("agProvince"))
					.put("city", "").put("region", "").put("street", "").put("details", m.optString("address"))
					.put("mapLat", String.valueOf(m.opt("mapLat"))).put("mapLng", String.valueOf(m.opt("mapLng")));
			JSONArray fcs = new JSONArray();
			for (JSONObject store1 : fcsStores(store, red))
				fcs.put(new JSONObject().put("storeSmallPic", store1.optString("imgUrl")).put("storeName", store1.optString("merchantName")));
			data.put("fcsList", fcs);
			return ok("", data);
		});

		// {storeId, status, agSaleId, redbagId, [statused], [outReasion]}: the agent's decision, status the new state
		routes.put("UPDATEAPPAGENTTODO_DATA", req -> {
			JSONObject red = store.find("redpackets", "bonusId", req.str("redbagId"));
			if (red == null)
				return fail("红包不存在");
			int from = red.getInt("bonusState"), to = req.integer("status", -1);
			boolean allowed = from == LISTING && (to == LIVE || to == REFUSED)
					|| from == TAKING_DOWN && (to == DOWN || to == LIVE && req.integer("statused", 0) == TAKING_DOWN)
					|| from == LIVE && to == DOWN;
			if (!allowed)
				return fail("该红包状态已改变，请刷新后重试");
			red.put("bonusState", to);
			if (req.has("outReasion"))
				red.put("outReasion", req.str("outReasion"));
			return ok("操作成功", null);
		});

		// {redbagId, pageIndex, pageSize}: the stores the red packet is put in first
		routes.put("FIRST", req -> {
			JSONObject red = store.find("redpackets", "bonusId", req.str("redbagId"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : red == null ? new ArrayList<JSONObject>() : fcsStores(store, red))
				rows.add(new JSONObject().put("storeName", m.optString("merchantName")).put("storePic", m.optString("imgUrl"))
						.put("details", m.optString("address")).put("per", String.valueOf(m.opt("perCapita"))));
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {merchantId, merchantName, pageIndex, pageSize}: the other merchants of its region by name, with their distance
		routes.put("FIRSTSEARCH", req -> {
			JSONObject from = store.find("merchants", "merchantId", req.integer("merchantId", 0));
			String name = req.str("merchantName") == null ? "" : req.str("merchantName");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : store.where("merchants", m -> from != null && m.optInt("agRegionId") == from.optInt("agRegionId")
					&& m != from && m.optString("merchantName").contains(name))) {
				double km = Math.hypot(m.optDouble("mapLat") - from.optDouble("mapLat"),
						(m.optDouble("mapLng") - from.optDouble("mapLng")) * Math.cos(Math.toRadians(from.optDouble("mapLat")))) * 111.2;
				rows.add(new JSONObject().put("storeId", String.valueOf(m.get("merchantId"))).put("storeName", m.optString("merchantName"))
						.put("storePic", m.optString("imgUrl")).put("details", m.optString("address"))
						.put("per", String.valueOf(m.opt("perCapita"))).put("distance", String.format("%.1fkm", km)));
			}
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {status, pageIndex, pageSize, agRegionId | salemanId}: the products in that state, newest first
		routes.put("SALESHOPLIST", req -> {
			List<JSONObject> rows = products(store, p -> p.optInt("status") == req.integer("status", -1)
					&& (req.has("salemanId") ? merchant(store, p).optInt("salemanId") == req.integer("salemanId", 0)
							: region(store, p) == req.integer("agRegionId", 0)));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject p : pageList(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)))
				out.add(pick(p, "productId", "proName", "realMoney", "money", "status").put("proPic", image(p.getString("proPic")))
						.put("storeName", merchant(store, p).optString("merchantName")));
			return ok("", array(out));
		});

		// {productId}
		routes.put("SALESHOPDETAIL", req -> {
			JSONObject p = store.find("products", "productId", req.str("productId"));
			if (p == null)
				return fail("商品不存在");
			JSONObject data = new JSONObject(p.toString());
			data.put("proPic", image(p.getString("proPic"))).put("storeId", String.valueOf(p.get("merchantId")))
					.put("storeName", merchant(store, p).optString("merchantName"));
			return ok("", data);
		});

		// {productId, status (1 salesman's yes, 2 agent's yes, 3 no), backup, agRegionId, storeId}
		routes.put("SALESHOPSHEN", req -> {
			JSONObject p = store.find("products", "productId", req.str("productId"));
			if (p == null)
				return fail("商品不存在");
			int from = p.getInt("status"), to = req.integer("status", -1);
			if (!(to == from + 1 && to <= 2 || to == PRODUCT_REFUSED && from <= 1))
				return fail("该商品状态已改变，请刷新后重试");
			if (to == PRODUCT_REFUSED && (req.str("backup") == null || req.str("backup").isEmpty()))
				return fail("请输入拒绝原因");
			p.put("status", to).put("backup", req.str("backup") == null ? "" : req.str("backup"));
			return ok("审核成功", null);
		});
	}

	interface Filter {
		boolean test(JSONObject row) throws Exception;
	}

	/** The region's red packets (those of its merchants) that pass the filter, newest first. */
	static List<JSONObject> redpackets(Store store, int region, Filter filter) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject red : store.table("redpackets"))
			if (merchant(store, red) != null && merchant(store, red).optInt("agRegionId") == region && filter.test(red))
				out.add(red);
		out.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		return out;
	}

	static List<JSONObject> products(Store store, Filter filter) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : store.table("products"))
			if (filter.test(p))
				out.add(p);
		out.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		return out;
	}

	/** A page of red packets as the lists read them. */
	static JSONArray listRows(List<JSONObject> rows, Req req) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject red : pageList(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)))
			out.put(pick(red, "bounsName", "account", "putNum", "receiveNum", "usingNum", "bonusState", "bonusId",
					"bonusTypeId", "setUserType").put("imageUrl", image(red.getString("imageUrl"))));
		return out;
	}

	static JSONObject merchant(Store store, JSONObject row) {
		return store.find("merchants", "merchantId", row.opt("merchantId"));
	}

	static int region(Store store, JSONObject row) {
		JSONObject m = merchant(store, row);
		return m == null ? 0 : m.optInt("agRegionId");
	}

	static List<JSONObject> fcsStores(Store store, JSONObject red) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ids = red.optJSONArray("fcsStoreIds");
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (store.find("merchants", "merchantId", ids.opt(i)) != null)
				out.add(store.find("merchants", "merchantId", ids.opt(i)));
		return out;
	}

	/** A picture's address on this server. */
	static String image(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : StubServer.base() + path;
	}
}
