package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the salesman's business analysis and red packets. */
class SaleRedpacketApi extends Api {

	/** Red-packet states the salesman moves between (see RedpacketApi): 0 his review, 6 a take-down he reviews. */
	static final int REVIEW = 0, LISTING = 1, LIVE = 2, REFUSED = 4, TAKING_DOWN = 6, AGENT_TAKING_DOWN = 7;

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// the salesman's business analysis: GainsApi's, over his merchants (salemanId)
		routes.put("JYFX_SALE", req -> routes.get("JYFX").handle(req));
		routes.put("SALESMANRANKING_DATA", req -> routes.get("AGENTRANKING_DATA").handle(req));
		routes.put("SLAEJYZNNUM", req -> routes.get("JYZNNUM").handle(req));
		routes.put("SALEJYZNRED", req -> routes.get("JYZNRED").handle(req));

		// {salemanId, [status], pageIndex, pageSize, [merchantName]}: the red packets of his merchants, newest first
		routes.put("SALEMANHONGBAO_DATA", req -> {
			String name = req.str("merchantName");
			List<JSONObject> rows = store.where("redpackets", red -> {
				JSONObject m = RedpacketApi.merchant(store, red);
				return m != null && m.optInt("salemanId") == req.integer("salemanId", 0)
						&& (!req.has("status") || red.optInt("bonusState") == req.integer("status", -1))
						&& (name == null || m.optString("merchantName").contains(name));
			});
			rows.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
			return ok("", RedpacketApi.listRows(rows, req));
		});

		// {storeId, status, agSaleId, redbagId, [outReasion]}: the salesman's decision, status the new state:
		// his review 0 -> 1 or 4 (with a reason), a take-down 6 -> 7 or back to 2, his own take-down 2 -> 7 (with a reason)
		routes.put("SALESMANUPDATETODO_DATA", req -> {
			JSONObject red = store.find("redpackets", "bonusId", req.str("redbagId"));
			if (red == null)
				return fail("红包不存在");
			if (RedpacketApi.merchant(store, red).optInt("salemanId") != req.integer("agSaleId", 0))
				return fail("无权操作该红包");
			int from = red.getInt("bonusState"), to = req.integer("status", -1);
			String reason = req.str("outReasion");
			boolean needsReason = to == REFUSED || from == LIVE;
			boolean allowed = from == REVIEW && (to == LISTING || to == REFUSED)
					|| from == TAKING_DOWN && (to == AGENT_TAKING_DOWN || to == LIVE)
					|| from == LIVE && to == AGENT_TAKING_DOWN;
			if (!allowed)
				return fail("该红包状态已改变，请刷新后重试");
			if (needsReason && (reason == null || reason.trim().isEmpty()))
				return fail("请填写原因");
			red.put("bonusState", to);
			if (reason != null)
				red.put("outReasion", reason);
			return ok("操作成功", null);
		});

		// {salemanId, storeId, bounsName, bonusTypeId (2 cash, 3 goods), account, conditionMoney, putNum,
		// startDate, endDate, remark, rule (a JSON array's text)}: a new red packet of his settled merchant,
		// waiting for the agent (1)
		routes.put("SALEMANADDHONGBAO_DATA", req -> {
			JSONObject m = store.find("merchants", "merchantId", req.integer("storeId", 0));
			if (m == null || m.optInt("salemanId") != req.integer("salemanId", 0) || m.optInt("settledState") != GainsApi.SETTLED)
				return fail("请选择您已入驻的商户");
			String name = req.str("bounsName"), start = req.str("startDate"), end = req.str("endDate");
			double account = req.number("account", 0);
			int type = req.integer("bonusTypeId", 0), num = req.integer("putNum", 0);
			if (name == null || name.trim().isEmpty() || account <= 0 || num <= 0 || (type != 2 && type != 3))
				return fail("请完整填写红包信息");
			if (start == null || end == null || !start.matches("\\d{4}-\\d{2}-\\d{2}") || end.compareTo(start) < 0)
				return fail("请选择有效期");
			String rule = req.str("rule") == null ? "[]" : req.str("rule");
			new JSONArray(rule);
			JSONObject red = new JSONObject().put("merchantId", m.getInt("merchantId")).put("bounsName", name.trim())
					.put("imageUrl", m.optString("imgUrl")).put("account", account).put("putNum", num).put("receiveNum", 0)
					.put("usingNum", 0).put("bonusState", LISTING).put("bonusTypeId", type).put("setUserType", 1)
					.put("conditionMoney", type == 2 ? req.number("conditionMoney", 0) : 0.0).put("avail", account)
					.put("commission", Math.round(account * 10) / 100.0).put("rule", rule)
					.put("remark", req.str("remark") == null ? "" : req.str("remark")).put("startDate", start)
					.put("endDate", end).put("outReasion", "").put("fcsStoreIds", new JSONArray())
					.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			store.insert("redpackets", "bonusId", red);
			return ok("红包已提交，等待代理商审核", null);
		});
	}
}
