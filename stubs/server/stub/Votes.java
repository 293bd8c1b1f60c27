/*
 * Part of the school-server stand-in (see SchoolServer): votes (question_texts). Teachers create
 * them for teachers (user_range 0) or parents (user_range 1); each user of that audience votes once.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Votes {

	static void register(final SchoolServer s) {
		// the votes the user created, newest first
		s.route("GET", "/question_texts/mine", true, r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject q : newestFirst(s)) if (q.optInt("owner_id") == r.uid()) out.add(vote(s, q));
			return new JSONObject().put("total_pages", SchoolServer.pages(out.size())).put("entires", SchoolServer.page(out, r.page()));
		});
		// the votes of the user's audience, with whether and what the user voted
		s.route("GET", "/question_texts/joined", true, r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject q : newestFirst(s)) {
				if (!joins(q, r.user)) continue;
				JSONObject mine = ballot(s, q.optInt("id"), r.uid());
				JSONArray votes = new JSONArray();
				if (mine != null) for (int i = 0; i < mine.optJSONArray("item_ids").length(); i++) {
					votes.put(new JSONObject().put("id", mine.optJSONArray("item_ids").optInt(i)));
				}
				JSONObject v = vote(s, q);
				out.add(new JSONObject(v.toString()).put("end_date", q.optString("end_date"))
						.put("status", mine != null).put("votes", votes).put("question_text", v));
			}
			return new JSONObject().put("total_pages", SchoolServer.pages(out.size())).put("entires", SchoolServer.page(out, r.page()));
		});
		// create (teachers): JSON {user_range, question_text: {title, is_allow_multi_choice, max_choice}, options: [titles]}
		s.route("POST", "/question_texts/?", true, r -> {
			if (!r.teacher()) return SchoolServer.fail(403, "只有老师可以发起投票");
			JSONObject q = r.json.optJSONObject("question_text");
			JSONArray options = r.json.optJSONArray("options");
			if (q == null || q.optString("title").trim().isEmpty()) return SchoolServer.fail(422, "标题不能为空");
			if (options == null || options.length() < 2) return SchoolServer.fail(422, "至少需要两个选项");
			boolean multi = "1".equals(q.optString("is_allow_multi_choice"));
			int max = multi ? q.optInt("max_choice") : 1;
			if (max < 1 || max > options.length()) return SchoolServer.fail(422, "最多可选项数不正确");
			int range = r.p("user_range").equals("0") ? 0 : 1;
			JSONArray items = new JSONArray();
			for (int i = 0; i < options.length(); i++) {
				items.put(new JSONObject().put("id", s.newId()).put("title", options.optString(i)));
			}
			JSONObject created = new JSONObject().put("id", s.newId()).put("title", q.optString("title")).put("owner_id", r.uid())
					.put("school_id", r.user.optInt("school_id")).put("is_allow_multi_choice", multi).put("max_choice", max)
					.put("user_range", range).put("created_at", SchoolServer.now()).put("updated_at", SchoolServer.now())
					.put("end_date", "").put("question_items", items);
			s.list("question_texts").put(created);
			return new SchoolServer.Reply(201, SchoolServer.ok("创建成功").put("question_text", vote(s, created)));
		});
		// vote: JSON {choices: [option ids]}, once per user, within the vote's choice limit
		s.route("POST", "/question_texts/(\\d+)/vote", true, r -> {
			JSONObject q = s.find("question_texts", Integer.parseInt(r.m.group(1)));
			if (q == null) return SchoolServer.fail(404, "投票不存在");
			if (!joins(q, r.user)) return SchoolServer.fail(403, "您不在此投票的范围内");
			if (ballot(s, q.optInt("id"), r.uid()) != null) return SchoolServer.fail(422, "您已经投过票了");
			JSONArray choices = r.json.optJSONArray("choices");
			int max = q.optBoolean("is_allow_multi_choice") ? q.optInt("max_choice") : 1;
			if (choices == null || choices.length() == 0 || choices.length() > max) return SchoolServer.fail(422, "选项数不正确");
			List<JSONObject> chosen = new ArrayList<>();
			for (int i = 0; i < choices.length(); i++) {
				JSONObject item = null;
				for (JSONObject it : SchoolServer.items(q.optJSONArray("question_items"))) if (it.optInt("id") == choices.optInt(i)) item = it;
				if (item == null || chosen.contains(item)) return SchoolServer.fail(422, "选项不正确");
				chosen.add(item);
			}
			s.list("question_votes").put(new JSONObject().put("id", s.newId()).put("question_text_id", q.optInt("id"))
					.put("user_id", r.uid()).put("item_ids", choices).put("created_at", SchoolServer.now()));
			q.put("updated_at", SchoolServer.now());
			return new SchoolServer.Reply(201, SchoolServer.ok("投票成功"));
		});
	}

	private static List<JSONObject> newestFirst(SchoolServer s) throws Exception {
		List<JSONObject> all = SchoolServer.items(s.list("question_texts"));
		all.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
		return all;
	}

	/** user_range 0 is the school's teachers, 1 its parents (the students' accounts) */
	private static boolean joins(JSONObject q, JSONObject user) {
		return q.optInt("school_id") == user.optInt("school_id") && user.optInt("user_type") == (q.optInt("user_range") == 0 ? 1 : 2);
	}

	private static JSONObject ballot(SchoolServer s, int question, int user) throws Exception {
		for (JSONObject b : SchoolServer.items(s.list("question_votes"))) {
			if (b.optInt("question_text_id") == question && b.optInt("user_id") == user) return b;
		}
		return null;
	}

	/** a vote as the lists show it: its fields, its owner, its options with their counts (from the ballots) and how many voted */
	private static JSONObject vote(SchoolServer s, JSONObject q) throws Exception {
		List<JSONObject> ballots = SchoolServer.items(s.list("question_votes"));
		ballots.removeIf(b -> b.optInt("question_text_id") != q.optInt("id"));
		JSONArray items = new JSONArray();
		for (JSONObject item : SchoolServer.items(q.optJSONArray("question_items"))) {
			int count = 0;
			for (JSONObject b : ballots) {
				for (int i = 0; i < b.optJSONArray("item_ids").length(); i++) if (b.optJSONArray("item_ids").optInt(i) == item.optInt("id")) count++;
			}
			items.put(new JSONObject(item.toString()).put("vote_count", count));
		}
		JSONObject owner = s.user(q.optInt("owner_id"));
		return new JSONObject().put("id", q.optInt("id")).put("title", q.optString("title"))
				.put("created_at", q.optString("created_at")).put("updated_at", q.optString("updated_at"))
				.put("is_allow_multi_choice", q.optBoolean("is_allow_multi_choice")).put("max_choice", q.optInt("max_choice"))
				.put("user_range", q.optInt("user_range")).put("vote_user_count", ballots.size())
				.put("owner", new JSONObject().put("id", owner.optInt("id")).put("realname", owner.optString("name")))
				.put("question_items", items);
	}
}
