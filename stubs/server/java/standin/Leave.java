// Stand-in for the app's backend: leave calls (statuses, balances, holidays, leave types, applications and approvals).
// Data: "leaveTypes" (per company), "leaveBalances" (per user and type: entitled, taken),
// "leaveApplications" (status P pending, A approved, R rejected), "holidays" (PH public, SH special;
// no companyID = every company). An application tells its approver through a notification (type
// 3003, key K3003-{id}); a decision tells the applicant (type 3001, key K3001-{id}); a row is
// "unread" while its notification exists. Approval adds the days to the applicant's taken days.
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Leave implements Router.Area {
	private final Store store;

	Leave(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/and/leavestatuses", this::statuses);
		r.on("GET", "/and/leavebalances", this::balances);
		r.on("GET", "/and/leaveapproves", this::approves);
		r.on("GET", "/getHoliday", req -> {
			JsonObject holidays = new JsonObject();
			holidays.add("Holiday", holidays(req));
			JsonObject result = new JsonObject();
			result.addProperty("success", true);
			result.addProperty("msg", "");
			result.add("holidays", holidays);
			JsonObject o = new JsonObject();
			o.add("GetHolidayResult", result);
			return Reply.json(o);
		});
		r.on("GET", "/and/getHoliday", req -> Reply.json(holidays(req)));
		r.on("GET", "/getLeaveType", this::leaveTypes);
		r.on("POST", "/and/applyLeave", this::apply);
		r.on("PUT", "/approveLeave", req -> decide(req, "A"));
		r.on("PUT", "/rejectLeave", req -> decide(req, "R"));
	}

	/** /{s}/{c}/{u}: the user's applications, each with its status and whether its decision is unread. */
	private Reply statuses(Req req) {
		String s = req.id(0), c = req.id(1), u = req.id(2);
		JsonArray out = new JsonArray();
		for (JsonObject a : applications("subscriberID", s, "companyID", c, "userID", u)) {
			JsonObject o = application(a, req.lang());
			String key = "K3001-" + Store.str(a, "applicationID");
			o.addProperty("notificationKey", key);
			o.addProperty("unread", notification(s, c, u, key) != null);
			out.add(o);
		}
		return Reply.json(out);
	}

	/** /{s}/{c}/{u}: the user's balance per leave type, in the types' order: entitled, taken and what is left. */
	private Reply balances(Req req) {
		String s = req.id(0), c = req.id(1), u = req.id(2);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : store.find("leaveBalances", "subscriberID", s, "companyID", c, "userID", u)) {
			JsonObject type = store.first("leaveTypes", "subscriberID", s, "companyID", c, "leaveTypeCode", Store.str(b, "leaveTypeCode"));
			JsonObject o = new JsonObject();
			o.addProperty("_id", Store.str(b, "_id"));
			o.addProperty("subscriberID", s);
			o.addProperty("companyID", c);
			o.addProperty("userID", u);
			o.addProperty("leaveTypeCode", Store.str(b, "leaveTypeCode"));
			o.addProperty("leaveDescription", Store.byLang(type, "leaveDescription", req.lang()));
			o.addProperty("leaveTypeOrder", type == null ? 99 : type.get("leaveTypeOrder").getAsInt());
			o.addProperty("leaveEntitled", Store.str(b, "leaveEntitled"));
			o.addProperty("leaveTaken", Store.str(b, "leaveTaken"));
			o.addProperty("leaveBalance", number(balance(b)));
			o.addProperty("lastUpdate", Store.str(b, "lastUpdate"));
			o.addProperty("unread", false);
			rows.add(o);
		}
		rows.sort(Comparator.comparingInt(o -> o.get("leaveTypeOrder").getAsInt()));
		JsonArray out = new JsonArray();
		rows.forEach(out::add);
		return Reply.json(out);
	}

	/** /{s}/{c}/{u}: the pending applications that wait for this approver; none for a user without approverRight. */
	private Reply approves(Req req) {
		String s = req.id(0), c = req.id(1), u = req.id(2);
		JsonObject approver = Accounts.row(store, s, c, u);
		JsonArray out = new JsonArray();
		if (approver == null || !Store.bool(approver, "approverRight")) {
			return Reply.json(out);
		}
		for (JsonObject a : applications("subscriberID", s, "companyID", c, "approverID", u, "status", "P")) {
			JsonObject applicant = store.first("users", "subscriberID", s, "companyID", c, "userID", Store.str(a, "userID"));
			JsonObject o = application(a, req.lang());
			String key = "K3003-" + Store.str(a, "applicationID");
			o.addProperty("notificationKey", key);
			o.addProperty("unread", notification(s, c, u, key) != null);
			o.addProperty("userName", applicant == null ? "" : Store.str(applicant, "username"));
			String department = applicant == null ? null : Store.str(applicant, "department");
			o.addProperty("department", department == null ? "" : department);
			out.add(o);
		}
		return Reply.json(out);
	}

	/** /{s}/{c}/{u}/{from}/{to} (yyyy-MM-dd): the holidays of the user's company in that range. */
	private JsonArray holidays(Req req) throws Exception {
		String s = req.id(0), c = req.id(1);
		String from = req.size() > 3 ? req.seg(3) : "0000-00-00", to = req.size() > 4 ? req.seg(4) : "9999-99-99";
		SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy"), iso = new SimpleDateFormat("yyyy-MM-dd");
		JsonArray out = new JsonArray();
		for (JsonObject h : store.find("holidays", "subscriberID", s)) {
			String company = Store.str(h, "companyID");
			String day = iso.format(shown.parse(Store.str(h, "holidayDate")));
			if ((company == null || company.equals(c)) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
				JsonObject o = new JsonObject();
				for (String key : new String[] {"holidayDate", "holidayType", "holidayDescEng", "holidayDescChi", "holidayDescPrc"}) {
					o.add(key, h.get(key));
				}
				out.add(o);
			}
		}
		return out;
	}

	/** /{s}/{c}: the company's leave types in their order. */
	private Reply leaveTypes(Req req) {
		List<JsonObject> types = store.find("leaveTypes", "subscriberID", req.id(0), "companyID", req.id(1));
		types.sort(Comparator.comparingInt(t -> t.get("leaveTypeOrder").getAsInt()));
		JsonArray out = new JsonArray();
		for (JsonObject t : types) {
			JsonObject o = t.deepCopy();
			o.remove("subscriberID");
			o.remove("companyID");
			out.add(o);
		}
		return Reply.json(out);
	}

	/**
	 * Multipart: encrypted subscriberId, companyId, userId; approverId, leaveTypeCode, leaveSession,
	 * leaveFromDate, leaveToDate (yyyy-MM-dd), leaveDaysCount, leaveHour, remark and an optional
	 * photo part "attach". A refusal answers with the label the app shows: "leaveOverlapped" when
	 * the days meet a pending or approved application, "insufficientLeaveBalance" when a type that
	 * checks the balance has fewer days left than asked (pending ones counted).
	 */
	private Reply apply(Req req) throws Exception {
		Map<String, String> form = req.form();
		String s = Ids.dec(String.valueOf(form.get("subscriberId"))), c = Ids.dec(String.valueOf(form.get("companyId"))),
				u = Ids.dec(String.valueOf(form.get("userId")));
		JsonObject user = Accounts.row(store, s, c, u);
		JsonObject type = store.first("leaveTypes", "subscriberID", s, "companyID", c, "leaveTypeCode", form.get("leaveTypeCode"));
		String from = form.get("leaveFromDate"), to = form.get("leaveToDate"), session = form.get("leaveSession");
		double days;
		try {
			days = Double.parseDouble(form.get("leaveDaysCount"));
			new SimpleDateFormat("yyyy-MM-dd").parse(from);
			new SimpleDateFormat("yyyy-MM-dd").parse(to);
		} catch (Exception e) {
			days = -1;
		}
		if (user == null || type == null || days <= 0 || from.compareTo(to) > 0 || !"F".equals(session) && !"A".equals(session) && !"P".equals(session)) {
			return refuse(400, "error");
		}
		for (JsonObject a : applications("subscriberID", s, "companyID", c, "userID", u)) {
			boolean live = "P".equals(Store.str(a, "status")) || "A".equals(Store.str(a, "status"));
			boolean meets = from.compareTo(Store.str(a, "leaveToDate")) <= 0 && to.compareTo(Store.str(a, "leaveFromDate")) >= 0;
			// Two half days of the other session may share a day.
			boolean halves = from.equals(to) && from.equals(Store.str(a, "leaveFromDate")) && from.equals(Store.str(a, "leaveToDate"))
					&& !"F".equals(session) && !"F".equals(Store.str(a, "leaveSession")) && !session.equals(Store.str(a, "leaveSession"));
			if (live && meets && !halves) {
				return refuse(409, "leaveOverlapped");
			}
		}
		if (Store.bool(type, "checkBalanceInLeave")) {
			JsonObject balance = store.first("leaveBalances", "subscriberID", s, "companyID", c, "userID", u, "leaveTypeCode", Store.str(type, "leaveTypeCode"));
			double left = balance == null ? 0 : balance(balance);
			for (JsonObject a : applications("subscriberID", s, "companyID", c, "userID", u, "leaveTypeCode", Store.str(type, "leaveTypeCode"), "status", "P")) {
				left -= Double.parseDouble(Store.str(a, "leaveDaysCount"));
			}
			if (days > left) {
				return refuse(400, "insufficientLeaveBalance");
			}
		}

		String id = nextId();
		JsonObject a = new JsonObject();
		a.addProperty("applicationID", id);
		a.addProperty("subscriberID", s);
		a.addProperty("companyID", c);
		a.addProperty("userID", u);
		a.addProperty("approverID", Store.str(user, "approverID"));
		a.addProperty("leaveTypeCode", Store.str(type, "leaveTypeCode"));
		a.addProperty("leaveFromDate", from);
		a.addProperty("leaveToDate", to);
		a.addProperty("leaveSession", session);
		a.addProperty("leaveDaysCount", number(days));
		a.addProperty("leaveHour", form.get("leaveHour") == null ? "" : form.get("leaveHour"));
		a.addProperty("remark", form.get("remark") == null ? "" : form.get("remark"));
		byte[] photo = req.file("attach");
		if (photo != null && photo.length > 0) {
			String name = "leave-" + id + ".jpg";
			store.uploads.put(name, photo);
			a.addProperty("attachURL", Downloads.URL + "/uploads/" + name);
		}
		a.addProperty("status", "P");
		a.addProperty("applyDate", Store.now());
		store.list("leaveApplications").add(a);

		String name = Store.str(user, "username");
		notify(s, c, Store.str(user, "approverID"), "3003", "K3003-" + id,
				new String[] {"Leave application from " + name, name + "的假期申請", name + "的假期申请"},
				new String[] {Store.str(type, "leaveDescriptionEng") + " " + from + " to " + to + ": waiting for your approval.",
						Store.str(type, "leaveDescriptionChi") + " " + from + " 至 " + to + "：等待您的批核。",
						Store.str(type, "leaveDescriptionPrc") + " " + from + " 至 " + to + "：等待您的批核。"});
		return Reply.ok();
	}

	/**
	 * /{s}&{c}&{u}&{application}[&{approver}] with form approverRemark: the applicant's pending
	 * application becomes approved (A) or rejected (R). An approval names its approver, who must be
	 * the application's.
	 */
	private Reply decide(Req req, String status) throws Exception {
		List<String> ids = req.parts(0);
		if (ids.size() < 4) {
			return Reply.error(404, "no such application");
		}
		String s = Ids.dec(ids.get(0)), c = Ids.dec(ids.get(1)), u = Ids.dec(ids.get(2));
		JsonObject a = null;
		for (JsonObject o : applications("subscriberID", s, "companyID", c, "userID", u, "applicationID", ids.get(3))) {
			a = o;
		}
		if (a == null) {
			return Reply.error(404, "no such application");
		}
		if ("A".equals(status) && (ids.size() < 5 || !ids.get(4).equals(Store.str(a, "approverID")))) {
			return Reply.error(403, "not the approver");
		}
		if (!"P".equals(Store.str(a, "status"))) {
			return Reply.error(409, "already decided");
		}
		String remark = req.form().get("approverRemark");
		a.addProperty("status", status);
		a.addProperty("approverRemark", remark == null ? "" : remark);
		a.addProperty("decisionDate", Store.now());
		String id = Store.str(a, "applicationID");
		JsonObject pending = notification(s, c, Store.str(a, "approverID"), "K3003-" + id);
		if (pending != null) {
			store.list("notifications").remove(pending);
		}
		if ("A".equals(status)) {
			JsonObject balance = store.first("leaveBalances", "subscriberID", s, "companyID", c, "userID", u, "leaveTypeCode", Store.str(a, "leaveTypeCode"));
			if (balance != null) {
				balance.addProperty("leaveTaken", number(Double.parseDouble(Store.str(balance, "leaveTaken")) + Double.parseDouble(Store.str(a, "leaveDaysCount"))));
				balance.addProperty("lastUpdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			}
		}
		JsonObject type = store.first("leaveTypes", "subscriberID", s, "companyID", c, "leaveTypeCode", Store.str(a, "leaveTypeCode"));
		String period = Store.str(a, "leaveFromDate") + " - " + Store.str(a, "leaveToDate");
		boolean ok = "A".equals(status);
		notify(s, c, u, "3001", "K3001-" + id,
				new String[] {ok ? "Leave approved" : "Leave rejected", ok ? "假期已批准" : "假期已拒絕", ok ? "假期已批准" : "假期已拒绝"},
				new String[] {Store.byLang(type, "leaveDescription", "eng") + " " + period + (ok ? " has been approved." : " has been rejected."),
						Store.byLang(type, "leaveDescription", "chi") + " " + period + (ok ? " 已獲批准。" : " 已被拒絕。"),
						Store.byLang(type, "leaveDescription", "prc") + " " + period + (ok ? " 已获批准。" : " 已被拒绝。")});
		return Reply.ok();
	}

	/** An application as the app reads it, its type named in lang and its attachment as a link. */
	private JsonObject application(JsonObject a, String lang) {
		JsonObject type = store.first("leaveTypes", "subscriberID", Store.str(a, "subscriberID"), "companyID", Store.str(a, "companyID"),
				"leaveTypeCode", Store.str(a, "leaveTypeCode"));
		JsonObject o = new JsonObject();
		for (String key : new String[] {"applicationID", "subscriberID", "companyID", "userID", "leaveTypeCode", "leaveFromDate", "leaveToDate",
				"leaveSession", "leaveDaysCount", "leaveHour", "remark", "status", "approverRemark", "applyDate"}) {
			String value = Store.str(a, key);
			o.addProperty(key, value == null ? "" : value);
		}
		o.addProperty("_id", Store.str(a, "applicationID"));
		o.addProperty("leaveDescription", Store.byLang(type, "leaveDescription", lang));
		String attach = Store.str(a, "attachURL");
		String document = Store.str(a, "attachDocument");
		o.addProperty("attachURL", attach != null ? attach : document != null ? Downloads.URL + "/files/" + document : "");
		return o;
	}

	private List<JsonObject> applications(String... keyValues) {
		List<JsonObject> list = store.find("leaveApplications", keyValues);
		list.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "leaveFromDate")));
		return list;
	}

	private JsonObject notification(String s, String c, String u, String key) {
		return store.first("notifications", "subscriberID", s, "companyID", c, "userID", u, "notificationKey", key);
	}

	private void notify(String s, String c, String u, String type, String key, String[] subject, String[] content) {
		if (u == null || notification(s, c, u, key) != null) {
			return;
		}
		JsonObject n = new JsonObject();
		n.addProperty("subscriberID", s);
		n.addProperty("companyID", c);
		n.addProperty("userID", u);
		n.addProperty("notificationKey", key);
		n.addProperty("type", type);
		String[] langs = {"eng", "chi", "prc"};
		for (int i = 0; i < 3; i++) {
			n.addProperty("subject" + langs[i], subject[i]);
			n.addProperty("content" + langs[i], content[i]);
		}
		n.addProperty("lastUpdate", Store.now());
		store.list("notifications").add(n);
	}

	/** "LA" and the next number after the highest one used. */
	private String nextId() {
		int max = 0;
		for (JsonObject a : store.find("leaveApplications")) {
			String id = Store.str(a, "applicationID");
			if (id != null && id.matches("LA\\d+")) {
				max = Math.max(max, Integer.parseInt(id.substring(2)));
			}
		}
		return String.format("LA%04d", max + 1);
	}

	private static double balance(JsonObject b) {
		return Double.parseDouble(Store.str(b, "leaveEntitled")) - Double.parseDouble(Store.str(b, "leaveTaken"));
	}

	/** 3.0 as "3", 1.5 as "1.5". */
	private static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	/** A refusal whose body is the label key the app looks up and shows. */
	private static Reply refuse(int status, String label) {
		return new Reply(status, "text/plain; charset=utf-8", label.getBytes(StandardCharsets.UTF_8));
	}
}
