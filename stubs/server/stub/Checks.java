/*
 * Part of the school-server stand-in (see SchoolServer): discipline and hygiene checks. A teacher
 * records a check of a class (category, text, person on duty, pictures); the lists show a day's
 * checks. Also the school's grades and their classes, to pick a class from.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class Checks {

	static void register(final SchoolServer s) {
		s.route("GET", "/schools/(\\d+)/grades", true, r -> named(s, "grades", "school_id", r.m.group(1)));
		s.route("GET", "/grades/(\\d+)/klasses", true, r -> named(s, "klasses", "grade_id", r.m.group(1)));
		// one day's checks of the caller's school (check_date, today when empty), newest first
		s.route("GET", "/(discipline_checks|health_checks)", true, r -> {
			String day = r.p("check_date").isEmpty() ? today() : r.p("check_date");
			List<JSONObject> all = SchoolServer.items(s.list(r.m.group(1)));
			all.removeIf(x -> !x.optString("check_date").equals(day) || x.optInt("school_id") != r.user.optInt("school_id"));
			Collections.reverse(all);
			JSONArray entires = new JSONArray();
			for (JSONObject x : SchoolServer.items(SchoolServer.page(all, r.page()))) entires.put(view(s, r.m.group(1), x));
			return new JSONObject().put("total_pages", SchoolServer.pages(all.size())).put("entires", entires);
		});
		// a teacher records a check: multipart discipline_check[...] or health_check[...] and attachs[]
		s.route("POST", "/(discipline_checks|health_checks)", true, r -> {
			boolean discipline = r.m.group(1).equals("discipline_checks");
			String f = discipline ? "discipline_check" : "health_check";
			if (!r.teacher()) return SchoolServer.fail(403, "只有老师可以检查");
			JSONObject klass = s.find("klasses", Leaves.num(r.p(f + "[klass_id]")));
			JSONObject duty = s.user(Leaves.num(r.p(f + (discipline ? "[duty_id]" : "[duty_person_id]"))));
			if (r.p(f + "[description]").trim().isEmpty()) return SchoolServer.fail(422, "请填写描述");
			if (klass == null || klass.optInt("grade_id") != Leaves.num(r.p(f + "[grade_id]"))) return SchoolServer.fail(422, "班级不存在");
			if (duty == null || duty.optInt("user_type") != 1) return SchoolServer.fail(422, "负责人不存在");
			String name = r.p(f + "[custom_type]").trim();
			JSONObject check = new JSONObject().put("id", s.newId()).put("teacher_id", r.uid()).put("duty_id", duty.optInt("id"))
					.put("klass_id", klass.optInt("id")).put("grade_id", klass.optInt("grade_id")).put("school_id", r.user.optInt("school_id"))
					.put("check_type", Leaves.num(r.p(f + "[check_type]"))).put("check_type_name", name)
					.put("description", r.p(f + "[description]")).put("check_date", today())
					.put("created_at", SchoolServer.now()).put("attachs", Leaves.uploads(r));
			s.list(r.m.group(1)).put(check);
			return new SchoolServer.Reply(201, SchoolServer.ok("提交成功").put("id", check.optInt("id")));
		});
	}

	/** [{id, name}] of a collection's records whose field holds the value */
	private static JSONArray named(SchoolServer s, String list, String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject x : SchoolServer.items(s.list(list))) {
			if (x.optString(field).equals(value)) out.put(new JSONObject().put("id", x.optInt("id")).put("name", x.optString("name")));
		}
		return out;
	}

	/** a check as the lists read it; discipline and health checks name the duty and pictures differently */
	private static JSONObject view(SchoolServer s, String kind, JSONObject x) throws Exception {
		boolean discipline = kind.equals("discipline_checks");
		JSONArray pictures = new JSONArray();
		JSONArray stored = x.optJSONArray("attachs");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			pictures.put(new JSONObject().put(discipline ? "attach" : "image", new JSONObject().put("url", stored.optString(i))));
		}
		return new JSONObject().put("id", x.optInt("id")).put("description", x.optString("description"))
				.put("check_type", x.optInt("check_type")).put("check_type_name", x.optString("check_type_name"))
				.put("school_id", x.optInt("school_id")).put("klass_id", x.optInt("klass_id")).put("grade_id", x.optInt("grade_id"))
				.put("check_date", x.optString("check_date")).put("created_at", x.optString("created_at"))
				.put("teacher", new JSONObject().put("realname", s.user(x.optInt("teacher_id")).optString("name")))
				.put("klass", new JSONObject().put("name", s.find("klasses", x.optInt("klass_id")).optString("name")))
				.put("grade", new JSONObject().put("name", s.find("grades", x.optInt("grade_id")).optString("name")))
				.put(discipline ? "duty" : "duty_person", new JSONObject().put("realname", s.user(x.optInt("duty_id")).optString("name")))
				.put(discipline ? "discipline_check_attachs" : "health_check_pictures", pictures);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
