/*
 * Part of the school-server stand-in (see SchoolServer): leave requests. A user asks an audit
 * teacher for leave (with pictures); the audit teacher agrees, refuses or hands it over to another
 * teacher; each user lists what they sent and what they have to review.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

class Leaves {

	static void register(final SchoolServer s) {
		// the school's teachers who can review a request or take a repair
		s.route("GET", "/schools/(\\d+)/audit_teachers", true, r -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : SchoolServer.items(s.list("users"))) {
				if (u.optInt("user_type") == 1 && u.optInt("school_id") == Integer.parseInt(r.m.group(1))) {
					out.put(new JSONObject().put("id", u.optInt("id")).put("realname", u.optString("name")));
				}
			}
			return out;
		});
		// the requests I sent (from_me=1) or have to review (to_me=1), newest first
		s.route("GET", "/leaves", true, r -> {
			String key = r.p("to_me").equals("1") ? "audit_teacher_id" : "sender_id";
			List<JSONObject> all = SchoolServer.items(s.list("leaves"));
			all.removeIf(x -> x.optInt(key) != r.uid());
			Collections.reverse(all);
			JSONArray entires = new JSONArray();
			for (JSONObject x : SchoolServer.items(SchoolServer.page(all, r.page()))) entires.put(view(s, x));
			return new JSONObject().put("total_pages", SchoolServer.pages(all.size())).put("entires", entires);
		});
		// ask for leave: multipart leave[...] fields and attachs[] pictures
		s.route("POST", "/leaves", true, r -> {
			JSONObject approver = s.user(num(r.p("leave[audit_teacher_id]")));
			String start = r.p("leave[start_date]"), end = r.p("leave[end_date]");
			if (!r.p("leave[leave_type]").matches("[123]") || r.p("leave[reason]").trim().isEmpty() || start.isEmpty() || end.isEmpty()) {
				return SchoolServer.fail(422, "请假信息不完整");
			}
			if (approver == null || approver.optInt("user_type") != 1) return SchoolServer.fail(422, "审核人不存在");
			if (end.compareTo(start) < 0) return SchoolServer.fail(422, "结束时间早于开始时间");
			JSONObject leave = new JSONObject().put("id", s.newId()).put("sender_id", r.uid())
					.put("audit_teacher_id", approver.optInt("id")).put("leave_type", num(r.p("leave[leave_type]")))
					.put("reason", r.p("leave[reason]")).put("start_date", start).put("end_date", end).put("status", 0)
					.put("school_id", r.user.optInt("school_id")).put("created_at", SchoolServer.now()).put("updated_at", SchoolServer.now())
					.put("attachs", uploads(r));
			s.list("leaves").put(leave);
			return new SchoolServer.Reply(201, SchoolServer.ok("提交成功").put("id", leave.optInt("id")));
		});
		// the audit teacher agrees or refuses a request still waiting
		s.route("POST", "/leaves/(\\d+)/(agree|reject)", true, r -> {
			JSONObject leave = waiting(s, r);
			if (leave == null) return SchoolServer.fail(403, "无权审批");
			leave.put("status", r.m.group(2).equals("agree") ? 1 : 2).put("updated_at", SchoolServer.now());
			return new SchoolServer.Reply(201, SchoolServer.ok("处理成功"));
		});
		// the audit teacher hands a waiting request over to another teacher; a Rack-style server reads
		// the part "[audit_teacher_id]" as audit_teacher_id
		s.route("POST", "/leaves/(\\d+)/up", true, r -> {
			JSONObject leave = waiting(s, r);
			if (leave == null) return SchoolServer.fail(403, "无权审批");
			JSONObject to = s.user(num(r.p("[audit_teacher_id]")));
			if (to == null || to.optInt("user_type") != 1 || to.optInt("id") == r.uid()) return SchoolServer.fail(422, "请选择其他审核人");
			leave.put("audit_teacher_id", to.optInt("id")).put("updated_at", SchoolServer.now());
			return new SchoolServer.Reply(201, SchoolServer.ok("转交成功"));
		});
	}

	/** the request, if the caller is its audit teacher and it still waits */
	private static JSONObject waiting(SchoolServer s, SchoolServer.Req r) throws Exception {
		JSONObject leave = s.find("leaves", Integer.parseInt(r.m.group(1)));
		return leave != null && leave.optInt("audit_teacher_id") == r.uid() && leave.optInt("status") == 0 ? leave : null;
	}

	/** a request as the lists show it: sender and audit teacher with their pictures, its attachments (left out when it has no pictures) */
	private static JSONObject view(SchoolServer s, JSONObject x) throws Exception {
		JSONObject sender = s.user(x.optInt("sender_id")), auditor = s.user(x.optInt("audit_teacher_id"));
		JSONArray attachs = new JSONArray();
		JSONArray stored = x.optJSONArray("attachs");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			attachs.put(new JSONObject().put("attach", new JSONObject().put("url", stored.optString(i))));
		}
		return new JSONObject().put("id", x.optInt("id")).put("leave_type", x.optInt("leave_type")).put("reason", x.optString("reason"))
				.put("start_date", x.optString("start_date")).put("end_date", x.optString("end_date")).put("status", x.optInt("status"))
				.put("school_id", x.optInt("school_id")).put("created_at", x.optString("created_at")).put("updated_at", x.optString("updated_at"))
				.put("teacher_id", sender.optInt("user_type") == 1 ? sender.optInt("id") : 0)
				.put("audit_teacher_id", x.optInt("audit_teacher_id")).put("audit_teacher", person(auditor))
				.put("sender", person(sender)).put("leave_attachs", attachs.length() > 0 ? attachs : null);
	}

	private static JSONObject person(JSONObject u) throws Exception {
		return new JSONObject().put("id", u.optInt("id")).put("realname", u.optString("name")).put("name", u.optString("name"))
				.put("cover", new JSONObject().put("url", u.optString("portrait")));
	}

	/** the paths the stand-in serves a request's attachs[] pictures under (the app puts its host before them) */
	static JSONArray uploads(SchoolServer.Req r) {
		JSONArray paths = new JSONArray();
		for (String url : r.files.getOrDefault("attachs[]", Collections.emptyList())) paths.put(url.replaceFirst("^https?://[^/]+", ""));
		return paths;
	}

	static int num(String v) {
		return v.trim().matches("\\d+") ? Integer.parseInt(v.trim()) : 0;
	}
}
