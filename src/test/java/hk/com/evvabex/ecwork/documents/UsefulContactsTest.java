/*
 * Tests the useful-contacts screen after logging in and choosing its drawer item. The first test
 * reads both cards, then follows the pension provider card's buttons to a call, a shared vCard
 * file and a store link. The second uses a user without an agent and a device without a store app.
 * Each outside action is caught with Screens.outsideIntent, which fails if the app started one of
 * its own screens. The vCard check also parses the file the app wrote into its cache with
 * ez-vcard, rather than relying on the intent alone.
 */
package hk.com.evvabex.ecwork.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Useful contacts (drawer "Useful Contacts"): the pension provider's card (from /and/subscriber and
 * the user's agent fields) and the app provider's card; a hotline call, the agent's vCard, the
 * provider's app in the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UsefulContactsTest {

    private final AppHost host = new AppHost();

    @Test
    public void providerAndAgentCardsCallSaveTheAgentAndGetTheApp() throws Exception {
        Activity contacts = openContacts("91234567", "Passw0rd1");
        assertEquals("Useful Contacts", ((TextView) contacts.findViewById(R.id.tab_details_title)).getText().toString());
        // Only the wrapped list's laid-out children are read; the class's tall-screen qualifier
        // keeps both cards laid out.
        List<List<String>> rows = Screens.rows(list(contacts));
        // (A card's texts, then its header.)
        assertEquals(Arrays.asList("Hotline", "+852 2100 3000", "Website", "https://www.pension-provider.example",
                "Download the MPF App", "Your Agent", "Leung Siu Fong", "Office No.", "+852 2111 2222", "Mobile No.", "+852 6123 4567",
                "Email", "sf.leung@pension-provider.example", "Save Contact to Phonebook", "Your Pension Provider"), rows.get(0));
        assertEquals(Arrays.asList("Hotline", "+852 3100 4000", "Website", "https://www.staffapp.example", "Your Mobile Application Provider"),
                rows.get(1));

        // The first child is the pension provider's card; its buttons are clicked directly below.
        View provider = list(contacts).getChildAt(0);
        provider.findViewById(R.id.userful_contact_hotline).performClick();
        // The call permission is asked for first; the user allows it.
        ShadowActivity shadow = shadowOf(contacts);
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is handed to the activity under the request code it asked with, so the call
        // goes ahead only once the activity sees this result.
        contacts.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Screens.outsideIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled without the spaces the card shows.
        assertEquals("tel:+85221003000", call.getDataString());

        // The vCard is shared through FileProvider, whose roots cached during an earlier test
        // would point at that test's folders.
        Screens.newFileProviderRoots();
        provider.findViewById(R.id.userful_contact_agent_download).performClick();
        Intent vcard = Screens.outsideIntent();
        assertEquals(Intent.ACTION_VIEW, vcard.getAction());
        assertEquals("text/x-vcard", vcard.getType());
        // The authority is the app's package name plus ".fileprovider", so the URI resolves to the
        // app's own provider.
        assertEquals("hk.com.evvabex.ecwork.fileprovider", vcard.getData().getAuthority());
        assertTrue(vcard.getData().getPath().endsWith("/vcard/agent.vcf"));
        // Reads the file the URI names, under the cache's vcard folder, and parses its first card.
        VCard agent = Ezvcard.parse(new String(Files.readAllBytes(new File(contacts.getCacheDir(), "vcard/agent.vcf").toPath()),
                StandardCharsets.UTF_8)).first();
        // The agent's shown name is split into family and given parts.
        assertEquals("Leung", agent.getStructuredName().getFamily());
        assertEquals("Siu Fong", agent.getStructuredName().getGiven());
        List<String> phones = new ArrayList<>();
        for (Telephone phone : agent.getTelephoneNumbers()) {
            phones.add(phone.getTypes() + " " + phone.getText());
        }
        // Each entry is the type list followed by the number: the vCard keeps the mobile first and
        // drops the country code the card shows.
        assertEquals(Arrays.asList("[cell] 6123 4567", "[work] 2111 2222"), phones);
        assertEquals("sf.leung@pension-provider.example", agent.getEmails().get(0).getValue());

        provider.findViewById(R.id.userful_contact_download_mpf).performClick();
        // With Robolectric's activity checks off, the store-scheme link is started as is.
        assertEquals("market://details?id=com.manulife.mpf", Screens.outsideIntent().getDataString());
    }

    @Test
    public void withoutAgentOrStoreApp() throws Exception {
        // This user has no agent fields, so the card's agent part and its vCard button are left
        // out.
        Activity contacts = openContacts("97900001", "Passw0rd9");
        // No agent: the pension provider's card has no agent part and no vCard button.
        assertEquals(Arrays.asList("Hotline", "+852 2100 3000", "Website", "https://www.pension-provider.example",
                "Download the MPF App", "Your Pension Provider"), Screens.rows(list(contacts)).get(0));

        // No store app on the phone: the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, only the browser registered here handles https views, so the
        // store scheme finds no handler and the app falls back to the web address.
        ComponentName browser = new ComponentName("example.browser", "example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        list(contacts).getChildAt(0).findViewById(R.id.userful_contact_download_mpf).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.manulife.mpf", Screens.outsideIntent().getDataString());
    }

    private Activity openContacts(String phone, String password) throws Exception {
        Activity main = host.login(phone, password);
        Activity contacts = Screens.drawerItem(host, main, R.id.nav_userful_contact);
        assertEquals("UserfulContactActivity", contacts.getClass().getSimpleName());
        return contacts;
    }

    /**
     * Rows live in the ListView that the sticky-header view wraps.
     */
    private static ListView list(Activity contacts) {
        return ((StickyListHeadersListView) contacts.findViewById(R.id.contact_tab_listView)).getWrappedList();
    }
}
