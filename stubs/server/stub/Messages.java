/*
 * Part of the school-server stand-in (see SchoolServer): messages between teachers and students.
 * Someone sends a message (text, attachments uploaded first, optional schedule date) to
 * departments, classes, teachers and students; each person it reaches gets a receiver record, so
 * it shows in their inbox (from its schedule date on) and in the sender's sent list. Anyone who
 * got or sent a message can reply to it. Also the receiver picker's lists: a school's departments
 * and classes, a department's teachers, a class's students. People are the users (stubs/seed.json)
 * and the school's other people (stubs/seed/contacts.json "people").
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Messages {

	static void register(final SchoolServer s) {
		// a person's inbox, newest first; a scheduled message arrives on its date
		s.route("GET", "/message_texts/received_sms", true, r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject rc : SchoolServer.items(s.list("message_receivers"))) {
				JSONObject m = s.find("message_texts", rc.optInt("message_text_id"));
				if (rc.optInt("receiver_id") == r.uid() && rc.optString("receiver_type").equals(type(r.user))
						&& m.optString("schedule_date").compareTo(SchoolServer.now()) <= 0) mine.add(rc);
			}
			Collections.reverse(mine);
			JSONArray entries = new JSONArray();
			for (JSONObject rc : SchoolServer.items(SchoolServer.page(mine, r.page()))) {
				JSONObject m = s.find("message_texts", rc.optInt("message_text_id"));
				JSONObject sender = person(s, m.optInt("sender_id"));
				entries.put(new JSONObject().put("id", rc.optInt("id")).put("school_id", m.optInt("school_id"))
						.put("created_at", m.optString("created_at")).put("updated_at", m.optString("updated_at"))
						.put("message_text_id", m.optInt("id")).put("receiver_id", r.uid()).put("receiver_type", type(r.user))
						.put("sender_type", type(sender)).put("sender", card(sender)).put("receiver", card(r.user))
						.put("message_text", new JSONObject().put("id", m.optInt("id")).put("content", m.optString("content"))
								.put("message_attachs", attachs(s, m))));
			}
			return new JSONObject().put("total_pages", SchoolServer.pages(mine.size())).put("entires", entries);
		});
		// what a teacher sent, newest first
		s.route("GET", "/message_texts/sent", true, r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject m : SchoolServer.items(s.list("message_texts"))) {
				if (m.optInt("sender_id") == r.uid() && m.optString("sender_type").equals(type(r.user))) mine.add(m);
			}
			Collections.reverse(mine);
			JSONArray entries = new JSONArray();
			for (JSONObject m : SchoolServer.items(SchoolServer.page(mine, r.page()))) {
				entries.put(new JSONObject().put("id", m.optInt("id")).put("school_id", m.optInt("school_id"))
						.put("created_at", m.optString("created_at")).put("updated_at", m.optString("updated_at"))
						.put("teacher", card(r.user)).put("content", m.optString("content")).put("target", m.optString("target"))
						.put("schedule_date", m.optString("schedule_date")).put("message_attachs", attachs(s, m)));
			}
			return new JSONObject().put("total_pages", SchoolServer.pages(mine.size())).put("entires", entries);
		});
		// the replies to a message its sender or one of its receivers reads
		s.route("GET", "/message_texts/replied", true, r -> {
			JSONObject m = s.find("message_texts", num(r.p("message_id")));
			if (m == null || !involved(s, m, r.user)) return SchoolServer.fail(404, "消息不存在");
			JSONArray out = new JSONArray();
			for (JSONObject re : SchoolServer.items(s.list("message_replies"))) {
				if (re.optInt("message_id") != m.optInt("id")) continue;
				out.put(new JSONObject().put("id", re.optInt("id")).put("content", re.optString("content"))
						.put("reply_date", re.optString("reply_date")).put("sender", card(person(s, re.optInt("sender_id")))));
			}
			return out;
		});
		// reply to a message: JSON body {"reply": {content, message_id, teacher_id, sender_id, mobile}}
		s.route("POST", "/message_texts/reply", true, r -> {
			JSONObject in = r.json.optJSONObject("reply");
			JSONObject m = in == null ? null : s.find("message_texts", in.optInt("message_id"));
			if (m == null || !involved(s, m, r.user)) return SchoolServer.fail(404, "消息不存在");
			if (in.optString("content").trim().isEmpty()) return SchoolServer.fail(422, "回复内容不能为空");
			JSONObject re = new JSONObject().put("id", s.newId()).put("message_id", m.optInt("id")).put("sender_id", r.uid())
					.put("teacher_id", m.optInt("sender_id")).put("mobile", r.user.optString("mobile"))
					.put("content", in.optString("content")).put("reply_date", SchoolServer.now());
			s.list("message_replies").put(re);
			return new SchoolServer.Reply(201, SchoolServer.ok("回复成功")
					.put("reply", new JSONObject(re.toString()).put("reply_name", r.user.optString("name"))));
		});
		// upload one attachment (multipart: message_attach[attach_type] 1 image / 2 voice, message_attach[attach] the file)
		s.route("POST", "/message_attachs", true, r -> {
			String url = r.file("message_attach[attach]");
			if (url.isEmpty()) return SchoolServer.fail(422, "请选择文件");
			JSONObject a = new JSONObject().put("id", s.newId()).put("attach_type", num(r.p("message_attach[attach_type]")))
					.put("url", path(url)).put("owner_id", r.uid());
			s.list("message_attachs").put(a);
			return new SchoolServer.Reply(201, SchoolServer.ok("上传成功").put("message_attach_id", a.optInt("id")));
		});
		// send a message (multipart): message_text[...] fields, receivers as comma-separated ids (ids of nobody are
		// left out), message_attach_ids
		s.route("POST", "/message_texts", true, r -> {
			Set<String> to = new LinkedHashSet<>();
			for (String d : ids(r.p("departments"))) {
				for (JSONObject t : people(s, 1)) if (t.optInt("department_id") == num(d)) to.add("Teacher:" + t.optInt("id"));
			}
			for (String k : ids(r.p("klasses"))) {
				for (JSONObject st : people(s, 2)) if (st.optInt("klass_id") == num(k)) to.add("Student:" + st.optInt("id"));
			}
			List<String> teachers = ids(r.p("teachers")), students = ids(r.p("students"));
			for (JSONObject t : people(s, 1)) if (teachers.contains(t.optString("id"))) to.add("Teacher:" + t.optInt("id"));
			for (JSONObject st : people(s, 2)) if (students.contains(st.optString("id"))) to.add("Student:" + st.optInt("id"));
			JSONArray attachIds = new JSONArray();
			for (String a : ids(r.p("message_attach_ids"))) {
				if (s.find("message_attachs", num(a)) == null) return SchoolServer.fail(422, "附件不存在");
				attachIds.put(num(a));
			}
			if (to.isEmpty()) return SchoolServer.fail(422, "请选择接收人");
			if (r.p("message_text[content]").trim().isEmpty() && attachIds.length() == 0) {
				return SchoolServer.fail(422, "消息内容不能为空");
			}
			String now = SchoolServer.now();
			JSONObject m = new JSONObject().put("id", s.newId()).put("school_id", r.user.optInt("school_id")).put("sender_id", r.uid())
					.put("sender_type", type(r.user))
					.put("content", r.p("message_text[content]")).put("target", r.p("message_text[target]"))
					.put("schedule_date", r.p("message_text[schedule_date]")).put("message_type", num(r.p("message_text[message_type]")))
					.put("system_type", num(r.p("message_text[system_type]"))).put("attach_ids", attachIds)
					.put("created_at", now).put("updated_at", now);
			s.list("message_texts").put(m);
			for (String who : to) {
				String[] typeAndId = who.split(":");
				s.list("message_receivers").put(new JSONObject().put("id", s.newId()).put("message_text_id", m.optInt("id"))
						.put("receiver_id", num(typeAndId[1])).put("receiver_type", typeAndId[0]));
			}
			return new SchoolServer.Reply(201, SchoolServer.ok("发送成功").put("message_text", m));
		});
		// the receiver picker: a school's departments and classes, a department's teachers, a class's students
		s.route("GET", "/schools/(\\d+)/departments", true, r -> departments(s, num(r.m.group(1))));
		s.route("GET", "/schools/(\\d+)/app_receiver", true, r -> klasses(s, num(r.m.group(1))));
		s.route("GET", "/departments/(\\d+)/teachers", true, r -> members(s, 1, "department_id", num(r.m.group(1))));
		s.route("GET", "/klasses/(\\d+)/students", true, r -> members(s, 2, "klass_id", num(r.m.group(1))));
	}

	/** a school's departments */
	static JSONArray departments(SchoolServer s, int schoolId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject d : SchoolServer.items(s.list("departments"))) {
			if (d.optInt("school_id") == schoolId) out.put(new JSONObject().put("id", d.optInt("id")).put("name", d.optString("name")));
		}
		return out;
	}

	/** a school's classes, each with its grade (a class belongs to a school through its grade) */
	static JSONArray klasses(SchoolServer s, int schoolId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject k : SchoolServer.items(s.list("klasses"))) {
			JSONObject g = s.find("grades", k.optInt("grade_id"));
			if (g != null && g.optInt("school_id") == schoolId) out.put(new JSONObject().put("id", k.optInt("id")).put("name", k.optString("name"))
					.put("grade", new JSONObject().put("name", g.optString("name"))));
		}
		return out;
	}

	/** the users and the school's other people of one user_type (1 teacher, 2 student) */
	static List<JSONObject> people(SchoolServer s, int userType) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : SchoolServer.items(s.list("users"))) if (p.optInt("user_type") == userType) out.add(p);
		for (JSONObject p : SchoolServer.items(s.list("people"))) if (p.optInt("user_type") == userType) out.add(p);
		return out;
	}

	static JSONObject person(SchoolServer s, int id) throws Exception {
		JSONObject p = s.user(id);
		return p != null ? p : s.find("people", id);
	}

	/** a person as the app reads one: realname, mobile, created_at and a cover only when there is a picture */
	static JSONObject card(JSONObject p) throws Exception {
		JSONObject c = new JSONObject().put("id", p.optInt("id")).put("realname", p.optString("name"))
				.put("mobile", p.optString("mobile")).put("created_at", p.optString("created_at"));
		if (!p.optString("portrait").isEmpty()) c.put("cover", new JSONObject().put("url", path(p.optString("portrait"))));
		return c;
	}

	static JSONArray members(SchoolServer s, int userType, String key, int groupId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject p : people(s, userType)) if (p.optInt(key) == groupId) out.put(card(p));
		return out;
	}

	private static String type(JSONObject p) {
		return p.optInt("user_type") == 1 ? "Teacher" : "Student";
	}

	private static boolean involved(SchoolServer s, JSONObject m, JSONObject user) throws Exception {
		if (m.optInt("sender_id") == user.optInt("id")) return true;
		for (JSONObject rc : SchoolServer.items(s.list("message_receivers"))) {
			if (rc.optInt("message_text_id") == m.optInt("id") && rc.optInt("receiver_id") == user.optInt("id")
					&& rc.optString("receiver_type").equals(type(user))) return true;
		}
		return false;
	}

	private static JSONArray attachs(SchoolServer s, JSONObject m) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray ids = m.optJSONArray("attach_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject a = s.find("message_attachs", ids.optInt(i));
			out.put(new JSONObject().put("id", a.optInt("id")).put("attach_type", a.optInt("attach_type"))
					.put("attach", new JSONObject().put("url", a.optString("url"))));
		}
		return out;
	}

	private static List<String> ids(String csv) {
		List<String> out = new ArrayList<>();
		for (String id : csv.split(",")) if (id.trim().matches("\\d+")) out.add(id.trim());
		return out;
	}

	private static int num(String v) {
		return v.trim().matches("\\d+") ? Integer.parseInt(v.trim()) : 0;
	}

	/** the path of an uploaded file's URL: the app puts its own host in front */
	private static String path(String url) {
		return url.replaceFirst("^https?://[^/]+", "");
	}
}
