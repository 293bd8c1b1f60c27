/*
 * Part of the school-server stand-in (see SchoolServer): the school's news (events), listed a page
 * at a time and published by teachers with their photos.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class News {

	static void register(final SchoolServer s) {
		// the user's school's news, newest first; a news item without photos has no event_attachs
		s.route("GET", "/events", true, r -> {
			List<JSONObject> all = SchoolServer.items(s.list("events"));
			all.removeIf(e -> e.optInt("school_id") != r.user.optInt("school_id"));
			all.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
			return new JSONObject().put("total_pages", SchoolServer.pages(all.size())).put("entires", SchoolServer.page(all, r.page()));
		});
		// publish (teachers): multipart event[title], event[content] and the photos as attachs[]
		s.route("POST", "/events", true, r -> {
			if (!r.teacher()) return SchoolServer.fail(403, "只有老师可以发布动态");
			if (r.p("event[title]").trim().isEmpty() || r.p("event[content]").trim().isEmpty()) {
				return SchoolServer.fail(422, "标题和内容不能为空");
			}
			JSONObject e = new JSONObject().put("id", s.newId()).put("title", r.p("event[title]"))
					.put("content", r.p("event[content]")).put("school_id", r.user.optInt("school_id"))
					.put("owner_id", r.uid()).put("created_at", SchoolServer.now());
			JSONArray attachs = attachs(r);
			if (attachs.length() > 0) e.put("event_attachs", attachs);
			s.list("events").put(e);
			return new SchoolServer.Reply(201, SchoolServer.ok("发布成功").put("event", e));
		});
	}

	/** the photos uploaded as attachs[], as the app reads them: [{attach: {url: "/uploads/..."}}] */
	static JSONArray attachs(SchoolServer.Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (String url : r.files.getOrDefault("attachs[]", new ArrayList<>())) {
			out.put(new JSONObject().put("attach", new JSONObject().put("url", new URL(url).getPath())));
		}
		return out;
	}
}
