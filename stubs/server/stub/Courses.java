/*
 * Part of the school-server stand-in (see SchoolServer): the course table, attendance (the
 * attendance machine's check-ins and check-outs, by class and date for a teacher, by day for a
 * student) and exam grades. Records: stubs/seed/courses.json ("timetable", "kqj_students",
 * "checkworks", "exams").
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Courses {

	static final String LATE_AFTER = "08:00", EARLY_BEFORE = "17:00";

	static void register(final SchoolServer s) {
		// the course table of the user's class: one row per period, each a Monday..Friday array
		s.route("GET", "/course2/list", true, r -> {
			int klass = r.user.optInt("klass_id"), periods = 0;
			List<JSONObject> lessons = new ArrayList<>();
			for (JSONObject l : SchoolServer.items(s.list("timetable"))) {
				if (l.optInt("klass_id") != klass) continue;
				lessons.add(l);
				periods = Math.max(periods, l.optInt("period"));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (int p = 1; p <= periods; p++) {
				JSONArray days = new JSONArray();
				for (int d = 1; d <= 5; d++) days.put(new JSONObject().put("className", "").put("subTitle", ""));
				for (JSONObject l : lessons) {
					if (l.optInt("period") == p && l.optInt("weekday") >= 1 && l.optInt("weekday") <= 5) {
						days.getJSONObject(l.optInt("weekday") - 1).put("className", l.optString("name")).put("subTitle", l.optString("teacher"));
					}
				}
				rows.add(new JSONObject().put("days", days));
			}
			JSONArray out = new JSONArray();
			for (JSONObject row : SchoolServer.items(SchoolServer.page(rows, r.page()))) out.put(row.getJSONArray("days"));
			return new JSONObject().put("courseName", out).put("total_pages", SchoolServer.pages(rows.size()));
		});
		// the school's grades, each with its classes (the attendance class picker)
		s.route("GET", "/grades/mobile_klasses", true, r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : SchoolServer.items(s.list("grades"))) {
				if (g.optInt("school_id") != r.user.optInt("school_id")) continue;
				JSONArray klasses = new JSONArray();
				for (JSONObject k : SchoolServer.items(s.list("klasses"))) {
					if (k.optInt("grade_id") == g.optInt("id")) klasses.put(new JSONObject().put("klass_id", k.optInt("id")).put("klass_name", k.optString("name")));
				}
				out.put(new JSONObject().put("grade_id", g.optInt("id")).put("grade_name", g.optString("name")).put("klasses", klasses));
			}
			return out;
		});
		// attendance: a teacher gets one row per student of klass_id on date (default today) with the
		// month's counts up to that day; a student gets their own days, newest first, a page at a time
		s.route("GET", "/kqj/checkworks", true, r -> {
			JSONArray out = new JSONArray();
			if (!r.teacher()) {
				List<JSONObject> mine = new ArrayList<>();
				for (JSONObject c : SchoolServer.items(s.list("checkworks"))) if (c.optInt("student_id") == r.uid()) mine.add(c);
				mine.sort(Comparator.comparing((JSONObject c) -> c.optString("date")).reversed());
				for (JSONObject c : SchoolServer.items(SchoolServer.page(mine, r.page()))) {
					out.put(new JSONObject().put("today", c.optString("date")).put("in1", c.optString("in")).put("out2", c.optString("out"))
							.put("in1_is_lated", late(c)).put("out2_is_lated", early(c)));
				}
				return out;
			}
			String[] ymd = r.p("date").split("-");
			LocalDate day = ymd.length == 3 && r.p("date").matches("\\d{4}-\\d{1,2}-\\d{1,2}")
					? LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])) : LocalDate.now();
			for (JSONObject st : SchoolServer.items(s.list("kqj_students"))) {
				if (!String.valueOf(st.optInt("klass_id")).equals(r.p("klass_id"))) continue;
				JSONObject today = null;
				int days = 0, lates = 0;
				for (JSONObject c : SchoolServer.items(s.list("checkworks"))) {
					if (c.optInt("student_id") != st.optInt("id")) continue;
					LocalDate d = LocalDate.parse(c.optString("date"));
					if (d.equals(day)) today = c;
					if (d.getYear() != day.getYear() || d.getMonth() != day.getMonth() || d.isAfter(day)) continue;
					days++;
					if (late(c)) lates++;
				}
				out.put(new JSONObject().put("studentName", st.optString("name"))
						.put("checkInTime", today == null ? "" : today.optString("in")).put("leaveTime", today == null ? "" : today.optString("out"))
						.put("checkInTimeLated", today != null && late(today)).put("leaveTimeLated", today != null && early(today))
						.put("preAttDays", days).put("lateDays", lates));
			}
			return out;
		});
		// a student's exams with their subject scores, newest first; a student sees only their own
		s.route("GET", "/exams/get_by_student_id", true, r -> {
			if (!r.teacher() && !String.valueOf(r.uid()).equals(r.p("student_id"))) return SchoolServer.fail(403, "无权查看");
			List<JSONObject> exams = new ArrayList<>();
			for (JSONObject e : SchoolServer.items(s.list("exams"))) {
				if (String.valueOf(e.optInt("student_id")).equals(r.p("student_id"))) exams.add(e);
			}
			exams.sort(Comparator.comparing((JSONObject e) -> e.optString("date")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject e : SchoolServer.items(SchoolServer.page(exams, r.page()))) {
				JSONObject teacher = s.user(e.optInt("teacher_id"));
				out.put(new JSONObject().put("id", e.optInt("id")).put("title", e.optString("title")).put("date", e.optString("date"))
						.put("teacherId", e.optInt("teacher_id")).put("teacherName", teacher == null ? "" : teacher.optString("name"))
						.put("subjects", e.optJSONArray("subjects")));
			}
			return new JSONObject().put("exams", out).put("totalPage", SchoolServer.pages(exams.size()));
		});
	}

	static boolean late(JSONObject checkwork) {
		return checkwork.optString("in").compareTo(LATE_AFTER) > 0;
	}

	static boolean early(JSONObject checkwork) {
		String out = checkwork.optString("out");
		return !out.isEmpty() && out.compareTo(EARLY_BEFORE) < 0;
	}
}
