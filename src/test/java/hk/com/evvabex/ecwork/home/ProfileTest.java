/*
 * Covers the profile screen end to end through AppHost: one user logs in, opens the profile from
 * the drawer header's picture and checks the stored details shown. An invalid email is refused
 * locally and the server row stays unchanged, then several fields and a gallery photo are
 * submitted and read back from the server. The gallery is faked in three places that must all be
 * in place before the photo is tapped: a ContentProvider under the media authority, a registered
 * input stream for the picture's URI, and a package-manager entry that resolves the pick intent. A
 * second AppHost logs in afresh to show the saved values come back.
 */
package hk.com.evvabex.ecwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile, from the drawer header: view it, edit it with a photo from the gallery, and see it again after the next login. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editProfileWithGalleryPhoto_badEmailRefused_storedAndShownBack() throws Exception {
        AppHost host = new AppHost();
        Activity profile = openProfile(host, host.login("98100004", "Passw0rd8"));
        // Texts are gathered from the whole decor view, so containsAll passes whatever the layout
        // order of the fields.
        List<String> shown = AppHost.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Fung Chun Kit", "Harbour Trading Ltd.", "98100004", "2345 6789",
                "chunkit.fung@harbour-trading.example", "Room 5, 3/F", "21 Nathan Road", "Tsim Sha Tsui", "Kowloon")));

        type(profile, R.id.profile_email, "chunkit.fung@");
        host.click(profile.findViewById(R.id.tab_details_button));
        // Submitting with a half-typed email raises only an error dialog with a single OK button.
        assertEquals(List.of("The email address is not valid.", "OK"), AppHost.visibleTexts(host.topView()));
        ok();
        // Reading the server row right after the refusal proves the bad address never left the
        // device.
        assertEquals("nothing sent", "chunkit.fung@harbour-trading.example", user().getString("email"));

        type(profile, R.id.profile_phone_mobile, "6123 0000");
        type(profile, R.id.profile_email, "ck.fung@example.com");
        type(profile, R.id.profile_address1, "Room 8, 10/F");
        ((Spinner) profile.findViewById(R.id.profile_address5)).setSelection(2);
        pickFromGallery(host, profile);
        host.click(profile.findViewById(R.id.tab_details_button));
        assertEquals(List.of("Your profile change has been submitted.", "OK"), AppHost.visibleTexts(host.topView()));
        ok();

        JSONObject stored = user();
        // The mobile was typed without a country prefix but is stored with one, so the app adds it
        // when sending.
        assertEquals("+852 6123 0000", stored.getString("mobile"));
        assertEquals("ck.fung@example.com", stored.getString("email"));
        assertEquals("Room 8, 10/F", stored.getString("address1"));
        // The second address line was not edited and keeps its earlier value, so the submit sends
        // untouched fields as they were.
        assertEquals("21 Nathan Road", stored.getString("address2"));
        assertEquals("New Territories is area 3", "3", stored.getString("address5"));
        String photo = stored.getString("photoURL");
        assertTrue(photo, photo.startsWith("https://www.staffapp.example:8888/uploads/"));
        // Only the path from /uploads/ on is fetched, and a non-empty body shows the server stored
        // the picture it was sent.
        assertTrue("the stand-in serves the photo", HomeSteps.get(photo.substring(photo.indexOf("/uploads/"))).length() > 0);

        // A new AppHost and a new login make the profile load again from the server, not from the
        // edited screen.
        AppHost again = new AppHost();
        profile = openProfile(again, again.login("98100004", "Passw0rd8"));
        shown = AppHost.visibleTexts(profile.getWindow().getDecorView());
        // The mobile shows back without the prefix the server stores, and the area shows by its
        // name rather than its code.
        assertTrue(shown.toString(), shown.containsAll(List.of("6123 0000", "ck.fung@example.com", "Room 8, 10/F", "New Territories")));
    }

    @Test
    public void profileOpensForAUserWithNoAreaStored() throws Exception {
        AppHost host = new AppHost();
        Activity profile = openProfile(host, host.login("98110001", "Passw0rd7"));
        assertTrue(AppHost.visibleTexts(profile.getWindow().getDecorView()).contains("Ng Ka Ho"));
    }

    private static Activity openProfile(AppHost host, Activity main) throws Exception {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The profile is reached by tapping the picture in the drawer's first header view.
        Activity profile = host.click(drawer.getHeaderView(0).findViewById(R.id.header_username_imageView));
        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        return profile;
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the photo, picks "Gallery", and the gallery app answers with a picture of its media store. */
    private static void pickFromGallery(AppHost host, Activity profile) throws Exception {
        // A full-size JPEG written to the cache dir so the app can read a real image file from
        // disk.
        File picture = new File(profile.getCacheDir(), "IMG_0042.jpg");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // The provider is created under the media authority that the picked URI uses, and is
        // handed the file whose path its query returns.
        Robolectric.buildContentProvider(MediaStoreAnswer.class).create("media").get().file = picture;
        // Opening the content URI as a stream yields the picture's bytes, for code that reads the
        // image through the resolver rather than by path.
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);

        host.click(profile.findViewById(R.id.profile_header_imageView));
        assertEquals(List.of("Choose Image", "Camera", "Gallery", "Cancel"), AppHost.visibleTexts(host.topView()));
        // Item 1 is Gallery, after Camera at 0, matching the list asserted just above.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = HomeSteps.intentForOtherApp(5000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result goes back on the same pick intent, with RESULT_OK and the content URI as
        // data, as a gallery app would return it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        host.settle();
    }

    /** The media store's answer about a picture: where its file is. */
    public static class MediaStoreAnswer extends ContentProvider {
        File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            row.addRow(new Object[] {file.getAbsolutePath()});
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The user's row on the stand-in. */
    private static JSONObject user() throws Exception {
        // The ids helper returns a slash-separated string, and its parts are used in the order 0,
        // 2, 1 to build the user's path.
        String[] ids = HomeSteps.ids("C001", "98100004").split("/");
        return HomeSteps.getArray("/and/user/" + ids[0] + "/" + ids[2] + "/" + ids[1] + "/").getJSONObject(0);
    }
}
