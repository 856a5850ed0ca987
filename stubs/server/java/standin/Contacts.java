// Stand-in for the app's backend: phonebook and useful-contact calls. The company directory is the
// "phonebook" list of data.json (a "photo" is a picture served by Downloads under /img/); the
// useful-contact screen reads /and/subscriber, which Accounts serves.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Contacts implements Router.Area {
	private final Store store;

	Contacts(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/phonebookByCompany", this::phonebook);
	}

	/**
	 * /{s}/{c}: the company's colleagues by department, then name. Each row carries its
	 * department as the list's sticky header (_header) and the department's place as _headerId.
	 */
	private Reply phonebook(Req req) {
		if (req.size() < 2) {
			return Reply.error(404, "no such call");
		}
		List<JsonObject> rows = store.find("phonebook", "subscriberID", req.id(0), "companyID", req.id(1));
		rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "department")).thenComparing(o -> Store.str(o, "name")));
		List<String> departments = new ArrayList<>();
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			String department = Store.str(row, "department");
			if (!departments.contains(department)) {
				departments.add(department);
			}
			JsonObject o = new JsonObject();
			for (String key : new String[] {"name", "department", "email1", "email2", "tel3", "tel4"}) {
				o.addProperty(key, Store.str(row, key) == null ? "" : Store.str(row, key));
			}
			String photo = Store.str(row, "photo");
			o.addProperty("imageURL", photo == null ? "" : Downloads.URL + "/img/" + photo);
			o.addProperty("_header", department);
			o.addProperty("_headerId", departments.indexOf(department));
			out.add(o);
		}
		return Reply.json(out);
	}
}
