/*
 * Part of the school-server stand-in (see SchoolServer): consultations (a student asks a teacher,
 * both reply in the thread) and appointments (a student books a micro-lecture's teacher, both
 * reply). Records: stubs/seed/consults.json ("consultations", "appointments"); each keeps its
 * replies in "responses" and a read flag per side ("student_readed", "teacher_readed").
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

class Consults {

	static void register(final SchoolServer s) {
		// the user's consultations, newest first (a teacher's are those asked of them)
		s.route("GET", "/api/v2/my/consults", true, r -> mine(s, r, "consultations"));
		// the teachers of the student's school that can be asked
		s.route("GET", "/api/v2/consultations/get_teachers", true, r -> {
			JSONArray teachers = new JSONArray();
			for (JSONObject u : SchoolServer.items(s.list("users"))) {
				if (u.optInt("user_type") == 1 && u.optInt("school_id") == r.user.optInt("school_id")) {
					teachers.put(new JSONObject().put("teacher_id", u.optInt("id")).put("teacher_name", u.optString("name")));
				}
			}
			return new JSONObject().put("teachers", teachers);
		});
		// a student asks a teacher: teacher_id and content in the JSON body
		s.route("POST", "/api/v2/consultations", true, r -> {
			Object refused = ask(s, r, 200);
			if (refused != null) return refused;
			JSONObject c = record(s, r, r.uid(), Integer.parseInt(r.p("teacher_id")));
			s.list("consultations").put(c);
			return new SchoolServer.Reply(201, done("咨询成功").put("id", c.optInt("id")));
		});
		// a consultation's thread, read by one of its two people (their side is then read)
		s.route("GET", "/api/v2/consultations/(\\d+)", true, r -> {
			JSONObject c = s.find("consultations", Integer.parseInt(r.m.group(1)));
			if (c == null) return SchoolServer.fail(404, "咨询不存在");
			if (!party(c, r)) return SchoolServer.fail(403, "无权查看");
			c.put(r.teacher() ? "teacher_readed" : "student_readed", true);
			JSONArray replies = new JSONArray();
			List<JSONObject> all = SchoolServer.items(c.optJSONArray("responses"));
			for (JSONObject e : SchoolServer.items(SchoolServer.page(all, r.page()))) {
				replies.put(new JSONObject().put("sender_type", e.optInt("sender_type")).put("receiver_type", 3 - e.optInt("sender_type"))
						.put("dateatime", e.optString("datetime")).put("content", e.optString("content")));
			}
			return new JSONObject().put("consoltation", entity(s, c, r)).put("entities", replies).put("total_pages", SchoolServer.pages(all.size()));
		});
		// a reply in a consultation's thread (sender type 1 = teacher, 2 = student)
		s.route("POST", "/api/v2/consultations/(\\d+)/response", true, r -> {
			JSONObject c = s.find("consultations", Integer.parseInt(r.m.group(1)));
			if (c == null) return SchoolServer.fail(404, "咨询不存在");
			if (!party(c, r)) return SchoolServer.fail(403, "无权回复");
			if (r.p("content").trim().isEmpty()) return refuse("请输入回复内容");
			reply(c, r, new JSONObject().put("sender_type", r.teacher() ? 1 : 2));
			return new SchoolServer.Reply(201, done("回复成功"));
		});

		// the user's appointments, newest first (a teacher's are those booked with them)
		s.route("GET", "/api/v2/my/appointments", true, r -> mine(s, r, "appointments"));
		// a student books a micro-lecture's teacher: teacher_id, content and lecture_id in the JSON body
		s.route("POST", "/api/v2/micro_lecture/appointments", true, r -> {
			Object refused = ask(s, r, 200);
			if (refused != null) return refused;
			if (!r.p("lecture_id").matches("\\d+")) return refuse("微课不存在");
			for (JSONObject a : SchoolServer.items(s.list("appointments"))) {
				if (a.optInt("student_id") == r.uid() && String.valueOf(a.optInt("lecture_id")).equals(r.p("lecture_id"))) return refuse("已约过该微课");
			}
			JSONObject a = record(s, r, r.uid(), Integer.parseInt(r.p("teacher_id"))).put("lecture_id", Integer.parseInt(r.p("lecture_id")));
			s.list("appointments").put(a);
			return new SchoolServer.Reply(201, done("约课成功").put("appointment_id", a.optInt("id")));
		});
		// an appointment with its thread, read by one of its two people (their side is then read)
		s.route("GET", "/api/v2/micro_lecture_appointment/(\\d+)", true, r -> {
			JSONObject a = s.find("appointments", Integer.parseInt(r.m.group(1)));
			if (a == null) return SchoolServer.fail(404, "约课不存在");
			if (!party(a, r)) return SchoolServer.fail(403, "无权查看");
			a.put(r.teacher() ? "teacher_readed" : "student_readed", true);
			JSONArray replies = new JSONArray();
			List<JSONObject> all = SchoolServer.items(a.optJSONArray("responses"));
			for (JSONObject e : SchoolServer.items(SchoolServer.page(all, r.page()))) {
				replies.put(new JSONObject().put("sender_type", e.optString("sender_type"))
						.put("receiver_type", "Teacher".equals(e.optString("sender_type")) ? "Student" : "Teacher")
						.put("datetime", e.optString("datetime")).put("content", e.optString("content")));
			}
			return new JSONObject().put("micro_lecture", entity(s, a, r)).put("entities", replies).put("total_pages", SchoolServer.pages(all.size()));
		});
		// a reply in an appointment's thread, to the other person of it (receiver_id)
		s.route("POST", "/api/v2/micro_lecture_appointment/(\\d+)/response", true, r -> {
			JSONObject a = s.find("appointments", Integer.parseInt(r.m.group(1)));
			if (a == null) return SchoolServer.fail(404, "约课不存在");
			if (!party(a, r)) return SchoolServer.fail(403, "无权回复");
			if (r.p("content").trim().isEmpty()) return refuse("请输入回复内容");
			int other = a.optInt(r.teacher() ? "student_id" : "teacher_id");
			if (!String.valueOf(other).equals(r.p("receiver_id"))) return refuse("回复对象不对");
			reply(a, r, new JSONObject().put("sender_type", r.teacher() ? "Teacher" : "Student").put("receiver_id", other));
			return new SchoolServer.Reply(201, done("回复成功"));
		});
	}

	/** one page of the user's consultations or appointments, newest first */
	private static JSONObject mine(SchoolServer s, SchoolServer.Req r, String list) throws Exception {
		List<JSONObject> all = new java.util.ArrayList<>();
		for (JSONObject c : SchoolServer.items(s.list(list))) if (party(c, r)) all.add(c);
		all.sort(Comparator.comparing((JSONObject c) -> c.optString("datetime")).thenComparing(c -> c.optInt("id")).reversed());
		JSONArray entities = new JSONArray();
		for (JSONObject c : SchoolServer.items(SchoolServer.page(all, r.page()))) entities.put(entity(s, c, r));
		return new JSONObject().put("entities", entities).put("total_pages", SchoolServer.pages(all.size()));
	}

	/** a consultation or appointment as the app reads it, read flag from the viewer's side */
	private static JSONObject entity(SchoolServer s, JSONObject c, SchoolServer.Req r) throws Exception {
		JSONObject student = s.user(c.optInt("student_id")), teacher = s.user(c.optInt("teacher_id"));
		return new JSONObject().put("id", c.optInt("id")).put("student_id", c.optInt("student_id")).put("teacher_id", c.optInt("teacher_id"))
				.put("student_name", student.optString("name")).put("teacher_name", teacher.optString("name"))
				.put("student_image", student.optString("portrait")).put("teacher_image", teacher.optString("portrait"))
				.put("student_school_name", school(s, student)).put("teacher_school_name", school(s, teacher))
				.put("datetime", c.optString("datetime")).put("content", c.optString("content"))
				.put("readed", c.optBoolean(r.teacher() ? "teacher_readed" : "student_readed"));
	}

	private static String school(SchoolServer s, JSONObject user) throws Exception {
		JSONObject school = s.find("schools", user.optInt("school_id"));
		return school == null ? "" : school.optString("name");
	}

	private static boolean party(JSONObject c, SchoolServer.Req r) {
		return c.optInt(r.teacher() ? "teacher_id" : "student_id") == r.uid();
	}

	/** refuses a student's new question or booking the real server would refuse, else null */
	private static Object ask(SchoolServer s, SchoolServer.Req r, int max) throws Exception {
		if (r.teacher()) return SchoolServer.fail(403, "只有学生可以发起");
		JSONObject teacher = r.p("teacher_id").matches("\\d+") ? s.user(Integer.parseInt(r.p("teacher_id"))) : null;
		if (teacher == null || teacher.optInt("user_type") != 1) return refuse("请选择老师");
		String content = r.p("content").trim();
		if (content.isEmpty()) return refuse("请输入内容");
		if (content.length() > max) return refuse("内容不能超过" + max + "字");
		return null;
	}

	private static JSONObject record(SchoolServer s, SchoolServer.Req r, int student, int teacher) throws Exception {
		return new JSONObject().put("id", s.newId()).put("student_id", student).put("teacher_id", teacher).put("content", r.p("content").trim())
				.put("datetime", SchoolServer.now()).put("student_readed", true).put("teacher_readed", false).put("responses", new JSONArray());
	}

	/** adds a reply to the thread; the other side has it unread */
	private static void reply(JSONObject c, SchoolServer.Req r, JSONObject e) throws Exception {
		c.getJSONArray("responses").put(e.put("content", r.p("content").trim()).put("datetime", SchoolServer.now()));
		c.put(r.teacher() ? "student_readed" : "teacher_readed", false).put(r.teacher() ? "teacher_readed" : "student_readed", true);
	}

	private static JSONObject done(String message) throws Exception {
		return new JSONObject().put("status", "successed").put("message", message);
	}

	private static SchoolServer.Reply refuse(String message) throws Exception {
		return new SchoolServer.Reply(422, new JSONObject().put("status", "failed").put("message", message));
	}
}
