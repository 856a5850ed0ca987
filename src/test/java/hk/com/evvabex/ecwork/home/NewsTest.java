/*
 * Opens News from the drawer on a fixed phone-sized screen and checks tabs, rows and detail
 * screens. The first test reads each of the four tabs' rows, tagging those whose mark was drawn
 * from the unread shape. It then opens an unread item and confirms that its notification key is
 * gone on the server, that only the other unread item stays flagged, and that the row's mark has
 * gone after going back. The second test opens a resource with a PDF, checks both PDF captions,
 * shares the downloaded attachment through a chooser and compares the saved file with the served
 * bytes, then opens a web-page resource without an attachment.
 */
package hk.com.evvabex.ecwork.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News from the drawer: four tabs by news type with unread marks; reading an item; a PDF resource and its shared attachment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class NewsTest {

    /** 98100005 has the notifications of "Year-end dinner" (2001) and "Dining 15% off" (2004), so these two are unread. */
    @Test
    public void fourTabsByTypeWithUnreadMarks_readingAnUnreadItemMarksItRead() throws Exception {
        AppHost host = new AppHost();
        host.login("98100005", "Passw0rd8");
        Activity news = HomeSteps.drawer(host, R.id.nav_news);
        assertEquals("NewsActivity", news.getClass().getSimpleName());
        // rows() below selects each tab before reading it, because only the list inside the page
        // now shown is searched.
        assertEquals(List.of("My News", "My Resources", "Pension & Health", "Special Offer"), tabTitles(news));
        assertEquals(List.of("Year-end dinner (unread)", "New office hours"), rows(host, news, 0));
        assertEquals(List.of("Staff handbook", "Health and safety at work"), rows(host, news, 1));
        assertEquals(List.of("MPF fund performance report", "Free health check"), rows(host, news, 2));
        assertEquals(List.of("Dining 15% off (unread)", "Gym membership offer"), rows(host, news, 3));

        // Back to the first tab, so tapRow finds the dinner row in the page now shown and not in
        // the last selected one.
        selectTab(host, news, 0);
        Activity item = HomeSteps.tapRow(host, "Year-end dinner");
        assertEquals("NewsTab1DetailsActivity", item.getClass().getSimpleName());
        // The date, title and download label are the visible texts under the date view's parent,
        // so the list follows layout order.
        assertEquals(List.of("2026-12-01 09:00:00", "Year-end dinner", "Download"), texts(item.findViewById(R.id.news_tab_details_date).getParent()));
        assertEquals("https://www.staffapp.example:8888/page/N2001-C001?lang=eng",
                shadowOf((WebView) item.findViewById(R.id.news_tab_details_content)).getLastLoadedUrl());
        // Reading the item deleted its notification on the server, so only the other unread item's
        // key remains.
        assertEquals("read on the server", List.of("K2401-C001"), HomeSteps.notificationKeys("C001", "98100005"));
        JSONArray served = HomeSteps.getArray("/and/news/" + HomeSteps.ids("C001", "98100005"));
        // The expected unread flag is true only for the item whose notification remains; the item
        // id is the assertion message, so a failure names the item.
        for (int i = 0; i < served.length(); i++) {
            assertEquals(served.getJSONObject(i).getString("_id"), served.getJSONObject(i).getString("_id").equals("N2401-C001"),
                    served.getJSONObject(i).getBoolean("unread"));
        }

        item.onBackPressed();
        assertEquals("NewsActivity", host.settle().getClass().getSimpleName());
        // The row is looked up again after returning, so the check reads the list as it is drawn
        // now.
        View row = HomeSteps.row(news.getWindow().getDecorView(), "Year-end dinner");
        assertFalse("its mark is gone", unread(row));
    }

    @Test
    public void resourceShowsItsPdfAndSharesTheAttachment_webPageWithoutAttachment() throws Exception {
        AppHost host = new AppHost();
        host.login("98100005", "Passw0rd8");
        Activity news = HomeSteps.drawer(host, R.id.nav_news);
        selectTab(host, news, 1);
        Activity item = HomeSteps.tapRow(host, "Staff handbook");
        assertEquals("NewsTab2DetailsActivity", item.getClass().getSimpleName());
        // The visible texts are used as the assertion message, so a failure prints what the screen
        // showed.
        List<String> shown = AppHost.visibleTexts(item.getWindow().getDecorView());
        assertEquals(shown.toString(), View.VISIBLE, item.findViewById(R.id.news_tab_details_url_pdf).getVisibility());
        // The pattern accepts any text between the file name and the page count; both the URL PDF
        // and the attachment PDF must show one page.
        assertTrue(shown.toString(), texts(item.findViewById(R.id.news_tab_details_url_pdf)).get(0).matches("PDF: staff-handbook\\.pdf.*, page 1 of 1"));
        assertTrue(shown.toString(), texts(item.findViewById(R.id.news_tab_details_attach_pdf)).get(0).matches("PDF: staff-handbook\\.pdf.*, page 1 of 1"));

        TextView download = item.findViewById(R.id.news_tab_details_download);
        assertEquals("Download Attachment", download.getText().toString());
        // The click only starts the download; intentForOtherApp then runs the main looper for up
        // to 15 seconds until an intent with no component, here the share chooser, is started.
        download.performClick();
        Intent chooser = HomeSteps.intentForOtherApp(15000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The shared stream goes through the app's file provider and points at the same file that
        // is compared below.
        assertEquals(Uri.parse("content://hk.com.evvabex.ecwork.fileprovider/external_files/ecWork/staff-handbook.pdf"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        File file = new File(item.getExternalFilesDir(null), "ecWork/staff-handbook.pdf");
        try (InputStream served = new URL("https://www.staffapp.example:8888/files/staff-handbook.pdf").openStream()) {
            // The saved file must match the served file byte for byte, which shows that the
            // download wrote all of it.
            assertArrayEquals("the stand-in's PDF", served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        item.onBackPressed();
        host.settle();
        item = HomeSteps.tapRow(host, "Health and safety at work");
        // The second resource is a web page, so its URL loads in the details web view.
        assertEquals("https://www.staffapp.example:8888/page/N2102?lang=eng", shadowOf((WebView) item.findViewById(R.id.news_tab_details_url)).getLastLoadedUrl());
        // Compatibility mode is expected for this page's mixed content, as the message states.
        assertEquals("no http script in the https page", android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) item.findViewById(R.id.news_tab_details_url)).getSettings().getMixedContentMode());
        assertEquals(View.GONE, item.findViewById(R.id.news_tab_details_url_pdf).getVisibility());
        // Without an attachment both the PDF view and the download button are GONE, not just
        // empty.
        assertEquals("no attachment, no button", View.GONE, item.findViewById(R.id.news_tab_details_download).getVisibility());
    }

    private static List<String> tabTitles(Activity news) {
        TabLayout tabs = tabs(news);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * The TabLayout is a child of the container pager, found by its type among the children;
     * AssertionError when there is none.
     */
    private static TabLayout tabs(Activity news) {
        ViewPager pager = news.findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof TabLayout) {
                return (TabLayout) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no tabs");
    }

    /** Selects a tab and gives its rows' titles, "(unread)" after those marked unread. */
    private static List<String> rows(AppHost host, Activity news, int tab) throws Exception {
        selectTab(host, news, tab);
        ListView list = HomeSteps.shownPage(news.findViewById(R.id.container)).findViewById(R.id.news_tab_listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter create a new row for each position, so
            // rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.news_tab_row_item_title)).getText().toString();
            // The suffix lets one list comparison check both the titles and the unread marks.
            rows.add(unread(row) ? title + " (unread)" : title);
        }
        return rows;
    }

    private static void selectTab(AppHost host, Activity news, int tab) throws Exception {
        tabs(news).getTabAt(tab).select();
        // settle lets the pager move to the chosen page before its list is searched.
        host.settle();
    }

    private static boolean unread(View row) {
        ImageView mark = row.findViewById(R.id.news_tab_row_item_unread);
        // A row is unread only when its mark is visible, has a drawable, and that drawable was
        // created from the unread shape; failing any of the three gives false.
        return mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null
                && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.shape_unread;
    }

    /**
     * Takes Object because getParent returns a ViewParent; the cast throws for a parent that is
     * not a View.
     */
    private static List<String> texts(Object view) {
        return AppHost.visibleTexts((View) view);
    }
}
