package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Part of the stand-in of the platform's server: the endpoints of the earnings (profits), the
 * partner and category filters, and the business analysis (consumes, store ranking, the guide).
 * Dates are "yyyy-MM-dd"; a merchant counts as settled in state 3.
 */
class GainsApi extends Api {

	static final int SETTLED = 3;

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agRegionId, moneyType (0 all, 2 buy, 3 member, 4 downline, 9 product), startDate, endDate
		// (exclusive), pageIndex, pageSize}: the totals of the range, the new merchants, a page of records
		routes.put("AGENTPROFIT_DATA", req -> {
			int region = req.integer("agRegionId", 0), type = req.integer("moneyType", 0);
			String start = req.str("startDate"), end = req.str("endDate");
			double buy = 0, member = 0, up = 0, product = 0, all = 0, max = 0;
			List<JSONObject> records = new ArrayList<>();
			for (JSONObject row : store.table("profits")) {
				if (row.optInt("agRegionId") != region || !inRange(row.getString("createDate"), start, end))
					continue;
				double money = row.getDouble("moneyCount");
				int rowType = row.getInt("moneyType");
				buy += rowType == 2 ? money : 0;
				member += rowType == 3 ? money : 0;
				up += rowType == 4 ? money : 0;
				product += rowType == 9 ? money : 0;
				all += money;
				max = Math.max(max, money);
				if (type == 0 || rowType == type)
					records.add(row);
			}
			records.sort(Comparator.comparing((JSONObject r) -> r.optString("createDate")).reversed());
			JSONArray page = new JSONArray();
			for (JSONObject row : pageList(records, req.integer("pageIndex", 1), req.integer("pageSize", 10))) {
				JSONObject item = pick(row, "profitId", "userNo", "createDate");
				item.put("moneyCount", row.getDouble("moneyCount"));
				item.put("typeId", row.getInt("moneyType"));
				page.put(item);
			}
			JSONObject totals = new JSONObject().put("buyProfit", buy).put("memberProfit", member)
					.put("upAgentProfit", up).put("productProfit", product).put("allProfit", all).put("maxAgentProfit", max);
			int count = 0;
			for (JSONObject m : settled(store, req))
				count += inRange(day(m.optLong("enterTime")), start, end) ? 1 : 0;
			JSONObject data = new JSONObject().put("pdMerProfit", totals)
					.put("count", new JSONObject().put("count", count)).put("pdUserProfit", page);
			return ok("", data);
		});

		// SALEMANLIST_DATA (the region's partners, pagesize|pageSize): AgentMerchantApi

		// {state}: the store categories, {mainName: [{mainId, typeId, typeName}], keys: [mainName...]}
		routes.put("SX", req -> {
			JSONObject data = new JSONObject();
			JSONArray keys = new JSONArray();
			for (JSONObject row : store.table("storetypes")) {
				if (!data.has(row.getString("mainName"))) {
					data.put(row.getString("mainName"), new JSONArray());
					keys.put(row.getString("mainName"));
				}
				data.getJSONArray(row.getString("mainName")).put(pick(row, "mainId", "typeId", "typeName"));
			}
			return ok("", data.put("keys", keys));
		});

		// {agRegionId | salemanId, startDate, endDate (inclusive)}: merchants, new and all paying users, two shares
		routes.put("JYFX", req -> {
			String start = req.str("startDate"), end = next(req.str("endDate"));
			List<JSONObject> merchants = settled(store, req);
			Set<String> before = new HashSet<>(), users = new HashSet<>();
			Map<String, Double> stores = new LinkedHashMap<>(), pays = new LinkedHashMap<>();
			for (JSONObject m : merchants)
				stores.merge(typeName(store, m), 1.0, Double::sum);
			for (JSONObject c : consumes(store, req)) {
				String date = c.getString("payDate");
				if (inRange(date, start, end)) {
					users.add(c.getString("userNo"));
					pays.merge(typeName(store, store.find("merchants", "merchantId", c.get("merchantId"))),
							c.getDouble("payValue"), Double::sum);
				} else if (date.compareTo(start) < 0)
					before.add(c.getString("userNo"));
			}
			Set<String> total = new HashSet<>(before);
			total.addAll(users);
			users.removeAll(before);
			JSONObject data = new JSONObject().put("storeCount", merchants.size()).put("userCount", users.size())
					.put("userTotalCount", total.size()).put("storeDrainage", shares(stores))
					.put("consumeDrainage", shares(pays));
			return ok("", data);
		});

		// {agRegionId | salemanId, conditionType (payValue, transactionNum, memberCount), pageIndex, pageSize,
		// startDate, endDate (inclusive)}: the settled merchants ranked by their consumes in the range
		routes.put("AGENTRANKING_DATA", req -> {
			String start = req.str("startDate"), end = next(req.str("endDate"));
			List<JSONObject> ranks = new ArrayList<>();
			for (JSONObject m : settled(store, req)) {
				double pay = 0;
				int num = 0;
				Set<String> members = new HashSet<>();
				for (JSONObject c : store.where("consumes", c -> c.optInt("merchantId") == m.optInt("merchantId")))
					if (inRange(c.getString("payDate"), start, end)) {
						pay += c.getDouble("payValue");
						num++;
						members.add(c.getString("userNo"));
					}
				ranks.add(new JSONObject().put("storePic", m.optString("imgUrl")).put("storeName", m.getString("merchantName"))
						.put("storeId", String.valueOf(m.get("merchantId"))).put("transactionNum", num)
						.put("totalPayValue", Math.round(pay * 100) / 100.0).put("memberCount", members.size()));
			}
			String key = "transactionNum".equals(req.str("conditionType")) ? "transactionNum"
					: "memberCount".equals(req.str("conditionType")) ? "memberCount" : "totalPayValue";
			ranks.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble(key)).reversed());
			return ok("", page(ranks, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {agRegionId, startDate, endDate (inclusive)}: the red packets used and received, in all, in
		// goods (bonusTypeId 3) and in cash coupons
		routes.put("JYZNNUM", req -> {
			int use = 0, useSW = 0, receive = 0, receiveSW = 0;
			for (JSONObject red : redpackets(store, req)) {
				boolean goods = red.optInt("bonusTypeId") == 3;
				use += red.optInt("usingNum");
				useSW += goods ? red.optInt("usingNum") : 0;
				receive += red.optInt("receiveNum");
				receiveSW += goods ? red.optInt("receiveNum") : 0;
			}
			JSONObject data = new JSONObject().put("useCount", use).put("useSWCount", useSW).put("useXJQCount", use - useSW)
					.put("receiveCount", receive).put("receiveSWCount", receiveSW).put("receiveXJQCount", receive - receiveSW);
			return ok("", data);
		});

		// {agRegionId, startDate, endDate}: the red packets of the range by store category, the first
		// three of each
		routes.put("JYZNRED", req -> {
			Map<Integer, JSONObject> groups = new LinkedHashMap<>();
			for (JSONObject red : redpackets(store, req)) {
				JSONObject merchant = merchantOf(store, red);
				int sort = merchant == null ? 0 : merchant.optInt("storeSort");
				JSONObject group = groups.get(sort);
				if (group == null)
					groups.put(sort, group = new JSONObject().put("typeName", typeName(store, merchant))
							.put("storeType", sort).put("count", 0).put("redBagList", new JSONArray()));
				group.put("count", group.getInt("count") + 1);
				if (group.getJSONArray("redBagList").length() < 3)
					group.getJSONArray("redBagList").put(guideRow(red));
			}
			return ok("", new JSONArray(groups.values()));
		});

		// {agRegionId, storeType, pageIndex, pageSize, startDate, endDate}: one category's red packets
		routes.put("JSZNCKGD", req -> {
			int sort = req.integer("storeType", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject red : redpackets(store, req)) {
				JSONObject merchant = merchantOf(store, red);
				if ((merchant == null ? 0 : merchant.optInt("storeSort")) == sort)
					rows.add(guideRow(red));
			}
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});
	}

	/** Whether the merchant is the request's: the salesman's (salemanId) or else the region's (agRegionId). */
	static boolean owns(Req req, JSONObject m) {
		return m != null && (req.has("salemanId") ? m.optInt("salemanId") == req.integer("salemanId", 0)
				: m.optInt("agRegionId") == req.integer("agRegionId", 0));
	}

	/** The request's settled merchants. */
	static List<JSONObject> settled(Store store, Req req) {
		return store.where("merchants", m -> owns(req, m) && m.optInt("settledState") == SETTLED);
	}

	static List<JSONObject> consumes(Store store, Req req) {
		return store.where("consumes", c -> owns(req, store.find("merchants", "merchantId", c.opt("merchantId"))));
	}

	/** The request's red packets (of its merchants) created in the range, endDate inclusive. */
	static List<JSONObject> redpackets(Store store, Req req) throws Exception {
		String start = req.str("startDate"), end = next(req.str("endDate"));
		return store.where("redpackets", r -> owns(req, merchantOf(store, r)) && inRange(r.optString("createDate"), start, end));
	}

	static JSONObject merchantOf(Store store, JSONObject red) {
		return store.find("merchants", "merchantId", red.opt("merchantId"));
	}

	static JSONObject guideRow(JSONObject red) throws Exception {
		JSONObject row = pick(red, "imageUrl", "bounsName", "account", "putNum", "bonusState", "bonusId", "bonusTypeId");
		row.put("useRedbagCount", red.optInt("receiveNum"));
		row.put("surplus", red.optInt("putNum") - red.optInt("receiveNum"));
		return row;
	}

	static String typeName(Store store, JSONObject merchant) {
		JSONObject type = merchant == null ? null : store.find("storetypes", "mainId", merchant.optInt("storeSort"));
		return type == null ? "其他" : type.optString("mainName");
	}

	/** Each key's share of the sum, in percent. */
	static JSONArray shares(Map<String, Double> values) throws Exception {
		double sum = 0;
		for (double value : values.values())
			sum += value;
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Double> entry : values.entrySet())
			out.put(new JSONObject().put("storeType", entry.getKey())
					.put("proportion", Math.round(entry.getValue() * 10000 / sum) / 100.0));
		return out;
	}

	/** start <= date < end, each bound left out when empty. */
	static boolean inRange(String date, String start, String end) {
		return (start == null || start.isEmpty() || date.compareTo(start) >= 0)
				&& (end == null || end.isEmpty() || date.compareTo(end) < 0);
	}

	static String day(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(millis));
	}

	/** The day after date ("" stays ""). */
	static String next(String date) throws Exception {
		if (date == null || date.isEmpty())
			return date;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(date));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return format.format(calendar.getTime());
	}
}
