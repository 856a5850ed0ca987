/*
 * Exercises several utility and item classes the way their callers use them, under Robolectric
 * with the application context. EncryptUtil is checked for round trips through URL encoding and
 * for the double layer used for stored user info, which MyUtils then reads by a company index kept
 * in shared preferences. Item classes are rebuilt from their own toString or toJSONObject output
 * to show that no field is lost. ServerSystemTime gets a day-off offset through reflection and is
 * polled until it agrees with the local clock. MultipartUtility posts to a local HTTPS server
 * whose handler records the request, and the parse helper at the end splits the recorded body.
 */
package hk.com.evvabex.ecwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.leave.LeaveTab1Item;
import hk.com.evvabex.ecwork.activity.leave.LeaveTab3Item;
import hk.com.evvabex.ecwork.activity.phonebook.PhonebookTab1Item;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the newly written classes carry and the jobs rest on, used as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class NewClassesRulesTest {

    @Test
    public void encryptUtilRoundTripsIdsAndUserInfoAndPassesNullOn() throws Exception {
        // Ids whose cipher text holds '/', '+' and '=', as they go into URL paths (URLEncoder) and back.
        for (String id : new String[] {"U003", "C002", "91234567", "S001"}) {
            String enc = EncryptUtil.encrypt(id);
            // The test expects a trailing '=' for each sample id, so the ids are chosen to give
            // cipher text of that shape.
            assertTrue(enc, enc.endsWith("="));
            // URLEncoder turns '/', '+' and '=' into percent escapes, so the cipher text can sit
            // inside a URL path; URLDecoder restores the exact text before decrypt.
            String inPath = URLEncoder.encode(enc, "UTF-8");
            assertFalse(inPath, inPath.contains("/") || inPath.contains("+"));
            assertEquals(id, EncryptUtil.decrypt(URLDecoder.decode(inPath, "UTF-8")));
        }
        // Confirms the sample holds both '/' and '+'; without them the loop above would not test
        // the escaping.
        assertTrue(EncryptUtil.encrypt("U003").contains("/") && EncryptUtil.encrypt("U003").contains("+"));
        assertNull(EncryptUtil.encrypt(null));
        assertNull(EncryptUtil.decrypt(null));
        // Null in gives null out both ways, and text that is not cipher text decrypts to null
        // instead of throwing.
        assertNull(EncryptUtil.decrypt("not a cipher text"));

        // The stored user info, as the login writes it: encrypt(encrypt(json array)), one object per company.
        Context context = RuntimeEnvironment.getApplication();
        String json = new JSONArray()
                .put(new JSONObject().put("subscriberID", "S001").put("companyID", "C001").put("userID", "92345678").put("userName", "何美玲"))
                .put(new JSONObject().put("subscriberID", "S001").put("companyID", "C002").put("userID", "92345678").put("userName", "何美玲"))
                .toString();
        // Encrypting twice matches how the login stores the array, so reading it back takes two
        // decrypt calls.
        String stored = EncryptUtil.encrypt(EncryptUtil.encrypt(json));
        assertEquals(json, EncryptUtil.decrypt(EncryptUtil.decrypt(stored)));
        // Runs before anything is stored: with no user info key, getUserInfo returns null rather
        // than failing.
        assertNull("no user stored reads as no user", MyUtils.getUserInfo(context, "companyID"));
        // The selected company is an index into the decrypted JSON array: 1 picks the second
        // object, so the company id reads C002.
        context.getSharedPreferences("my_application", Context.MODE_PRIVATE).edit()
                .putString("my_application_user_info", stored).putInt("my_application_selected_company", 1).commit();
        assertEquals("C002", MyUtils.getUserCompanyId(context));
        assertEquals("何美玲", MyUtils.getUserInfo(context, "userName"));
        context.getSharedPreferences("my_application", Context.MODE_PRIVATE).edit()
                .putInt("my_application_selected_company", 0).commit();
        // Index 0 now selects the first object; both objects share one userID, so getUserUserId
        // gives the same value either way.
        assertEquals("C001", MyUtils.getUserInfo(context, "companyID"));
        assertEquals("92345678", MyUtils.getUserUserId(context));
    }

    @Test
    public void leaveIsWithInByCalendarDayFirstAndLastIncluded() throws Exception {
        // Across a month end; dates as MaterialCalendarView gives them (midnight, month zero-based).
        LeaveTab1Item leave = new LeaveTab1Item(new JSONObject()
                .put("leaveFromDate", "2026-03-30").put("leaveToDate", "2026-04-02").put("status", "A"));
        // CalendarDay.from takes a zero-based month, so (2026, 2, 29) is 29 March and (2026, 3, 2)
        // is 2 April. The leave runs 30 March to 2 April, so both ends count and the days on
        // either side do not.
        assertFalse(leave.isWithIn(CalendarDay.from(2026, 2, 29).getDate()));
        assertTrue(leave.isWithIn(CalendarDay.from(2026, 2, 30).getDate()));
        assertTrue(leave.isWithIn(CalendarDay.from(2026, 3, 1).getDate()));
        assertTrue(leave.isWithIn(CalendarDay.from(2026, 3, 2).getDate()));
        assertFalse(leave.isWithIn(CalendarDay.from(2026, 3, 3).getDate()));
        // The time of day does not count: late on the last day is still in.
        Calendar lateLastDay = Calendar.getInstance();
        // Calendar.APRIL is month index 3. A time of 23:59:59 on the last day must still count, so
        // the check compares days, not timestamps.
        lateLastDay.set(2026, Calendar.APRIL, 2, 23, 59, 59);
        assertTrue(leave.isWithIn(lateLastDay.getTime()));

        // A single day given with timestamps.
        LeaveTab1Item oneDay = new LeaveTab1Item(new JSONObject()
                .put("leaveFromDate", "2026-05-04 00:00:00").put("leaveToDate", "2026-05-04 00:00:00"));
        // Both dates carry a time part yet parse to 4 May (month index 4), so only that day is
        // within.
        assertTrue(oneDay.isWithIn(CalendarDay.from(2026, 4, 4).getDate()));
        assertFalse(oneDay.isWithIn(CalendarDay.from(2026, 4, 5).getDate()));
        assertFalse(oneDay.isWithIn(CalendarDay.from(2026, 4, 3).getDate()));
    }

    @Test
    public void itemsAreRebuiltFromTheirOwnJsonAndReadTheServersKeys() throws Exception {
        // LeaveTab3Adapter hands item.toString() on; LeaveTab3DetailsActivity parses it again.
        LeaveTab3Item leave = new LeaveTab3Item(new JSONObject()
                .put("notificationKey", "N77").put("subscriberID", "S001").put("companyID", "C001")
                .put("userID", "92345678").put("applicationID", "LA0042").put("userName", "Ho Mei Ling")
                .put("department", "Sales").put("leaveDescription", "Annual Leave")
                .put("attachURL", "https://www.staffapp.example:8888/uploads/a b.jpg?x=1&y=2")
                .put("leaveDaysCount", "0.5").put("leaveSession", "A").put("leaveFromDate", "2026-03-30")
                .put("leaveToDate", "2026-03-30").put("remark", "家事 \"urgent\"").put("unread", true));
        // Each getter reads its own server key: getKey reads notificationKey, getApplication reads
        // applicationID, getUser reads userID, getDescription reads leaveDescription, getDays
        // reads leaveDaysCount and getSession reads leaveSession.
        assertEquals("N77", leave.getKey());
        assertEquals("LA0042", leave.getApplication());
        assertEquals("92345678", leave.getUser());
        assertEquals("Annual Leave", leave.getDescription());
        assertEquals("0.5", leave.getDays());
        assertEquals("A", leave.getSession());
        assertEquals("2026-03-30", leave.getFromDate());
        assertTrue(leave.isUnread());
        // toString must yield JSON the constructor reads back under the same keys. Equal strings
        // show every field survives, including the quotes inside the remark and the unread flag.
        LeaveTab3Item leaveAgain = new LeaveTab3Item(new JSONObject(leave.toString()));
        assertEquals(leave.toString(), leaveAgain.toString());
        assertEquals("N77", leaveAgain.getKey());
        assertEquals("家事 \"urgent\"", leaveAgain.getRemark());
        assertTrue(leaveAgain.isUnread());

        // PhonebookTab1Adapter hands item.toString() to the details screen, which parses it again.
        PhonebookTab1Item contact = new PhonebookTab1Item(new JSONObject()
                .put("name", "陳大文").put("imageURL", "https://www.staffapp.example:8888/p/1.jpg")
                .put("email1", "tai.man@harbour-trading.example").put("tel3", "+852 2345 6789")
                .put("_header", "A").put("_headerId", 3).put("userID", "91234567"));
        // No department key was given, and getDepartment returns an empty string for it, while the
        // absent email2 still reads as null after the round trip.
        assertEquals("", contact.getDepartment());
        assertEquals(3, contact.get_headerId());
        PhonebookTab1Item contactAgain = new PhonebookTab1Item(new JSONObject(contact.toString()));
        assertEquals(contact.toString(), contactAgain.toString());
        assertEquals("陳大文", contactAgain.getName());
        assertEquals("", contactAgain.getDepartment());
        assertEquals(3, contactAgain.get_headerId());
        assertNull(contactAgain.getEmail2());

        // Payroll, forms, news, e-claim put toJSONObject().toString() into the extra that DownlooadShareActivity reads.
        String extra = new DownloadShareItem("糧單 2026/03", "https://www.staffapp.example:8888/files/p%201.pdf?k=a&b=c")
                .toJSONObject().toString();
        // The URL holds a percent escape, '?' and '&', and must come back unchanged after passing
        // through JSON text.
        DownloadShareItem share = new DownloadShareItem(new JSONObject(extra));
        assertEquals("糧單 2026/03", share.getTitle());
        assertEquals("https://www.staffapp.example:8888/files/p%201.pdf?k=a&b=c", share.getUrl());
        assertTrue(share.getUrl().endsWith("k=a&b=c"));
    }

    @Test
    public void serverSystemTimeFollowsTheServerGivesFreshCalendarsAndTicks() throws Exception {
        // A device clock a day off: the offset the server's answer must correct.
        Field offset = ServerSystemTime.class.getDeclaredField("offset");
        // offset is a private static long, so setAccessible is needed before setLong(null, ...)
        // can write it; one day back is -86,400,000 ms.
        offset.setAccessible(true);
        offset.setLong(null, -24L * 3600 * 1000);
        ServerSystemTime.initialize(RuntimeEnvironment.getApplication());
        // The loop idles the main Robolectric looper every 20 ms until getSysCalendar is within 5
        // seconds of the local clock or 15 seconds pass. Work posted to the main thread runs only
        // when the looper is idled.
        long end = System.currentTimeMillis() + 15000;
        while (Math.abs(ServerSystemTime.getSysCalendar().getTimeInMillis() - System.currentTimeMillis()) > 5000
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passed without a correction, this fails and reports the gap in
        // milliseconds.
        assertNear(System.currentTimeMillis(), ServerSystemTime.getSysCalendar());

        // Callers move the calendar they get (EnquiryActivity, AttendanceActivity): the next one is not moved.
        Calendar first = ServerSystemTime.getSysCalendar();
        // Moving the returned calendar back a day must not change later results, so getSysCalendar
        // has to hand out a new instance on each call.
        first.add(Calendar.DATE, -1);
        Calendar next = ServerSystemTime.getSysCalendar();
        assertNotSame(first, next);
        assertNear(System.currentTimeMillis(), next);

        // The clock ticks its listeners on the main thread, each time with the server time.
        final List<Calendar> ticks = new ArrayList<Calendar>();
        ServerSystemTime.addOnSysTimeUpdateListener(new OnSysTimeUpdateListener() {
            @Override
            public void OnSysTimeUpdate(Calendar sysTime) {
                ticks.add(sysTime);
            }
        });
        // Idling 2100 ms of looper time must deliver at least two ticks. Each tick must carry its
        // own Calendar near the local clock, and times must not go backwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue("two ticks", ticks.size() >= 2);
        assertNear(System.currentTimeMillis(), ticks.get(1));
        assertNotSame(ticks.get(0), ticks.get(1));
        assertTrue(ticks.get(1).getTimeInMillis() >= ticks.get(0).getTimeInMillis());
    }

    @Test
    public void multipartSendsFieldsAndFileAndReturnsStatusAndData() throws Exception {
        // An HTTPS server with the stand-in's certificate, on a free port at the address the app's host names resolve to.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loads the server's key pair and certificate from a PKCS12 file with its password.
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and null random make SSLContext use the defaults; the server only
        // needs its own key managers.
        tls.init(keys.getKeyManagers(), null, null);
        // Binds to the address that ecwork.example resolves to, so a URL built from that host name
        // reaches this server. Port 0 takes any free port, read back later through
        // getAddress().getPort(), and a backlog of 0 leaves the queue size to the system.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("ecwork.example"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        final Map<String, Object> got = new HashMap<String, Object>();
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The handler runs on a server thread, so writes to the map and the test's reads both
            // lock on it.
            synchronized (got) {
                got.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                got.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                got.put("body", body);
            }
            // A path ending in /fail answers 400 with a one-line body; other paths answer 200 with
            // two lines, so the client must keep the inner line break.
            boolean fail = exchange.getRequestURI().getPath().endsWith("/fail");
            byte[] reply = (fail ? "leaveOverlap\n" : "{\"ok\":true}\nsecond line\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 400 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "https://ecwork.example:" + server.getAddress().getPort() + "/and/applyLeave";
            byte[] file = new byte[10000];
            for (int i = 0; i < file.length; i++) {
                // i * 7 wraps when cast to byte, and because 7 and 256 share no factor, every byte
                // value appears. Any text conversion of the file part would therefore show up as a
                // mismatch.
                file[i] = (byte) (i * 7);
            }
            // The static token is set before the request; the handler records the Authorization
            // header so the test can check it arrives unchanged.
            AuthToken.strTokenKey = "token-123";

            // As ApplyLeaveActivity2 sends it: the fields, "tail", then the photo part "attach" with file name "a".
            MultipartUtility multipart = new MultipartUtility(context, base, "UTF-8");
            multipart.addFormField("userId", EncryptUtil.encrypt("U003"));
            multipart.addFormField("remark", "回鄉探親");
            multipart.addFormField("tail", "tail");
            multipart.addInputStreamPart("attach", "a", new ByteArrayInputStream(file));
            // finishAndReturn yields a map with an Integer under status and the body under data.
            // The expected data drops the last newline but keeps the inner one.
            Map<String, Object> response = multipart.finishAndReturn();
            assertTrue(response.get("status") instanceof Integer);
            assertEquals(200, (int) response.get("status"));
            assertEquals("{\"ok\":true}\nsecond line", response.get("data"));

            Map<String, byte[]> parts;
            synchronized (got) {
                assertEquals("token-123", got.get("authorization"));
                String contentType = (String) got.get("contentType");
                assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
                // The boundary is everything after "boundary=" (9 characters) in the Content-Type
                // header.
                parts = parse((byte[]) got.get("body"), contentType.substring(contentType.indexOf("boundary=") + 9));
            }
            assertEquals("U003", EncryptUtil.decrypt(new String(parts.get("userId"), StandardCharsets.UTF_8)));
            assertEquals("回鄉探親", new String(parts.get("remark"), StandardCharsets.UTF_8));
            assertEquals("tail", new String(parts.get("tail"), StandardCharsets.UTF_8));
            assertTrue(Arrays.equals(file, parts.get("attach")));
            // The photo part must keep the file name "a" given to addInputStreamPart.
            assertEquals("a", new String(parts.get("attach.filename"), StandardCharsets.UTF_8));

            // An error status: its code, and the error body as the message key the caller looks up.
            MultipartUtility failing = new MultipartUtility(context, base + "/fail", "UTF-8");
            failing.addFormField("tail", "tail");
            Map<String, Object> error = failing.finishAndReturn();
            assertEquals(400, (int) error.get("status"));
            // Newlines are stripped first, so the check passes whether or not the error body keeps
            // its trailing newline.
            assertEquals("leaveOverlap", ((String) error.get("data")).replace("\n", ""));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A 5000 ms tolerance shared by all the clock checks.
     */
    private static void assertNear(long expected, Calendar actual) {
        long diff = Math.abs(actual.getTimeInMillis() - expected);
        assertTrue("off by " + diff + " ms", diff < 5000);
    }

    /**
     * A multipart/form-data body (RFC 7578) as part name → content; a file part is also listed
     * under name + ".filename" with its file name.
     */
    private static Map<String, byte[]> parse(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char and back, so binary file content survives the
        // string handling unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        // The body must end with the closing delimiter, "--" plus boundary plus "--", followed by
        // CRLF.
        assertTrue("closing delimiter", text.endsWith(delimiter + "--\r\n"));
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : text.split(Pattern.quote(delimiter))) {
            // Splitting on the delimiter leaves an empty leading piece and a final "--\r\n" piece.
            // Only pieces starting with CRLF are real parts.
            if (!part.startsWith("\r\n")) {
                continue;
            }
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(2, headersEnd);
            // Headers run from after the leading CRLF to the blank line. Content runs from after
            // that blank line to the CRLF before the next delimiter, hence the -2.
            String content = part.substring(headersEnd + 4, part.length() - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String disposition = headers.substring(nameAt, headers.indexOf("\r\n") < 0 ? headers.length() : headers.indexOf("\r\n"));
            // "name=\"" is 6 characters, and the disposition runs to the end of the first header
            // line. For form-data; name="attach"; filename="a" the name stops at the next quote
            // and reads attach.
            String name = disposition.substring(0, disposition.indexOf('"'));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, bytes);
            int fileAt = disposition.indexOf("filename=\"");
            if (fileAt >= 0) {
                // "filename=\"" is 10 characters, and the disposition ends with its closing quote,
                // so length() - 1 drops it; the example above yields a.
                parts.put(name + ".filename", disposition.substring(fileAt + 10, disposition.length() - 1).getBytes(StandardCharsets.UTF_8));
            }
        }
        return parts;
    }
}
