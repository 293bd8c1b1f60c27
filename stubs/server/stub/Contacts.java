/*
 * Part of the school-server stand-in (see SchoolServer): the address book. A teacher's book lists
 * the school's departments and classes (their members come from the department and class member
 * lists in Messages); a student's book lists the teachers of the student's class and the
 * classmates. People are the users and the school's other people (stubs/seed/contacts.json).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class Contacts {

	static void register(final SchoolServer s) {
		s.route("GET", "/teachers/address_books", true, r -> {
			if (!r.teacher()) return SchoolServer.fail(403, "没有权限");
			int school = r.user.optInt("school_id");
			return new JSONObject().put("departments", Messages.departments(s, school)).put("klasses", Messages.klasses(s, school));
		});
		s.route("GET", "/students/address_books", true, r -> {
			if (r.teacher()) return SchoolServer.fail(403, "没有权限");
			JSONArray students = new JSONArray();
			for (JSONObject p : Messages.people(s, 2)) {
				if (p.optInt("klass_id") == r.user.optInt("klass_id") && p.optInt("id") != r.uid()) students.put(Messages.card(p));
			}
			return new JSONObject().put("teachers", Messages.members(s, 1, "klass_id", r.user.optInt("klass_id"))).put("students", students);
		});
	}
}
