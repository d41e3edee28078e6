package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in of the platform's server: the endpoints of the account, recharge, records,
 * bills, withdrawal, bank cards and passwords. An agent's account is his region's row (agentMoney,
 * agPreloadMoney), a salesman's is his row (salemanMoney, salemanPayPwd); the agent's pay password
 * is payPass on his agents row. Payments go to a billing service whose stand-in answers unpaid.
 */
class AccountApi extends Api {

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agentRegionId}: the agent's balance
		routes.put("SELECTAGENTSALESACCOUNT_DATA", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agentRegionId", 0));
			if (region == null)
				return fail("账户不存在");
			return ok("", new JSONObject().put("agentMoney", region.optDouble("agentMoney", 0)));
		});

		// {salemanId}: the salesman's balance and pay password
		routes.put("SLESCTSALEMONEY", req -> {
			JSONObject saleman = store.find("salesmen", "salemanId", req.integer("salemanId", 0));
			if (saleman == null)
				return fail("账户不存在");
			return ok("", new JSONObject().put("salemanMoney", saleman.optDouble("salemanMoney", 0))
					.put("salemanPayPwd", saleman.optString("salemanPayPwd")));
		});

		// {agentRegionId}: the card the agent's withdrawals go to (his first one)
		routes.put("AGENTTIXIAN", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agentRegionId", 0));
			JSONObject card = region == null ? null : store.find("cards", "agentId", region.getInt("agId"));
			if (card == null)
				return fail("暂未绑定银行卡");
			return ok("", pick(card, "bankNo", "bankName"));
		});

		// {bankNo}: the bank of a card number, from its first six digits
		routes.put("BANKNAME", req -> {
			JSONObject bank = bank(store, req.str("bankNo"));
			if (bank == null)
				return fail("暂不支持该银行卡");
			return ok("", bank.getString("bankName"));
		});

		routes.put("SHOW_CARD", req -> cards(store, req, "agentId"));
		routes.put("SELECTBANKLIST", req -> cards(store, req, "salemanId"));
		// {bankName, bankNo, code, bankCode, agentPhone, agentId, agentName}
		routes.put("ADD_CARD", req -> addCard(store, req, "agentId", "agentPhone", "agentName"));
		// {bankName, bankNo, code, bankCode, salemanTel, salemanId, salemanName}
		routes.put("ADDBANK", req -> addCard(store, req, "salemanId", "salemanTel", "salemanName"));

		// {bankNo, agentId | salemanId}: unbinds the card
		routes.put("DELETE_CARD", req -> {
			String owner = req.has("salemanId") ? "salemanId" : "agentId";
			int id = req.integer(owner, 0);
			List<JSONObject> rows = store.where("cards", c -> c.optInt(owner) == id && c.optString("bankNo").equals(req.str("bankNo")));
			if (rows.isEmpty())
				return fail("银行卡不存在");
			store.table("cards").removeAll(rows);
			return ok("解绑成功", null);
		});

		// {bankName, rawMoney, bankNum, agentRegionId, agentName, agentPhone, piaoType, agentPayPwd (MD5)}.
		// agentRegionId holds a salesman's id when he withdraws: a salesman with that id and phone
		// is the account; otherwise it is the region's agent.
		routes.put("INSERTAGENTSWITHDRAW_DATA", req -> {
			int id = req.integer("agentRegionId", 0);
			JSONObject account = null, withdraw = new JSONObject(), bill = new JSONObject();
			String money = "agentMoney", payPwd = null;
			int limit = 1000;
			for (JSONObject saleman : store.where("salesmen", s -> s.optInt("salemanId") == id
					&& s.optString("salemanPhone").equals(req.str("agentPhone")))) {
				account = saleman;
				money = "salemanMoney";
				payPwd = saleman.optString("salemanPayPwd");
				limit = 100;
				withdraw.put("salemanId", id);
				bill.put("salemanId", id).put("moneyType", 2);
			}
			if (account == null) {
				account = store.find("regions", "agRegionId", id);
				JSONObject agent = account == null ? null : store.find("agents", "agId", account.getInt("agId"));
				if (agent == null)
					return fail("账户不存在");
				payPwd = agent.optString("payPass");
				withdraw.put("agRegionId", id);
				bill.put("agRegionId", id).put("moneyType", 1);
			}
			if (payPwd.isEmpty() || payPwd.equals("null"))
				return fail("请先设置支付密码");
			if (!payPwd.equals(req.str("agentPayPwd")))
				return fail("支付密码错误");
			double balance = account.optDouble(money, 0), amount = req.number("rawMoney", 0);
			if (balance < limit)
				return fail("余额不足" + limit + ",将不能提现");
			if (amount <= 0 || amount > balance)
				return fail("提现金额不正确");
			if (req.str("bankNum") == null || req.str("bankNum").isEmpty())
				return fail("请选择银行卡");
			account.put(money, balance - amount);
			String now = now();
			store.insert("withdrawals", "withdrawId", withdraw.put("bankName", req.str("bankName"))
					.put("bankNum", req.str("bankNum")).put("rawMoney", amount).put("piaoType", req.integer("piaoType", 0))
					.put("withdrawTime", now).put("toAccountTime", "").put("withdrawState", 0)
					.put("withdrawMode", "提现到" + String.valueOf(req.str("bankName")).split("[.·]")[0]));
			store.insert("bills", "billId", bill.put("type", 1).put("variableamount", String.format("%.2f", amount))
					.put("money", String.format("%.2f", balance - amount)).put("date", now));
			return ok("提现申请已提交", null);
		});

		// {agentRegionId | salemanId, pageIndex, pageSize}: withdrawals, newest first
		routes.put("WITHDRAWRECORD_DATA", req -> newestPage(store, "withdrawals", "withdrawId", req, "agRegionId", "agentRegionId"));
		routes.put("SALEWITHDRAWRECORD_DATA", req -> newestPage(store, "withdrawals", "withdrawId", req, "salemanId", "salemanId"));
		// {agentRegionId | salemanId, pageIndex, pageSize}: the bill, newest first
		routes.put("BILL_DATA", req -> req.has("salemanId") ? newestPage(store, "bills", "billId", req, "salemanId", "salemanId")
				: newestPage(store, "bills", "billId", req, "agRegionId", "agentRegionId"));

		// {agentRegionId, money, recharge (1 the account, else the ads' pre-paid money)}: an order
		// to the billing service, whose stand-in answers unpaid; the balance stays until it is paid
		routes.put("RECHARGE", req -> {
			double amount = req.number("money", 0);
			if (amount <= 0)
				return fail("请输入充值金额");
			if (store.find("regions", "agRegionId", req.integer("agentRegionId", 0)) == null)
				return fail("账户不存在");
			JSONObject payment = store.insert("payments", "paymentId", new JSONObject()
					.put("agRegionId", req.integer("agentRegionId", 0)).put("money", amount)
					.put("recharge", req.integer("recharge", 0)).put("payState", 0).put("createDate", now()));
			return ok("支付未完成", pick(payment, "paymentId", "payState"));
		});

		// TEST ONLY, no app code calls it: {paymentId} marks the payment paid and credits it
		routes.put("__pay", req -> {
			JSONObject payment = store.find("payments", "paymentId", req.integer("paymentId", 0));
			if (payment == null || payment.getInt("payState") == 1)
				return fail("订单不存在");
			JSONObject region = store.find("regions", "agRegionId", payment.getInt("agRegionId"));
			String money = payment.getInt("recharge") == 1 ? "agentMoney" : "agPreloadMoney";
			region.put(money, region.optDouble(money, 0) + payment.getDouble("money"));
			payment.put("payState", 1);
			return ok("支付成功", null);
		});

		// {agentId, oldPwd, newPwd} (MD5): the agent's login password
		routes.put("UPDATEPWD_DATA", req -> {
			JSONObject agent = store.find("agents", "agId", req.integer("agentId", 0));
			if (agent == null)
				return fail("账户不存在");
			if (!agent.getString("agPass").equals(req.str("oldPwd")))
				return fail("原密码错误");
			agent.put("agPass", req.str("newPwd"));
			return ok("密码修改成功", null);
		});

		// {agentId, tag ("0" change: oldPwd the pay password, "2" set the first one, "3" forgotten:
		// oldPwd the login password), payPwd} (MD5): the agent's pay password
		routes.put("UPDATEPAYPWD_DATA", req -> {
			JSONObject agent = store.find("agents", "agId", req.integer("agentId", 0));
			if (agent == null)
				return fail("账户不存在");
			String tag = String.valueOf(req.str("tag"));
			String old = tag.equals("3") ? agent.getString("agPass") : agent.optString("payPass");
			if (tag.equals("2") ? !old.isEmpty() : !old.equals(req.str("oldPwd")))
				return fail(tag.equals("2") ? "支付密码已设置" : "原密码错误");
			agent.put("payPass", req.str("payPwd"));
			return ok("支付密码设置成功", null);
		});

		// {salemanId, flag "set" | "update", oldPayPwd (update), salemanPayPwd} (MD5)
		routes.put("SALEPAYPWD_DATA", req -> {
			JSONObject saleman = store.find("salesmen", "salemanId", req.integer("salemanId", 0));
			if (saleman == null)
				return fail("账户不存在");
			String old = saleman.optString("salemanPayPwd");
			if ("update".equals(req.str("flag")) ? !old.equals(req.str("oldPayPwd")) : !old.isEmpty())
				return fail("update".equals(req.str("flag")) ? "原密码错误" : "支付密码已设置");
			saleman.put("salemanPayPwd", req.str("salemanPayPwd"));
			return ok("支付密码设置成功", null);
		});
	}

	private static JSONObject bank(Store store, String bankNo) {
		if (bankNo == null || bankNo.length() < 6)
			return null;
		return store.find("banks", "bin", bankNo.substring(0, 6));
	}

	/** {owner id, pageIndex, pageSize}: the owner's cards. */
	private static JSONObject cards(Store store, Req req, String owner) throws Exception {
		int id = req.integer(owner, 0);
		List<JSONObject> rows = store.where("cards", c -> c.has(owner) && c.optInt(owner) == id);
		return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
	}

	private static JSONObject addCard(Store store, Req req, String owner, String phone, String name) throws Exception {
		String bankNo = req.str("bankNo");
		int id = req.integer(owner, 0);
		if (!StubServer.checkSms(req.str(phone), req.str("code")))
			return fail("验证码错误");
		if (!store.where("cards", c -> c.has(owner) && c.optInt(owner) == id && c.optString("bankNo").equals(bankNo)).isEmpty())
			return fail("该银行卡已绑定");
		JSONObject bank = bank(store, bankNo);
		store.insert("cards", "cardId", new JSONObject().put(owner, id).put("bankNo", bankNo)
				.put("bankName", req.str("bankName")).put("bankImg", bank == null ? "" : bank.getString("bankImg"))
				.put("bankLogo", bank == null ? "" : bank.getString("bankLogo"))
				.put(owner.equals("salemanId") ? "salemanName" : "holderName", req.str(name)).put("phone", req.str(phone)));
		return ok("添加成功", null);
	}

	/** The rows whose key equals the request's param, newest (highest id) first, paged. */
	private static JSONObject newestPage(Store store, String table, String id, Req req, String key, String param) throws Exception {
		int value = req.integer(param, 0);
		List<JSONObject> rows = store.where(table, r -> r.has(key) && r.optInt(key) == value);
		rows.sort((a, b) -> b.optInt(id) - a.optInt(id));
		return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
