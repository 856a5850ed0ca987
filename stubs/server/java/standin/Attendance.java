// Stand-in for the app's backend: attendance calls (branches, beacon devices, punches, details, summaries, edit requests).
// Data (data.json): attendanceBranches (a branch's planned shift: shiftIn, shiftOut, minBreak),
// attendanceDevices (beacons), attendanceExceptions, attendancePunches (one per clock in or out),
// attendanceAcks (a day's acknowledge status when it is not the default) and attendanceEdits
// (edit requests). A day's shift, its in/out pairs and its minutes are worked out from the punches.
package standin;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Attendance implements Router.Area {
	/**
	 * Punch times, shift times and request times all use this pattern. Because its fields run from
	 * year down to second with fixed widths, comparing two such strings gives the same order as
	 * comparing the times. The sorts in punches and edits and the range checks in days and
	 * applyEdit rely on this.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The planned shift of a branch the list does not hold (a special duty). */
	private static final String DEFAULT_IN = "09:00", DEFAULT_OUT = "18:00";
	/**
	 * These are the minutes of break taken off a day whose branch is not in attendanceBranches.
	 * With the defaults above, the planned day is 540 - 60 = 480 minutes.
	 */
	private static final int DEFAULT_BREAK = 60;

	/**
	 * All data lives in the shared Store. This class holds none of its own, so every answer is
	 * worked out again from the lists on each call.
	 */
	private final Store store;

	Attendance(Store store) {
		this.store = store;
	}

	/**
	 * Every path segment after the route name is read by position. req.id(n) gives the decoded ids
	 * of subscriber, company and user, and req.seg(n) gives the other segments as they stand.
	 */
	@Override
	public void register(Router r) {
		r.on("GET", "/getExceptionDesc", req -> Reply.json(store.list("attendanceExceptions")));
		r.on("GET", "/getBranchList", req -> Reply.json(companyList("attendanceBranches", req)));
		r.on("GET", "/getDeviceInfo", req -> Reply.json(companyList("attendanceDevices", req)));
		r.on("GET", "/getDeviceInfoByAddress", this::deviceByAddress);
		r.on("PATCH", "/updateDeviceData", this::updateDevice);
		r.on("GET", "/getLastPunchInfo", this::lastPunch);
		r.on("GET", "/getPunchRecordsByDutyDate", this::punchesOfDay);
		r.on("GET", "/checkLastRecord", this::checkLastRecord);
		r.on("POST", "/ClockInOut", this::clockInOut);
		r.on("GET", "/getAttendanceDtl", this::details);
		r.on("GET", "/getAttendanceSummary", this::summary);
		r.on("PUT", "/updateAcknowledgeStatus", this::acknowledge);
		r.on("GET", "/checkAttEditRecExistsBySeqNo", this::editExists);
		r.on("POST", "/checkTimeOverlap", this::overlap);
		r.on("POST", "/applyAttendanceEdit", this::applyEdit);
		// Pending requests ignore any date range, so the two nulls passed here are never compared.
		r.on("GET", "/getAttEditPendingRecord", req -> Reply.json(edits(req, "P", null, null)));
		r.on("GET", "/getAttEditHistory", req -> Reply.json(edits(req, null, req.seg(3), req.seg(4))));
		r.on("GET", "/getAttEditApproves", this::approves);
		r.on("POST", "/attendanceEditApprove", this::decide);
	}

	// ---- branches, devices, punches

	private JsonArray companyList(String list, Req req) {
		JsonArray out = new JsonArray();
		// Only this company's rows are returned. An unknown subscriber or company gives an empty
		// array, not an error.
		store.find(list, "subscriberID", req.id(0), "companyID", req.id(1)).forEach(out::add);
		return out;
	}

	private Reply deviceByAddress(Req req) {
		JsonArray out = new JsonArray();
		store.find("attendanceDevices", "subscriberID", req.id(0), "companyID", req.id(1), "deviceAddress", req.seg(2)).forEach(out::add);
		return Reply.json(out);
	}

	/** The beacon was given its expected major and minor again. */
	private Reply updateDevice(Req req) {
		// The device is matched on subscriber, company and the address segment. Only its "updated"
		// flag is set; nothing else about the device changes.
		JsonObject device = store.first("attendanceDevices", "subscriberID", req.id(0), "companyID", req.id(1), "deviceAddress", req.seg(2));
		if (device == null) {
			return Reply.error(404, "no such device");
		}
		device.addProperty("updated", "Y");
		return Reply.ok();
	}

	/** The user's punches (of one duty date when dutyDate is not null), oldest first. */
	private List<JsonObject> punches(String s, String c, String u, String dutyDate) {
		// The result is the Store's list, so sorting it here does not reorder the stored punches.
		List<JsonObject> list = dutyDate == null ? store.find("attendancePunches", "subscriberID", s, "companyID", c, "userID", u)
				: store.find("attendancePunches", "subscriberID", s, "companyID", c, "userID", u, "dutyDate", dutyDate);
		// The sort compares shiftTime as strings, which keeps time order because of the TIME
		// pattern. Two punches at the same second stay in whatever order the Store gave them.
		list.sort(Comparator.comparing((JsonObject p) -> Store.str(p, "shiftTime")));
		return list;
	}

	private Reply lastPunch(Req req) {
		List<JsonObject> list = punches(req.id(0), req.id(1), req.id(2), null);
		JsonArray out = new JsonArray();
		if (!list.isEmpty()) {
			// Only the latest punch across all duty dates is returned, in a one-element array. The
			// array is empty when the user has never punched.
			out.add(list.get(list.size() - 1));
		}
		return Reply.json(out);
	}

	private Reply punchesOfDay(Req req) {
		JsonArray out = new JsonArray();
		punches(req.id(0), req.id(1), req.id(2), req.seg(3)).forEach(out::add);
		return Reply.json(out);
	}

	/**
	 * What the next punch of a duty date must be: {errorCode, errorDesc, fixedInOut}. Only today's
	 * and yesterday's duty dates are open, and yesterday's only to clock out of an open clock-in.
	 */
	private JsonObject lastRecordCheck(String s, String c, String u, String branchCode, String dutyDate) {
		List<JsonObject> day = punches(s, c, u, dutyDate);
		String fixed = !day.isEmpty() && "I".equals(Store.str(day.get(day.size() - 1), "inOut")) ? "O" : "I";
		LocalDate today = LocalDate.now();
		String error = "", desc = "";
		// The checks run in order and the first failure wins. An unknown branch (E01) is reported
		// before a closed date (E02). A date that is open but is yesterday's still needs a
		// clock-out (E03). Dates compare as yyyy-MM-dd strings.
		if (store.first("attendanceBranches", "subscriberID", s, "companyID", c, "approvalCode", branchCode) == null) {
			error = "E01";
			desc = "Branch " + branchCode + " is not found.";
		} else if (!dutyDate.equals(today.toString()) && !dutyDate.equals(today.minusDays(1).toString())) {
			error = "E02";
			desc = "Duty date " + dutyDate + " is not open for clocking.";
		} else if (!dutyDate.equals(today.toString()) && fixed.equals("I")) {
			error = "E03";
			desc = "No open clock-in on " + dutyDate + ": only a clock-out can be made for a past duty date.";
		}
		JsonObject out = new JsonObject();
		out.addProperty("errorCode", error);
		out.addProperty("errorDesc", desc);
		out.addProperty("fixedInOut", fixed);
		return out;
	}

	/** /{s}/{c}/{u}/{branchCode}/{dutyDate} */
	private Reply checkLastRecord(Req req) {
		return Reply.json(lastRecordCheck(req.id(0), req.id(1), req.id(2), req.seg(3), req.seg(4)));
	}

	private Reply clockInOut(Req req) throws Exception {
		Map<String, String> f = req.form();
		String s = Ids.dec(f.get("subscriberID")), c = Ids.dec(f.get("companyID")), u = Ids.dec(f.get("userID"));
		// Only a registered user row may punch. Accounts.row returns null for rows that exist but
		// are not registered.
		if (Accounts.row(store, s, c, u) == null) {
			return Reply.error(404, "unknown user");
		}
		JsonObject device = store.first("attendanceDevices", "subscriberID", s, "companyID", c, "deviceID", f.get("deviceID"));
		String dutyDate = String.valueOf(f.get("dutyDate")), inOut = String.valueOf(f.get("inOut"));
		// The device must belong to this company, and its schedule's branchCode must equal the
		// branch the app sent.
		if (device == null || !device.getAsJsonObject("schedule").get("branchCode").getAsString().equals(f.get("branchCode"))) {
			return Reply.error(400, "unknown device or branch");
		}
		JsonObject check = lastRecordCheck(s, c, u, f.get("branchCode"), dutyDate);
		// The request is refused when a check failed, or when the app asks for the opposite of
		// fixedInOut. In the second case errorCode is empty, so the reply names the punch that is
		// expected, for example "this punch must be O".
		if (!Store.str(check, "errorCode").isEmpty() || !Store.str(check, "fixedInOut").equals(inOut)) {
			return Reply.error(409, Store.str(check, "errorCode").isEmpty() ? "this punch must be " + Store.str(check, "fixedInOut") : Store.str(check, "errorDesc"));
		}
		String time = f.get("shiftTime");
		// A shiftTime that is missing or not in the TIME pattern falls back to Store.now().
		if (parse(time) == null) {
			time = Store.now();
		}
		JsonObject punch = punch(s, c, u, dutyDate, time, inOut, f.get("branchCode"));
		// The deviceID is added to the punch after it is stored, so punches made by apply carry
		// none.
		punch.addProperty("deviceID", f.get("deviceID"));
		return Reply.ok();
	}

	private JsonObject punch(String s, String c, String u, String dutyDate, String time, String inOut, String branchCode) {
		// seqNo is one above the highest seqNo among every user's punches, not only this user's.
		// Each seqNo is read as an int, so every stored seqNo must be numeric. With punches 1, 2
		// and 7 stored, the new punch gets 8.
		int seq = 0;
		for (JsonElement e : store.list("attendancePunches")) {
			seq = Math.max(seq, Integer.parseInt(Store.str(e.getAsJsonObject(), "seqNo")));
		}
		JsonObject p = new JsonObject();
		p.addProperty("subscriberID", s);
		p.addProperty("companyID", c);
		p.addProperty("userID", u);
		p.addProperty("seqNo", String.valueOf(seq + 1));
		p.addProperty("dutyDate", dutyDate);
		p.addProperty("shiftTime", time);
		p.addProperty("inOut", inOut);
		p.addProperty("branchCode", branchCode);
		store.list("attendancePunches").add(p);
		return p;
	}

	// ---- days worked out from the punches

	/** A day's clock-in/out pairs: [in punch or null, out punch or null], in time order. */
	private static List<JsonObject[]> pairs(List<JsonObject> day) {
		List<JsonObject[]> pairs = new ArrayList<>();
		JsonObject[] open = null;
		for (JsonObject p : day) {
			if ("I".equals(Store.str(p, "inOut"))) {
				// An "I" always opens a new pair. An earlier "I" that never got its "O" is left as
				// [in, null]. For example, I1, I2, O3 gives [I1, null] and [I2, O3].
				open = new JsonObject[] {p, null};
				pairs.add(open);
			} else if (open != null) {
				open[1] = p;
				open = null;
			} else {
				// An "O" with no open clock-in becomes [null, out]. For example, O1, I2, O3 gives
				// [null, O1] and [I2, O3].
				pairs.add(new JsonObject[] {null, p});
			}
		}
		return pairs;
	}

	private static String seqNo(JsonObject[] pair) {
		// A pair takes its in punch's seqNo, or its out punch's seqNo when there is no in. The
		// detail rows, overlap and apply all identify a pair by this number.
		return Store.str(pair[0] != null ? pair[0] : pair[1], "seqNo");
	}

	private static String time(JsonObject punch) {
		return punch == null ? "" : Store.str(punch, "shiftTime");
	}

	private static LocalDateTime parse(String time) {
		try {
			return LocalDateTime.parse(time, TIME);
		} catch (Exception e) {
			// Any time that is missing or unreadable becomes null. Callers read null as "no time"
			// and skip or zero that part of the sum.
			return null;
		}
	}

	private static int minutes(LocalDateTime from, LocalDateTime to) {
		// The result is negative when to is before from. Callers clamp it with Math.max(0, ...)
		// where a negative value makes no sense.
		return (int) Duration.between(from, to).toMinutes();
	}

	private JsonObject exception(String code) {
		JsonObject e = store.first("attendanceExceptions", "exceptionCode", code);
		// The copy keeps the stored exception row apart from the arrays a day row is built into.
		// An unknown code gives an empty object.
		return e == null ? new JsonObject() : e.deepCopy();
	}

	private String ackStatus(String s, String c, String u, String date, String branch) {
		JsonObject ack = store.first("attendanceAcks", "subscriberID", s, "companyID", c, "userID", u, "shiftDate", date, "branchCode", branch);
		// Without a stored ack, a past date defaults to "2" and today or a later date to "1". Only
		// "2" and "5" can then be confirmed by acknowledge.
		return ack != null ? Store.str(ack, "acknowledgeStatus") : LocalDate.parse(date).isBefore(LocalDate.now()) ? "2" : "1";
	}

	/** The day rows of /{s}/{c}/{u}/{from}/{to}, by date. */
	private List<JsonObject> days(Req req) {
		String s = req.id(0), c = req.id(1), u = req.id(2), from = req.seg(3), to = req.seg(4);
		Map<String, List<JsonObject>> byDate = new TreeMap<>();
		for (JsonObject p : punches(s, c, u, null)) {
			String date = Store.str(p, "dutyDate");
			// The from and to bounds are inclusive string comparisons of yyyy-MM-dd dates. Dates
			// with no punches produce no row at all.
			if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
				byDate.computeIfAbsent(date, k -> new ArrayList<>()).add(p);
			}
		}
		List<JsonObject> rows = new ArrayList<>();
		// The TreeMap hands the dates over in ascending order, so the rows come out oldest first.
		byDate.forEach((date, punches) -> rows.add(day(s, c, u, date, punches)));
		return rows;
	}

	private JsonObject day(String s, String c, String u, String date, List<JsonObject> punches) {
		// The whole day is charged to the branch of its earliest punch, even if later punches name
		// another branch. That branch is looked up by approvalCode, and the defaults apply when it
		// is not found.
		String branchCode = Store.str(punches.get(0), "branchCode");
		JsonObject branch = store.first("attendanceBranches", "subscriberID", s, "companyID", c, "approvalCode", branchCode);
		LocalDate day = LocalDate.parse(date);
		LocalDateTime shiftIn = day.atTime(LocalTime.parse(branch == null ? DEFAULT_IN : Store.str(branch, "shiftIn")));
		LocalDateTime shiftOut = day.atTime(LocalTime.parse(branch == null ? DEFAULT_OUT : Store.str(branch, "shiftOut")));
		int minBreak = branch == null ? DEFAULT_BREAK : branch.get("minBreak").getAsInt();

		List<JsonObject[]> pairs = pairs(punches);
		JsonArray dtl = new JsonArray();
		boolean missing = false;
		for (JsonObject[] pair : pairs) {
			JsonObject d = new JsonObject();
			d.addProperty("_id", date + "-" + seqNo(pair));
			d.addProperty("shiftDate", date);
			d.addProperty("timeIn", time(pair[0]));
			d.addProperty("timeOut", time(pair[1]));
			// A pair with no in punch or no out punch is marked MISS, and the day then carries
			// MISS too.
			d.addProperty("exceptionCode", pair[0] == null || pair[1] == null ? "MISS" : "");
			d.addProperty("branchCode", Store.str(pair[pair[0] != null ? 0 : 1], "branchCode"));
			d.addProperty("seqNo", seqNo(pair));
			dtl.add(d);
			missing |= pair[0] == null || pair[1] == null;
		}
		// The day runs from the first pair's in to the last pair's out, and gaps between pairs are
		// not subtracted. When the first pair has no in, timeIn is "" and in is null.
		String timeIn = time(pairs.get(0)[0]), timeOut = time(pairs.get(pairs.size() - 1)[1]);
		LocalDateTime in = parse(timeIn), out = parse(timeOut);
		int planned = minutes(shiftIn, shiftOut) - minBreak;
		// Worked minutes count only when both ends exist, and the break is taken off with a floor
		// of 0. For a shift of 09:00 to 18:00 with a 60-minute break, punches at 09:15 and 18:30
		// give worked = 555 - 60 = 495, late = 15, early = 0 and over = 30.
		int worked = in != null && out != null ? Math.max(0, minutes(in, out) - minBreak) : 0;
		int late = in != null ? Math.max(0, minutes(shiftIn, in)) : 0;
		int early = out != null ? Math.max(0, minutes(out, shiftOut)) : 0;
		int over = out != null ? Math.max(0, minutes(shiftOut, out)) : 0;
		// midnight is the part of the overtime after 00:00 of the next day. A clock-out at 00:45
		// the next day gives over = 405 and midnight = min(405, 45) = 45, so minOT becomes 360.
		int midnight = out != null ? Math.min(over, Math.max(0, minutes(day.plusDays(1).atStartOfDay(), out))) : 0;

		JsonArray exceptions = new JsonArray();
		// The exceptions are collected in the order MISS, LATE, EARLY. The first one present
		// becomes the row's exceptionCode.
		for (String code : new String[] {missing ? "MISS" : null, late > 0 ? "LATE" : null, early > 0 ? "EARLY" : null}) {
			if (code != null) {
				exceptions.add(exception(code));
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("_id", u + "-" + date);
		row.addProperty("shiftDate", date);
		row.addProperty("shiftIn", shiftIn.format(TIME));
		row.addProperty("ShiftOut", shiftOut.format(TIME));
		row.addProperty("timeIn", timeIn);
		row.addProperty("timeOut", timeOut);
		row.addProperty("oriTimeIn", timeIn);
		row.addProperty("oriTimeOut", timeOut);
		row.addProperty("cycleID", "");
		row.addProperty("branchCode", branchCode);
		row.addProperty("exceptionCode", exceptions.size() == 0 ? "" : Store.str(exceptions.get(0).getAsJsonObject(), "exceptionCode"));
		if (exceptions.size() > 0) {
			row.add("exception_summary", exceptions);
		}
		// The same array is added under both names. exception_summary is left out when there are
		// no exceptions, but exception_detail is then an empty array.
		row.add("exception_detail", exceptions);
		row.addProperty("minEarly", early);
		row.addProperty("minLate", late);
		row.addProperty("minOT", over - midnight);
		row.addProperty("minMidnightOT", midnight);
		// When either end is missing, the whole planned time counts as short and the break as 0.
		// With the 480-minute plan and the punches above, minShort is max(0, 480 - 495) = 0.
		row.addProperty("minShort", in != null && out != null ? Math.max(0, planned - worked) : planned);
		row.addProperty("minWorked", worked);
		row.addProperty("minPlanned", planned);
		row.addProperty("minBreak", in != null && out != null ? minBreak : 0);
		row.addProperty("acknowledgeStatus", ackStatus(s, c, u, date, branchCode));
		row.add("attendance_dtl", dtl);
		return row;
	}

	private Reply details(Req req) {
		JsonArray out = new JsonArray();
		days(req).forEach(out::add);
		return Reply.json(out);
	}

	private Reply summary(Req req) {
		int duty = 0;
		// The five sums are doubles because each row's value is read with getAsDouble.
		double[] sums = new double[5];
		String[] keys = {"minWorked", "minPlanned", "minLate", "minShort", "minOT"};
		for (JsonObject row : days(req)) {
			duty++;
			for (int i = 0; i < keys.length; i++) {
				sums[i] += row.get(keys[i]).getAsDouble();
			}
			// sums[4] gets both minOT and minMidnightOT, so minOTTotal is the whole overtime: 360
			// + 45 = 405 in the example above.
			sums[4] += row.get("minMidnightOT").getAsDouble();
		}
		JsonArray out = new JsonArray();
		// A range with no punches answers an empty array rather than a row of zeros.
		if (duty > 0) {
			JsonObject sum = new JsonObject();
			sum.addProperty("dutyDaysSum", duty);
			sum.addProperty("minWorkedSum", sums[0]);
			sum.addProperty("minPlannedSum", sums[1]);
			sum.addProperty("minLateSum", sums[2]);
			sum.addProperty("minShortSum", sums[3]);
			sum.addProperty("minOTTotal", sums[4]);
			out.add(sum);
		}
		return Reply.json(out);
	}

	/** /{s}/{c}/{u}/{branchCode}/{shiftDate}, form acknowledgeStatus=3: the staff confirms the day. */
	private Reply acknowledge(Req req) throws Exception {
		String s = req.id(0), c = req.id(1), u = req.id(2), branch = req.seg(3), date = req.seg(4);
		List<JsonObject> day = punches(s, c, u, date);
		// The branch must be the day's first punch's branch, because day() and setAck key the
		// day's ack on that branch.
		if (day.isEmpty() || !branch.equals(Store.str(day.get(0), "branchCode"))) {
			return Reply.error(404, "no such shift");
		}
		String status = ackStatus(s, c, u, date, branch);
		if (!"3".equals(req.form().get("acknowledgeStatus")) || !(status.equals("2") || status.equals("5"))) {
			return Reply.error(409, "the shift cannot be confirmed now");
		}
		// Status "2" (a past day) becomes "3". Status "5" (a day amended by an approved edit)
		// becomes "4". Any other status is refused above.
		setAck(s, c, u, date, branch, status.equals("5") ? "4" : "3");
		return Reply.ok();
	}

	private void setAck(String s, String c, String u, String date, String branch, String status) {
		// At most one ack row is kept per user, date and branch. A second call changes the status
		// of that row instead of adding another.
		JsonObject ack = store.first("attendanceAcks", "subscriberID", s, "companyID", c, "userID", u, "shiftDate", date, "branchCode", branch);
		if (ack == null) {
			ack = new JsonObject();
			ack.addProperty("subscriberID", s);
			ack.addProperty("companyID", c);
			ack.addProperty("userID", u);
			ack.addProperty("shiftDate", date);
			ack.addProperty("branchCode", branch);
			store.list("attendanceAcks").add(ack);
		}
		ack.addProperty("acknowledgeStatus", status);
	}

	// ---- edit requests

	private Reply editExists(Req req) {
		// isExist is the count of pending requests for the pair, so 0 means none. Decided requests
		// are not counted.
		int n = store.find("attendanceEdits", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2), "seqNo", req.seg(3), "status", "P").size();
		return Reply.json(Map.of("isExist", n));
	}

	/** Form ids, dutyDate, timeIn, timeOut: "[]" when the range meets no shift or pending request of another duty date. */
	private Reply overlap(Req req) throws Exception {
		Map<String, String> f = req.form();
		String s = Ids.dec(f.get("subscriberID")), c = Ids.dec(f.get("companyID")), u = Ids.dec(f.get("userID"));
		LocalDateTime in = parse(f.get("timeIn")), out = parse(f.get("timeOut"));
		if (Accounts.row(store, s, c, u) == null || in == null || out == null) {
			return Reply.error(400, "bad request");
		}
		List<String[]> ranges = new ArrayList<>();
		Map<String, List<JsonObject>> byDate = new TreeMap<>();
		for (JsonObject p : punches(s, c, u, null)) {
			byDate.computeIfAbsent(Store.str(p, "dutyDate"), k -> new ArrayList<>()).add(p);
		}
		// Every pair of every duty date becomes a range, even a pair missing one end. Such a range
		// is skipped below because its empty time parses to null.
		byDate.forEach((date, day) -> {
			for (JsonObject[] pair : pairs(day)) {
				ranges.add(new String[] {date, time(pair[0]), time(pair[1])});
			}
		});
		for (JsonObject e : store.find("attendanceEdits", "subscriberID", s, "companyID", c, "userID", u, "status", "P")) {
			ranges.add(new String[] {Store.str(e, "shiftDate"), Store.str(e, "timeIn"), Store.str(e, "timeOut")});
		}
		JsonArray hits = new JsonArray();
		for (String[] r : ranges) {
			LocalDateTime from = parse(r[1]), to = parse(r[2]);
			// Ranges of the duty date being edited are ignored. The overlap test is strict, so
			// 09:00 to 12:00 meets 11:00 to 13:00 but not 12:00 to 14:00.
			if (!r[0].equals(f.get("dutyDate")) && from != null && to != null && in.isBefore(to) && from.isBefore(out)) {
				JsonObject hit = new JsonObject();
				hit.addProperty("shiftDate", r[0]);
				hit.addProperty("timeIn", r[1]);
				hit.addProperty("timeOut", r[2]);
				hits.add(hit);
			}
		}
		return Reply.json(hits);
	}

	/** A new record (seqNo 0) or an amendment of the pair with that seqNo, pending its approver. */
	private Reply applyEdit(Req req) throws Exception {
		Map<String, String> f = req.form();
		String s = Ids.dec(f.get("subscriberID")), c = Ids.dec(f.get("companyID")), u = Ids.dec(f.get("userID"));
		JsonObject user = Accounts.row(store, s, c, u);
		if (user == null) {
			return Reply.error(404, "unknown user");
		}
		for (String key : new String[] {"shiftDate", "branchCode", "timeIn", "timeOut", "seqNo"}) {
			if (f.get(key) == null || f.get(key).isBlank()) {
				return Reply.error(400, key + " is missing");
			}
		}
		// Because of the TIME pattern, comparing the strings compares the times. An equal in and
		// out passes this check.
		if (parse(f.get("timeIn")) == null || parse(f.get("timeOut")) == null || f.get("timeIn").compareTo(f.get("timeOut")) > 0) {
			return Reply.error(400, "bad time range");
		}
		String seqNo = f.get("seqNo");
		// seqNo "0" asks for a new pair and may be sent any number of times. Any other seqNo is
		// refused while a pending request for it exists.
		if (!seqNo.equals("0") && !store.find("attendanceEdits", "subscriberID", s, "companyID", c, "userID", u, "seqNo", seqNo, "status", "P").isEmpty()) {
			return Reply.error(409, "Record existed");
		}
		// The id starts at one above the number of stored requests and moves up past any id in
		// use. With 3 requests stored and AE4 taken, the new request is AE5.
		int n = store.list("attendanceEdits").size() + 1;
		while (store.first("attendanceEdits", "applicationID", "AE" + n) != null) {
			n++;
		}
		JsonObject e = new JsonObject();
		e.addProperty("_id", "AE" + n);
		e.addProperty("applicationID", "AE" + n);
		e.addProperty("subscriberID", s);
		e.addProperty("companyID", c);
		e.addProperty("userID", u);
		// The user's name and approver are copied from the user row now. Later changes to that row
		// do not reach this request.
		e.addProperty("userName", Store.str(user, "username"));
		e.addProperty("approverID", Store.str(user, "approverID"));
		for (String key : new String[] {"shiftDate", "branchCode", "timeIn", "timeOut", "seqNo"}) {
			e.addProperty(key, f.get(key));
		}
		e.addProperty("specialDuty", f.getOrDefault("specialDuty", ""));
		e.addProperty("remark", f.getOrDefault("remark", ""));
		e.addProperty("divisionCode", "");
		e.addProperty("notificationKey", "");
		e.addProperty("status", "P");
		e.addProperty("approverRemark", "");
		e.addProperty("lastUpdate", Store.now());
		store.list("attendanceEdits").add(e);
		return Reply.ok();
	}

	/** A request as the lists show it: a special duty stands in the branch's place. */
	private static JsonObject view(JsonObject e) {
		JsonObject v = e.deepCopy();
		// The view is a copy, so the stored request keeps its real branchCode and specialDuty.
		// apply reads those stored values.
		if (!Store.str(e, "specialDuty").isEmpty()) {
			v.addProperty("branchCode", Store.str(e, "specialDuty"));
		}
		return v;
	}

	/** The user's requests: of one status, or (history) the decided ones whose shift date is in from..to. */
	private JsonArray edits(Req req, String status, String from, String to) {
		List<JsonObject> list = store.find("attendanceEdits", "subscriberID", req.id(0), "companyID", req.id(1), "userID", req.id(2));
		// Requests with the newest lastUpdate come first.
		list.sort(Comparator.comparing((JsonObject e) -> Store.str(e, "lastUpdate")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject e : list) {
			String st = Store.str(e, "status"), date = Store.str(e, "shiftDate");
			// With a status given, from and to are never read. For history, every status other
			// than P counts as decided.
			if (status != null ? st.equals(status) : !st.equals("P") && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
				out.add(view(e));
			}
		}
		return out;
	}

	/** Pending requests of the others whose approver is the user. */
	private Reply approves(Req req) {
		JsonArray out = new JsonArray();
		for (JsonObject e : store.find("attendanceEdits", "subscriberID", req.id(0), "companyID", req.id(1), "approverID", req.id(2), "status", "P")) {
			// A user who is their own approver does not see their own requests here.
			if (!req.id(2).equals(Store.str(e, "userID"))) {
				out.add(view(e));
			}
		}
		return Reply.json(out);
	}

	/** Form applicationID, action A or R, approverRemark. An approval writes the request into the punches. */
	private Reply decide(Req req) throws Exception {
		Map<String, String> f = req.form();
		JsonObject e = store.first("attendanceEdits", "applicationID", f.get("applicationID"));
		String action = f.get("action");
		if (e == null) {
			return Reply.error(404, "no such request");
		}
		// Only a pending request can be decided, and only with A or R. A request decided once
		// cannot be decided again.
		if (!"P".equals(Store.str(e, "status")) || !("A".equals(action) || "R".equals(action))) {
			return Reply.error(409, "the request cannot be decided");
		}
		e.addProperty("status", action);
		e.addProperty("approverRemark", f.getOrDefault("approverRemark", ""));
		e.addProperty("lastUpdate", Store.now());
		if (action.equals("A")) {
			apply(e);
		}
		return Reply.ok();
	}

	private void apply(JsonObject e) {
		String s = Store.str(e, "subscriberID"), c = Store.str(e, "companyID"), u = Store.str(e, "userID");
		String date = Store.str(e, "shiftDate"), seqNo = Store.str(e, "seqNo");
		String branch = Store.str(e, "specialDuty").isEmpty() ? Store.str(e, "branchCode") : Store.str(e, "specialDuty");
		// The pair stays [null, null] when no pair of the date has this seqNo, which is always so
		// for seqNo "0". Both punches are then created new. If several pairs match, the last one
		// in time order is used.
		JsonObject[] pair = {null, null};
		for (JsonObject[] p : pairs(punches(s, c, u, date))) {
			if (seqNo(p).equals(seqNo)) {
				pair = p;
			}
		}
		String[] times = {Store.str(e, "timeIn"), Store.str(e, "timeOut")};
		for (int i = 0; i < 2; i++) {
			if (pair[i] == null) {
				pair[i] = punch(s, c, u, date, times[i], i == 0 ? "I" : "O", branch);
			}
			// shiftTime is written again here for punches that already existed, so an amended pair
			// takes the request's times. The same applies to the branch and the amended flag.
			pair[i].addProperty("shiftTime", times[i]);
			pair[i].addProperty("branchCode", branch);
			pair[i].addProperty("amended", true);
		}
		// The day is read again because the new or moved punches may have changed which punch is
		// first. Its ack is set to "5", keyed on that punch's branch, which is the key acknowledge
		// looks for.
		List<JsonObject> day = punches(s, c, u, date);
		setAck(s, c, u, date, Store.str(day.get(0), "branchCode"), "5");
	}
}
