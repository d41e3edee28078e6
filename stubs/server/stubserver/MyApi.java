package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of messages, profile, feedback, recommended agents and ads. */
class MyApi extends Api {

	/** What publishing an ad costs per user it reaches, in yuan. */
	static final double PRICE_PER_USER = 0.1;

	static void register(Map<String, Endpoint> routes) {
		Store store = StubServer.store;

		// {agRegionId}: the number of the region's unread messages
		routes.put("MESSAG_DATA", req -> {
			int region = req.integer("agRegionId", 0);
			return ok("", store.where("messages", m -> m.optInt("agRegionId") == region && m.optInt("msgStatus") == 0).size());
		});

		// {agRegionId, pageIndex, pageSize}: the region's messages, newest first
		routes.put("MESSAGEINFOS_DATA", req -> {
			int region = req.integer("agRegionId", 0);
			List<JSONObject> rows = newestFirst(store.where("messages", m -> m.optInt("agRegionId") == region), "msgid");
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});

		// {msgid}: the message has been read
		routes.put("UPDATEMESSAG_DATA", req -> {
			JSONObject message = store.find("messages", "msgid", req.integer("msgid", 0));
			if (message == null)
				return fail("消息不存在");
			message.put("msgStatus", 1);
			return ok("", null);
		});

		// {flag (1 salesman, else agent), id, nickName or headImg (an address UDDATE_IMG gave)}: the profile
		routes.put("UPDATEINFO_DATA", req -> {
			boolean salesman = req.integer("flag", 0) == 1;
			JSONObject row = salesman ? store.find("salesmen", "salemanId", req.integer("id", 0))
					: store.find("agents", "agId", req.integer("id", 0));
			if (row == null)
				return fail("用户不存在");
			if (req.has("headImg")) {
				row.put("headImg", req.str("headImg"));
				return ok("头像上传成功", null);
			}
			String nickName = req.str("nickName");
			if (nickName == null || nickName.trim().isEmpty())
				return fail("昵称不能为空");
			// the logins keep an agent's agName and a salesman's nickName as the nickname the profile edits
			row.put(salesman ? "nickName" : "agName", nickName);
			return ok("修改成功", null);
		});

		// {tag (1 salesman, else agent), id, content}: a suggestion, kept
		routes.put("ADVISE", req -> {
			String content = req.str("content");
			if (content == null || content.trim().isEmpty())
				return fail("请填写您的意见或建议");
			JSONObject row = new JSONObject();
			row.put("tag", req.integer("tag", 0));
			row.put("id", req.integer("id", 0));
			row.put("content", content);
			store.insert("feedback", "adviseId", row);
			return ok("提交成功，感谢您的建议", null);
		});

		// ?regionCode=[&level=2][&pageIndex=&pageSize=]: the agents the region's agent recommended
		// (level 1) or those these recommended (level 2); all of them without a pageIndex
		routes.put("MANAGEAGENTS_DATA", req -> {
			JSONObject region = store.find("regions", "regionCode", req.str("regionCode"));
			List<JSONObject> rows = new ArrayList<>();
			if (region != null) {
				List<Integer> referrers = Collections.singletonList(region.getInt("agId"));
				for (int level = 1; level <= req.integer("level", 1); level++) {
					List<Integer> ids = referrers;
					rows = store.where("agents", a -> ids.contains(a.optInt("refAgId", -1)));
					referrers = new ArrayList<>();
					for (JSONObject agent : rows)
						referrers.add(agent.getInt("agId"));
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject agent : req.has("pageIndex") ? pageList(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)) : rows)
				out.put(pick(agent, "agId", "agName", "agNick", "agAccount", "headImg", "cdate"));
			return ok("", out);
		});

		// ?regionId=: the region's balances
		routes.put("SEARCHAGENTMONEY_DATA", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("regionId", 0));
			if (region == null)
				return fail("区域不存在");
			JSONObject data = new JSONObject();
			data.put("agMoney", region.optDouble("agentMoney", 0));
			data.put("agentProfit", HomeApi.profit(store, region.getInt("agRegionId")));
			data.put("agPreloadMoney", region.optDouble("agPreloadMoney", 0));
			return ok("", data);
		});

		// {agRegionId, adType (1 text, 2 text and link), content, link, alluser, sendArea}: publishes
		// an ad, paid from the region's prepaid balance
		routes.put("ADDMEDIA", req -> {
			JSONObject region = store.find("regions", "agRegionId", req.integer("agRegionId", 0));
			String content = req.str("content");
			int users = req.integer("alluser", 0);
			if (region == null)
				return fail("区域不存在");
			if (content == null || content.trim().isEmpty())
				return fail("请填写广告内容");
			if (users <= 0)
				return fail("请选择推送人数");
			double money = users * PRICE_PER_USER;
			double balance = region.optDouble("agPreloadMoney", 0);
			if (balance < money)
				return fail("预充值余额不足，请先充值");
			region.put("agPreloadMoney", balance - money);
			JSONObject row = new JSONObject();
			row.put("agRegionId", region.getInt("agRegionId"));
			row.put("storeId", 0);
			row.put("adType", req.integer("adType", 1));
			row.put("content", content);
			row.put("link", req.str("link") == null ? "" : req.str("link"));
			row.put("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			row.put("alluser", String.valueOf(users));
			row.put("money", money);
			row.put("pass", "审核中");
			row.put("sendArea", req.str("sendArea") == null ? "" : req.str("sendArea"));
			row.put("adStatus", 0);
			store.insert("media", "mediaId", row);
			return ok("发布成功", null);
		});

		// {agRegionId, storeId, pageIndex, pageSize}: the region's published ads, newest first
		routes.put("MEDIA", req -> {
			int region = req.integer("agRegionId", 0);
			List<JSONObject> rows = newestFirst(store.where("media", m -> m.optInt("agRegionId") == region), "mediaId");
			return ok("", page(rows, req.integer("pageIndex", 1), req.integer("pageSize", 10)));
		});
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows, String key) {
		rows.sort((a, b) -> b.optInt(key) - a.optInt(key));
		return rows;
	}
}
