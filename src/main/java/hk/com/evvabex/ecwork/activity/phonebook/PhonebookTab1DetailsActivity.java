/*
 * Shows one contact's details from the item JSON passed as a string under
 * "list_view_selected_item": the name becomes the toolbar title, and the photo, name, department,
 * first email and tel3 are filled in. The second email and tel4 rows appear only when non-blank.
 * The photo is circle-cropped, and only when an image URL exists is it made clickable, opening
 * PhonebookImageActivity with the same JSON. A parse failure is printed and stops the filling at
 * that point.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PhonebookTab1DetailsActivity extends BaseActivity {

    private PhonebookTab1Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook_tab_1);
        Bundle bundle = getIntent().getExtras();

        // Without extras the layout is shown unfilled.
        if (bundle != null) {

            String jsonObjStr = bundle.getString("list_view_selected_item");
            Log.i("EC2", jsonObjStr);

            try {
                JSONObject jsonObj = new JSONObject(jsonObjStr);
                item = new PhonebookTab1Item(jsonObj);
                configToolBar(item.getName());

                // Image
                ImageView imageView = (ImageView) findViewById(R.id.phonebook_tab_row_item_image);
                if (imageView != null) {

                    if (StringUtils.isNotBlank(item.getImageURL())) {

                        // The click handler is attached only when there is a URL, so tapping the
                        // default profile drawable opens nothing.
                        imageView.setOnClickListener(new View.OnClickListener() {

                            // Re-sends the item under the same key, so PhonebookImageActivity
                            // parses it exactly as this screen did.
                            @Override
                            public void onClick(View view) {

                                //create an intent for the new activity
                                Intent intent = new Intent(PhonebookTab1DetailsActivity.this, PhonebookImageActivity.class);
                                //create a bundle object
                                Bundle bundle = new Bundle();
                                //add the selected item to the bundle
                                bundle.putString("list_view_selected_item", item.toString());
                                //add the bundle to the intent
                                intent.putExtras(bundle);
                                //fire the intent
                                startActivity(intent);
                            }
                        });

                        Glide.with(this)
                                .load(item.getImageURL())
                                .apply(RequestOptions.bitmapTransform(new CircleBitmapTransformation())
                                        .error(R.mipmap.img_profile)
                                        .placeholder(R.mipmap.img_profile))
                                .into(imageView);

                    } else {

                        // Blank URL: the default drawable is set directly, with no click handler.
                        imageView.setImageResource(R.mipmap.img_profile);
                    }
                }

                TextView textView = (TextView) findViewById(R.id.phonebook_tab_row_item_name);
                textView.setText(item.getName());

                textView = (TextView) findViewById(R.id.phonebook_tab_row_item_department);
                textView.setText(item.getDepartment());

                textView = (TextView) findViewById(R.id.phonebook_tab_row_item_email1);
                // email1 and tel3 are set even when empty, unlike the optional rows below.
                textView.setText(item.getEmail1());

                textView = (TextView) findViewById(R.id.phonebook_tab_row_item_email2);
                if (StringUtils.isNotBlank(item.getEmail2())) {
                    textView.setText(item.getEmail2());
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // GONE removes the row from the layout so no blank gap is left.
                    textView.setVisibility(View.GONE);
                }

                textView = (TextView) findViewById(R.id.phonebook_tab_row_item_tel3);
                textView.setText(item.getTel3());

                textView = (TextView) findViewById(R.id.phonebook_tab_row_item_tel4);
                if (StringUtils.isNotBlank(item.getTel4())) {
                    textView.setText(item.getTel4());
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception, such as a view not found in the layout, leaves the remaining
                // fields as the layout defines them.
                e.printStackTrace();
            }
        }
    }

}
