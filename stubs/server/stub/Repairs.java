/*
 * Part of the school-server stand-in (see SchoolServer): repairs. A teacher files one for a duty
 * teacher, who accepts it, refuses it or hands it over to another teacher; and the school's audit
 * teachers to pick from.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Repairs {

	static void register(final SchoolServer s) {
		// the teachers who can take a repair: GET /schools/{id}/audit_teachers, served by Leaves
		// a duty teacher's repairs still to do, or done (accepted or refused), newest first
		s.route("GET", "/repairs/(todo|done)", true, r -> {
			boolean todo = r.m.group(1).equals("todo");
			List<JSONObject> all = SchoolServer.items(s.list("repairs"));
			all.removeIf(x -> !r.p("teacher_id").equals(x.optString("duty_id")) || x.optString("status").equals("todo") != todo);
			all.sort((a, b) -> b.optString(todo ? "created_at" : "updated_at").compareTo(a.optString(todo ? "created_at" : "updated_at")));
			JSONArray entries = new JSONArray();
			for (JSONObject x : SchoolServer.items(SchoolServer.page(all, r.page()))) entries.put(shown(s, x));
			return new JSONObject().put("total_pages", SchoolServer.pages(all.size())).put("entires", entries);
		});
		// file a repair: multipart repair[location], repair[description], repair[duty_id] and the photos as attachs[]
		s.route("POST", "/repairs", true, r -> {
			JSONObject duty = s.user(r.p("repair[duty_id]").matches("\\d+") ? Integer.parseInt(r.p("repair[duty_id]")) : 0);
			if (r.p("repair[location]").trim().isEmpty() || r.p("repair[description]").trim().isEmpty()) {
				return SchoolServer.fail(422, "报修地点和描述不能为空");
			}
			if (duty == null || duty.optInt("user_type") != 1) return SchoolServer.fail(422, "请选择审核人");
			JSONObject x = new JSONObject().put("id", s.newId()).put("location", r.p("repair[location]"))
					.put("description", r.p("repair[description]")).put("school_id", r.user.optInt("school_id"))
					.put("teacher_id", r.uid()).put("duty_id", duty.optInt("id")).put("status", "todo")
					.put("created_at", SchoolServer.now()).put("updated_at", SchoolServer.now()).put("repair_attachs", News.attachs(r));
			s.list("repairs").put(x);
			return new SchoolServer.Reply(201, SchoolServer.ok("报修成功").put("repair", shown(s, x)));
		});
		// the duty teacher accepts or refuses a repair still to do
		s.route("POST", "/repairs/(\\d+)/(agree|reject)", true, r -> {
			JSONObject x = mine(s, r);
			if (x == null) return SchoolServer.fail(403, "您不是此报修的处理人");
			x.put("status", r.m.group(2).equals("agree") ? "agreed" : "rejected").put("updated_at", SchoolServer.now());
			return new SchoolServer.Reply(201, SchoolServer.ok(r.m.group(2).equals("agree") ? "已同意" : "已拒绝"));
		});
		// the duty teacher hands a repair still to do over to another teacher: multipart [duty_id]
		s.route("POST", "/repairs/(\\d+)/up", true, r -> {
			JSONObject x = mine(s, r);
			if (x == null) return SchoolServer.fail(403, "您不是此报修的处理人");
			JSONObject to = s.user(r.p("[duty_id]").matches("\\d+") ? Integer.parseInt(r.p("[duty_id]")) : 0);
			if (to == null || to.optInt("user_type") != 1 || to.optInt("id") == r.uid()) return SchoolServer.fail(422, "请选择其他老师");
			x.put("duty_id", to.optInt("id")).put("updated_at", SchoolServer.now());
			return new SchoolServer.Reply(201, SchoolServer.ok("已移交"));
		});
	}

	/** the repair of the path if the user is its duty teacher and it is still to do, else null */
	private static JSONObject mine(SchoolServer s, SchoolServer.Req r) throws Exception {
		JSONObject x = s.find("repairs", Integer.parseInt(r.m.group(1)));
		return x != null && x.optInt("duty_id") == r.uid() && x.optString("status").equals("todo") ? x : null;
	}

	/** a repair as the lists show it, with its applicant (teacher) and duty teacher, and no repair_attachs when it has no photos */
	private static JSONObject shown(SchoolServer s, JSONObject x) throws Exception {
		JSONObject out = new JSONObject(x.toString());
		if (x.optJSONArray("repair_attachs").length() == 0) out.remove("repair_attachs");
		JSONObject teacher = s.user(x.optInt("teacher_id")), duty = s.user(x.optInt("duty_id"));
		out.put("teacher", new JSONObject().put("id", teacher.optInt("id")).put("realname", teacher.optString("name")));
		return out.put("duty", new JSONObject().put("id", duty.optInt("id")).put("realname", duty.optString("name")));
	}
}
