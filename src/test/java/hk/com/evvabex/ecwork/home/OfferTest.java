/*
 * Drives the offers screens end to end through AppHost: a user logs in, opens the offers screen
 * from the drawer or the home tile, and the test reads what the screen shows. Offer titles are
 * read by binding each adapter position directly, so rows that are off screen count too. Opening a
 * row leads to the detail screen and, from there, the PDF viewer. The exclusive-mode test changes
 * a subscriber flag on the server before logging in and writes it back in a finally block, because
 * server data carries over between tests.
 */
package hk.com.evvabex.ecwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Special offers (2004) and pension & health (2003); "coming soon" when a company has none; the exclusive-offer screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class OfferTest {

    @Test
    public void offerListsAndAnOffersDetailWithItsPdf() throws Exception {
        AppHost host = new AppHost();
        host.login("91234567", "Passw0rd1");
        Activity offers = HomeSteps.drawer(host, R.id.nav_special_offer);
        assertEquals("SpecialOfferActivity", offers.getClass().getSimpleName());
        View page = HomeSteps.shownPage(offers.findViewById(R.id.special_offer_container));
        // Both lists are read through titles(), which binds every position itself, so the order
        // asserted is the adapter's order and not just what fits on screen.
        assertEquals(List.of("Dining 15% off", "Gym membership offer"), titles(page.findViewById(R.id.special_offer_list_container)));
        assertEquals(List.of("MPF fund performance report", "Free health check"), titles(page.findViewById(R.id.medical_list_container)));
        // When the company has offers of both kinds, neither coming-soon label may take up space,
        // so GONE is asserted rather than merely not shown.
        assertEquals(View.GONE, page.findViewById(R.id.special_offer_coming_soon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.medical_coming_soon).getVisibility());

        Activity offer = host.click(HomeSteps.row(page, "Dining 15% off"));
        assertEquals("SpecialOfferDetailsActivity", offer.getClass().getSimpleName());
        assertEquals("Dining 15% off", ((TextView) offer.findViewById(R.id.offer_details_title)).getText().toString());
        // The detail body is a WebView, so its content is checked by the last URL Robolectric
        // recorded for it, which carries the offer's page and the language parameter.
        assertEquals("https://www.staffapp.example:8888/page/N2401-C001?lang=eng", shadowOf((WebView) offer.findViewById(R.id.offer_details_content)).getLastLoadedUrl());

        Activity pdf = host.click(offer.findViewById(R.id.offer_details_download));
        assertEquals("GeneralPDFViewerActivity", pdf.getClass().getSimpleName());
        String shown = AppHost.visibleTexts(pdf.findViewById(R.id.pdfView_main_generalPDFViewerActivity)).get(0);
        // The pattern lets any text sit between the file name and the page count, so a suffix on
        // the downloaded copy's name does not break the match.
        assertTrue(shown, shown.matches("PDF: dining-offer\\.pdf.*, page 1 of 1"));

        // Back from the PDF viewer, then back from the detail screen, settling after each so the
        // offers page is current again before the list is touched.
        pdf.onBackPressed();
        host.settle().onBackPressed();
        host.settle();
        RecyclerView specialOffers = page.findViewById(R.id.special_offer_list_container);
        // A RecyclerView only creates views for laid-out positions, so the second row is scrolled
        // to and settled before it is looked up.
        specialOffers.scrollToPosition(1);
        host.settle();
        offer = host.click(HomeSteps.row(specialOffers, "Gym membership offer"));
        // The second offer has no attachment, and its download button must be GONE rather than
        // shown disabled.
        assertEquals("no attachment, no button", View.GONE, offer.findViewById(R.id.offer_details_download).getVisibility());
    }

    /** 98100006's company (C004) has no offers of either kind; the home tile opens the screen. */
    @Test
    public void companyWithoutOffersSeesComingSoon() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("98100006", "Passw0rd8");
        Activity offers = host.click(HomeSteps.row(HomeSteps.shownPage(main.findViewById(R.id.container)), "Special Offer"));
        assertEquals("SpecialOfferActivity", offers.getClass().getSimpleName());
        View page = HomeSteps.shownPage(offers.findViewById(R.id.special_offer_container));
        assertEquals("Coming soon", ((TextView) page.findViewById(R.id.special_offer_coming_soon)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.special_offer_coming_soon).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.medical_coming_soon).getVisibility());
        // With nothing to list, the screen sets no adapter at all on either list, so the adapters
        // are asserted null, not empty.
        assertNull(((RecyclerView) page.findViewById(R.id.special_offer_list_container)).getAdapter());
        assertNull(((RecyclerView) page.findViewById(R.id.medical_list_container)).getAdapter());
    }

    /** With the subscriber in MPF exclusive mode, the offer entry opens the exclusive offer, whose buttons open the provider's apps. */
    @Test
    public void exclusiveModeShowsTheExclusiveOfferWithItsAppLinks() throws Exception {
        // The reply to the PUT is parsed here and its mpfExclusiveMode value is written back in
        // the finally block, so the flag is reset even when an assertion fails.
        JSONObject before = new JSONObject(HomeSteps.put("/standin/subscriber/S001", "mpfExclusiveMode=true"));
        try {
            AppHost host = new AppHost();
            host.login("98100006", "Passw0rd8");
            Activity exclusive = HomeSteps.drawer(host, R.id.nav_special_offer);
            assertEquals("ExclusiveOfferActivity", exclusive.getClass().getSimpleName());
            assertEquals("MPF Exclusive Offer", ((TextView) exclusive.findViewById(R.id.exclusive_offer_title)).getText().toString());

            exclusive.findViewById(R.id.exclusive_offer_and_download).performClick();
            // The Android button must hand off a VIEW intent whose data is the store's market
            // link.
            Intent android = HomeSteps.intentForOtherApp(3000);
            assertEquals(Intent.ACTION_VIEW, android.getAction());
            assertEquals(Uri.parse("market://details?id=example.mpf"), android.getData());
            exclusive.findViewById(R.id.exclusive_offer_ios_download).performClick();
            assertEquals(Uri.parse("https://apps.example/ios/mpf"), HomeSteps.intentForOtherApp(3000).getData());
        } finally {
            HomeSteps.put("/standin/subscriber/S001", "mpfExclusiveMode=" + before.getBoolean("mpfExclusiveMode"));
        }
    }

    /** The item titles of an offer list, as its adapter binds them. */
    private static List<String> titles(RecyclerView list) {
        // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder
        // whatever the adapter's holder type is.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type, so lists that mix item
            // layouts are still read correctly.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.offer_item_title)).getText().toString());
        }
        return titles;
    }
}
