package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.eclaim.EClaimActivity;
import hk.com.evvabex.ecwork.activity.enrollment.EnrollmentListActivity;
import hk.com.evvabex.ecwork.activity.forms.FormsActivity;
import hk.com.evvabex.ecwork.activity.home.HomeControlIndicator;
import hk.com.evvabex.ecwork.activity.home.HomeCreateView;
import hk.com.evvabex.ecwork.activity.home.NotificationActivity;
import hk.com.evvabex.ecwork.activity.leave.LeaveActivity;
import hk.com.evvabex.ecwork.activity.news.NewsActivity;
import hk.com.evvabex.ecwork.activity.payroll.PayrollActivity;
import hk.com.evvabex.ecwork.activity.phonebook.PhonebookActivity;
import hk.com.evvabex.ecwork.activity.setting.SettingActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.ExclusiveOfferActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.SpecialOfferActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.SpecialOfferLoadData;
import hk.com.evvabex.ecwork.activity.userfulcontact.UserfulContactActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.base.ScreenReceiver;
import hk.com.evvabex.ecwork.utils.AuthToken;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;
import hk.com.evvabex.ecwork.utils.CustomButton;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    private LinearLayout mContainer;
    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mHomeControlAdapter;
    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private TabLayout tabLayout;
    private CustomButton appBarRightButton;
    private ProgressDialog progressDialog;
    private TextView noOfUnreadTextView;
    private OnPullToRefreshListener pullToRefreshListener;
    private BroadcastReceiver mReceiver;

    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("my_application_update_alert")) {
                NotificationGetNoOfUnread();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AuthToken at = new AuthToken();
        at.UpdateAuthenticateToken(MainActivity.this.getApplicationContext());

        mReceiver = new ScreenReceiver();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, screenStateFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mybroadcast,new IntentFilter("my_application_update_alert"), Context.RECEIVER_NOT_EXPORTED);
        } else{
            registerReceiver(mybroadcast,new IntentFilter("my_application_update_alert"));
        }

        this.setActivityName("MainActivity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.setDrawerElevation(0);

        mContainer = (LinearLayout) findViewById(R.id.main_container);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.blank, R.string.blank) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mContainer.setTranslationX(moveFactor);
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        updateNavigationView();

        findViewById(R.id.appbar_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationOnClick(v);
            }
        } );

        mViewPager = (ViewPager) findViewById(R.id.container);
        HomeItemOnClick(null);

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("EC2","MainActivity - onResume()");
        ResetGlobals();
        this.UpdateToken();

        NotificationGetNoOfUnread();

        String firebaseKey = null;

        SharedPreferences pref = getSharedPreferences("my_application", Context.MODE_PRIVATE);
        boolean firstLaunch = pref.getBoolean("my_application_first_launch", false);
        firebaseKey = pref.getString("my_application_fcm_key", null);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("my_application_fcm_key", null);
        editor.putBoolean("my_application_first_launch", false);
        editor.commit();

        if (firstLaunch  && StringUtils.isNotBlank(firebaseKey)) {
            String sid = MyUtils.getFCMInfo(firebaseKey, "subscriberId");
            String cid = MyUtils.getFCMInfo(firebaseKey, "companyId");
            String uid = MyUtils.getFCMInfo(firebaseKey, "userId");
            if (    MyUtils.getUserSubscriberId(this).equals(sid) &&
                    MyUtils.getUserCompanyId(this).equals(cid) &&
                    MyUtils.getUserUserId(this).equals(uid)
                    ) {
                startActivity(new Intent(this, NotificationActivity.class));
            }
        }
    }


    @Override
    public void onDestroy() {
        try{
            if(mReceiver != null){
                unregisterReceiver(mReceiver);
            }
            if(mybroadcast != null){
                unregisterReceiver(mybroadcast);
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            LogoutItemOnClick(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("EC2", "MainActivity.onActivityResult requestCode=[" + requestCode + "]; resultCode=[" +resultCode+ "]");

        if(requestCode == Constance.REQUEST_SETTING && resultCode == RESULT_OK){
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            this.menuNavigationView(navigationView, MyUtils.getCurrentLanguage(this));
            HomeItemOnClick(null);
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            HomeItemOnClick(null);
        } else if (id == R.id.nav_news) {
            NewsItemOnClick(null);
        } else if (id == R.id.nav_leave) {
            LeaveItemOnClick(null);
        } else if (id == R.id.nav_enrollment) {
            EnrollmentItemOnClick(null);
        } else if (id == R.id.nav_special_offer) {
            SpecialOfferItemOnClick(null);
        } else if (id == R.id.nav_payroll) {
            PayrollItemOnClick(null);
        } else if (id == R.id.nav_phone_book) {
            PhonebookItemOnClick(null);
        } else if (id == R.id.nav_check_in_out) {
            CheckInOutItemOnClick(null);
        } else if (id == R.id.nav_setting) {
            SettingItemOnClick(null);
        } else if (id == R.id.nav_userful_contact) {
            UsefulContactItemOnClick(null);
        } else if (id == R.id.nav_attendance){
            AttendanceItemOnClick(null);
        } else if (id == R.id.nav_eclaim) {
            startActivity(new Intent(this, EClaimActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void menuNavigationView(NavigationView navigationView, String lang){
        Menu menu = navigationView.getMenu();

        MenuItem item = menu.findItem(R.id.nav_home);
        item.setTitle(MyUtils.getString(this, "home", "", lang));

        item = menu.findItem(R.id.nav_news);
        item.setTitle(MyUtils.getString(this, "news", "", lang));

        item = menu.findItem(R.id.nav_special_offer);
        item.setTitle(MyUtils.getString(this, "specialOffer", "", lang));

        item = menu.findItem(R.id.nav_enrollment);
        item.setVisible(false);

        item = menu.findItem(R.id.nav_leave);
        if(!MyUtils.getUserInfoBoolean(this, "leaveControl")){
            item.setTitle(MyUtils.getString(this, "leave", "", lang));
        } else {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.nav_payroll);
        if(!MyUtils.getUserInfoBoolean(this, "payrollControl") || !MyUtils.getUserInfoBoolean(this, "formsControl")){
            item.setTitle(MyUtils.getString(this, "documents", "", lang));
        } else {
            // remove document menu
            item.setVisible(false);
        }

        item = menu.findItem(R.id.nav_attendance);
        if(!MyUtils.getUserInfoBoolean(this, "attendanceControl")){
            item.setTitle("Attendance");
        } else {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.nav_eclaim);
        if (MyUtils.getUserInfoBoolean(this, "eclaimControl")){
            // remove eclaim menu
            item.setVisible(false);
        } else {
            item.setTitle("Eclaim");
        }

        item = menu.findItem(R.id.nav_phone_book);
        if(!MyUtils.getUserInfoBoolean(this, "phonebookControl")){
            item.setTitle(MyUtils.getString(this, "phonebook", "", lang));
        } else {
            // remove phonebook menu
            item.setVisible(false);
        }

        item = menu.findItem(R.id.nav_check_in_out);
        item.setTitle(MyUtils.getString(this, "checkInOut", "", lang));

        item = menu.findItem(R.id.nav_setting);
        item.setTitle(MyUtils.getString(this, "setting", "", lang));

        item = menu.findItem(R.id.nav_userful_contact);
        item.setTitle(MyUtils.getString(this, "usefulContact", "", lang));
    }


    private void ResetGlobals(){
        PayrollActivity.neverGetCoupons = true;
        PayrollActivity.neverGetPayslips = true;
        PayrollActivity.neverGetTaxforms = true;
        PayrollActivity.totalDataLists.clear();
    }


    private void UpdateToken(){
        SharedPreferences pref = getSharedPreferences("my_application", Activity.MODE_PRIVATE);
        boolean hasUpdate = pref.getBoolean("my_application_token_has_update", false);
        String token = pref.getString("my_application_token","");

        if (hasUpdate && StringUtils.isNotBlank(token)) {
            String s_id = MyUtils.getSubscriberId(MainActivity.this);
            String c_id = MyUtils.getUserCompanyId(MainActivity.this);
            String u_id = MyUtils.getUserUserId(MainActivity.this);

            final Map<String, String> params = new HashMap<String, String>();
            params.put("os", "and");
            params.put("token", token);

            final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));
            String url = "https://backend.example:8888" + "/sns" + "/"
                    + URLEncoder.encode(EncryptUtil.encrypt(s_id)) + "/"
                    + URLEncoder.encode(EncryptUtil.encrypt(c_id)) + "/"
                    + URLEncoder.encode(EncryptUtil.encrypt(u_id));

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("EC2", response);
                            queue.stop();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("EC2", error.toString());
                    queue.stop();
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    byte[] query = null;
                    try {
                        StringBuffer encodedParamsBuffer = new StringBuffer();

                        for (Object key : params.keySet()) {
                            try {
                                if (encodedParamsBuffer.toString().length() > 0) {
                                    encodedParamsBuffer.append("&" + key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8"));

                                } else {
                                    encodedParamsBuffer.append(key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8"));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (encodedParamsBuffer.toString() != null) {
                            query = encodedParamsBuffer.toString().getBytes("utf-8");
                        }

                    } catch (Exception exception) {
                    }
                    return query;
                }

            };

            queue.add(request);
        }
    }

    private void NotificationGetNoOfUnread(){
        final ImageView button = (ImageView)findViewById(R.id.appbar_right_button);
        final TextView textView = (TextView)findViewById(R.id.appbar_right_text);
        if (textView.getVisibility() == View.GONE) {
            button.setColorFilter(Color.argb(0xFF, 0x68, 0x68, 0x68));
        }

        String s_id = MyUtils.getUserSubscriberId(MainActivity.this);
        String c_id = MyUtils.getUserCompanyId(MainActivity.this);
        String u_id = MyUtils.getUserUserId(MainActivity.this);

        String url = "https://backend.example:8888" + "/and/" + "noOfUnread" + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(s_id)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(c_id)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(u_id));

        final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this)); // Instantiate the RequestQueue.

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("EC2", response.toString());
                        queue.stop();
                        int count = 0;
                        String value = "0";
                        try {
                            count = response.getInt("unread");

                            if (count < 100) {
                                value = "" + count;
                            } else {
                                value = "99+";
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        textView.setText(value);
                        if (count > 0) {
                            textView.setVisibility(View.VISIBLE);
                            button.setColorFilter(Color.argb(0,0,0,0));
                        } else {
                            textView.setVisibility(View.GONE);
                            button.setColorFilter(Color.argb(0xFF, 0x68, 0x68, 0x68));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });
        request.setShouldCache(false);

        queue.add(request);
    }

    public void HomeItemOnClick(View v) {
        Log.i("EC2","MainActivity.HomeItemOnClick()");
        String lang = MyUtils.getCurrentLanguage(this);
        getSupportActionBar().setTitle(MyUtils.getString(this,"appName", "", lang));
        this.refreshContent();
    }

    private void refreshContent() {
        new SpecialOfferLoadData(this)
            .setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray jsonArray, Map<String,Object> data) {
                MyUtils.getLanguage(activity);
                mHomeControlAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager()
                        , activity
                        , HomeControlIndicator.class.getName()
                        , MyUtils.getUserInfoToJSONArray(activity)
                        , (String[])data.get("titles")
                        , pullToRefreshListener
                );

                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(
                        getSupportFragmentManager()
                        , activity
                        , HomeCreateView.class.getName()
                        , jsonArray
                        , (String[])data.get("titles")
                        , pullToRefreshListener
                );


                try {
                    // The pager makes the indicator's page, which sets the tile flags, only once it
                    // has been laid out, so the indicator is run here before the tiles are built.
                    new HomeControlIndicator().onCreateView(getLayoutInflater(), mViewPager, null, activity, 1, MyUtils.getUserInfoToJSONArray(activity).getJSONArray(0), null);
                    mViewPager.setAdapter(mHomeControlAdapter);
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                mViewPager.setCurrentItem(0);

            }

            @Override
            public void onErrorResponse(Activity activity, Exception error, Map<String,Object> data) {
                String curLang = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity,"error", "", curLang));
            }


        });
    }


    public void NewsItemOnClick(View v) {
        Log.i("EC2","MainActivity.NewsItemOnClick()");
        startActivity(new Intent(this, NewsActivity.class));
    }

    public void SpecialOfferItemOnClick(View v) {
        Log.i("EC2","MainActivity.SpecialOfferItemOnClick()");
        if (MyUtils.isMpfExclusiveMode(this)) {
            startActivity(new Intent(this, ExclusiveOfferActivity.class));
        } else {
            startActivity(new Intent(this, SpecialOfferActivity.class));
        }
    }

    public void EnrollmentItemOnClick(View v) {
        Log.i("EC2","MainActivity.LeaveItemOnClick()");
        startActivity(new Intent(this, EnrollmentListActivity.class));
    }

    public void LeaveItemOnClick(View v) {
        Log.i("EC2","MainActivity.LeaveItemOnClick()");
        if(!MyUtils.getUserInfoBoolean(this, "leaveControl")) {
            startActivity(new Intent(this, LeaveActivity.class));
        }
    }

    public void AttendanceItemOnClick(View v){
        Log.i("EC2","MainActivity.AttendanceItemOnClick()");

        startActivity(new Intent(this, AttendanceActivity.class));
    }

    public void PayrollItemOnClick(View v) {
        Log.i("EC2","MainActivity.PayrollItemOnClick()");
        if(!MyUtils.getUserInfoBoolean(this, "payrollControl") || !MyUtils.getUserInfoBoolean(this, "formsControl")) {
            startActivity(new Intent(this, PayrollActivity.class));
        }
    }

    public void PhonebookItemOnClick(View v) {
        Log.i("EC2","MainActivity.PhonebookItemOnClick()");
        if(!MyUtils.getUserInfoBoolean(this, "phonebookControl")) {
            startActivity(new Intent(this, PhonebookActivity.class));
        }
    }

    public void FormsItemOnClick(View v) {
        Log.i("EC2","MainActivity.FormsItemOnClick()");
        if(!MyUtils.getUserInfoBoolean(this, "formsControl")) {
            startActivity(new Intent(this, FormsActivity.class));
        }
    }

    public void CheckInOutItemOnClick(View v) {
        Log.i("EC2","MainActivity.CheckInOutItemOnClick()");
    }

    public void SettingItemOnClick(View v) {
        Log.i("EC2","MainActivity.SettingItemOnClick()");
        startActivityForResult(new Intent(this,SettingActivity.class), Constance.REQUEST_SETTING);
    }


    public void UsefulContactItemOnClick(View v) {
        Log.i("EC2","MainActivity.UsefulContactItemOnClick()");
        startActivity(new Intent(this, UserfulContactActivity.class));
    }

    public void LogoutItemOnClick(View v) {
        Log.i("EC2","MainActivity.LogoutItemOnClick()");

        String lang = MyUtils.getCurrentLanguage(this);

        String message = MyUtils.getString(this, "logout", "", lang) + "?";

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);

        builder1.setNegativeButton(
            MyUtils.getString(this, "cancel", "", lang),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        builder1.setPositiveButton(
            MyUtils.getString(this, "logout", "", lang),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences pref = getSharedPreferences("my_application", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("my_application_background_counter", 0);
                    editor.commit();

                    makeActivityLog("1002");

                    Intent intent = new Intent(getApplicationContext(), LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    MainActivity.this.finish();

                }
            });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void ProfileEditOnClick(View v) {
        Log.i("EC2","MainActivity.ProfileEditOnClick()");
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void EnrollmentOnClick(View v) {
        Log.i("EC2","MainActivity.EnrollmentOnClick()");
        startActivity(new Intent(this, EnrollmentListActivity.class));
    }

    public void NotificationOnClick(View v) {
        Log.i("EC2","MainActivity.NotificationOnClick()");
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void AppBarRightButtonOnClick(View v) {
        CustomButton btn = (CustomButton)v;
        Log.i("EC2","MainActivity.AppBarRightButtonOnClick() [" +  btn.getType() + "]");
        btn.getType();
    }

    public void updateNavigationView(){
        TextView tv = (TextView)findViewById(R.id.app_bar_username_textView);
        tv.setText("Hi, " + MyUtils.getUserInfo(this, "username"));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        String lang = MyUtils.getCurrentLanguage(this);

        this.menuNavigationView(navigationView, lang);


        if (navigationView.getHeaderCount() > 0) {
            View headerView = navigationView.getHeaderView(0);
            TextView tv1 = (TextView)headerView.findViewById(R.id.header_logout_textView);
            tv1.setText(MyUtils.getString(this, "logout", "", lang));

            TextView tv2 = (TextView)headerView.findViewById(R.id.header_username_textView);
            tv2.setText(MyUtils.getUserInfo(this, "username"));

            TextView tv3 = (TextView)headerView.findViewById(R.id.header_company_textView);
            tv3.setText(MyUtils.getUserInfo(this, "companyName"));

            ImageView imageView = (ImageView) headerView.findViewById(R.id.header_username_imageView);

            if (imageView != null) {
                String imageUrl = MyUtils.getUserInfo(this, "photoURL");
                if (StringUtils.isNotBlank(imageUrl)) {
                    Glide.with(this)
                            .load(imageUrl)
                            .apply(RequestOptions.bitmapTransform(new CircleBitmapTransformation())
                                    .error(R.mipmap.img_profile)
                                    .placeholder(R.mipmap.img_profile))
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.asset_4);
                }

            }
        }
    }

    private void updateUserInfoData(){
        String s_id = MyUtils.getUserSubscriberId(MainActivity.this);
        String u_id = MyUtils.getUserUserId(MainActivity.this);

        String url = "https://backend.example:8888" + "/and/" + "user" + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(s_id)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(u_id));

        final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this)); // Volley support HTTPS

        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        SharedPreferences pref = getSharedPreferences("my_application", Activity.MODE_PRIVATE);
                        String oldUserInfoString = pref.getString("my_application_user_info", null);
                        String oldString = EncryptUtil.decrypt(EncryptUtil.decrypt(oldUserInfoString));
                        if (!oldString.equalsIgnoreCase(response.toString())) {
                            Log.i("EC2", "successLogin=" + response);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(response.toString())));
                            editor.commit();

                            updateNavigationView();
                            HomeItemOnClick(null);
                        } else {
                            Log.i("EC2", "user info no change");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("EC2", "fail to update user info");
                        queue.stop();
                    }
                });

        queue.add(jsObjRequest);

    }
}
