/*
 * Stand-in school server (see SchoolServer): sessions (log in, log out), the app's version
 * check with the installer file it offers, and the account: profile and picture, feedback,
 * password change and reset, delivery addresses, and the help pages the app shows in WebViews.
 */
package stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

class Accounts {
	private static final String[] ADDRESS_FIELDS = {"recipient_name", "mobile", "zip_code", "area", "address"};

	static void register(final SchoolServer s) {
		// log in: mobile and password in the JSON body; answers the session token and the user
		s.route("POST", "/app_user_sessions", false, r -> {
			for (JSONObject u : SchoolServer.items(s.list("users"))) {
				if (!u.optString("mobile").equals(r.p("mobile"))) continue;
				if (!u.optString("password").equals(r.p("password"))) break;
				String token = UUID.randomUUID().toString();
				s.tokens.put(token, u);
				JSONObject school = s.find("schools", u.optInt("school_id"));
				return SchoolServer.ok("登录成功").put("auth_token", token).put("user_type", u.optInt("user_type"))
						.put("user", new JSONObject().put("id", u.optInt("id")).put("login_name", u.optString("login_name"))
								.put("name", u.optString("name")).put("mobile", u.optString("mobile")).put("role", u.optInt("role"))
								.put("school", new JSONObject().put("id", school.optInt("id")).put("name", school.optString("name"))
										.put("student_number", u.optString("student_number"))));
			}
			return new JSONObject().put("status", 1).put("message", "手机号或密码错误");
		});
		// log out: the session's token stops working
		s.route("DELETE", "/app_user_sessions/(\\d+)", true, r -> {
			s.tokens.remove(r.headers.get("secauthorization"));
			return SchoolServer.ok("退出成功");
		});
		// profile of a teacher or a student: name, role, school, class and picture (cover)
		s.route("GET", "/(teachers|students)/(\\d+)", true, r -> {
			JSONObject u = s.user(Integer.parseInt(r.m.group(2)));
			if (u == null || (u.optInt("user_type") == 1) != r.m.group(1).equals("teachers")) return SchoolServer.fail(404, "用户不存在");
			JSONObject school = s.find("schools", u.optInt("school_id"));
			JSONObject o = new JSONObject().put("id", u.optInt("id")).put(u.optInt("user_type") == 1 ? "realname" : "name", u.optString("name"))
					.put("mobile", u.optString("mobile")).put("role_name", u.optInt("user_type") == 1 ? "教师" : "")
					.put("school", new JSONObject().put("id", school.optInt("id")).put("name", school.optString("name")));
			if (!u.optString("portrait").isEmpty()) o.put("cover", new JSONObject().put("url", u.optString("portrait")));
			JSONObject klass = s.find("klasses", u.optInt("klass_id"));
			if (u.optInt("user_type") == 2 && klass != null) {
				o.put("klass", new JSONObject().put("id", klass.optInt("id")).put("name", klass.optString("name")))
						.put("grade", new JSONObject(s.find("grades", klass.optInt("grade_id")).toString()));
			}
			return o;
		});
		// a new picture, multipart part teacher[portrait] or student[portrait]; only for oneself
		s.route("PUT", "/(teachers|students)/(\\d+)", true, r -> {
			String part = (r.m.group(1).equals("teachers") ? "teacher" : "student") + "[portrait]";
			if (Integer.parseInt(r.m.group(2)) != r.uid() || r.teacher() != r.m.group(1).equals("teachers")) return SchoolServer.fail(403, "无权修改");
			if (r.file(part).isEmpty()) return SchoolServer.fail(422, "请选择头像");
			s.user(r.uid()).put("portrait", r.file(part).replaceFirst("^https?://[^/]+", ""));
			return SchoolServer.ok("更新成功");
		});
		s.route("POST", "/feedbacks", true, r -> {
			if (r.p("title").trim().isEmpty() || r.p("content").trim().isEmpty()) return SchoolServer.fail(422, "请填写标题和内容");
			s.list("feedbacks").put(new JSONObject().put("id", s.newId()).put("user_id", r.uid()).put("user_type", r.user.optInt("user_type"))
					.put("title", r.p("title")).put("content", r.p("content")).put("created_at", SchoolServer.now()));
			return new SchoolServer.Reply(201, SchoolServer.ok("反馈成功"));
		});
		// password change: the old one must match, the new one twice the same
		s.route("POST", "/api/v2/user/reset_password", true, r -> {
			String message = !r.user.optString("password").equals(r.p("old_passwd")) ? "原密码错误"
					: r.p("new_passwd").isEmpty() ? "新密码不能为空"
					: !r.p("new_passwd").equals(r.p("new_passwd_confirm")) ? "两次输入的新密码不一致" : null;
			if (message != null) return new JSONObject().put("status", "failed").put("message", message);
			r.user.put("password", r.p("new_passwd"));
			return new JSONObject().put("status", "successed").put("message", "密码修改成功");
		});
		// forgotten password: mobile, identity and the code sent to that mobile (sms_codes); without a
		// password it only checks them, with one it sets it
		s.route("POST", "/security/ensure_password", false, r -> {
			JSONObject user = null, code = null;
			for (JSONObject u : SchoolServer.items(s.list("users"))) {
				if (u.optString("mobile").equals(r.p("mobile")) && String.valueOf(u.optInt("user_type")).equals(r.p("user_type"))) user = u;
			}
			for (JSONObject c : SchoolServer.items(s.list("sms_codes"))) {
				if (c.optString("mobile").equals(r.p("mobile")) && c.optString("code").equals(r.p("code"))) code = c;
			}
			if (user == null) return new JSONObject().put("status", 1).put("message", "该手机号未注册");
			if (code == null) return new JSONObject().put("status", 1).put("message", "验证码错误");
			if (r.p("password").isEmpty()) return SchoolServer.ok("验证成功");
			if (!r.p("password").equals(r.p("password_confirmation"))) return new JSONObject().put("status", 1).put("message", "两次输入的密码不一致");
			user.put("password", r.p("password"));
			s.list("sms_codes").remove(SchoolServer.items(s.list("sms_codes")).indexOf(code));
			return SchoolServer.ok("密码重置成功");
		});
		// delivery addresses of the signed-in user; "status" 201 in the body is what the pages check
		s.route("GET", "/addresses", true, r -> {
			java.util.List<JSONObject> mine = new java.util.ArrayList<>();
			for (JSONObject a : SchoolServer.items(s.list("addresses"))) if (own(a, r)) mine.add(a);
			return new JSONObject().put("entires", SchoolServer.page(mine, r.page())).put("total_pages", SchoolServer.pages(mine.size()));
		});
		s.route("POST", "/addresses", true, r -> {
			JSONObject a = new JSONObject().put("id", s.newId()).put("recipient_id", r.uid()).put("recipient_type", r.teacher() ? "Teacher" : "Student");
			String refused = address(s, r, a);
			if (refused != null) return SchoolServer.fail(422, refused);
			s.list("addresses").put(a);
			return new SchoolServer.Reply(201, new JSONObject().put("status", 201).put("message", "保存成功").put("address", a));
		});
		s.route("PUT", "/addresses/(\\d+)", true, r -> {
			JSONObject a = s.find("addresses", Integer.parseInt(r.m.group(1)));
			if (a == null || !own(a, r)) return SchoolServer.fail(404, "地址不存在");
			String refused = address(s, r, a);
			if (refused != null) return SchoolServer.fail(422, refused);
			return new JSONObject().put("status", 201).put("message", "修改成功").put("address", a);
		});
		s.route("DELETE", "/addresses/(\\d+)", true, r -> {
			JSONObject a = s.find("addresses", Integer.parseInt(r.m.group(1)));
			if (a == null || !own(a, r)) return SchoolServer.fail(404, "地址不存在");
			s.list("addresses").remove(SchoolServer.items(s.list("addresses")).indexOf(a));
			return new JSONObject().put("status", 201).put("message", "删除成功");
		});
		// pages the app opens in WebViews (about, credit help)
		s.route("GET", "/mobile/(about/feature|shop/help/\\w+)", false, r -> {
			for (JSONObject p : SchoolServer.items(s.list("help_pages"))) {
				if (p.optString("path").equals(r.m.group(1))) return html(p.optString("title"), p.optString("body"));
			}
			return SchoolServer.fail(404, "not found");
		});
		s.route("GET", "/app/last_version", false, r -> s.db.optJSONObject("app_version"));
		s.route("GET", "/app/download/.*", false, r -> new SchoolServer.Reply(200,
				("installer of version " + s.db.optJSONObject("app_version").optInt("version")).getBytes(StandardCharsets.UTF_8),
				"application/vnd.android.package-archive"));
	}

	static SchoolServer.Reply html(String title, String body) {
		return new SchoolServer.Reply(200, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static boolean own(JSONObject address, SchoolServer.Req r) {
		return address.optInt("recipient_id") == r.uid() && address.optString("recipient_type").equals(r.teacher() ? "Teacher" : "Student");
	}

	/** Copies the form into the address, or answers why it is refused; a new default unsets the others. */
	private static String address(SchoolServer s, SchoolServer.Req r, JSONObject a) throws Exception {
		for (String f : ADDRESS_FIELDS) {
			if (r.p(f).trim().isEmpty()) return "请填写完整的收货地址";
		}
		if (!r.p("mobile").matches("1[3-9]\\d{9}")) return "手机号码格式不正确";
		if (!r.p("zip_code").matches("\\d{6}")) return "邮政编码格式不正确";
		for (String f : ADDRESS_FIELDS) a.put(f, r.p(f));
		boolean isDefault = r.p("default").equals("true") || r.p("default").equals("1");
		if (isDefault) {
			for (JSONObject o : SchoolServer.items(s.list("addresses"))) if (own(o, r)) o.put("default", false);
		}
		a.put("default", isDefault);
		return null;
	}
}
