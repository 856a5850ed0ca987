/*
 * Fills each row of a sticky-header list with one provider's contact details and, where present,
 * its agent's name, phones and email, labelled in the language that MyUtils.getLanguage returns.
 * getView inflates or reuses a row and hides each agent field whose value is blank. It hides the
 * whole agent block when the item's agent flag is not set. It also wires two buttons: one opens an
 * app store page, and the other exports the agent as a vCard. For the export, getVCard runs during
 * binding and stores its text in the vCardInfo field; the click later passes that text to
 * writeToFile and opens the cached file through a FileProvider content URI.
 */
package hk.com.evvabex.ecwork.activity.userfulcontact;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.HomeTab1Item;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for a StickyListHeadersListView: getView draws the rows, while getHeaderView and
 * getHeaderId draw the headers and group rows under them.
 */
public class UserfulContactTab1Adapter extends ArrayAdapter<HomeTab1Item> implements StickyListHeadersAdapter {

    private int resource;
    private int headerResource;
    private final Context context;

    /**
     * Every bind, header lookup and getCount reads this field, not ArrayAdapter's own list, so
     * setItems changes what the adapter reports from then on.
     */
    private List<HomeTab1Item> items;

    public List<HomeTab1Item> getItems() {
        return items;
    }

    public void setItems(List<HomeTab1Item> items) {
        this.items = items;
    }

    public UserfulContactTab1Adapter(Context context, int resource, int headerResource, List<HomeTab1Item> items) {
        // The same list is also handed to ArrayAdapter, so both start out on one list until
        // setItems replaces this field.
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.headerResource = headerResource;
        this.items = items;
    }

    /**
     * Each call rewrites every text, visibility and listener the row uses, because a recycled
     * convertView still holds the previous row's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list attaches the row itself; passing parent still
            // gives the row the right layout params.
            v = inflater.inflate(resource, parent,false);
        }

        String language = MyUtils.getLanguage(context);

        // This button's visibility follows the office number alone, set further down, even though
        // its click exports every agent field.
        TextView downloadAgentBtn = (TextView)v.findViewById(R.id.userful_contact_agent_download);

        ImageView providerLogoImageView = v.findViewById(R.id.userful_contact_provider_logo);
        // With a non-blank photo URL, rows 0 and 1 show bundled drawables and any later row loads
        // the URL through Glide with a blank placeholder; for example, position 2 with a URL loads
        // it, while position 0 with the same URL shows the first bundled logo.
        if(providerLogoImageView != null &&  StringUtils.isNotBlank(items.get(position).getPhotoURL())) {
            if (position == 0) {
                providerLogoImageView.setImageResource(R.drawable.manl);
            }else if (position == 1) {
                providerLogoImageView.setImageResource(R.drawable.aps_logo_sm);
            }else {
                Glide.with(context).load(items.get(position).getPhotoURL()).apply(new RequestOptions().placeholder(R.drawable.blank)).into(providerLogoImageView);
            }
        } else if (providerLogoImageView != null) {
            // Clearing cancels any Glide load still aimed at this recycled ImageView, so an image
            // from an earlier row cannot land here after the row is emptied.
            Glide.with(context).clear(providerLogoImageView);
            providerLogoImageView.setImageDrawable(null);
        }

        TextView hotLineTitleTextView = v.findViewById(R.id.userful_contact_hotline);
        hotLineTitleTextView.setText(items.get(position).getMobile());
        hotLineTitleTextView.setClickable(true);

        TextView websiteTitleTextView = v.findViewById(R.id.userful_contact_provider_website_title);
        websiteTitleTextView.setText(MyUtils.getString(context, "website", "", language));

        TextView hotLineTextView = v.findViewById(R.id.userful_contact_hotline_title);
        hotLineTextView.setText(MyUtils.getString(context, "hotline", "", language));

        TextView providerWebiste = v.findViewById(R.id.userful_contact_provider_website);
        providerWebiste.setText(items.get(position).getCompanyUrl());

        TextView downloadMPFApp = v.findViewById(R.id.userful_contact_download_mpf);
        View mpfAppTableLayout = v.findViewById(R.id.userful_contact_download_mpf_tableLayout);
        // The store button is wired only for items whose MPF flag is set; for other items its
        // table is hidden, so a listener left on a recycled row stays out of sight.
        if (items.get(position).isMpfAppValid()) {
            downloadMPFApp.setText(MyUtils.getString(context, "downloadMPFApp", "", language));
            downloadMPFApp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icons_download_2, 0, 0, 0);
            downloadMPFApp.setCompoundDrawablePadding(15);
            downloadMPFApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("EC2", "UserfulContactCreateView.downloadMPFAppOnClick");

                    try {
                        // The market scheme opens a store app when one is installed; if no
                        // activity handles it, ActivityNotFoundException switches to the web page
                        // for the same package.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.manulife.mpf")));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.manulife.mpf")));
                    }
                }
            });
            mpfAppTableLayout.setVisibility(View.VISIBLE);
        }else {
            mpfAppTableLayout.setVisibility(View.GONE);
        }


        TextView agentTitle = v.findViewById(R.id.userful_contact_agent_title);
        agentTitle.setText(MyUtils.getString(context, "yourAgent", "", language));

        TextView agent = v.findViewById(R.id.userful_contact_agent);
        // Either part of the name is enough to show the agent line; family "A" and given "B" show
        // as "A B".
        if (StringUtils.isNotBlank(items.get(position).getAgentFamilyName()) || StringUtils.isNotBlank(items.get(position).getAgentGivenName())) {
            agent.setText(items.get(position).getAgentFamilyName() + " " + items.get(position).getAgentGivenName());
            // This and the three later setters only ever set the flag to true and never clear it,
            // so once an item has shown any agent detail its flag stays set on later binds.
            items.get(position).setAgentInfoValid(true);
            agentTitle.setVisibility(View.VISIBLE);
            agent.setVisibility(View.VISIBLE);
        }else {
            agentTitle.setVisibility(View.GONE);
            agent.setVisibility(View.GONE);
        }

        TextView agentOfficeNoTitle = v.findViewById(R.id.userful_contact_agent_office_title);
        agentOfficeNoTitle.setText(MyUtils.getString(context, "officeNo", "", language));

        TextView agentOfficeNo = v.findViewById(R.id.userful_contact_agent_office);
        if (StringUtils.isNotBlank(items.get(position).getAgentOfficeNo())) {
            // Joining with a string turns the SpannableString into plain text, so an office number
            // "21234567" shows as "+852 21234567" with no spans.
            agentOfficeNo.setText("+852 " + new SpannableString(items.get(position).getAgentOfficeNo()));
            items.get(position).setAgentInfoValid(true);
            agentOfficeNoTitle.setVisibility(View.VISIBLE);
            agentOfficeNo.setVisibility(View.VISIBLE);
            downloadAgentBtn.setVisibility(View.VISIBLE);
        }else {
            agentOfficeNoTitle.setVisibility(View.GONE);
            agentOfficeNo.setVisibility(View.GONE);
            downloadAgentBtn.setVisibility(View.GONE);
        }


        TextView agentMobileNoTitle = v.findViewById(R.id.userful_contact_agent_mobile_title);
        agentMobileNoTitle.setText(MyUtils.getString(context, "mpf_mobile_number", "", language));

        TextView agentMobileNo = v.findViewById(R.id.userful_contact_agent_mobile);
        if (StringUtils.isNotBlank(items.get(position).getAgentMobileNo())) {
            agentMobileNo.setText("+852 " + new SpannableString(items.get(position).getAgentMobileNo()));
            items.get(position).setAgentInfoValid(true);
            agentMobileNoTitle.setVisibility(View.VISIBLE);
            agentMobileNo.setVisibility(View.VISIBLE);
        }else {
            agentMobileNoTitle.setVisibility(View.GONE);
            agentMobileNo.setVisibility(View.GONE);
        }

        TextView agentEmailTitle = v.findViewById(R.id.userful_contact_agent_email_title);
        agentEmailTitle.setText(MyUtils.getString(context, "email", "", language));

        TextView agentEmail = v.findViewById(R.id.userful_contact_agent_email);
        if (StringUtils.isNotBlank(items.get(position).getAgentEmail())) {
            agentEmail.setText(items.get(position).getAgentEmail());
            items.get(position).setAgentInfoValid(true);
            agentEmailTitle.setVisibility(View.VISIBLE);
            agentEmail.setVisibility(View.VISIBLE);
        }else {
            agentEmailTitle.setVisibility(View.GONE);
            agentEmail.setVisibility(View.GONE);
        }



        // The label, icon and listener are set only when the flag is true; on a recycled row where
        // it is false, the whole agent table is hidden further down instead.
        if (items.get(position).isAgentInfoValid()) {
            downloadAgentBtn.setText(MyUtils.getString(context, "downloadContactToPhonebook", "", language));
            downloadAgentBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icons_download_2, 0, 0, 0);
            downloadAgentBtn.setCompoundDrawablePadding(15);
            downloadAgentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("EC2", "UserfulContactCreateView.dowloadVCardOnClick");
                    Log.i("EC2", vCardInfo);

                    // vCardInfo is read when the click happens, not when the listener is attached,
                    // so the click uses whatever text the field holds at that moment.
                    File file = writeToFile(context, vCardInfo);

                    // FileProvider returns a content URI only if this authority and the cache
                    // subfolder are configured for it; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile(context, "hk.com.evvabex.ecwork.fileprovider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets startActivity work from a context that may not be an Activity,
                    // and the read grant lets the receiving contacts app open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "text/x-vcard");
                    context.startActivity(intent);
                }
            });

            vCardInfo = getVCard(items.get(position));
        }

        View tl = v.findViewById(R.id.userful_contact_agent_tableLayout);
        // The table's visibility follows the item's flag, which may still be true from an earlier
        // bind, not just from the fields checked during this call.
        tl.setVisibility(items.get(position).isAgentInfoValid() ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Returning false keeps rows from acting as clickable list items; buttons inside a row still
     * get their own clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        // To disable click evnet
        return false;
    }

    class ViewHolder {
        TextView text;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Headers use the holder pattern: the TextView is looked up once when the header is inflated,
     * then taken from the tag on reuse.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(headerResource, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.userful_contact_tab_row_item_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        HomeTab1Item obj = items.get(position);
        String headerText = obj.get_header();

        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Rows that return the same id are drawn under one shared sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        HomeTab1Item obj = items.get(position);
        return obj.get_headerId();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A single field for the whole adapter, so every row's download button reads the same value.
     */
    private String vCardInfo;

    /**
     * Builds a vCard from the agent's family and given names, a cell and a work phone, and a work
     * email, then serialises it to text with Ezvcard.
     */
    public String getVCard(HomeTab1Item item) {

        VCard vcard = new VCard();
        StructuredName name = new StructuredName();
        name.setFamily(item.getAgentFamilyName());
        name.setGiven(item.getAgentGivenName());
        vcard.setStructuredName(name);

        vcard.addTelephoneNumber(item.getAgentMobileNo(), TelephoneType.CELL);
        vcard.addTelephoneNumber(item.getAgentOfficeNo(), TelephoneType.WORK);

        vcard.addEmail(item.getAgentEmail(), EmailType.WORK);

        return Ezvcard.write(vcard).go();
    }

    public File writeToFile(Context context, String vCardInfo) {

        // The path is the app cache directory plus a "vcard" folder, and the file name is fixed,
        // so each export overwrites the previous agent.vcf.
        String path = context.getCacheDir() + File.separator + "vcard";
        File tmp = new File(path);
        // mkdirs returns false when the folder already exists; its result is ignored because
        // opening the stream below is what fails if the folder cannot be used.
        tmp.mkdirs();

        File fOut = new File(tmp, "agent.vcf");
        FileOutputStream  fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // Opening the stream creates or truncates the file, so createNewFile below finds it
            // already present and does nothing.
            fos = new FileOutputStream(fOut);
            outputStreamWriter = new OutputStreamWriter(fos);
            fOut.createNewFile();
            outputStreamWriter.append(vCardInfo);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fOut;
    }
}
