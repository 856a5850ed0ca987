// Stand-in for the app's backend: document calls (tax forms, payslips, coupons, forms, documents by user).
// The lists of data.json: "taxforms", "payslips", "coupons" and "userDocuments" (one user's rows,
// by subscriberID, companyID, userID) and "forms" (a company's, names in three languages). A row's
// "file" is a PDF of "documents" (served by Downloads under /files/), its "image" a picture (/img/).
package standin;

import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Documents implements Router.Area {
	private final Store store;

	Documents(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/and/taxforms", req -> userRows(req, "taxforms", "periodFrom"));
		r.on("GET", "/and/payslips", req -> userRows(req, "payslips", "period"));
		r.on("GET", "/and/coupons", req -> userRows(req, "coupons", "period"));
		r.on("GET", "/documentsByUser", req -> userRows(req, "userDocuments", "lastUpdate"));
		r.on("PUT", "/documentsByUser", this::acknowledge);
		r.on("GET", "/and/forms", this::forms);
	}

	/** /{s}/{c}/{u}: the user's rows of the list, newest (by the sort field) first. */
	private Reply userRows(Req req, String list, String sortField) {
		if (req.size() < 3) {
			return Reply.error(404, "no such call");
		}
		String s = req.id(0), c = req.id(1), u = req.id(2);
		List<JsonObject> rows = store.find(list, "subscriberID", s, "companyID", c, "userID", u);
		rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(Store.str(o, sortField))).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			out.add(out(row, s, c, u));
		}
		return Reply.json(out);
	}

	/** PUT /{_id} (plain id, no body): the user has opened the document, so it is acknowledged. */
	private Reply acknowledge(Req req) {
		JsonObject doc = req.size() == 1 ? store.first("userDocuments", "_id", req.seg(0)) : null;
		if (doc == null) {
			return Reply.error(404, "no such document");
		}
		doc.addProperty("acknowledgeFlag", true);
		doc.addProperty("acknowledgeDate", Store.now());
		return Reply.json(out(doc, Store.str(doc, "subscriberID"), Store.str(doc, "companyID"), Store.str(doc, "userID")));
	}

	/** /{s}/{c}/{u}?lang=: the company's forms in their order, the name in lang. */
	private Reply forms(Req req) {
		if (req.size() < 3) {
			return Reply.error(404, "no such call");
		}
		String s = req.id(0), c = req.id(1), u = req.id(2);
		List<JsonObject> rows = store.find("forms", "subscriberID", s, "companyID", c);
		rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("order").getAsInt()));
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject o = out(row, s, c, u);
			o.addProperty("form", Store.byLang(row, "form", req.lang()));
			for (String lang : new String[] {"Eng", "Chi", "Prc"}) {
				o.remove("form" + lang);
			}
			out.add(o);
		}
		return Reply.json(out);
	}

	/** A row as the app reads it: its fields, the link to its file and whether it is unread. */
	private JsonObject out(JsonObject row, String s, String c, String u) {
		JsonObject o = row.deepCopy();
		String file = Store.str(row, "file");
		String image = Store.str(row, "image");
		o.remove("file");
		o.remove("image");
		o.addProperty("attachURL", file != null ? Downloads.URL + "/files/" + file : image != null ? Downloads.URL + "/img/" + image : "");
		String key = Store.str(row, "notificationKey");
		o.addProperty("unread", key != null
				&& store.first("notifications", "subscriberID", s, "companyID", c, "userID", u, "notificationKey", key) != null);
		return o;
	}
}
