/*
 * Part of the school-server stand-in (see SchoolServer): the class tab's resources. Courseware,
 * test bank and micro-lecture lists (search, stage, subject, category, order, pages), a
 * resource's pages and its collecting, my collections, a micro-lecture's evaluations with the
 * teacher's replies, and booking a micro-lecture's teacher. Records: stubs/seed/lectures.json.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Lectures {

	/** the three kinds of resource: URL name -> collection */
	private static final String[][] KINDS = {{"course_ware", "course_wares"}, {"test_bank", "test_banks"},
			{"micro_lecture", "micro_lectures"}};

	static void register(final SchoolServer s) {
		for (final String[] kind : KINDS) {
			// a list: query (in the file name), stage, subject, klass (test bank category), order, page
			s.route("GET", "/api/v2/" + kind[0], true, r -> {
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject o : SchoolServer.items(s.list(kind[1]))) {
					if (!o.optString("filename").contains(r.p("query"))) continue;
					if (!matches(r.p("stage"), o.optString("stage")) || !matches(r.p("subject"), o.optString("subject"))
							|| !matches(r.p("klass"), o.optString("klass"))) continue;
					all.add(entity(s, kind[0], o, r.uid()));
				}
				all.sort(order(r.p("order"), kind[0]));
				return pageOf(all, r.page());
			});
			// collect, or uncollect what the user has collected
			s.route("POST", "/api/v2/" + kind[0] + "/(\\d+)/collect", true, r -> {
				int id = Integer.parseInt(r.m.group(1));
				if (s.find(kind[1], id) == null) return SchoolServer.fail(404, "资源不存在");
				JSONObject c = collect(s, kind[0], id, r.uid());
				if (c != null) {
					remove(s.list("collects"), c);
					return done("取消收藏成功");
				}
				s.list("collects").put(new JSONObject().put("id", s.newId()).put("user_id", r.uid()).put("kind", kind[0])
						.put("item_id", id).put("datetime", SchoolServer.now()));
				return done("收藏成功");
			});
			// my collections, newest first
			s.route("GET", "/api/v2/my/collect/" + kind[0], true, r -> {
				List<JSONObject> all = new ArrayList<>();
				List<JSONObject> mine = SchoolServer.items(s.list("collects"));
				for (int i = mine.size() - 1; i >= 0; i--) {
					JSONObject c = mine.get(i);
					if (c.optInt("user_id") != r.uid() || !kind[0].equals(c.optString("kind"))) continue;
					JSONObject o = s.find(kind[1], c.optInt("item_id"));
					if (o != null) all.add(entity(s, kind[0], o, r.uid()).put("content_url", o.optString("image")));
				}
				return pageOf(all, r.page());
			});
		}
		for (final String[] kind : new String[][] {KINDS[0], KINDS[1]}) {
			// a courseware's or test's pages; each look counts as a watch
			s.route("GET", "/api/v2/" + kind[0] + "/(\\d+)/browse", true, r -> {
				JSONObject o = s.find(kind[1], Integer.parseInt(r.m.group(1)));
				if (o == null) return SchoolServer.fail(404, "资源不存在");
				o.put("watches", o.optInt("watches") + 1);
				return new JSONObject().put("images", o.optJSONArray("images"));
			});
		}

		// a micro-lecture's evaluations, newest first
		s.route("GET", "/api/v2/micro_lecture/(\\d+)/comments", true, r -> {
			int lecture = Integer.parseInt(r.m.group(1));
			if (s.find("micro_lectures", lecture) == null) return SchoolServer.fail(404, "微课不存在");
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject c : comments(s, lecture)) {
				JSONObject critic = s.user(c.optInt("critic_id"));
				all.add(0, new JSONObject().put("id", c.optInt("id")).put("critic_id", c.optInt("critic_id"))
						.put("name", critic == null ? "" : critic.optString("name"))
						.put("image", critic == null ? "" : critic.optString("portrait"))
						.put("datetime", c.optString("datetime")).put("stars", c.optInt("stars"))
						.put("content", c.optString("content")).put("has_response", !c.optString("response").isEmpty())
						.put("response", c.optString("response")));
			}
			return pageOf(all, r.page());
		});
		// evaluate: stars (1-5) and text are both needed
		s.route("POST", "/api/v2/micro_lecture/(\\d+)/comments", true, r -> {
			int lecture = Integer.parseInt(r.m.group(1));
			if (s.find("micro_lectures", lecture) == null) return SchoolServer.fail(404, "微课不存在");
			int stars = r.p("score").matches("[1-5]") ? Integer.parseInt(r.p("score")) : 0;
			if (stars == 0) return SchoolServer.fail(422, "请先评分");
			if (r.p("content").trim().isEmpty()) return SchoolServer.fail(422, "请输入评价内容");
			s.list("lecture_comments").put(new JSONObject().put("id", s.newId()).put("lecture_id", lecture)
					.put("critic_id", r.uid()).put("stars", stars).put("content", r.p("content"))
					.put("datetime", SchoolServer.now()).put("response", ""));
			return new SchoolServer.Reply(201, done("评价成功"));
		});
		// the critic deletes their evaluation
		s.route("DELETE", "/api/v2/micro_lecture/(\\d+)/comments/(\\d+)", true, r -> {
			JSONObject c = comment(s, r);
			if (c == null) return SchoolServer.fail(404, "评价不存在");
			if (c.optInt("critic_id") != r.uid()) return SchoolServer.fail(403, "只能删除自己的评价");
			remove(s.list("lecture_comments"), c);
			return done("删除成功");
		});
		// the lecture's teacher replies to an evaluation, or deletes the reply
		s.route("POST", "/api/v2/micro_lecture/(\\d+)/comments/(\\d+)/response", true, r -> {
			JSONObject c = comment(s, r);
			if (c == null) return SchoolServer.fail(404, "评价不存在");
			if (!isTeacherOf(s, r)) return SchoolServer.fail(403, "只有上传微课的老师可以回复");
			if (r.p("content").trim().isEmpty()) return SchoolServer.fail(422, "请输入回复内容");
			c.put("response", r.p("content")).put("response_at", SchoolServer.now());
			return new SchoolServer.Reply(201, done("回复成功"));
		});
		s.route("DELETE", "/api/v2/micro_lecture/(\\d+)/comments/(\\d+)/response", true, r -> {
			JSONObject c = comment(s, r);
			if (c == null) return SchoolServer.fail(404, "评价不存在");
			if (!isTeacherOf(s, r)) return SchoolServer.fail(403, "只有上传微课的老师可以删除回复");
			c.put("response", "");
			return done("删除成功");
		});

		// booking the teacher: POST /api/v2/micro_lecture/appointments and GET
		// /api/v2/micro_lecture_appointment/{id}, served by Consults
	}

	/** one resource as the lists show it, with the user's collecting and the counts */
	private static JSONObject entity(SchoolServer s, String kind, JSONObject o, int uid) throws Exception {
		int collections = 0;
		for (JSONObject c : SchoolServer.items(s.list("collects"))) {
			if (kind.equals(c.optString("kind")) && c.optInt("item_id") == o.optInt("id")) collections++;
		}
		JSONObject sharer = s.user(o.optInt("sharer_id"));
		JSONObject e = new JSONObject().put("id", o.optInt("id")).put("image", o.optString("image"))
				.put("filename", o.optString("filename")).put("sharer", sharer == null ? "" : sharer.optString("name"))
				.put("sharer_id", o.optInt("sharer_id")).put("watches", o.optInt("watches")).put("collections", collections)
				.put("upload_at", o.optString("upload_at")).put("is_collection", collect(s, kind, o.optInt("id"), uid) == null ? 0 : 1);
		if (!kind.equals("micro_lecture")) return e.put("downloads", o.optInt("downloads")).put("stars", o.optInt("stars"));
		List<JSONObject> comments = comments(s, o.optInt("id"));
		int stars = 0;
		for (JSONObject c : comments) stars += c.optInt("stars");
		int appointment = 0;
		for (JSONObject a : SchoolServer.items(s.list("appointments"))) {
			if (a.optInt("lecture_id") == o.optInt("id") && a.optInt("student_id") == uid) appointment = a.optInt("id");
		}
		return e.put("url", o.optString("url")).put("suitable", o.optString("suitable")).put("is_pay", o.optBoolean("is_pay"))
				.put("cost_credit", o.optInt("cost_credit")).put("comment_count", comments.size())
				.put("stars", comments.isEmpty() ? 0 : Math.round(stars / (float) comments.size()))
				.put("course_introduce", o.optString("course_introduce"))
				.put("teacher_image", sharer == null ? "" : sharer.optString("portrait"))
				.put("teacher_name", sharer == null ? "" : sharer.optString("name"))
				.put("teacher_title", o.optString("teacher_title")).put("teacher_introduce", o.optString("teacher_introduce"))
				.put("appointment_id", appointment);
	}

	/** a write's answer as the app reads it: status "successed" and a message to show */
	private static JSONObject done(String message) throws Exception {
		return new JSONObject().put("status", "successed").put("message", message);
	}

	/** "all" (or nothing) matches every value */
	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals("all") || wanted.equals(value);
	}

	/** latest: newest upload first; popularity: most watched; comment: best rated (lectures: most evaluated) */
	private static Comparator<JSONObject> order(String order, String kind) {
		if (order.equals("popularity")) return Comparator.comparingInt((JSONObject o) -> o.optInt("watches")).reversed();
		if (order.equals("comment")) {
			String key = kind.equals("micro_lecture") ? "comment_count" : "stars";
			return Comparator.comparingInt((JSONObject o) -> o.optInt(key)).reversed();
		}
		return Comparator.comparing((JSONObject o) -> o.optString("upload_at")).reversed();
	}

	private static JSONObject pageOf(List<JSONObject> all, int page) throws Exception {
		return new JSONObject().put("total_pages", SchoolServer.pages(all.size())).put("entities", SchoolServer.page(all, page));
	}

	private static JSONObject collect(SchoolServer s, String kind, int id, int uid) throws Exception {
		for (JSONObject c : SchoolServer.items(s.list("collects"))) {
			if (c.optInt("user_id") == uid && kind.equals(c.optString("kind")) && c.optInt("item_id") == id) return c;
		}
		return null;
	}

	/** a lecture's evaluations, oldest first */
	private static List<JSONObject> comments(SchoolServer s, int lecture) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : SchoolServer.items(s.list("lecture_comments"))) {
			if (c.optInt("lecture_id") == lecture) l.add(c);
		}
		return l;
	}

	/** the evaluation named by the path (lecture, comment) */
	private static JSONObject comment(SchoolServer s, SchoolServer.Req r) throws Exception {
		JSONObject c = s.find("lecture_comments", Integer.parseInt(r.m.group(2)));
		return c != null && c.optInt("lecture_id") == Integer.parseInt(r.m.group(1)) ? c : null;
	}

	private static boolean isTeacherOf(SchoolServer s, SchoolServer.Req r) throws Exception {
		JSONObject lecture = s.find("micro_lectures", Integer.parseInt(r.m.group(1)));
		return lecture != null && lecture.optInt("sharer_id") == r.uid() && r.teacher();
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}
}
