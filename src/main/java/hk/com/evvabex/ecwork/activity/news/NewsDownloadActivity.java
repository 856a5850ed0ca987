/*
 * Opens one resource item received as a JSON string in the extras, titles the toolbar with its
 * subject and renders its attachment in a PDF viewer. The share button downloads the same file.
 * Both tasks take the attachment URL and the file name cut after its last slash.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NewsDownloadActivity extends BaseActivity {

    private NewsTab2Item item;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_download);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            String jsonString = b.getString("list_view_selected_item");
            try {
                // Any failure to read or parse the extra is caught below, leaving the toolbar
                // title and the viewer unset.
                item = new NewsTab2Item(new JSONObject(jsonString));
                configToolBar(item.getNewsSubject());

                if (StringUtils.isNotBlank(item.getNewsAttachURL())) {
                    PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

                    // For a URL ending in /docs/a.pdf the second argument is a.pdf; with no slash
                    // lastIndexOf gives -1, so the whole URL becomes the name.
                    new BaseActivity.PDFViewTask(this, pdfView, progressBar).execute(item.getNewsAttachURL(), item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf("/") + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareButtonOnClick(View view) {
        new BaseActivity.DownloadFileTask(this, progressBar).execute(item.getNewsAttachURL(), item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf("/") + 1));
    }

}
