// Stand-in for the app's backend: start-up and account calls (labels, maintenance notice,
// subscriber, login, user rows, settings, passwords, registration, delete account, token, time,
// activity log, push token).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Accounts implements Router.Area {
	/** Fields of a user row that the app is never sent. */
	private static final String[] PRIVATE = {"registered", "locked", "companyEmail"};
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Store store;
	/** For tests only: false makes /languages answer an empty list. */
	private boolean labelsServed = true;

	Accounts(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/languages", req -> Reply.json(labelsServed ? store.list("labels") : new JsonArray()));
		r.on("PUT", "/standin/labels", req -> {
			labelsServed = Boolean.parseBoolean(req.form().get("served"));
			return Reply.ok();
		});
		r.on("GET", "/getMaintainanceNotice", req -> Reply.json(store.list("maintenanceNotices")));
		r.on("PUT", "/standin/maintenanceNotice", this::setNotice);
		r.on("GET", "/and/subscriber", this::subscriber);
		r.on("POST", "/and/login", this::login);
		r.on("GET", "/and/user", this::user);
		r.on("PUT", "/updateSetting", this::updateSetting);
		r.on("PUT", "/renewPassword", this::setPassword);
		r.on("PUT", "/changePassword", this::setPassword);
		r.on("POST", "/deleteAccount", this::deleteAccount);
		r.on("GET", "/companyForRegisterCheckDuplicate", req -> Reply.json(registerRows(req, true, true)));
		r.on("GET", "/companyForRegister", req -> Reply.json(registerRows(req, true, false)));
		r.on("GET", "/checkValidPhoneNoAndCompanyEmail", req -> Reply.json(registerRows(req, false, true)));
		r.on("PUT", "/updateRegister", this::updateRegister);
		r.on("POST", "/and/forgetPassword", this::forgetPassword);
		r.on("GET", "/and/authToken", this::authToken);
		r.on("GET", "/getServerTime", req -> Reply.json(Map.of("serverTime", System.currentTimeMillis())));
		r.on("POST", "/and/activitylog", this::activityLog);
		r.on("POST", "/sns", this::sns);
	}

	/** The registered user row of (subscriber, company, user), or null. */
	static JsonObject row(Store store, String subscriberId, String companyId, String userId) {
		JsonObject row = store.first("users", "subscriberID", subscriberId, "companyID", companyId, "userID", userId);
		return row != null && Store.bool(row, "registered") ? row : null;
	}

	/** The row for ids joined with '&' in segment i of the path, or null. */
	static JsonObject row(Store store, Req req, int i) {
		List<String> ids = req.parts(i);
		return ids.size() < 3 ? null : row(store, Ids.dec(ids.get(0)), Ids.dec(ids.get(1)), Ids.dec(ids.get(2)));
	}

	/** A user row as the app reads it: no private fields, plus its company's name and limit flag. */
	static JsonObject out(Store store, JsonObject row, String lang) {
		JsonObject o = row.deepCopy();
		for (String key : PRIVATE) {
			o.remove(key);
		}
		JsonObject company = company(store, row);
		o.addProperty("companyName", Store.byLang(company, "companyName", lang));
		o.addProperty("companyOverLimit", Store.bool(company, "overLimit"));
		return o;
	}

	private static JsonObject company(Store store, JsonObject row) {
		return store.first("companies", "subscriberID", Store.str(row, "subscriberID"), "companyID", Store.str(row, "companyID"));
	}

	/** Every registered row (one per company) of a user. */
	private List<JsonObject> rows(String subscriberId, String userId) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.find("users", "subscriberID", subscriberId, "userID", userId)) {
			if (Store.bool(row, "registered")) {
				rows.add(row);
			}
		}
		return rows;
	}

	private JsonArray outAll(List<JsonObject> rows, String lang) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			out.add(out(store, row, lang));
		}
		return out;
	}

	private Reply subscriber(Req req) {
		JsonObject subscriber = store.first("subscribers", "subscriberID", req.id(0));
		if (subscriber == null) {
			return Reply.error(404, "unknown subscriber");
		}
		JsonArray out = new JsonArray();
		out.add(subscriber);
		return Reply.json(out);
	}

	/** 200 with the user's rows whose password matches; 401 when locked; 403 otherwise. */
	private Reply login(Req req) throws Exception {
		Map<String, String> form = req.form();
		List<JsonObject> rows = rows(Ids.dec(form.get("subscriberId")), Ids.dec(form.get("userId")));
		List<JsonObject> matching = new ArrayList<>();
		for (JsonObject row : rows) {
			if (Store.bool(row, "locked")) {
				return Reply.error(401, "accountLocked");
			}
			if (row.get("password").getAsString().equals(form.get("password"))) {
				matching.add(row);
			}
		}
		return matching.isEmpty() ? Reply.error(403, "loginFailure") : Reply.json(outAll(matching, req.lang()));
	}

	/** /{s}/{u}: all the user's rows; /{s}/{u}/{c}/: the row of that company alone. */
	private Reply user(Req req) {
		if (req.size() == 2) {
			return Reply.json(outAll(rows(req.id(0), req.id(1)), req.lang()));
		}
		JsonObject row = row(store, req.id(0), req.id(2), req.id(1));
		return row == null ? Reply.error(404, "unknown user") : Reply.json(outAll(List.of(row), req.lang()));
	}

	/** Stores notification, fingerprint and language; a language sent as "null" is kept as it was. */
	private Reply updateSetting(Req req) throws Exception {
		JsonObject row = row(store, req, 0);
		if (row == null) {
			return Reply.error(404, "unknown user");
		}
		Map<String, String> form = req.form();
		row.addProperty("notification", "true".equals(form.get("notification")));
		row.addProperty("fingerprint", "true".equals(form.get("fingerprint")));
		String language = form.get("language");
		if (language != null && !language.isBlank() && !"null".equals(language)) {
			row.addProperty("language", language);
		}
		return Reply.ok();
	}

	/** renewPassword and changePassword: the new password, which also ends a forced renewal. */
	private Reply setPassword(Req req) throws Exception {
		JsonObject row = row(store, req, 0);
		String password = req.form().get("password");
		if (row == null) {
			return Reply.error(404, "unknown user");
		}
		if (password == null || password.length() < 8) {
			return Reply.error(400, "passwordMustBeAtLeast8CharactersInLength");
		}
		row.addProperty("password", password);
		row.addProperty("passwordRenew", false);
		return Reply.ok();
	}

	/** The staff record stays; its account is closed, so the phone may register again. */
	private Reply deleteAccount(Req req) {
		JsonObject row = req.size() < 3 ? null : row(store, req.id(0), req.id(1), req.id(2));
		if (row == null) {
			return Reply.error(404, "unknown user");
		}
		row.addProperty("registered", false);
		row.addProperty("password", "");
		for (JsonObject notification : store.find("notifications", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2))) {
			store.list("notifications").remove(notification);
		}
		return Reply.ok();
	}

	/**
	 * The three registration checks, /{enc subscriber}/{enc phone}/{email}: staff records of the
	 * phone, with the email (sameEmail) or with any email, registered or not.
	 */
	private JsonArray registerRows(Req req, boolean sameEmail, boolean registered) {
		JsonArray out = new JsonArray();
		for (JsonObject row : store.find("users", "subscriberID", req.id(0), "userID", req.id(1))) {
			if (Store.bool(row, "registered") == registered && (!sameEmail || req.seg(2).equalsIgnoreCase(Store.str(row, "companyEmail")))) {
				JsonObject company = company(store, row);
				JsonObject o = new JsonObject();
				o.addProperty("subscriberID", Store.str(row, "subscriberID"));
				o.addProperty("companyID", Store.str(row, "companyID"));
				o.addProperty("phoneNo", Store.str(row, "userID"));
				for (String lang : new String[] {"eng", "chi", "prc"}) {
					o.addProperty("companyName" + Store.suffix(lang), Store.byLang(company, "companyName", lang));
				}
				out.add(o);
			}
		}
		return out;
	}

	/** /{s}&{c}&{phone}, form email: opens the account with a first password to renew. */
	private Reply updateRegister(Req req) throws Exception {
		List<String> ids = req.parts(0);
		JsonObject row = store.first("users", "subscriberID", Ids.dec(ids.get(0)), "companyID", Ids.dec(ids.get(1)), "userID", Ids.dec(ids.get(2)));
		if (row == null || !String.valueOf(req.form().get("email")).equalsIgnoreCase(Store.str(row, "companyEmail"))) {
			return Reply.error(404, "notAValidPhoneNoForRegistration");
		}
		if (Store.bool(row, "registered")) {
			return Reply.error(409, "duplicateRegistration");
		}
		row.addProperty("registered", true);
		sendPassword(List.of(row));
		return Reply.ok();
	}

	/** Form subscriberId, userId (encrypted as at login): a new password to renew at next login. */
	private Reply forgetPassword(Req req) throws Exception {
		Map<String, String> form = req.form();
		List<JsonObject> rows = rows(Ids.dec(form.get("subscriberId")), Ids.dec(form.get("userId")));
		if (rows.isEmpty()) {
			return Reply.error(404, "unknown user");
		}
		sendPassword(rows);
		return Reply.ok();
	}

	/** Gives the rows one new random password and "sends" it: the stand-in prints it. */
	private static void sendPassword(List<JsonObject> rows) {
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(56)));
		}
		for (JsonObject row : rows) {
			row.addProperty("password", password.toString());
			row.addProperty("passwordRenew", true);
		}
		System.out.println("password sent to " + Store.str(rows.get(0), "userID") + ": " + password);
	}

	private Reply authToken(Req req) {
		if (store.first("subscribers", "subscriberID", req.id(0)) == null) {
			return Reply.error(404, "unknown subscriber");
		}
		return Reply.json(Map.of("token", UUID.randomUUID().toString()));
	}

	/** Form subscriberId, companyId, userId (each encrypted, each optional), activityCode, size, attach. */
	private Reply activityLog(Req req) throws Exception {
		Map<String, String> form = req.form();
		JsonObject entry = new JsonObject();
		entry.addProperty("subscriberID", Ids.dec(form.get("subscriberId")));
		entry.addProperty("companyID", Ids.dec(form.get("companyId")));
		entry.addProperty("userID", Ids.dec(form.get("userId")));
		entry.addProperty("activityCode", form.get("activityCode"));
		entry.addProperty("size", form.get("size"));
		entry.addProperty("attach", form.get("attach"));
		entry.addProperty("time", Store.now());
		store.list("activityLog").add(entry);
		return Reply.ok();
	}

	/** /{s}/{c}/{u}, form os, token: the device's push token, one per user and company. */
	private Reply sns(Req req) throws Exception {
		String s = req.id(0), c = req.id(1), u = req.id(2);
		JsonObject entry = store.first("pushTokens", "subscriberID", s, "companyID", c, "userID", u);
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("subscriberID", s);
			entry.addProperty("companyID", c);
			entry.addProperty("userID", u);
			store.list("pushTokens").add(entry);
		}
		entry.addProperty("os", req.form().get("os"));
		entry.addProperty("token", req.form().get("token"));
		return Reply.ok();
	}

	/** For tests only: the form's fields become the one notice served ("maintainLoginFlag" a boolean); an empty form leaves none. */
	private Reply setNotice(Req req) throws Exception {
		JsonArray notices = store.list("maintenanceNotices");
		while (notices.size() > 0) {
			notices.remove(0);
		}
		if (!req.form().isEmpty()) {
			JsonObject notice = new JsonObject();
			for (Map.Entry<String, String> field : req.form().entrySet()) {
				if (field.getKey().equals("maintainLoginFlag")) {
					notice.addProperty(field.getKey(), Boolean.parseBoolean(field.getValue()));
				} else {
					notice.addProperty(field.getKey(), field.getValue());
				}
			}
			notices.add(notice);
		}
		return Reply.ok();
	}
}
