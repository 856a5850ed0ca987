// Stand-in for the app's backend: e-enrolment (MPF) calls (forms, videos, documents, T\&C, personal data, tax residency, funds, signature, PDF).
// Ids are plain here (the app does not encrypt them in this area). Lists of data.json:
// enrolForms, enrolVideos, enrolDocs, enrolTnc, enrolTncLog, enrolInfo, enrolJurisdictions,
// enrolTaxResidencies, enrolFunds, enrolFundChoices. A text value that starts with /files/, /img/,
// /uploads/ or /enrolTncPage/ is answered as a link to this server.
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

final class Enrollment implements Router.Area {
	/** Every field of the app's Enrollment_Form: an answer carries each one ("" when unset). */
	private static final String[] FORM_FIELDS = {"_id", "subscriberID", "companyID", "userID", "batchID", "ssn",
			"ssnBillingClassNo", "memAccNo", "memCat", "memStatus", "commenceDate", "surnameEng", "givennameEng", "givennameEng2",
			"givennameEng3", "surnameChi", "givennameChi", "dateBirth", "dateEmploy", "sex", "idNo", "idType", "roomFlat", "floor",
			"block", "building", "estate", "street", "district", "area", "city", "postalCode", "country", "mobileNo", "telNo",
			"email", "personalDataFlag", "eStatementFlag", "investmentChoiceFlag", "declarationDataFlag", "eeSignaturePath",
			"eeSignatureDate", "batchExpiryDate", "eeformUpdatedFlag", "rejectReason", "formStatusFlag", "pdfLink", "lastUpdate",
			"residentStatus"};
	/** The parts of PUT /updateEEnrolmentForm that the server keeps (the ids and batch pick the form). */
	private static final String[] PERSONAL_FIELDS = {"surnameEng", "givennameEng", "givennameEng2", "givennameEng3",
			"surnameChi", "givennameChi", "dateBirth", "sex", "idType", "idNo", "roomFlat", "floor", "block", "building", "estate",
			"street", "district", "area", "city", "postalCode", "country", "mobileNo", "telNo", "email", "eStatementFlag",
			"personalDataFlag"};
	private static final String[] TAX_FIELDS = {"rowNo", "taxResidency", "tinAvailableFlag", "tin", "noTinAvailableOption",
			"noTinAvailableReason"};
	private static final String[] FUND_FIELDS = {"fundCode", "fundNameEng", "fundNameChi", "fundNamePrc", "allocation"};

	private final Store store;
	private int nextId = 1;

	Enrollment(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/getEEnrolmentForm", this::forms);
		r.on("GET", "/getEEnrolmentJurisdictionTaxResidency", req -> {
			List<JsonObject> rows = store.find("enrolJurisdictions");
			rows.sort(Comparator.comparingInt(o -> o.get("sequence").getAsInt()));
			return Reply.json(rows);
		});
		r.on("GET", "/getEEnrolmentVideo", req -> Reply.json(links(store.find("enrolVideos", "subscriberID", req.seg(0)))));
		r.on("GET", "/getEEnrolmentDoc", req -> Reply.json(links(store.find("enrolDocs", "subscriberID", req.seg(0)))));
		r.on("GET", "/getAllEEnrolmentMpfTnc", req -> {
			List<JsonObject> rows = links(store.find("enrolTnc", "subscriberID", req.seg(0)));
			rows.sort(Comparator.comparing(o -> Store.str(o, "tncType")));
			return Reply.json(rows);
		});
		r.on("GET", "/enrolTncPage", this::tncPage);
		r.on("GET", "/getAllEEnrolmentMpfTncLog", req -> Reply.json(store.find("enrolTncLog", "userID", req.seg(0))));
		r.on("PUT", "/updateEEnrolmentMpfTncLog", this::tncRead);
		r.on("GET", "/getEEnrolmentMpfInfoBySubscriberId", req -> Reply.json(links(store.find("enrolInfo", "subscriberID", req.seg(0)))));
		r.on("PUT", "/updateEEnrolmentForm", this::updateForm);
		r.on("GET", "/getEEnrolmentTaxJurisdiction", req -> {
			JsonObject form = form(req, 0, 1, 2, 3);
			if (form == null) {
				return Reply.error(404, "no such form");
			}
			List<JsonObject> rows = batchRows("enrolTaxResidencies", form);
			rows.sort(Comparator.comparing(o -> Store.str(o, "rowNo")));
			return Reply.json(rows);
		});
		r.on("POST", "/updateEEnrolmentTaxJurisdiction", this::updateTax);
		r.on("PUT", "/updateFormInvestmentChoiceFlag", req -> {
			JsonObject form = pendingForm(req, 0, 1, 2, 3);
			String flag = req.form().get("investmentChoiceFlag");
			if (form == null) {
				return Reply.error(404, "no pending form");
			}
			if (!"1".equals(flag) && !"2".equals(flag)) {
				return Reply.error(400, "investmentChoiceFlag must be 1 (DIS) or 2 (own choice)");
			}
			touch(form).addProperty("investmentChoiceFlag", flag);
			return Reply.json(new JsonObject());
		});
		r.on("GET", "/getAllEEnrolmentFund", req -> Reply.json(links(store.find("enrolFunds", "subscriberID", req.seg(0)))));
		r.on("GET", "/getEEnrollmentFundchoice", req -> {
			JsonObject form = form(req, 0, 1, 2, 3);
			return form == null ? Reply.error(404, "no such form") : Reply.json(batchRows("enrolFundChoices", form));
		});
		r.on("POST", "/eEnrollmentFundchoice", this::updateFunds);
		r.on("PUT", "/updateFormSignature", req -> {
			JsonObject form = pendingForm(req, 0, 1, 2, 3);
			Map<String, String> parts = req.form();
			String path = parts.get("eeSignaturePath");
			if (form == null) {
				return Reply.error(404, "no pending form");
			}
			if (path == null || path.isBlank()) {
				return Reply.error(400, "eeSignaturePath missing");
			}
			touch(form).addProperty("eeSignaturePath", path);
			form.addProperty("eeSignatureDate", Store.now());
			form.addProperty("declarationDataFlag", "true".equals(parts.get("declarationDataFlag")) ? "true" : "false");
			return Reply.json(new JsonObject());
		});
		r.on("POST", "/getCreatedPDF", this::createPdf);
		r.on("PUT", "/updateFormStatusFlag", req -> {
			JsonObject form = pendingForm(req, 0, 1, 2, 3);
			if (form == null) {
				return Reply.error(404, "no pending form");
			}
			if (!"2".equals(req.form().get("formStatusFlag"))) {
				return Reply.error(400, "a form can only be submitted (2)");
			}
			if (Store.str(form, "eeSignaturePath") == null || Store.str(form, "pdfLink") == null) {
				return Reply.error(409, "the form is not signed or its PDF not made");
			}
			touch(form).addProperty("formStatusFlag", "2");
			return Reply.json(new JsonObject());
		});
	}

	/** /{s}/{c}/{u}: the user's forms; /{_id}: that form (as a list of one). */
	private Reply forms(Req req) {
		List<JsonObject> found = req.size() == 1 ? store.find("enrolForms", "_id", req.seg(0))
				: req.size() == 3 ? store.find("enrolForms", "subscriberID", req.seg(0), "companyID", req.seg(1), "userID", req.seg(2))
				: List.of();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject form : found) {
			out.add(answer(form));
		}
		return Reply.json(out);
	}

	/** The form as the app reads it: every field, "" when unset. */
	private static JsonObject answer(JsonObject form) {
		JsonObject o = new JsonObject();
		for (String field : FORM_FIELDS) {
			String value = Store.str(form, field);
			o.addProperty(field, value == null ? "" : link(value));
		}
		return o;
	}

	/** The form of the ids and batch in segments s, c, u, b (plain ids). */
	private JsonObject form(Req req, int s, int c, int u, int b) {
		return store.first("enrolForms", "subscriberID", req.seg(s), "companyID", req.seg(c), "userID", req.seg(u), "batchID", req.seg(b));
	}

	/** The same, only while it is pending (flag 1): submitted, approved, rejected or expired forms stay as they are. */
	private JsonObject pendingForm(Req req, int s, int c, int u, int b) {
		JsonObject form = form(req, s, c, u, b);
		return form != null && "1".equals(Store.str(form, "formStatusFlag")) ? form : null;
	}

	private static JsonObject touch(JsonObject form) {
		form.addProperty("lastUpdate", Store.now());
		return form;
	}

	private List<JsonObject> batchRows(String list, JsonObject form) {
		return store.find(list, "subscriberID", Store.str(form, "subscriberID"), "companyID", Store.str(form, "companyID"),
				"userID", Store.str(form, "userID"), "batchID", Store.str(form, "batchID"));
	}

	/** Drops the batch's rows of the list and adds the new ones. */
	private void replaceRows(String list, JsonObject form, List<JsonObject> rows) {
		List<JsonObject> old = batchRows(list, form);
		JsonArray all = store.list(list);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (old.contains(all.get(i).getAsJsonObject())) {
				all.remove(i);
			}
		}
		for (JsonObject row : rows) {
			for (String key : new String[] {"subscriberID", "companyID", "userID", "batchID"}) {
				row.addProperty(key, Store.str(form, key));
			}
			row.addProperty("_id", "E" + nextId++);
			all.add(row);
		}
	}

	/** /{s}/{c}/{u}/{tncID}: the user opened that item; the first opening is logged. */
	private Reply tncRead(Req req) {
		String tncId = req.seg(3);
		if (store.first("enrolTnc", "subscriberID", req.seg(0), "tncID", tncId) == null) {
			return Reply.error(404, "no such item");
		}
		if (store.first("enrolTncLog", "userID", req.seg(2), "companyID", req.seg(1), "tncID", tncId) == null) {
			JsonObject log = new JsonObject();
			log.addProperty("_id", "E" + nextId++);
			log.addProperty("subscriberID", req.seg(0));
			log.addProperty("companyID", req.seg(1));
			log.addProperty("userID", req.seg(2));
			log.addProperty("tncID", tncId);
			log.addProperty("tncClickDateTime", Store.now());
			store.list("enrolTncLog").add(log);
		}
		return Reply.json(new JsonObject());
	}

	/** /{tncID}?lang=: the item's text as a page (its content link). */
	private Reply tncPage(Req req) {
		JsonObject tnc = store.first("enrolTnc", "tncID", req.seg(0));
		if (tnc == null) {
			return Reply.error(404, "no such item");
		}
		String lang = Store.suffix(req.lang());
		return Reply.text("text/html", "<html><body><h3>" + Store.str(tnc, "tncSubject" + lang) + "</h3><p>"
				+ Store.str(tnc, "tncText" + lang) + "</p></body></html>");
	}

	/** /{_id} multipart: the personal information of step 3. */
	private Reply updateForm(Req req) throws Exception {
		JsonObject form = store.first("enrolForms", "_id", req.seg(0));
		Map<String, String> parts = req.form();
		if (form == null || !"1".equals(Store.str(form, "formStatusFlag"))) {
			return Reply.error(404, "no pending form");
		}
		if (!Store.str(form, "userID").equals(parts.get("userID")) || !Store.str(form, "companyID").equals(parts.get("companyID"))) {
			return Reply.error(403, "not this user's form");
		}
		for (String field : PERSONAL_FIELDS) {
			if (parts.containsKey(field)) {
				form.addProperty(field, parts.get(field));
			}
		}
		touch(form).addProperty("eeformUpdatedFlag", "true");
		return Reply.json(answer(form));
	}

	/** Form fields "name[]" in order: one list per name (Req.form keeps only the last of each). */
	private static Map<String, List<String>> arrays(Req req) throws Exception {
		Map<String, List<String>> out = new LinkedHashMap<>();
		String body = new String(req.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			out.computeIfAbsent(key.endsWith("[]") ? key.substring(0, key.length() - 2) : key, k -> new ArrayList<>()).add(value);
		}
		return out;
	}

	/** The form named by the first entries of the id lists, or null. */
	private JsonObject formOf(Map<String, List<String>> a) {
		for (String key : new String[] {"subscriberID", "companyID", "userID", "batchID"}) {
			if (a.getOrDefault(key, List.of()).isEmpty()) {
				return null;
			}
		}
		JsonObject form = store.first("enrolForms", "subscriberID", a.get("subscriberID").get(0), "companyID", a.get("companyID").get(0),
				"userID", a.get("userID").get(0), "batchID", a.get("batchID").get(0));
		return form != null && "1".equals(Store.str(form, "formStatusFlag")) ? form : null;
	}

	/** Row i of the parallel lists; null when a list is short (the lists must line up). */
	private static JsonObject row(Map<String, List<String>> a, String[] fields, int i) {
		JsonObject row = new JsonObject();
		for (String field : fields) {
			List<String> values = a.get(field);
			if (values == null || values.size() <= i) {
				return null;
			}
			row.addProperty(field, values.get(i));
		}
		return row;
	}

	/** Step 4: the resident status and up to three jurisdiction rows; answers that contradict each other are refused. */
	private Reply updateTax(Req req) throws Exception {
		Map<String, List<String>> a = arrays(req);
		JsonObject form = formOf(a);
		if (form == null) {
			return Reply.error(404, "no pending form");
		}
		List<String> status = a.getOrDefault("residentStatus", List.of());
		String resident = status.isEmpty() ? "" : status.get(0);
		int n = a.getOrDefault("rowNo", List.of()).size();
		List<JsonObject> rows = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			JsonObject row = row(a, TAX_FIELDS, i);
			if (row == null || !resident.equals(status.get(Math.min(i, status.size() - 1)))) {
				return Reply.error(400, "the lists do not line up");
			}
			if (!Store.str(row, "rowNo").isEmpty()) {
				rows.add(row);
			}
		}
		if (!List.of("1", "2", "3").contains(resident) || rows.size() > 3 || resident.equals("1") != rows.isEmpty()) {
			return Reply.error(400, "resident status " + resident + " does not fit " + rows.size() + " jurisdiction rows");
		}
		for (JsonObject row : rows) {
			String tin = Store.str(row, "tin");
			String option = Store.str(row, "noTinAvailableOption");
			boolean withTin = "Y".equals(Store.str(row, "tinAvailableFlag"));
			boolean ok = withTin ? !tin.isBlank() && option.isEmpty() && !Store.str(row, "taxResidency").isEmpty()
					: tin.isEmpty() && (option.equals("A") || option.equals("B") && !Store.str(row, "noTinAvailableReason").isBlank());
			if (!ok) {
				return Reply.error(400, "row " + Store.str(row, "rowNo") + ": a TIN or a reason (A, or B with its text) is needed");
			}
		}
		replaceRows("enrolTaxResidencies", form, rows);
		touch(form).addProperty("residentStatus", resident);
		return Reply.json(new JsonObject());
	}

	/** Step 5.1: one allocation per fund, each 0, 5-95 or 100, together 100; otherwise refused. */
	private Reply updateFunds(Req req) throws Exception {
		Map<String, List<String>> a = arrays(req);
		JsonObject form = formOf(a);
		if (form == null) {
			return Reply.error(404, "no pending form");
		}
		int n = a.getOrDefault("fundCode", List.of()).size();
		List<JsonObject> rows = new ArrayList<>();
		int total = 0;
		for (int i = 0; i < n; i++) {
			JsonObject row = row(a, FUND_FIELDS, i);
			if (row == null) {
				return Reply.error(400, "the lists do not line up");
			}
			String code = Store.str(row, "fundCode");
			if (store.first("enrolFunds", "subscriberID", Store.str(form, "subscriberID"), "fundCode", code) == null) {
				return Reply.error(400, "no such fund " + code);
			}
			int allocation;
			try {
				allocation = Integer.parseInt(Store.str(row, "allocation"));
			} catch (NumberFormatException e) {
				return Reply.error(400, "allocation of " + code + " is not a number");
			}
			if (allocation < 0 || allocation > 100 || allocation > 0 && allocation < 5 || allocation > 95 && allocation < 100) {
				return Reply.error(400, "allocation of " + code + " must be 0, 5 to 95 or 100");
			}
			total += allocation;
			rows.add(row);
		}
		if (total != 100) {
			return Reply.error(400, "the allocations total " + total + ", not 100");
		}
		replaceRows("enrolFundChoices", form, rows);
		touch(form).addProperty("investmentChoiceFlag", "2");
		return Reply.json(new JsonObject());
	}

	/** /{s}/{u}/{c}/{b} (user before company): the filled form as a PDF, kept as an upload; its link is the form's pdfLink. */
	private Reply createPdf(Req req) throws Exception {
		JsonObject form = pendingForm(req, 0, 2, 1, 3);
		JsonObject result = new JsonObject();
		JsonObject answer = new JsonObject();
		answer.add("CreateEEPDFResult", result);
		if (form == null || Store.str(form, "eeSignaturePath") == null) {
			result.addProperty("success", false);
			result.addProperty("msg", form == null ? "no pending form" : "the form is not signed");
			return Reply.json(answer);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Document pdf = new Document();
		PdfWriter.getInstance(pdf, bytes);
		pdf.open();
		pdf.add(new Paragraph("MPF enrolment form, batch " + Store.str(form, "batchID"), FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
		for (String field : PERSONAL_FIELDS) {
			pdf.add(new Paragraph(field + ": " + orEmpty(Store.str(form, field))));
		}
		pdf.add(new Paragraph("Tax residency status: " + orEmpty(Store.str(form, "residentStatus"))));
		for (JsonObject row : batchRows("enrolTaxResidencies", form)) {
			pdf.add(new Paragraph("  " + Store.str(row, "rowNo") + ". " + Store.str(row, "taxResidency") + ", TIN " + Store.str(row, "tin")
					+ ", reason " + Store.str(row, "noTinAvailableOption") + " " + Store.str(row, "noTinAvailableReason")));
		}
		boolean dis = !"2".equals(Store.str(form, "investmentChoiceFlag"));
		pdf.add(new Paragraph("Investment: " + (dis ? "Default Investment Strategy" : "own choice")));
		if (!dis) {
			for (JsonObject row : batchRows("enrolFundChoices", form)) {
				if (!"0".equals(Store.str(row, "allocation"))) {
					pdf.add(new Paragraph("  " + Store.str(row, "fundCode") + " " + Store.str(row, "fundNameEng") + ": " + Store.str(row, "allocation") + "%"));
				}
			}
		}
		pdf.add(new Paragraph("Signature: " + Store.str(form, "eeSignaturePath") + " (" + Store.str(form, "eeSignatureDate") + ")"));
		pdf.add(new Paragraph("Direct marketing declined: " + orEmpty(Store.str(form, "declarationDataFlag"))));
		pdf.close();
		String name = "eenrolment-" + Store.str(form, "batchID") + ".pdf";
		store.uploads.put(name, bytes.toByteArray());
		touch(form).addProperty("pdfLink", Downloads.URL + "/uploads/" + name);
		result.addProperty("success", true);
		result.addProperty("msg", Store.str(form, "pdfLink"));
		return Reply.json(answer);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** Copies of the rows with their server paths made into links. */
	private static List<JsonObject> links(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows) {
			JsonObject o = row.deepCopy();
			for (Map.Entry<String, JsonElement> e : row.entrySet()) {
				if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
					o.addProperty(e.getKey(), link(e.getValue().getAsString()));
				}
			}
			out.add(o);
		}
		return out;
	}

	private static String link(String value) {
		for (String prefix : new String[] {"/files/", "/img/", "/uploads/", "/enrolTncPage/"}) {
			if (value.startsWith(prefix)) {
				return Downloads.URL + value;
			}
		}
		return value;
	}
}
