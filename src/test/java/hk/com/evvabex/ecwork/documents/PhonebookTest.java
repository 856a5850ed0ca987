/*
 * Drives the phonebook screen through a logged-in session: each test logs in, opens the drawer
 * item, then reads or taps rows of the ListView wrapped inside the sticky-header view. The first
 * test checks grouping under department headers, the department spinner, the case-insensitive name
 * search, a colleague's card and the photo screen it opens. The second checks a card whose photo
 * and extra fields are missing: those fields are hidden and the picture is inert. The helpers read
 * row texts and card fields in a fixed order, so whole lists can be compared in one assertion.
 */
package hk.com.evvabex.ecwork.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Phonebook (drawer "Phonebook"): the company's colleagues from /phonebookByCompany under
 * department headers, the department and name filters, a colleague's card and photo. Seeded:
 * data.json "phonebook" (six colleagues of C001 in four departments).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhonebookTest {

    /**
     * JUnit builds a new instance for each test method, so every test runs with its own host and
     * its own login.
     */
    private final AppHost host = new AppHost();

    @Test
    public void colleaguesByDepartmentFilteredAndShownWithTheirPhoto() throws Exception {
        Activity phonebook = openPhonebook();
        assertEquals("Phonebook", ((TextView) phonebook.findViewById(R.id.tab_details_title)).getText().toString());
        // A header above the first colleague of each department.
        // (A row's texts: name, department, then the header above it, if any.)
        assertEquals(Arrays.asList(
                Arrays.asList("Chan Tai Man", "Finance", "Finance"),
                Arrays.asList("Cheung Wing Yan", "Finance"),
                Arrays.asList("Ho Mei Ling", "Human Resources", "Human Resources"),
                Arrays.asList("Yip Chi Keung", "IT", "IT"),
                Arrays.asList("Cheung Wai Kit", "Operations", "Operations"),
                Arrays.asList("Wong Siu Ming", "Operations")), rows(phonebook));

        Spinner departments = phonebook.findViewById(R.id.phonebook_tab_department);
        // Five entries: "All" first, then one per department of the list, four here. Position 4 is
        // therefore the last department, whose two colleagues are all that remain below.
        assertEquals(5, departments.getCount());
        assertEquals("All", departments.getItemAtPosition(0));
        departments.setSelection(4);
        host.settle();
        assertEquals(Arrays.asList(
                Arrays.asList("Cheung Wai Kit", "Operations", "Operations"),
                Arrays.asList("Wong Siu Ming", "Operations")), rows(phonebook));

        // The name search looks through everyone, ignoring case.
        ((EditText) phonebook.findViewById(R.id.phonebook_tab_search)).setText(" cheung ");
        host.settle();
        // The padded query still matches, so surrounding spaces are dropped. Each match is now the
        // first of its department in the list, so each gets its header again.
        assertEquals(Arrays.asList(
                Arrays.asList("Cheung Wing Yan", "Finance", "Finance"),
                Arrays.asList("Cheung Wai Kit", "Operations", "Operations")), rows(phonebook));
        ((EditText) phonebook.findViewById(R.id.phonebook_tab_search)).setText("");
        // Clearing the query restores the full list, so the colleague tapped next is among the
        // laid-out children that tapRow searches.
        host.settle();

        Activity card = Screens.tapRow(host, list(phonebook), "Chan Tai Man");
        assertEquals("PhonebookTab1DetailsActivity", card.getClass().getSimpleName());
        // The name shows twice, once as the card's title and once in its name field, because
        // card() reads both.
        assertEquals(Arrays.asList("Chan Tai Man", "Chan Tai Man", "Finance", "taiman.chan@harbour-trading.example",
                "finance@harbour-trading.example", "+852 2345 6789", "+852 9123 4567"), card(card));
        Activity photo = host.click(card.findViewById(R.id.phonebook_tab_row_item_image));
        assertEquals("PhonebookImageActivity", photo.getClass().getSimpleName());
        assertEquals("Chan Tai Man", ((TextView) photo.findViewById(R.id.tab_details_title)).getText().toString());
    }

    @Test
    public void colleagueWithoutPhotoOrSecondNumbersShowsOnlyWhatThereIs() throws Exception {
        Activity phonebook = openPhonebook();
        Activity card = Screens.tapRow(host, list(phonebook), "Wong Siu Ming");
        assertEquals(Arrays.asList("Wong Siu Ming", "Wong Siu Ming", "Operations", "siuming.wong@harbour-trading.example",
                "+852 2345 6720"), card(card));
        // No photo: the picture opens nothing.
        assertFalse(card.findViewById(R.id.phonebook_tab_row_item_image).hasOnClickListeners());
        // Clicking returns the same activity, so the tap started no screen.
        assertTrue(card == host.click(card.findViewById(R.id.phonebook_tab_row_item_image)));
    }

    private Activity openPhonebook() throws Exception {
        Activity main = host.login("91234567", "Passw0rd1");
        Activity phonebook = Screens.drawerItem(host, main, R.id.nav_phone_book);
        assertEquals("PhonebookActivity", phonebook.getClass().getSimpleName());
        return phonebook;
    }

    /** The card's title and its shown fields. */
    private static List<String> card(Activity card) {
        // Texts are gathered in this fixed field order, so a field the card hides drops out of the
        // list instead of leaving a gap; the second test's five-entry list relies on this.
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tab_details_title, R.id.phonebook_tab_row_item_name, R.id.phonebook_tab_row_item_department,
                R.id.phonebook_tab_row_item_email1, R.id.phonebook_tab_row_item_email2, R.id.phonebook_tab_row_item_tel3,
                R.id.phonebook_tab_row_item_tel4}) {
            texts.addAll(AppHost.visibleTexts(card.findViewById(id)));
        }
        return texts;
    }

    private static ListView list(Activity phonebook) {
        // The sticky-header view wraps an ordinary ListView; rows are read and tapped on that
        // inner list.
        return ((StickyListHeadersListView) phonebook.findViewById(R.id.phonebook_tab_listView)).getWrappedList();
    }

    private static List<List<String>> rows(Activity phonebook) {
        // Only laid-out children are read, so the class's tall-screen qualifier is what keeps all
        // six rows on screen.
        return Screens.rows(list(phonebook));
    }
}
