package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Part of the stand-in of the platform's server: the endpoints of the agent's merchant and partner management.
 * Merchants (table merchants) have a settledState: 2 awaiting review, 3 settled, 4 disabled, 5 awaiting settlement;
 * enterTime is epoch milliseconds. Partners are the rows of salesmen, proportion being their ratio as a fraction.
 */
class AgentMerchantApi extends Api {

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agentRegionId | provinceId, cityId, areaId; settledState, salemanId, storeSort, storeSortSmall,
		// overTime, lessTime}: the count
		routes.put("AGENTSRUZHU_NUM", req -> ok("", merchants(store, req).size()));

		// the same filters, one page, nearest first when distanceSort is 1, else the newest first
		routes.put("AGENTSRUZHU_DATA", req -> {
			double lat = req.number("lat", 0), lng = req.number("lng", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject merchant : merchants(store, req)) {
				JSONObject row = pick(merchant, "merchantName", "imgUrl", "merchantId", "address", "salemanId");
				row.put("enterTime", String.valueOf(merchant.getLong("enterTime")));
				row.put("distance", distance(lat, lng, merchant.optDouble("mapLat", 0), merchant.optDouble("mapLng", 0)));
				row.put("salemanName", salemanName(store, merchant));
				rows.add(row);
			}
			if (req.integer("distanceSort", 0) == 1)
				rows.sort(Comparator.comparingDouble(r -> r.optDouble("distance")));
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {storeId}: one merchant
		routes.put("AGENTSMERCHANTDETAIL_DATA", req -> {
			JSONObject merchant = store.find("merchants", "merchantId", req.str("storeId"));
			if (merchant == null)
				return fail("该商户不存在");
			JSONObject data = new JSONObject(merchant.toString());
			data.put("enterTime", String.valueOf(merchant.getLong("enterTime")));
			data.put("salemanName", salemanName(store, merchant));
			return ok("", data);
		});

		// {storeId, remark, delFlag}: 1 deletes the merchant, 0 disables it
		routes.put("AGENTSDELETE_DATA", req -> {
			JSONObject merchant = store.find("merchants", "merchantId", req.str("storeId"));
			if (merchant == null)
				return fail("该商户不存在");
			if (req.integer("delFlag", 0) == 1) {
				store.table("merchants").remove(merchant);
				return ok("删除成功", null);
			}
			merchant.put("settledState", 4);
			merchant.put("remark", req.str("remark") == null ? "" : req.str("remark"));
			return ok("禁用成功", null);
		});

		// {storeId}: a disabled merchant settled again
		routes.put("AGENTSRECOVER_DATA", req -> {
			JSONObject merchant = store.find("merchants", "merchantId", req.str("storeId"));
			if (merchant == null || merchant.getInt("settledState") != 4)
				return fail("该商户未被禁用");
			merchant.put("settledState", 3);
			merchant.put("remark", "");
			return ok("恢复成功", null);
		});

		// {agentRegionId, pageIndex, pageSize (or pagesize), signShopSort ASC|DESC, startDate, endDate}: the partners
		// of the region by their count of settled merchants (entered in the range, if any)
		routes.put("SALEMANLIST_DATA", req -> {
			int region = req.integer("agentRegionId", 0);
			String start = req.str("startDate"), end = req.str("endDate");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject saleman : store.where("salesmen", s -> s.optInt("agRegionId") == region)) {
				int count = 0;
				for (JSONObject merchant : store.where("merchants", m -> m.optInt("agRegionId") == region))
					if (merchant.optInt("salemanId") == saleman.getInt("salemanId") && merchant.optInt("settledState") == 3
							&& inRange(merchant, start, end))
						count++;
				JSONObject row = pick(saleman, "salemanId", "salemanName", "salemanPhone", "cardNo", "proportion",
						"roleFlag", "headImg");
				row.put("signCount", count);
				rows.add(row);
			}
			Comparator<JSONObject> bySigns = Comparator.comparingInt(r -> r.optInt("signCount"));
			rows.sort("ASC".equals(req.str("signShopSort")) ? bySigns : bySigns.reversed());
			int size = req.integer("pageSize", req.integer("pagesize", 10));
			return ok("", page(rows, req.integer("pageIndex", 1), size));
		});

		// {salemanName, salePhone, cardNo, radio, salemanPwd (MD5), agentRegionId}: a new partner of the region
		routes.put("ADDSALEMAN_DATA", req -> {
			int region = req.integer("agentRegionId", 0);
			String phone = req.str("salePhone");
			JSONObject area = store.find("regions", "agRegionId", region);
			if (area == null)
				return fail("区域不存在");
			if (!store.where("salesmen", s -> s.optInt("agRegionId") == region
					&& s.optString("salemanPhone").equals(phone)).isEmpty())
				return fail("该手机号已是合伙人");
			JSONObject saleman = new JSONObject();
			saleman.put("agRegionId", region);
			saleman.put("agentsId", area.getInt("agId"));
			saleman.put("salemanName", req.str("salemanName"));
			saleman.put("nickName", req.str("salemanName"));
			saleman.put("headImg", "");
			saleman.put("salemanPhone", phone);
			saleman.put("salemanPwd", req.str("salemanPwd"));
			saleman.put("whetherAgentSale", 0);
			saleman.put("roleFlag", 1);
			saleman.put("cardNo", req.str("cardNo"));
			saleman.put("proportion", req.number("radio", 0));
			store.insert("salesmen", "salemanId", saleman);
			return ok("添加成功", null);
		});

		// {salemanId, salemanName, salePhone, cardNo, radio, agentRegionId}
		routes.put("UPDATESALEMAN_DATA", req -> {
			JSONObject saleman = store.find("salesmen", "salemanId", req.integer("salemanId", 0));
			if (saleman == null || saleman.getInt("agRegionId") != req.integer("agentRegionId", 0))
				return fail("该合伙人不存在");
			double radio = req.number("radio", -1);
			if (radio < 0 || radio > 1)
				return fail("分润比例必须小于等于100%");
			saleman.put("salemanName", req.str("salemanName"));
			saleman.put("cardNo", req.str("cardNo"));
			saleman.put("proportion", radio);
			return ok("修改成功", null);
		});

		// {salemanId, agentRegionId, targetSalemanId}: his merchants go to the target, and he is removed
		routes.put("SALEDELE2", req -> {
			int region = req.integer("agentRegionId", 0);
			JSONObject saleman = store.find("salesmen", "salemanId", req.integer("salemanId", 0));
			JSONObject target = store.find("salesmen", "salemanId", req.integer("targetSalemanId", 0));
			if (saleman == null || target == null || saleman == target || saleman.getInt("agRegionId") != region
					|| target.getInt("agRegionId") != region)
				return fail("请选择本区域的其他合伙人");
			if (saleman.optInt("roleFlag") == 2)
				return fail("该合伙人是市场合伙人，不能删除！");
			for (JSONObject merchant : store.where("merchants", m -> m.optInt("salemanId") == saleman.optInt("salemanId")))
				merchant.put("salemanId", target.getInt("salemanId"));
			store.table("salesmen").remove(saleman);
			return ok("删除成功", null);
		});
	}

	/** The merchants the request's filters select, newest first. */
	static List<JSONObject> merchants(Store store, Req req) {
		int state = req.integer("settledState", 0), saleman = req.integer("salemanId", 0);
		int sort = req.integer("storeSort", 0), small = req.integer("storeSortSmall", 0);
		List<JSONObject> rows = store.where("merchants", m -> (req.has("agentRegionId")
				? m.optInt("agRegionId") == req.integer("agentRegionId", 0)
				: m.optString("regionId").equals(req.str("areaId")) && m.optString("cityId").equals(req.str("cityId")))
				&& (state == 0 || m.optInt("settledState") == state)
				&& (saleman == 0 || m.optInt("salemanId") == saleman)
				&& (sort == 0 || m.optInt("storeSort") == sort)
				&& (small == 0 || m.optInt("storeSortSmall") == small)
				&& inRange(m, req.str("overTime"), req.str("lessTime")));
		rows.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("enterTime")).reversed());
		return rows;
	}

	/** true when the merchant entered on a day from start to end (yyyy-MM-dd, either may be empty). */
	static boolean inRange(JSONObject merchant, String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String day = format.format(new Date(merchant.optLong("enterTime")));
		return (start == null || start.isEmpty() || day.compareTo(start) >= 0)
				&& (end == null || end.isEmpty() || day.compareTo(end) <= 0);
	}

	static String salemanName(Store store, JSONObject merchant) {
		JSONObject saleman = store.find("salesmen", "salemanId", merchant.optInt("salemanId"));
		return saleman == null ? "" : saleman.optString("salemanName");
	}

	/** Kilometres between two points, to two decimals. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
	}
}
