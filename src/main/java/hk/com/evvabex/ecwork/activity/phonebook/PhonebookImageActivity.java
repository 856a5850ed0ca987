/*
 * Shows one contact's picture on its own screen: the item JSON arrives as a string under
 * "list_view_selected_item", is parsed back into a PhonebookTab1Item, and its name becomes the
 * toolbar title. A non-blank image URL is loaded with Glide without the circle crop used
 * elsewhere, with the profile drawable shown while loading and on error; a blank URL shows that
 * drawable directly.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PhonebookImageActivity extends BaseActivity {

    private PhonebookTab1Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook_image);
        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is parsed and the screen stays empty.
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

                        Glide.with(this)
                                .load(item.getImageURL())
                                .apply(new RequestOptions()
                                        .error(R.mipmap.img_profile)
                                        .placeholder(R.mipmap.img_profile))
                                .into(imageView);

                    } else {

                        imageView.setImageResource(R.mipmap.img_profile);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only printed, leaving the title and image unset.
                e.printStackTrace();
            }
        }
    }

}
