// Stand-in for the app's backend: home screen calls (unread count, notifications) and the
// profile update.
package standin;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Home implements Router.Area {
	private final Store store;

	Home(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/and/noOfUnread", req -> Reply.json(Map.of("unread", notifications(req).size())));
		r.on("GET", "/notificationGetByCompanyAndUserID", this::list);
		r.on("DELETE", "/notificationDelete", this::delete);
		r.on("POST", "/and/updateProfile", this::updateProfile);
		// For tests only (the app never calls it): the push token /sns stored for /{s}/{c}/{u}.
		r.on("GET", "/standin/pushToken", req -> {
			JsonObject entry = store.first("pushTokens", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2));
			return entry == null ? Reply.error(404, "no push token") : Reply.json(entry);
		});
		// For tests only: a notification with the form's fields (subscriberID, companyID, userID, ...).
		r.on("PUT", "/standin/notification", req -> {
			JsonObject n = new JsonObject();
			req.form().forEach(n::addProperty);
			store.list("notifications").add(n);
			return Reply.ok();
		});
	}

	/** The notifications of /{s}/{c}/{u}, newest first. */
	private List<JsonObject> notifications(Req req) {
		List<JsonObject> list = store.find("notifications", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2));
		list.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "lastUpdate")).reversed());
		return list;
	}

	private Reply list(Req req) {
		JsonArray out = new JsonArray();
		for (JsonObject n : notifications(req)) {
			out.add(n);
		}
		return Reply.json(out);
	}

	/** /{s}&{c}&{u}&{key}: the notification is read, so it goes. */
	private Reply delete(Req req) {
		List<String> ids = req.parts(0);
		JsonObject n = ids.size() < 4 ? null : store.first("notifications", "subscriberID", Ids.dec(ids.get(0)),
				"companyID", Ids.dec(ids.get(1)), "userID", Ids.dec(ids.get(2)), "notificationKey", ids.get(3));
		if (n == null) {
			return Reply.error(404, "no such notification");
		}
		store.list("notifications").remove(n);
		return Reply.ok();
	}

	/** Multipart /{s}/{c}/{u}: the contact fields and an optional photo part "attach". */
	private Reply updateProfile(Req req) throws Exception {
		JsonObject row = Accounts.row(store, req.id(0), req.id(1), req.id(2));
		if (row == null) {
			return Reply.error(404, "unknown user");
		}
		Map<String, String> form = req.form();
		for (String key : new String[] {"mobile", "homePhone", "email", "address1", "address2", "address3", "address4", "address5"}) {
			String value = form.get(key + "Temp");
			if (value != null) {
				row.addProperty(key, key.equals("mobile") || key.equals("homePhone") ? phone(value) : value);
			}
		}
		byte[] photo = req.file("attach");
		if (photo != null && photo.length > 0) {
			String name = "photo-" + Store.str(row, "companyID") + "-" + Store.str(row, "userID") + "-" + (store.uploads.size() + 1) + ".jpg";
			store.uploads.put(name, photo);
			row.addProperty("photoURL", Downloads.URL + "/uploads/" + name);
		}
		return Reply.ok();
	}

	/** The app shows "+852 9123 4567" as the part after the prefix and sends that part alone. */
	private static String phone(String number) {
		return number.isBlank() ? "" : number.startsWith("+") ? number.trim() : "+852 " + number.trim();
	}
}
