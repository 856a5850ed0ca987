/*
 * Drives the e-enrolment screens from login to submission under Robolectric, and checks both what
 * each screen shows and what the server stores, read back through Enrol.get and Enrol.form. Every
 * test builds on the shared Enrol steps: it opens the list, taps a seeded row, walks the steps,
 * and then asserts on visible texts, on dialogs and on stored JSON. The tests that store edits
 * each take their own pending row (5 to 11), so no two of them write the same form. Private
 * helpers lay out RecyclerViews before reading their rows, type into a field with a focus change,
 * confirm whichever dialog is showing, and walk past step 4 and step 6's PDF screens so that a
 * test can start from a known step.
 */
package hk.com.evvabex.ecwork.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

/**
 * E-enrolment jobs from the app's start: the seeded user 91234567 opens E-enrolment from its home
 * tile. Rows of the list (enrolForms of data.json, in order): 0 pending, 1 submitted, 2 approved,
 * 3 rejected, 4 expired, 5-11 pending forms kept for one test each.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentJobsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Reads the status label of list row i. A scroll alone does not bind the row, so the method
     * measures and lays out the RecyclerView itself in a 1000 by 4000 box.
     * findViewHolderForAdapterPosition only finds rows that this layout pass has bound.
     */
    private static String status(Activity list, int i) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recyclerView_enrollList_enrollmentListActivity);
        rows.scrollToPosition(i);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_statusLabel_enrollmentList)).getText().toString();
    }

    /** The list of my forms with their status; 1 opens the form, 2-4 the thank-you page, 5 the expired notice. */
    @Test
    public void listShowsMyFormsAndOpensEachByStatus() throws Exception {
        Activity list = Enrol.openList(host);
        RecyclerView rows = list.findViewById(R.id.recyclerView_enrollList_enrollmentListActivity);
        // Twelve rows: the five status rows 0 to 4, plus pending rows 5 to 11.
        assertEquals(12, rows.getAdapter().getItemCount());
        assertEquals("Pending", status(list, 0));
        assertEquals("Submitted", status(list, 1));
        assertEquals("Approved", status(list, 2));
        assertEquals("Rejected", status(list, 3));
        assertEquals("Expired", status(list, 4));

        // The expired row opens no new screen: the list stays current and the notice shows as a
        // dialog over it, which is why the text is read from host.topView.
        Enrol.openRow(host, list, 4);
        assertEquals(list, host.current());
        assertTrue(Enrol.text(host.topView()).contains("This enrolment form has expired."));
        ((android.app.AlertDialog) Enrol.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the OK tap lets the dialog close before the next row is tapped.
        host.settle();

        // An approved row leads to the thank-you page. Finishing it and settling puts the list
        // back on top for the next openRow.
        Activity thanks = Enrol.openRow(host, list, 2);
        assertEquals("EnrollmentThankYouPageActivity", thanks.getClass().getSimpleName());
        thanks.finish();
        host.settle();

        // A pending row opens the form itself at its first step.
        Activity form = Enrol.openRow(host, list, 0);
        assertEquals("EnrollmentFormActivity", form.getClass().getSimpleName());
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 1 of 6"));
    }

    /** Step 1 plays the scheme videos (the player stand-in shows the cued id) and opens a scheme document as a PDF. */
    @Test
    public void step1ShowsSchemeVideosAndDocuments() throws Exception {
        // Stays on step 1 only, so this test stores nothing.
        Activity form = Enrol.openRow(host, Enrol.openList(host), 0);
        String shown = Enrol.text(form.getWindow().getDecorView());
        // Each video page shows its title together with the id the player was cued with.
        // rightButton moves to the next video.
        assertTrue(shown, shown.contains("What is MPF?") && shown.contains("YouTube: mpfIntro01"));
        host.click(form.findViewById(R.id.rightButton));
        shown = Enrol.text(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Choosing your funds") && shown.contains("YouTube: mpfFunds02"));

        // getView(1, null, docs) inflates row 1 directly from the adapter, so the second
        // document's title can be read without laying out the ListView.
        ListView docs = form.findViewById(R.id.docListView);
        assertEquals(2, docs.getAdapter().getCount());
        assertEquals("Fund Fact Sheet", ((TextView) docs.getAdapter().getView(1, null, docs).findViewById(R.id.textView)).getText().toString());
        // performItemClick with a null view still calls the list's item listener for position 0,
        // the first document. settle then returns the PDF viewer it started.
        docs.performItemClick(null, 0, 0);
        Activity pdf = host.settle();
        assertEquals("GeneralPDFViewerActivity", pdf.getClass().getSimpleName());
        shown = Enrol.text(pdf.getWindow().getDecorView());
        assertTrue(shown, shown.contains("PDF: mpf-scheme-brochure.pdf") && shown.contains("page 1 of 1"));
    }

    /** Step 2 lists the T&C; an item opened is logged as read on the server; Next only with the agreement ticked. */
    @Test
    public void step2MarksTermsReadAndNeedsTheAgreement() throws Exception {
        Activity list = Enrol.openList(host);
        Activity form = Enrol.openRow(host, list, 0);
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep1));
        // Step 2 lists three terms, and its Next button starts disabled because the agreement is
        // not yet ticked.
        RecyclerView terms = form.findViewById(R.id.recyclerView_termsList_enrollmentFormStep2);
        assertEquals(3, terms.getAdapter().getItemCount());
        assertFalse(form.findViewById(R.id.button_next_enrollmentFormStep2).isEnabled());

        // itemOf climbs from the title's TextView up to its RecyclerView item, so the click
        // reaches the row's own listener.
        Activity tnc = host.click(Enrol.itemOf(Enrol.find(terms, "Fees and Charges")));
        assertEquals("EnrollmentFormStep2_Tnc", tnc.getClass().getSimpleName());
        assertTrue(Enrol.text(tnc.getWindow().getDecorView()).contains("Fees and Charges"));
        // The mixed-content mode is read from the WebView's settings after the terms screen has
        // set it up.
        assertEquals("no http script in the https terms page", android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((android.webkit.WebView) tnc.findViewById(R.id.webView_content_enrollmentFormStep2_tnc)).getSettings().getMixedContentMode());
        // Closing the terms screen and settling brings back step 2 and lets the read-log request
        // finish before the log is queried.
        tnc.finish();
        host.settle();
        // Any entry in the user's log with tncID T2 counts. The |= keeps the flag true once found,
        // so the order of entries and any duplicates do not matter.
        boolean logged = false;
        for (com.google.gson.JsonElement e : Enrol.get("/getAllEEnrolmentMpfTncLog/91234567").getAsJsonArray()) {
            logged |= "T2".equals(e.getAsJsonObject().get("tncID").getAsString());
        }
        assertTrue("T2 read on the server", logged);
        // The opened item's dot now shows the solid primary-colour drawable; getCreatedFromResId
        // tells which resource the drawable was built from.
        assertEquals(R.drawable.circle_primary_color_solid, shadowOf(((android.widget.ImageView) Enrol.itemOf(Enrol.find(terms, "Fees and Charges"))
                .findViewById(R.id.imgView_dot_enrollmentStep2_term)).getDrawable()).getCreatedFromResId());

        // Tick, untick, tick: Next must follow each change of the box, not just turn on at the
        // first tick.
        android.widget.CheckBox agree = form.findViewById(R.id.button_agreement_enrollmentFormStep2);
        host.click(agree);
        assertTrue(form.findViewById(R.id.button_next_enrollmentFormStep2).isEnabled());
        host.click(agree);
        assertFalse(form.findViewById(R.id.button_next_enrollmentFormStep2).isEnabled());
        host.click(agree);
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep2));
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 3 of 6"));
    }

    /** Step 3 shows the stored personal information and stores the edits with /updateEEnrolmentForm. */
    @Test
    public void step3StoresPersonalInformation() throws Exception {
        // Row 5 is the form stored as EF06, which is read back below.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 5);
        EditText given = form.findViewById(R.id.editText_engGivenName_enrollmentFormStep3);
        assertEquals("TAI MAN", given.getText().toString());
        // The name is typed in lower case; the stored value asserted below is upper case.
        given.setText("siu ming");
        ((EditText) form.findViewById(R.id.editText_mobile_enrollmentFormStep3)).setText("98765432");
        ((EditText) form.findViewById(R.id.editText_email_enrollmentFormStep3)).setText("siu.ming@harbour-trading.example");
        // toStep4 presses Next and asserts step 4, and that press is what sends the update.
        Enrol.toStep4(host, form);

        JsonObject stored = Enrol.form("EF06");
        assertEquals("SIU MING", stored.get("givennameEng").getAsString());
        // The typed 8 digits are stored with a country prefix: 98765432 becomes "+852 98765432".
        assertEquals("+852 98765432", stored.get("mobileNo").getAsString());
        assertEquals("siu.ming@harbour-trading.example", stored.get("email").getAsString());
        // The date of birth is not edited. It is stored as "1985-06-15 00:00:00", while step 3
        // takes the yyyy/MM/dd form.
        assertEquals("1985-06-15 00:00:00", stored.get("dateBirth").getAsString());
    }

    /** Step 3's rules: age 16-80, a yyyy/MM/dd date, 8-digit HK phone, a valid email; a wrong HKID check digit asks first. */
    @Test
    public void step3RefusesBadInputAndConfirmsAWrongHkidCheckDigit() throws Exception {
        // Row 6 is form EF07.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 6);
        EditText dob = form.findViewById(R.id.editText_dob_enrollmentFormStep3);
        EditText mobile = form.findViewById(R.id.editText_mobile_enrollmentFormStep3);
        EditText email = form.findViewById(R.id.editText_email_enrollmentFormStep3);
        EditText id = form.findViewById(R.id.editText_id_enrollmentFormStep3);
        // Three refused dates, each with the kind of error expected. Current year minus 15, on 1
        // January, gives an age of exactly 15 on any day of this year, which is under 16; minus 82
        // gives 82, which is over 80. 1985/13/45 has month 13 and day 45, so it fails the format
        // check.
        for (String[] bad : new String[][] {{String.format("%d/01/01", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 15), "age"},
                {String.format("%d/01/01", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 82), "age"}, {"1985/13/45", "format"}}) {
            dob.setText(bad[0]);
            host.click(form.findViewById(R.id.button_next_enrollmentFormStep3));
            assertTrue(bad[0], Enrol.text(form.getWindow().getDecorView()).contains("Step 3 of 6"));
            // assertEquals compares two booleans. For the two age cases the error must be the age
            // message; for the format case it must be some other message. The next line demands
            // that an error is set either way.
            assertEquals(bad[0], bad[1].equals("age"), "The age must be between 16 and 80.".equals(String.valueOf(dob.getError())));
            assertNotNull(bad[0], dob.getError());
        }
        dob.setText("1985/06/15");
        // Now the date is valid, but the mobile has 7 digits and the email has no domain. One Next
        // press clears the date's error, sets the other two errors and stays on step 3.
        mobile.setText("9123456");
        email.setText("chan.taiman@");
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep3));
        assertNull(dob.getError());
        assertNotNull(mobile.getError());
        assertNotNull(email.getError());
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 3 of 6"));

        mobile.setText("91234567");
        email.setText("chan.taiman@harbour-trading.example");
        // With a wrong HKID check digit, Next does not refuse. It asks for confirmation and shows
        // the number with its last digit in brackets, and confirming stores it in that bracketed
        // form.
        id.setText("A1234567");
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep3));
        android.app.AlertDialog ask = (android.app.AlertDialog) Enrol.dialog();
        assertNotNull(ask);
        assertTrue(Enrol.text(ask.getWindow().getDecorView()).contains("Please confirm that your HKID number is correct: A123456(7)"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 4 of 6"));
        assertEquals("A123456(7)", Enrol.form("EF07").get("idNo").getAsString());
    }

    /** Row i of the tax residency list. */
    private static android.view.View taxRow(Activity form, int i) {
        // Lays out the tax rows list the same way status does, so that the holder for position i
        // exists.
        RecyclerView rows = form.findViewById(R.id.list_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Counts rows through the adapter, which includes rows that are not bound to a view.
     */
    private static int taxRows(Activity form) {
        return ((RecyclerView) form.findViewById(R.id.list_view)).getAdapter().getItemCount();
    }

    /** Types into a field and leaves it, as the step-4 rows read their text when focus goes. */
    private void type(android.view.View field, String text) throws Exception {
        // The focus change is what makes the row read its text; settle then runs any work the
        // change posted.
        field.requestFocus();
        ((TextView) field).setText(text);
        field.clearFocus();
        host.settle();
    }

    /**
     * Confirms the showing dialog. The platform AlertDialog and the AppCompat AlertDialog are
     * separate classes, so the code casts to whichever one instanceof matches before calling
     * getButton.
     */
    private void okDialog() throws Exception {
        android.app.Dialog d = Enrol.dialog();
        assertNotNull("a dialog", d);
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.settle();
    }

    /** Step 4 adds and swipes away jurisdiction rows, takes a TIN and stores the rows with /updateEEnrolmentTaxJurisdiction. */
    @Test
    public void step4StoresTaxResidencies() throws Exception {
        // Row 7 is form EF08, whose tax rows are queried below under B2612-08.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 7);
        Enrol.toStep4(host, form);
        // Choosing Hong Kong plus other jurisdictions creates one empty row, and Add makes a
        // second.
        host.click(form.findViewById(R.id.button_HKandJuri));
        assertEquals(1, taxRows(form));
        host.click(form.findViewById(R.id.button_Add));
        assertEquals(2, taxRows(form));
        RecyclerView rows = form.findViewById(R.id.list_view);
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration; if there were
        // several, the loop would keep the last one found.
        androidx.recyclerview.widget.ItemTouchHelper swipe = null;
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                swipe = (androidx.recyclerview.widget.ItemTouchHelper) rows.getItemDecorationAt(i);
            }
        }
        // Reflection reads ItemTouchHelper's private mCallback so that onSwiped can be called
        // directly, giving a left swipe without touch events. The taxRow call just before it lays
        // the list out, so that position 1 has a holder.
        java.lang.reflect.Field callback = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        taxRow(form, 1);
        ((androidx.recyclerview.widget.ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(rows.findViewHolderForAdapterPosition(1), androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        host.settle();
        // The swiped second row is gone, leaving only the first.
        assertEquals(1, taxRows(form));

        android.view.View row = taxRow(form, 0);
        ((android.widget.Spinner) row.findViewById(R.id.spinner_Jurisdication)).setSelection(2);
        host.settle();
        // Answering Yes (has a TIN) keeps Next disabled until a TIN is typed; the 18-character TIN
        // then enables it.
        host.click(taxRow(form, 0).findViewById(R.id.btn_Yes));
        assertFalse(form.findViewById(R.id.button_Next).isEnabled());
        type(taxRow(form, 0).findViewById(R.id.editText_Tin), "110101198506150011");
        assertTrue(form.findViewById(R.id.button_Next).isEnabled());
        host.click(form.findViewById(R.id.button_Next));
        // Next asks the user to confirm the combined residency. Confirming opens the
        // important-information PDF, and closing it leaves the form on step 5.
        assertTrue(Enrol.text(host.topView()).contains("You are a tax resident of Hong Kong and other jurisdictions. Continue?"));
        okDialog();
        Activity info = host.current();
        assertEquals("GeneralPDFViewerActivity", info.getClass().getSimpleName());
        assertTrue(Enrol.text(info.getWindow().getDecorView()).contains("PDF: mpf-important-info.pdf"));
        info.finish();
        host.settle();
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 5 of 6"));

        com.google.gson.JsonArray stored = Enrol.get("/getEEnrolmentTaxJurisdiction/S001/C001/91234567/B2612-08").getAsJsonArray();
        // Only one row is stored, because the swiped row is not sent.
        assertEquals(1, stored.size());
        assertEquals("China", stored.get(0).getAsJsonObject().get("taxResidency").getAsString());
        assertEquals("110101198506150011", stored.get(0).getAsJsonObject().get("tin").getAsString());
        // The Hong Kong and other jurisdictions answer is stored as residentStatus "2".
        assertEquals("2", Enrol.form("EF08").get("residentStatus").getAsString());
    }

    /** Step 4's rules: a status the address and phones contradict is refused; a row needs a valid TIN, or reason A (listed places only) or B with its text; C never passes. */
    @Test
    public void step4RefusesInconsistentAnswers() throws Exception {
        // Row 8 is form EF08's neighbour: its seeded address and phones conflict with a Not Hong
        // Kong answer.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 8);
        Enrol.toStep4(host, form);
        android.view.View next = form.findViewById(R.id.button_Next);
        // Not Hong Kong is refused with a dialog; Next stays disabled and no row is added.
        host.click(form.findViewById(R.id.button_NotHK));
        assertTrue(Enrol.text(host.topView()).contains("Please check your tax residency details."));
        okDialog();
        assertFalse(next.isEnabled());
        assertEquals(0, taxRows(form));

        host.click(form.findViewById(R.id.button_HKandJuri));
        ((android.widget.Spinner) taxRow(form, 0).findViewById(R.id.spinner_Jurisdication)).setSelection(2);
        host.settle();
        // No TIN with reason C brings up a dialog and never enables Next.
        host.click(taxRow(form, 0).findViewById(R.id.btn_No));
        host.click(taxRow(form, 0).findViewById(R.id.btn_OptionC));
        okDialog();
        assertFalse("option C", next.isEnabled());
        // Reason A also shows a dialog. It leaves Next disabled for entry 2, while switching the
        // same row to entry 7 enables it.
        host.click(taxRow(form, 0).findViewById(R.id.btn_OptionA));
        okDialog();
        assertFalse("option A for China", next.isEnabled());
        ((android.widget.Spinner) taxRow(form, 0).findViewById(R.id.spinner_Jurisdication)).setSelection(7);
        host.settle();
        assertTrue("option A for the Bahamas", next.isEnabled());
        // Reason B without its text disables Next again.
        host.click(taxRow(form, 0).findViewById(R.id.btn_OptionB));
        assertFalse("option B without its reason", next.isEnabled());
        host.click(taxRow(form, 0).findViewById(R.id.btn_Yes));
        // A 21-character TIN is refused and a 20-character one passes, so 20 is the upper limit.
        type(taxRow(form, 0).findViewById(R.id.editText_Tin), "123456789012345678901");
        assertFalse("a TIN over 20 characters", next.isEnabled());
        type(taxRow(form, 0).findViewById(R.id.editText_Tin), "12345678901234567890");
        assertTrue(next.isEnabled());
    }

    /** From step 4 (Hong Kong only) to step 5, past the important-information PDF. */
    private void toStep5(Activity form) throws Exception {
        // Answers Hong Kong only, confirms the dialog, and finishes the important-information PDF
        // on top, leaving the form at step 5.
        Enrol.toStep4(host, form);
        host.click(form.findViewById(R.id.button_HKOnly));
        host.click(form.findViewById(R.id.button_Next));
        okDialog();
        host.current().finish();
        host.settle();
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 5 of 6"));
    }

    /** The percentage field of the fund row with that code on step 5.1. */
    private static EditText fund(Activity form, String code) {
        // The fund rows are direct children of a LinearLayout. A row matches when it has a visible
        // TextView whose text is exactly the code; if none does, an AssertionError is thrown.
        android.view.ViewGroup rows = form.findViewById(R.id.linearLayout_fundChoice_enrollmentFormStep5_investment);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Enrol.findOrNull(rows.getChildAt(i), code) != null) {
                return rows.getChildAt(i).findViewById(R.id.editText_percentage_enrollmentFormStep5_investmentAdapter);
            }
        }
        throw new AssertionError("no fund " + code);
    }

    /** Own choice (/updateFormInvestmentChoiceFlag 2), percentages totalling 100, the summary, stored by /eEnrollmentFundchoice. */
    @Test
    public void step5StoresOwnFundChoice() throws Exception {
        // Row 9 is form EF10. The second option is own choice, and its Next stores
        // investmentChoiceFlag "2" before the fund list opens.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 9);
        toStep5(form);
        host.click(form.findViewById(R.id.linearLayout_second_enrollmentFormStep5));
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep5));
        assertEquals("2", Enrol.form("EF10").get("investmentChoiceFlag").getAsString());
        android.view.ViewGroup rows = form.findViewById(R.id.linearLayout_fundChoice_enrollmentFormStep5_investment);
        // Only three fund rows are shown, because the expired fund is left out.
        assertEquals("the expired fund is left out", 3, rows.getChildCount());
        fund(form, "BAL").setText("60");
        fund(form, "HKE").setText("40");
        // Setting the text recalculates the total: 60 + 40 shows "100 / 100%".
        assertEquals("100 / 100%", ((TextView) form.findViewById(R.id.textView_total_enrollmentFormStep5_investment)).getText().toString());
        Activity summary = host.click(form.findViewById(R.id.button_next_enrollmentFormStep5_investment));
        assertEquals("EnrollmentFormSummaryActivity", summary.getClass().getSimpleName());
        String shown = Enrol.text(summary.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Balanced Fund") && shown.contains("Hong Kong Equity Fund") && !shown.contains("Capital Guaranteed Fund"));
        // Next on the summary finishes it with a result. deliverResult hands that result to the
        // form, which goes on to step 6 and opens its declaration PDF.
        host.click(summary.findViewById(R.id.button_next_enrollmentFormSummaryActivity));
        Enrol.deliverResult(host, summary, form);
        leaveDeclarationPdf(form);

        // A TreeMap sorts by fund code, so toString gives a fixed order. CGF was never typed into
        // and is stored as 0.
        java.util.Map<String, String> stored = new java.util.TreeMap<>();
        for (com.google.gson.JsonElement e : Enrol.get("/getEEnrollmentFundchoice/S001/C001/91234567/B2612-10").getAsJsonArray()) {
            stored.put(e.getAsJsonObject().get("fundCode").getAsString(), e.getAsJsonObject().get("allocation").getAsString());
        }
        assertEquals("{BAL=60, CGF=0, HKE=40}", stored.toString());
    }

    /** Step 6 opens the declaration PDF on top; closes it and checks that step 6 is below. */
    private void leaveDeclarationPdf(Activity form) throws Exception {
        // Step 6 opens the declaration PDF on top of the form, and that PDF is the current
        // activity here.
        Activity pdf = host.current();
        assertEquals("GeneralPDFViewerActivity", pdf.getClass().getSimpleName());
        assertTrue(Enrol.text(pdf.getWindow().getDecorView()).contains("PDF: mpf-declaration.pdf"));
        pdf.finish();
        host.settle();
        assertTrue(Enrol.text(form.getWindow().getDecorView()).contains("Step 6 of 6"));
    }

    /** Step 5's rules: Next waits for a choice; allocations must total 100, each 0, 5-95 or 100; then DIS is stored as flag 1. */
    @Test
    public void step5RefusesBadAllocationsAndStoresDis() throws Exception {
        // Row 10 is form EF11, whose fund choices are queried under B2612-11.
        Activity form = Enrol.toStep3(host, Enrol.openList(host), 10);
        toStep5(form);
        // Step 5's Next stays disabled until an investment option is chosen.
        assertFalse(form.findViewById(R.id.button_next_enrollmentFormStep5).isEnabled());
        host.click(form.findViewById(R.id.linearLayout_second_enrollmentFormStep5));
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep5));
        android.view.View next = form.findViewById(R.id.button_next_enrollmentFormStep5_investment);

        // 60 + 30 makes 90, not 100, so Next is refused with the allocation rule.
        fund(form, "BAL").setText("60");
        fund(form, "CGF").setText("30");
        host.click(next);
        assertTrue(Enrol.text(host.topView()).contains("The allocations must add up to 100%, each 0%, 5% to 95%, or 100%."));
        okDialog();
        // Typing 20 into HKE is cut to 10, because BAL 60 and CGF 30 leave only 10.
        fund(form, "HKE").setText("20");
        assertEquals("capped at what the others leave", "10", fund(form, "HKE").getText().toString());
        // 3 + 67 + 30 makes 100, but 3 is below 5, so a different message is shown.
        fund(form, "HKE").setText("3");
        fund(form, "BAL").setText("67");
        host.click(next);
        assertTrue(Enrol.text(host.topView()).contains("Cannot smaller then 5%"));
        okDialog();
        // BAL alone at 97 falls between 95 and 100. This check runs when focus leaves the field,
        // hence the requestFocus and clearFocus around setText.
        fund(form, "CGF").setText("0");
        fund(form, "HKE").setText("0");
        EditText bal = fund(form, "BAL");
        bal.requestFocus();
        bal.setText("97");
        bal.clearFocus();
        host.settle();
        assertTrue(Enrol.text(host.topView()).contains("The value is not valid"));
        okDialog();
        // After all these refusals, nothing is stored for this form.
        assertEquals(0, Enrol.get("/getEEnrollmentFundchoice/S001/C001/91234567/B2612-11").getAsJsonArray().size());

        // Back returns from the fund list to the choice. The first option, the default strategy,
        // asks for confirmation, then opens step 6's PDF and stores flag "1".
        form.onBackPressed();
        host.settle();
        host.click(form.findViewById(R.id.linearLayout_first_enrollmentFormStep5));
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep5));
        assertTrue(Enrol.text(host.topView()).contains("Your contributions will be invested under the Default Investment Strategy."));
        okDialog();
        leaveDeclarationPdf(form);
        assertEquals("1", Enrol.form("EF11").get("investmentChoiceFlag").getAsString());
    }

    /** The thank-you page of a submitted form links its PDF; a rejected one shows the reason. */
    @Test
    public void thankYouPageLinksTheFormPdf() throws Exception {
        // Row 1 is a submitted form.
        Activity list = Enrol.openList(host);
        Activity thanks = Enrol.openRow(host, list, 1);
        assertEquals("EnrollmentThankYouPageActivity", thanks.getClass().getSimpleName());
        String shown = Enrol.text(thanks.getWindow().getDecorView());
        // The visible texts start with the status label and then the thank-you message.
        assertTrue(shown, shown.startsWith("Submitted|Thank you. Your enrolment form has been submitted."));
        // The download button starts an ACTION_VIEW intent for the form's PDF. Robolectric records
        // started intents, and getNextStartedActivity reads back the latest one.
        thanks.findViewById(R.id.button_download_thankYouPageActivity).performClick();
        android.content.Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.staffapp.example:8888/files/mpf-form-B2510-02.pdf", view.getDataString());
        thanks.findViewById(R.id.button_personalInfo_thankYouPageActivity).performClick();
        view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.staffapp.example:8888/files/mpf-personal-info.pdf", view.getDataString());
        thanks.finish();
        host.settle();

        // Rejected row 3 shows its reason and has no Download button.
        Activity rejected = Enrol.openRow(host, list, 3);
        shown = Enrol.text(rejected.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Rejected") && shown.contains("The copy of the HKID card could not be read. Please enrol again."));
        assertFalse(shown.contains("Download"));
    }

    /**
     * The declaration PDF, the PDPO choice and a finger signature (Submit waits for
     * one); the signature JPEG goes to the S3 stand-in through the AWS SDK, then /updateFormSignature;
     * the preview shows the PDF the server makes from the stored form; Submit sets it submitted and
     * the list, back on top, opens it as submitted.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void step6SignsPreviewsAndSubmits() throws Exception {
        // The method runs in Robolectric's native graphics mode, so the signature stroke is really
        // drawn. Row 11 is form EF12.
        Activity list = Enrol.openList(host);
        Activity form = Enrol.toStep3(host, list, 11);
        toStep5(form);
        host.click(form.findViewById(R.id.linearLayout_first_enrollmentFormStep5));
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep5));
        okDialog();
        leaveDeclarationPdf(form);
        // Robolectric only records the services the app asks to start, so startServices creates
        // and runs the ones requested so far.
        Enrol.startServices();
        android.view.View submit = form.findViewById(R.id.button_next_enrollmentFormStep5);
        // Submit stays disabled until there is a signature.
        assertFalse(submit.isEnabled());

        Activity pad = host.click(form.findViewById(R.id.relativeLayout_signArea_enrollmentStep5));
        assertEquals("EnrollmentFormStep6_Signature", pad.getClass().getSimpleName());
        android.view.View canvas = pad.findViewById(R.id.canvas_signature_enrollmentStep5_sign);
        // A single stroke: down at (20, 40), then ten moves of 15 pixels to the right each, with y
        // cycling through 40, 50 and 60 by i % 3, then up at (170, 50), where the last move also
        // ended.
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 20 + i * 15, 40 + (i % 3) * 10, 0));
        }
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 170, 50, 0));
        host.click(pad.findViewById(R.id.button_done_enrollmentStep5_sign));
        // Done finishes the signature pad, and deliverResult hands its result to the form, which
        // is what enables Submit.
        Enrol.deliverResult(host, pad, form);
        assertTrue("signed", submit.isEnabled());
        ((android.widget.CheckBox) form.findViewById(R.id.checkBox_disagreeDirectMarketing_enrollmentFormStep5)).setChecked(true);

        host.click(submit);
        // Settles up to 20 times, stopping once another screen is on top or a dialog shows. The
        // preview only appears after the upload and the server's PDF.
        for (int i = 0; i < 20 && host.current() == form && Enrol.dialog() == null; i++) {
            host.settle();
        }
        Activity preview = host.current();
        assertEquals("EnrollmentFormPreviewActivity", preview.getClass().getSimpleName());
        String shown = Enrol.text(preview.getWindow().getDecorView());
        assertTrue(shown, shown.contains("PDF: eenrolment-B2612-12.pdf") && shown.contains("page 1 of 1"));
        JsonObject stored = Enrol.form("EF12");
        // After the first Submit, the stored form has the signature path, the declaration flag
        // "true" and formStatusFlag "1".
        assertEquals("https://s3-us-west-2.amazonaws.com/ec-work/enrollment/S001/B2612-12/signature/B2612-12_91234567.jpg", stored.get("eeSignaturePath").getAsString());
        assertEquals("true", stored.get("declarationDataFlag").getAsString());
        assertEquals("1", stored.get("formStatusFlag").getAsString());

        android.view.View send = preview.findViewById(R.id.button_submit_enrollmentFormPreviewActivity);
        assertTrue(send.isEnabled());
        // Two dialogs follow: a confirmation, then the submitted message. After them the stored
        // formStatusFlag is "2".
        host.click(send);
        okDialog();
        assertTrue(Enrol.text(host.topView()).contains("Your enrolment form has been submitted."));
        okDialog();
        assertEquals("2", Enrol.form("EF12").get("formStatusFlag").getAsString());
        // Results pass down two levels: from the preview to the form, then from the form to the
        // list, and the list then opens the form's thank-you page.
        Enrol.deliverResult(host, preview, form);
        Activity thanks = Enrol.deliverResult(host, form, list);
        assertEquals("the list reopens the form as submitted", "EnrollmentThankYouPageActivity", thanks.getClass().getSimpleName());
        thanks.finish();
        host.settle();
        // Back on the list, row 11 now shows Submitted.
        assertEquals("Submitted", status(list, 11));
    }
}
