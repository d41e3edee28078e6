package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in of the platform's server: the endpoints of the salesman's merchants, adding merchants and
 * meal plans. A merchant added by a salesman awaits settlement (settledState 5) until its contract is signed
 * (signatureFlag) and its information completed (sheerFlag), then awaits review (2). Plans are the rows of meals
 * (device 1 = a device plan, whetherIphone 1 = paid in instalments); a chosen plan stays unpaid (payState 0).
 * Tables: merchants (shared), meals, addresses (shipping addresses by phone), paycodes, buyredbags (red packets a
 * merchant bought; those it pushed out are its rows of redpackets), images.
 */
class SaleMerchantApi extends Api {

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {salemanId | provinceId, cityId, areaId; settledState, storeSort, storeSortSmall, overTime, lessTime,
		// pageIndex, pageSize, lat, lng, distanceSort}: one page, nearest first when distanceSort is 1
		routes.put("SALESMANSRUZHU_DATA", req -> {
			double lat = req.number("lat", 0), lng = req.number("lng", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject merchant : merchants(store, req)) {
				JSONObject row = pick(merchant, "merchantName", "imgUrl", "merchantId", "address");
				row.put("enterTime", String.valueOf(merchant.getLong("enterTime")));
				row.put("salemanName", AgentMerchantApi.salemanName(store, merchant));
				row.put("distance", AgentMerchantApi.distance(lat, lng, merchant.optDouble("mapLat", 0),
						merchant.optDouble("mapLng", 0)));
				rows.add(row);
			}
			if (req.integer("distanceSort", 0) == 1)
				rows.sort(Comparator.comparingDouble(r -> r.optDouble("distance")));
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// the same filters: the count
		routes.put("SALESRUZHU_NUM", req -> ok("", String.valueOf(merchants(store, req).size())));

		// {agRegionId}: may the region's salesmen add merchants; data 1 when it also sells device plans
		routes.put("MARKET", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agRegionId", 0));
			if (region == null)
				return fail("该区域暂未开通商户入驻");
			return ok("", region.optInt("marketFlag", 0));
		});

		// {agRegionId}: the region's fee rate
		routes.put("ADDDIS", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agRegionId", 0));
			if (region == null)
				return fail("该区域暂未开通商户入驻");
			return ok("", new JSONObject().put("storeRate", region.optDouble("storeRate", 0)));
		});

		// ?phone=: the owner of an existing merchant account
		routes.put("ADDSTOREPHONE", req -> {
			JSONObject merchant = store.find("merchants", "cpAccount", req.str("phone"));
			if (merchant == null)
				return reply(0, "新商户账号", new JSONObject());
			return ok("该手机号已是商户账号", pick(merchant, "cpName").put("cardno", merchant.optString("cardNo")));
		});

		// ?code=: a pay code that exists and is bound to no merchant
		routes.put("CODE", req -> {
			String error = payCodeError(store, req.str("code"), 0);
			return error == null ? ok("收款码可用", null) : fail(error);
		});

		// the add form, step 1 (ADDONE new, ADDSRZONE an existing storeId), and the one-page form
		routes.put("ADDONE", req -> saveMerchant(store, req, false));
		routes.put("ADDSRZONE", req -> saveMerchant(store, req, false));
		routes.put("ADDMERCHMGR_DATA", req -> saveMerchant(store, req, true));
		routes.put("UPDATEMERCHMGR_DATA", req -> saveMerchant(store, req, true));

		// {type, img (Base64)}: the paths of the uploaded picture, kept and served there
		routes.put("UDDATE_IMG", req -> {
			String img = req.str("img");
			if (img == null || img.isEmpty())
				return fail("图片为空");
			JSONObject row = store.insert("images", "imgId",
					new JSONObject().put("type", req.integer("type", 0)).put("size", img.length()).put("img", img));
			String path = StubServer.base() + "static/upload/" + row.getInt("imgId");
			return ok("上传成功", new JSONObject().put("smallImgPath", path + "_s.png").put("imgPath", path + ".png"));
		});

		// {storeId}: red packets pushed out and bought
		routes.put("SELECTBONUSSCOUNT_DATA", req -> ok("", new JSONObject()
				.put("count", pushedOut(store, req).size())
				.put("buyCount", ofStore(store, "buyredbags", req).size())));

		// {storeId, pageIndex, pageSize}: the red packets the merchant bought / pushed out
		routes.put("PURCHASEBONUSS_DATA", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : pageList(ofStore(store, "buyredbags", req), req.integer("pageIndex", 1),
					req.integer("pageSize", 10)))
				rows.add(new JSONObject(row.toString()).put("redBagPic", StubServer.base() + row.getString("redBagPic")));
			return ok("", array(rows));
		});
		routes.put("INTRODUCEDRED_DATA", req -> {
			JSONObject merchant = merchant(store, req);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject red : pageList(pushedOut(store, req), req.integer("pageIndex", 1), req.integer("pageSize", 10)))
				rows.add(new JSONObject().put("redBagPic", StubServer.base() + red.optString("imageUrl"))
						.put("money", red.getDouble("account")).put("redBagName", red.getString("bounsName"))
						.put("storeName", merchant.getString("merchantName"))
						.put("buyRedbagCount", String.valueOf(red.optInt("putNum"))).put("createDate", red.getString("createDate")));
			return ok("", array(rows));
		});

		// {storeId, agRegionId}: how far the merchant's registration is
		routes.put("MERCHANTPERFECT", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null)
				return fail("该商户不存在");
			return ok("", new JSONObject().put("feeId", merchant.optInt("feeId")).put("cpId", merchant.optInt("cpId"))
					.put("storeId", merchant.getInt("merchantId"))
					.put("sheerFlag", merchant.optInt("sheerFlag")).put("signatureFlag", merchant.optInt("signatureFlag"))
					.put("enterOrDeviceFlag", merchant.optInt("enterOrDeviceFlag"))
					.put("agentLinkUrl", agreement(merchant.optInt("feeId"))));
		});

		// step 3 {storeId, cpId, feeId, flag}: the contract signed
		routes.put("ADDTHREE", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null || merchant.optInt("cpId") != req.integer("cpId", -1))
				return fail("该商户不存在");
			merchant.put("signatureFlag", 1);
			return ok("签约成功", null);
		});

		// step 4 {storeId, cpId, storeTel, openTime, perCapita}: the information completed, the merchant to review
		routes.put("ADDFOUR", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null || merchant.optInt("cpId") != req.integer("cpId", -1))
				return fail("该商户不存在");
			if (merchant.optInt("signatureFlag") != 1)
				return fail("请先签约");
			merchant.put("storeTel", req.str("storeTel")).put("openTime", req.str("openTime"))
					.put("perCapita", req.number("perCapita", 0)).put("sheerFlag", 1);
			if (merchant.getInt("settledState") == 5)
				merchant.put("settledState", 2);
			return ok("信息已完善，等待审核", null);
		});

		// {storeId}: the real-name signing of the merchant's owner
		routes.put("SIGNREAL", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null)
				return fail("该商户不存在");
			if (merchant.optInt("sheerFlag") != 1)
				return fail("请去完善你的信息");
			merchant.put("realNameFlag", 1);
			return ok("实名签约成功", null);
		});

		// {storeId}: the shop, with its plan as the meal details read it
		routes.put("SHOPINFO", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null)
				return fail("该商户不存在");
			JSONObject data = pick(merchant, "merchantName", "address", "cpName", "cpAccount", "cardNo", "storeTel",
					"openTime", "settledState");
			data.put("perCapita", merchant.optDouble("perCapita", 0)).put("realNameFlag", merchant.optInt("realNameFlag"));
			JSONObject meal = store.find("meals", "feeId", merchant.optInt("feeId"));
			data.put("feeName", meal == null ? "无" : meal.getString("feeName"));
			data.put("iphoneFlag", merchant.optInt("iphoneFlag")).put("payState", merchant.optInt("payState"));
			data.put("feeId", meal == null || meal.optInt("device") == 1 ? 0 : meal.getInt("feeId"));
			data.put("mealId", meal != null && meal.optInt("device") == 1 ? String.valueOf(meal.getInt("feeId")) : "null");
			data.put("rechargeMoney", meal == null ? "0" : String.valueOf(meal.getDouble("payMoney")));
			data.put("rewardMoney", meal == null ? "0" : String.valueOf(meal.optDouble("rewardMoney", 0)));
			double total = merchant.optDouble("totalMoney", 0);
			int periods = merchant.optInt("periods");
			data.put("totalMoney", String.valueOf(total)).put("backNum", String.valueOf(periods));
			data.put("backMoney", String.valueOf(periods == 0 ? 0 : Math.round(total / periods * 100) / 100.0));
			data.put("skipState", meal == null ? 0 : 1);
			return ok("", data);
		});

		// {storeId}: is a chosen plan still unpaid
		routes.put("ISPROMOTE", req -> {
			JSONObject merchant = merchant(store, req);
			if (merchant == null)
				return fail("该商户不存在");
			JSONObject data = new JSONObject().put("updatingState", merchant.optInt("updatingState"));
			JSONObject meal = store.find("meals", "feeId", merchant.optInt("feeId"));
			if (merchant.optInt("updatingState") == 1 && meal != null)
				data.put("feeName", meal.getString("feeName")).put("feeId", meal.getInt("feeId"));
			return ok("", data);
		});

		// {mealId} (a device plan) / {feeId}: what the plan holds (and its instalments)
		routes.put("selamanmakertaocan", req -> {
			JSONObject meal = store.find("meals", "feeId", req.integer("mealId", 0));
			if (meal == null)
				return fail("该套餐不存在");
			return ok("", new JSONObject().put("mealSysDetails", details(meal, "mealSysDetails"))
					.put("feeDetails", details(meal, "feeDetails")));
		});
		routes.put("selamantaocan", req -> {
			JSONObject meal = store.find("meals", "feeId", req.integer("feeId", 0));
			if (meal == null)
				return fail("该套餐不存在");
			return ok("", new JSONObject().put("feeDetails", details(meal, "feeDetails"))
					.put("totalMoney", meal.optDouble("totalMoney", 0)).put("periods", meal.optInt("periods")));
		});

		// {agRegionId, roleFlag, salemanId}: the region's device plans
		routes.put("ADDSHIPPING", req -> ok("", plans(store, req.integer("agRegionId", 0), 1, 0)));

		// {agRegionId, feeId, storeId}: the region's regular plans above the merchant's own (all for a new one)
		routes.put("PROMOTEMEAL", req -> {
			JSONObject merchant = merchant(store, req);
			JSONObject own = store.find("meals", "feeId", merchant == null ? req.integer("feeId", 0)
					: merchant.optInt("feeId"));
			return ok("", plans(store, req.integer("agRegionId", 0), 0, own == null ? -1 : own.getDouble("payMoney")));
		});

		// ?phone=: the owner's shipping addresses
		routes.put("selectCorpAddress", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : store.where("addresses", a -> a.optString("phone").equals(req.str("phone"))))
				rows.add(pick(row, "name", "tel", "address").put("addressId", String.valueOf(row.getInt("addressId"))));
			return ok("", array(rows));
		});

		// {storeId, feeId, iphoneFlag, totalMoney, periods, flag, name, tel, address, addressId}: the plan signed,
		// the merchant's from now on, unpaid until the merchant pays
		routes.put("SIGNPROMOTE", req -> {
			JSONObject merchant = merchant(store, req);
			JSONObject meal = store.find("meals", "feeId", req.integer("feeId", 0));
			if (merchant == null || meal == null)
				return fail("该套餐不存在");
			merchant.put("feeId", meal.getInt("feeId")).put("payState", 0).put("updatingState", 1)
					.put("enterOrDeviceFlag", meal.optInt("device")).put("iphoneFlag", req.integer("iphoneFlag", 0))
					.put("totalMoney", req.number("totalMoney", 0)).put("periods", req.integer("periods", 0));
			saveAddress(store, merchant.optString("cpAccount"), req);
			return ok("签约成功，等待商户支付", null);
		});
	}

	/** The merchants a list or count request selects (by salesman, else by region), newest first. */
	static List<JSONObject> merchants(Store store, Req req) {
		if (!req.has("salemanId"))
			return AgentMerchantApi.merchants(store, req);
		int saleman = req.integer("salemanId", 0), state = req.integer("settledState", 0);
		int sort = req.integer("storeSort", 0), small = req.integer("storeSortSmall", 0);
		List<JSONObject> rows = store.where("merchants", m -> m.optInt("salemanId") == saleman
				&& (state == 0 || m.optInt("settledState") == state)
				&& (sort == 0 || m.optInt("storeSort") == sort)
				&& (small == 0 || m.optInt("storeSortSmall") == small)
				&& AgentMerchantApi.inRange(m, req.str("overTime"), req.str("lessTime")));
		rows.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("enterTime")).reversed());
		return rows;
	}

	static JSONObject merchant(Store store, Req req) {
		return store.find("merchants", "merchantId", req.integer("storeId", 0));
	}

	/** The merchant's red packets (table redpackets), newest first. */
	static List<JSONObject> pushedOut(Store store, Req req) {
		int id = req.integer("storeId", 0);
		List<JSONObject> rows = store.where("redpackets", r -> r.optInt("merchantId") == id);
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("createDate")).reversed());
		return rows;
	}

	static List<JSONObject> ofStore(Store store, String table, Req req) {
		int id = req.integer("storeId", 0);
		return store.where(table, r -> r.optInt("storeId") == id);
	}

	/** The agreement page of a plan. */
	static String agreement(int feeId) {
		return StubServer.base() + "static/template/agreement.html?feeId=" + feeId;
	}

	static JSONArray details(JSONObject meal, String key) throws Exception {
		return meal.isNull(key) ? new JSONArray() : new JSONArray(meal.getString(key));
	}

	/** The region's plans of the kind, dearer than above (-1 for all), as the plan lists read them. */
	static JSONArray plans(Store store, int region, int device, double above) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject meal : store.where("meals", m -> m.optInt("agRegionId") == region && m.optInt("device") == device
				&& m.optDouble("payMoney") > above)) {
			JSONObject row = pick(meal, "feeId", "feeName", "feeDetail", "payMoney", "rewardMoney", "whetherIphone",
					"feeDetails", "totalMoney", "periods");
			row.put("agentLinkUrl", agreement(meal.getInt("feeId")));
			row.put("mealSysDetails", meal.isNull("mealSysDetails") ? JSONObject.NULL
					: new JSONArray(meal.getString("mealSysDetails")));
			out.put(row);
		}
		return out;
	}

	/** Why the pay code cannot go to the merchant; null when it can. */
	static String payCodeError(Store store, String code, int merchantId) {
		JSONObject row = store.find("paycodes", "code", code);
		if (row == null)
			return "该收款码非平台授权,请使用有效收款码";
		if (row.optInt("storeId") != 0 && row.optInt("storeId") != merchantId)
			return "该收款码已被其他商户绑定";
		return null;
	}

	/** A merchant added (or, with a storeId, changed) by the step-1 form or, complete, by the one-page form. */
	static JSONObject saveMerchant(Store store, Req req, boolean complete) throws Exception {
		String phone = req.str("cpAccount"), name = req.str("storeName");
		if (!StubServer.checkSms(phone, req.str("code")))
			return fail("验证码错误");
		if (name == null || name.isEmpty())
			return fail("请正确填写店名");
		if (store.find("meals", "feeId", req.integer("feeId", 0)) == null)
			return fail("请选择套餐分类");
		JSONObject merchant = req.has("storeId") ? merchant(store, req) : null;
		if (req.has("storeId") && merchant == null)
			return fail("该商户不存在");
		String payCode = req.str("payCodeIndex");
		String error = payCode == null || payCode.isEmpty() ? null
				: payCodeError(store, payCode, merchant == null ? -1 : merchant.getInt("merchantId"));
		if (error != null)
			return fail(error);
		JSONObject owner = store.find("merchants", "cpAccount", phone);
		if (merchant == null) {
			int cpId = 0;
			for (JSONObject other : store.table("merchants"))
				cpId = Math.max(cpId, other.optInt("cpId"));
			merchant = new JSONObject().put("imgUrl", "").put("settledState", 5).put("enterTime", System.currentTimeMillis())
					.put("cpId", owner == null ? cpId + 1 : owner.optInt("cpId")).put("signatureFlag", 0)
					.put("sheerFlag", complete ? 1 : 0).put("payState", 0).put("updatingState", 0).put("remark", "");
			store.insert("merchants", "merchantId", merchant);
		}
		merchant.put("merchantName", name).put("agRegionId", req.integer("agRegionId", 0))
				.put("provinceId", req.str("provinceId")).put("cityId", req.str("cityId")).put("regionId", req.str("regionId"))
				.put("salemanId", req.integer("agSaleId", 0)).put("storeSort", req.integer("storeType", 0))
				.put("storeSortSmall", req.integer("storeTypeSmall", 0))
				.put("mapLat", req.number("mapLat", merchant.optDouble("mapLat", 0)))
				.put("mapLng", req.number("mapLng", merchant.optDouble("mapLng", 0)))
				// city, region and details, as seeded: the province stands apart (BONUSDETAIL_DATA puts it before)
				.put("address", nz(req.str("cityName")) + nz(req.str("regionName")) + nz(req.str("details")))
				.put("cpName", req.str("cpName")).put("cpAccount", phone).put("cpPass", req.str("pass"))
				.put("cardNo", nz(req.str("cardNo"))).put("feeId", req.integer("feeId", 0))
				.put("iphoneFlag", req.integer("iphoneFlag", 0)).put("totalMoney", req.number("totalMoney", 0))
				.put("periods", req.integer("periods", 0)).put("enterOrDeviceFlag", req.integer("mealFlag", 0))
				.put("payCodeIndex", nz(payCode)).put("businessLicenseCoding", nz(req.str("businessLicenseCoding")));
		if (complete)
			merchant.put("imgUrl", nz(req.str("storeSmallPic"))).put("storeTel", nz(req.str("storeTel")))
					.put("openTime", nz(req.str("openTime"))).put("perCapita", req.number("perCapita", 0))
					.put("salesCharge", req.number("salesCharge", 0));
		if (payCode != null && !payCode.isEmpty())
			store.find("paycodes", "code", payCode).put("storeId", merchant.getInt("merchantId"));
		JSONObject address = new JSONObject().put("name", req.str("receiveName")).put("tel", req.str("receivePhone"))
				.put("address", req.str("receiveAddress")).put("addressId", nz(req.str("addressId")));
		saveAddress(store, phone, new Req("POST", "", null, address.toString(), null));
		return ok(complete ? "提交成功" : "创建成功", new JSONObject().put("storeId", merchant.getInt("merchantId"))
				.put("cpId", merchant.getInt("cpId")).put("signFlag", merchant.optInt("signatureFlag")));
	}

	/** A new shipping address of the owner, when the request names one without an addressId. */
	static void saveAddress(Store store, String phone, Req req) throws Exception {
		String name = req.str("name");
		if (name != null && !name.isEmpty() && nz(req.str("addressId")).isEmpty())
			store.insert("addresses", "addressId", new JSONObject().put("phone", phone).put("name", name)
					.put("tel", req.str("tel")).put("address", req.str("address")));
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
