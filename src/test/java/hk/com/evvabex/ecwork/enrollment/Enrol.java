package hk.com.evvabex.ecwork.enrollment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

/** Steps of the e-enrolment tests: the seeded user, the home tile, the list rows. */
final class Enrol {
    /** The seeded user whose e-enrolment forms (enrolForms of data.json) the tests use. */
    static final String PHONE = "91234567", PASSWORD = "Passw0rd1";

    private Enrol() {
    }

    /** Logs in and opens E-enrolment from its home tile; returns the list screen. */
    static Activity openList(AppHost host) throws Exception {
        Activity home = host.login(PHONE, PASSWORD);
        View tile = itemOf(find(home.getWindow().getDecorView(), "e-Enrolment"));
        Activity list = host.click(tile);
        assertTrue(list.getClass().getSimpleName(), list.getClass().getSimpleName().equals("EnrollmentListActivity"));
        return list;
    }

    /** Taps row i of the list of forms (seed order). */
    static Activity openRow(AppHost host, Activity list, int i) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recyclerView_enrollList_enrollmentListActivity);
        rows.scrollToPosition(i);
        host.settle();
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
        assertNotNull("row " + i, row);
        return host.click(row.itemView);
    }

    /** The visible view under root whose text is exactly text. */
    static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertNotNull("no view shows \"" + text + "\" in " + AppHost.visibleTexts(root), found);
        return found;
    }

    static TextView findOrNull(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findOrNull(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The item of a RecyclerView (or the view itself) that holds v. */
    static View itemOf(View v) {
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item.getParent() instanceof RecyclerView ? item : v;
    }

    /** From the list, opens row i and walks steps 1 and 2 (agreement ticked) to step 3. */
    static Activity toStep3(AppHost host, Activity list, int i) throws Exception {
        Activity form = openRow(host, list, i);
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep1));
        ((android.widget.CheckBox) form.findViewById(R.id.button_agreement_enrollmentFormStep2)).setChecked(true);
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep2));
        return form;
    }

    /** From step 3 (its seeded data valid), Next to step 4. */
    static void toStep4(AppHost host, Activity form) throws Exception {
        host.click(form.findViewById(R.id.button_next_enrollmentFormStep3));
        assertTrue(AppHost.visibleTexts(form.getWindow().getDecorView()).contains("Step 4 of 6"));
    }

    /** A GET to the stand-in as the app's Retrofit client makes it; the answer as JSON. */
    static com.google.gson.JsonElement get(String path) throws Exception {
        okhttp3.OkHttpClient client = hk.com.evvabex.ecwork.utils.SSLCertUtils.getHttpClient(org.robolectric.RuntimeEnvironment.getApplication());
        try (okhttp3.Response r = client.newCall(new okhttp3.Request.Builder().url("https://api.enrolment.example:8888" + path).build()).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string());
        }
    }

    /** The stored form with that _id. */
    static com.google.gson.JsonObject form(String id) throws Exception {
        return get("/getEEnrolmentForm/" + id).getAsJsonArray().get(0).getAsJsonObject();
    }

    static String text(View root) {
        return String.join("|", AppHost.visibleTexts(root));
    }

    /**
     * The system's part when an activity started for a result finishes (the test host does not do
     * it): hands the child's result to the activity that started it, then lets the app settle.
     */
    static Activity deliverResult(AppHost host, Activity child, Activity parent) throws Exception {
        assertTrue(child.isFinishing() || child.isDestroyed());
        org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(child);
        org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(), result.getResultCode(), result.getResultIntent());
        return host.settle();
    }

    /** The system's part for the services the app asked to start: creates and starts them. */
    static void startServices() throws Exception {
        android.content.Intent intent;
        while ((intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The showing dialog, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
