/*
 * Stand-in school server (see SchoolServer): sessions (log in, log out) and the app's version
 * check with the installer file it offers.
 */
package stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

class Accounts {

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
		s.route("GET", "/app/last_version", false, r -> s.db.optJSONObject("app_version"));
		s.route("GET", "/app/download/.*", false, r -> new SchoolServer.Reply(200,
				("installer of version " + s.db.optJSONObject("app_version").optInt("version")).getBytes(StandardCharsets.UTF_8),
				"application/vnd.android.package-archive"));
	}
}
