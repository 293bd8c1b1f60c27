/*
 * Part of the school-server stand-in (see SchoolServer): the credit shop.
 * Products by category, product pages, orders paid with the user's credits (stock and credits
 * checked), the user's credit balance and records, and activities with their lottery.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class Shop {

	static void register(final SchoolServer s) {
		// products of one category (product_category_id) or of all
		s.route("GET", "/credit_shop/api/credit_shops", true, r -> {
			List<JSONObject> shown = new ArrayList<>();
			for (JSONObject p : SchoolServer.items(s.list("products"))) {
				if (r.p("product_category_id").isEmpty() || r.p("product_category_id").equals(p.optString("product_category_id"))) shown.add(product(p));
			}
			return new JSONObject().put("products", SchoolServer.page(shown, r.page())).put("total_pages", SchoolServer.pages(shown.size()));
		});
		s.route("GET", "/credit_shop/api/products/(\\d+)", true, r -> {
			JSONObject p = s.find("products", Integer.parseInt(r.m.group(1)));
			if (p == null) return SchoolServer.fail(404, "商品不存在");
			return new JSONObject().put("product", product(p).put("product_imgs", new JSONArray().put(p.optString("img"))));
		});
		// the product's page in the details WebView
		s.route("GET", "/mobile/shop/products/(\\d+)", false, r -> {
			JSONObject p = s.find("products", Integer.parseInt(r.m.group(1)));
			return p == null ? SchoolServer.fail(404, "商品不存在") : Accounts.html(p.optString("name"), p.optString("desc"));
		});
		// an order of products to a receiver; it is paid by get_credit_to_order
		s.route("POST", "/credit_shop/api/credit_shops/add_cart_to_order", true, r -> {
			JSONObject orders = r.json.optJSONObject("orders");
			JSONObject receiver = orders == null ? null : orders.optJSONObject("receivers_attributes");
			if (receiver == null || receiver.optString("address").isEmpty() || receiver.optString("name").isEmpty() || receiver.optString("phone").isEmpty()) {
				return SchoolServer.fail(422, "请填写收货地址");
			}
			JSONArray items = new JSONArray();
			JSONObject given = orders.optJSONObject("order_items_attributes");
			for (Iterator<String> k = given == null ? new ArrayList<String>().iterator() : given.keys(); k.hasNext(); ) {
				JSONObject item = given.optJSONObject(k.next());
				if (item == null || s.find("products", item.optInt("product_id")) == null || item.optInt("count") < 1) return SchoolServer.fail(422, "商品不存在");
				items.put(new JSONObject().put("product_id", item.optInt("product_id")).put("count", item.optInt("count")));
			}
			if (items.length() == 0) return SchoolServer.fail(422, "请选择商品");
			JSONObject order = new JSONObject().put("id", s.newId()).put("user_id", r.uid()).put("items", items).put("note", orders.optString("node"))
					.put("receiver", new JSONObject().put("name", receiver.optString("name")).put("phone", receiver.optString("phone"))
							.put("address", receiver.optString("address")))
					.put("status", "unpaid").put("created_at", SchoolServer.now());
			s.list("orders").put(order);
			return new SchoolServer.Reply(201, SchoolServer.ok("下单成功").put("order_id", order.getInt("id")));
		});
		// pays an order with credits: refused when the stock or the user's credits fall short
		s.route("GET", "/credit_shop/api/orders/(\\d+)/get_credit_to_order", true, r -> {
			JSONObject order = s.find("orders", Integer.parseInt(r.m.group(1)));
			if (order == null || order.optInt("user_id") != r.uid()) return SchoolServer.fail(404, "订单不存在");
			if (!order.optString("status").equals("unpaid")) return refused(1, "订单已兑换");
			int total = 0;
			List<String> names = new ArrayList<>();
			for (JSONObject item : SchoolServer.items(order.getJSONArray("items"))) {
				JSONObject p = s.find("products", item.optInt("product_id"));
				if (p.optInt("storage") < item.optInt("count")) return refused(1, p.optString("name") + "库存不足");
				total += p.optInt("credit") * item.optInt("count");
				names.add(p.optString("name"));
			}
			JSONObject user = s.user(r.uid());
			if (user.optInt("credit") < total) return refused(1, "积分不足，兑换需要" + total + "积分");
			for (JSONObject item : SchoolServer.items(order.getJSONArray("items"))) {
				JSONObject p = s.find("products", item.optInt("product_id"));
				p.put("storage", p.optInt("storage") - item.optInt("count"));
			}
			user.put("credit", user.optInt("credit") - total);
			order.put("status", "paid");
			record(s, r.uid(), 8, "兑换 " + String.join("、", names), -total);
			return SchoolServer.ok("兑换成功");
		});
		s.route("GET", "/credit_shop/api/credit_shops/user_credit", true, r -> new JSONObject().put("credit", s.user(r.uid()).optInt("credit")));
		// the user's credit records of the kinds in tp (8 exchanges, 9 lotteries), newest first
		s.route("GET", "/credit_shop/api/credit_shops/my_credit_deatil", true, r -> {
			List<String> kinds = Arrays.asList(r.p("tp").split(","));
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject c : SchoolServer.items(s.list("credit_records"))) {
				if (c.optInt("user_id") == r.uid() && kinds.contains(c.optString("tp"))) mine.add(0, c);
			}
			return new JSONObject().put("credits", SchoolServer.page(mine, r.page())).put("total_pages", SchoolServer.pages(mine.size()));
		});
		// the activities with their participants so far and the credits a draw costs
		s.route("GET", "/credit_shop/api/activities", true, r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : SchoolServer.items(s.list("activities"))) out.put(shown(a));
			return new JSONObject().put("activities", out);
		});
		s.route("GET", "/credit_shop/api/activities/(\\d+)", true, r -> {
			JSONObject a = s.find("activities", Integer.parseInt(r.m.group(1)));
			if (a == null) return SchoolServer.fail(404, "活动不存在");
			return new JSONObject().put("activity", shown(a));
		});
		// joins an activity's lottery for its credits: wins while prizes are left; a finished or
		// full activity, or too few credits, answers status 400 in the body
		s.route("GET", "/credit_shop/api/activities/(\\d+)/join_activity", true, r -> {
			JSONObject a = s.find("activities", Integer.parseInt(r.m.group(1)));
			if (a == null) return SchoolServer.fail(404, "活动不存在");
			JSONObject user = s.user(r.uid());
			if (a.optString("end_time").compareTo(SchoolServer.now()) < 0) return refused(400, "活动已结束");
			if (a.optInt("count") >= a.optInt("max_count")) return refused(400, "参与人数已满");
			if (user.optInt("credit") < a.optInt("credit")) return refused(400, "积分不足");
			boolean win = a.optInt("prizes") > 0;
			a.put("count", a.optInt("count") + 1).put("prizes", a.optInt("prizes") - (win ? 1 : 0));
			user.put("credit", user.optInt("credit") - a.optInt("credit"));
			record(s, r.uid(), 9, "参与抽奖 " + a.optString("title") + (win ? "（中奖）" : ""), -a.optInt("credit"));
			return SchoolServer.ok("参与成功").put("is_win", win);
		});
	}

	private static JSONObject product(JSONObject p) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : new String[] {"id", "product_category_id", "name", "img", "credit", "market_price", "storage"}) o.put(f, p.opt(f));
		return o;
	}

	/** an activity as the app reads it: without the stand-in's own limits */
	private static JSONObject shown(JSONObject a) throws Exception {
		JSONObject shown = new JSONObject(a.toString());
		shown.remove("max_count");
		shown.remove("prizes");
		return shown;
	}

	private static JSONObject refused(int status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static void record(SchoolServer s, int user, int tp, String matter, int credit) throws Exception {
		s.list("credit_records").put(new JSONObject().put("id", s.newId()).put("user_id", user).put("tp", tp).put("matter", matter)
				.put("credit", credit).put("created_at", SchoolServer.now()));
	}
}
