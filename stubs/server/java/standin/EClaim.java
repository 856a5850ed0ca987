// Stand-in for the app's backend: e-claim calls (claim codes, cost centres, claims and their approval).
// Data: "claimCodes" {subscriberID, companyID, claimCode, description}, "divisions" {_id,
// subscriberID, companyID, divisionCode, description}, "eclaimStaff" {subscriberID, companyID,
// userID, department} and "eclaims", one claim each with the fields the app reads (status P1, P2,
// P3: waiting for approval; PA: waiting for payment; A: approved; R: rejected).
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class EClaim implements Router.Area {
	private static final Set<String> TO_APPROVE = Set.of("P1", "P2", "P3");
	private static final Set<String> PENDING = Set.of("P1", "P2", "P3", "PA");

	private final Store store;
	private int lastId = -1;

	EClaim(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/getClaimCodeList", req -> Reply.json(company("claimCodes", req)));
		r.on("GET", "/getDivisionList", req -> Reply.json(company("divisions", req)));
		r.on("GET", "/getDuplicateClaim", this::duplicate);
		r.on("POST", "/applyEclaim", this::apply);
		r.on("GET", "/getEclaimPending", this::pending);
		r.on("GET", "/getEClaimHistory", this::history);
		r.on("POST", "/deleteEClaim", this::delete);
		r.on("GET", "/getEclaimApprove", this::toApprove);
		r.on("POST", "/approveEClaim", this::approve);
	}

	/** /{s}/{c}: the list's rows of that company. */
	private JsonArray company(String list, Req req) {
		JsonArray out = new JsonArray();
		if (req.size() >= 2) {
			for (JsonObject o : store.find(list, "subscriberID", req.id(0), "companyID", req.id(1))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The claims of /{s}/{c}/{u}. */
	private List<JsonObject> claims(Req req) {
		return req.size() < 3 ? new ArrayList<>() : store.find("eclaims", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2));
	}

	/** /{s}/{c}/{u}/{date}/{claimCode}: true when the user already has a claim of that code on that date. */
	private Reply duplicate(Req req) {
		if (req.size() < 5) {
			return Reply.error(404, "no such call");
		}
		for (JsonObject claim : claims(req)) {
			if (req.seg(3).equals(Store.str(claim, "transDate")) && req.seg(4).equals(Store.str(claim, "claimCode"))) {
				return Reply.json(true);
			}
		}
		return Reply.json(false);
	}

	/** Multipart: the ids (encrypted), the claim's fields and an optional picture part "file". */
	private Reply apply(Req req) throws Exception {
		Map<String, String> form = req.form();
		String s = Ids.dec(String.valueOf(form.get("subscriberID")));
		String c = Ids.dec(String.valueOf(form.get("companyID")));
		String u = Ids.dec(String.valueOf(form.get("userID")));
		if (Accounts.row(store, s, c, u) == null) {
			return Reply.error(404, "unknown user");
		}
		String claimCode = form.get("claimCode");
		String divisionCode = form.get("divisionCode");
		if (store.first("claimCodes", "subscriberID", s, "companyID", c, "claimCode", claimCode) == null
				|| store.first("divisions", "subscriberID", s, "companyID", c, "divisionCode", divisionCode) == null) {
			return Reply.error(400, "unknown claim code or cost centre");
		}
		String transDate = String.valueOf(form.get("transDate"));
		if (!transDate.matches("\\d{4}-\\d{2}-\\d{2}") || transDate.compareTo(today()) > 0) {
			return Reply.error(400, "bad transaction date");
		}
		if (positive(form.get("amount")) == null || positive(form.get("exchangeRate")) == null) {
			return Reply.error(400, "bad amount or exchange rate");
		}
		String id = nextId();
		JsonObject claim = new JsonObject();
		claim.addProperty("_id", id);
		claim.addProperty("notificationKey", "");
		claim.addProperty("applicationID", id);
		claim.addProperty("subscriberID", s);
		claim.addProperty("companyID", c);
		claim.addProperty("userID", u);
		claim.addProperty("refNo", "EC" + id.substring(3));
		claim.addProperty("applyDate", Store.now());
		claim.addProperty("claimCode", claimCode);
		claim.addProperty("transDate", transDate);
		claim.addProperty("divisionCode", divisionCode);
		claim.addProperty("currency", String.valueOf(form.getOrDefault("currency", "")).trim());
		claim.addProperty("amount", form.get("amount").trim());
		claim.addProperty("exchangeRate", form.get("exchangeRate").trim());
		claim.addProperty("details", String.valueOf(form.getOrDefault("details", "")));
		byte[] picture = req.file("file");
		String url = "";
		if (picture != null && picture.length > 0) {
			String name = "claim-" + id + ".jpg";
			store.uploads.put(name, picture);
			url = Downloads.URL + "/uploads/" + name;
		}
		claim.addProperty("attachmentURL", url);
		claim.addProperty("approverComment", "");
		claim.addProperty("status", "P1");
		store.list("eclaims").add(claim);
		return Reply.json(claim);
	}

	/** /{s}/{c}/{u}: the user's claims still in progress, newest first. */
	private Reply pending(Req req) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject claim : claims(req)) {
			if (PENDING.contains(Store.str(claim, "status"))) {
				list.add(claim);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "applyDate")).reversed());
		return Reply.json(list);
	}

	/** /{s}/{c}/{u}/{from}/{to}?page&pageSize: the decided claims with a transaction date in the range, newest first, one page. */
	private Reply history(Req req) {
		if (req.size() < 5) {
			return Reply.error(404, "no such call");
		}
		String from = req.seg(3);
		String to = req.seg(4);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject claim : claims(req)) {
			String date = String.valueOf(Store.str(claim, "transDate"));
			if (!PENDING.contains(Store.str(claim, "status")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
				list.add(claim);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "transDate")).thenComparing(o -> Store.str(o, "refNo")).reversed());
		int page = number(req.query("page"), 0);
		int size = number(req.query("pageSize"), 5);
		JsonArray out = new JsonArray();
		for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) {
			out.add(list.get(i));
		}
		return Reply.json(out);
	}

	/** Multipart applicationID: withdraws a claim still in progress; answers the claim. */
	private Reply delete(Req req) throws Exception {
		JsonObject claim = store.first("eclaims", "applicationID", req.form().get("applicationID"));
		if (claim == null) {
			return Reply.error(404, "no such claim");
		}
		if (!PENDING.contains(Store.str(claim, "status"))) {
			return Reply.error(409, "the claim is already decided");
		}
		store.list("eclaims").remove(claim);
		return Reply.json(claim);
	}

	/** /{s}/{c}/{u}: the claims waiting for this approver, with the applicant's name, department and photo. */
	private Reply toApprove(Req req) {
		JsonArray out = new JsonArray();
		JsonObject approver = req.size() < 3 ? null : Accounts.row(store, req.id(0), req.id(1), req.id(2));
		if (approver == null || !Store.bool(approver, "approverRight")) {
			return Reply.json(out);
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject claim : store.find("eclaims", "subscriberID", req.id(0), "companyID", req.id(1))) {
			JsonObject applicant = store.first("users", "subscriberID", req.id(0), "companyID", req.id(1), "userID", Store.str(claim, "userID"));
			if (TO_APPROVE.contains(Store.str(claim, "status")) && applicant != null && req.id(2).equals(Store.str(applicant, "approverID"))) {
				JsonObject o = claim.deepCopy();
				o.addProperty("userName", Store.str(applicant, "username"));
				JsonObject staff = store.first("eclaimStaff", "subscriberID", req.id(0), "companyID", req.id(1), "userID", Store.str(claim, "userID"));
				o.addProperty("userDept", staff == null ? "" : Store.str(staff, "department"));
				o.addProperty("userPhoto", Store.str(applicant, "photoURL"));
				o.addProperty("approverID", req.id(2));
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "applyDate")));
		for (JsonObject o : list) {
			out.add(o);
		}
		return Reply.json(out);
	}

	/**
	 * Form applicationID[], status[] (A or R), approverComment[], entry i of each list for the same
	 * claim: each claim waiting for approval gets its decision, comment and date.
	 */
	private Reply approve(Req req) throws IOException {
		Map<String, List<String>> form = new HashMap<>();
		for (String pair : new String(req.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		List<String> ids = form.getOrDefault("applicationID[]", List.of());
		List<String> statuses = form.getOrDefault("status[]", List.of());
		List<String> comments = form.getOrDefault("approverComment[]", List.of());
		if (ids.isEmpty() || statuses.size() != ids.size()) {
			return Reply.error(400, "applicationID[] and status[] must pair up");
		}
		for (int i = 0; i < ids.size(); i++) {
			JsonObject claim = store.first("eclaims", "applicationID", ids.get(i));
			String status = statuses.get(i);
			if (claim == null || !TO_APPROVE.contains(Store.str(claim, "status")) || !(status.equals("A") || status.equals("R"))) {
				continue;
			}
			claim.addProperty("status", status);
			claim.addProperty("approverComment", i < comments.size() ? comments.get(i) : "");
			if (status.equals("A")) {
				claim.addProperty("paymentApprovedDate", today());
				claim.addProperty("paymentAmount", new BigDecimal(Store.str(claim, "amount")).toPlainString());
				claim.addProperty("payrollPeriod", new SimpleDateFormat("yyyy-MM").format(new Date()));
			} else {
				claim.addProperty("paymentRejectedDate", today());
			}
		}
		return Reply.json(true);
	}

	/** A new application id: "APP" and a number above every one given or seeded. */
	private String nextId() {
		if (lastId < 0) {
			lastId = 0;
			for (JsonElement e : store.list("eclaims")) {
				String id = String.valueOf(Store.str(e.getAsJsonObject(), "applicationID"));
				if (id.matches("APP\\d+")) {
					lastId = Math.max(lastId, Integer.parseInt(id.substring(3)));
				}
			}
		}
		return String.format("APP%06d", ++lastId);
	}

	private static BigDecimal positive(String text) {
		try {
			BigDecimal value = new BigDecimal(text.trim());
			return value.signum() > 0 ? value : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
