/*
 * Hosts the useful-contact screen as a ViewPager with a single page built by
 * BaseSectionsPagerAdapter from UserfulContactCreateView, with its tab strip hidden. onCreate
 * first sets the pager up without data and shows a progress bar, then starts
 * UserfulContactLoadData. On success the first result array is saved to shared preferences and the
 * adapter is rebuilt with MyUtils.getUserInfoToJSONArray and the loader's titles; on error a
 * message is shown. phoneOnClick dials the number in a tapped TextView, or saves it and asks for
 * CALL_PHONE, and onRequestPermissionsResult reads the saved number back and dials it once
 * permission is granted.
 */
package hk.com.evvabex.ecwork.activity.userfulcontact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class UserfulContactActivity extends BaseActivity {

    private FragmentStatePagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private ProgressBar progressBar;
    /**
     * Index of the page to show, taken from the "tab" extra.
     */
    private int tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userful_contact);
        Bundle b = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so getInt throws and the catch
        // falls back to page 0; a missing "tab" key also yields 0.
        try {
            tab = b.getInt("tab");
        } catch (Exception e) {
            tab = 0;
        }

        progressBar = findViewById(R.id.progress_loading_bar);


        mViewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.sliding_tabs);

        String language = MyUtils.getLanguage(this);

        configToolBar(MyUtils.getString(this,"usefulContact","",language));

        // This first adapter gets null data and one title, so the page starts empty until the load
        // below succeeds.
        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), this, UserfulContactCreateView.class.getName(), null, new String[] {MyUtils.getString(this,"usefulContact","",language)});
        try {
            mViewPager.setAdapter(mSectionsPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // There is only one page, and ViewPager clamps the index into range, so any tab value ends
        // on page 0.
        mViewPager.setCurrentItem(tab);

        // setupWithViewPager builds the tabs from the adapter's page titles; it runs again after
        // the adapter is replaced.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // TabLayoutヘッダーを設置しない場合は、tabLayout.setVisibility(android.view.View.GONE);
        tabLayout.setVisibility(View.GONE);
        // The progress bar stays visible until one of the loader callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        new UserfulContactLoadData(this).setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray response, Map<String, Object> object) {
                // Element 0 holds the objects from the loader's single request; commit writes
                // synchronously, so the value is stored before the adapter below is rebuilt.
                getSharedPreferences("my_application", MODE_PRIVATE)
                        .edit()
                        .putString("my_application_subscriber_info", MyUtils.getJSONArray(response, 0).toString())
                        .commit();

                String language = MyUtils.getLanguage(activity);

                // The titles array is the one UserfulContactLoadData puts into the map under
                // "titles" before calling onSuccess.
                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, UserfulContactCreateView.class.getName(), MyUtils.getUserInfoToJSONArray(activity), (String[])object.get("titles"));
                try {
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The current page and tab setup are applied again because a new adapter has just
                // been set.
                mViewPager.setCurrentItem(tab);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onErrorResponse(Activity activity, Exception error, Map<String, Object> object) {
                progressBar.setVisibility(View.GONE);
                String language = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", language));
            }
        });
    }

    /**
     * v must be a TextView, otherwise the cast throws ClassCastException.
     */
    public void phoneOnClick(View v) {

        String phone = ((TextView)v).getText().toString();
        // Spaces are removed and surrounding whitespace trimmed, so "+852 1234 5678" becomes
        // "+85212345678" for the tel: URI.
        phone = phone.replace(" ","");
        phone = phone.trim();

        boolean hasPermission = false;

        int checkSelfPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (PackageManager.PERMISSION_GRANTED == checkSelfPermissionResult) {
            hasPermission = true;
        }
        if (Build.VERSION.SDK_INT >= 33) { //API33(Android13(TIRAMISU)以降
            hasPermission = PackageManager.PERMISSION_GRANTED == checkSelfPermissionResult;
        }
        if (hasPermission) {
            Log.i("EC2","phone " + phone);
            // ACTION_CALL places the call directly, which is why CALL_PHONE must be granted first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);

        } else {
            // The number is saved because the permission answer arrives later in
            // onRequestPermissionsResult, which has no access to this view.
            getSharedPreferences("my_application", MODE_PRIVATE)
                    .edit()
                    .putString("my_application_call_phone_number",phone)
                    .commit();

            // The request code is matched against the same constant in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Constance.REQUEST_CALL_PHONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constance.REQUEST_CALL_PHONE:
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before indexing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ユーザーが「許可する」を選択した場合はgrantResultsの要素数は1で
                    // PackageManager.PERMISSION_GRANTED（値0）が入っているのでこの条件にあてはまる。

                    SharedPreferences sharedPreferences = getSharedPreferences("my_application", MODE_PRIVATE);
                    String PhoneNumber = sharedPreferences.getString("my_application_call_phone_number", null);

                    // isNotBlank rejects null, empty and whitespace-only values, so nothing is
                    // dialled if no number was saved.
                    if (StringUtils.isNotBlank(PhoneNumber)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
                        startActivity(intent);
                    }
                }
                // Any other request code matches no case and is ignored here.
                return;
        }
    }
}
