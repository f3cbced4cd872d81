/*
 * Shows a product page from bundled HTML assets in a WebView, chosen by the "id" extra. Any file
 * the page offers for download is fetched by DownloadManager into a Kansas folder on external
 * storage. The toolbar's up arrow behaves like Back.
 */
package rensarel.com.rensarel;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public class ProductDetails extends AppCompatActivity {

    WebView webView;
    WebView pdfwebviews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        webView = findViewById(R.id.webview);
        pdfwebviews =findViewById(R.id.pdfwebviews);

        // The "id" extra must be present. The values "1" to "8" each map to one asset page, and
        // any other value leaves the WebView blank.
        if(getIntent().getStringExtra("id").equals("1"))
        {
            webView.loadUrl("file:///android_asset/pmc-v9_three_phase.html");
        }else if(getIntent().getStringExtra("id").equals("2"))
        {
            webView.loadUrl("file:///android_asset/10hp_star_delta_starter.html");
        }
        else if(getIntent().getStringExtra("id").equals("3"))
        {
            webView.loadUrl("file:///android_asset/LM5000W_timer_model.html");
        }
        else if(getIntent().getStringExtra("id").equals("4"))
        {
            webView.loadUrl("file:///android_asset/astronical_timer.html");
        }
        else if(getIntent().getStringExtra("id").equals("5"))
        {
            webView.loadUrl("file:///android_asset/sensor_street_light_switch.html");
        }
        else if(getIntent().getStringExtra("id").equals("6"))
        {
            webView.loadUrl("file:///android_asset/soft_starter.html");
        }
        else if(getIntent().getStringExtra("id").equals("7"))
        {
            webView.loadUrl("file:///android_asset/highmast_panel_detail.html");
        }else if(getIntent().getStringExtra("id").equals("8"))
        {
            webView.loadUrl("file:///android_asset/water-level-controller.html");
        }

        // pdfwebviews gets the same setup as webView: JavaScript, a WebChromeClient, and file
        // access.
        pdfwebviews.getSettings().setJavaScriptEnabled(true);
        pdfwebviews.setWebChromeClient(new WebChromeClient());
        pdfwebviews.getSettings().setAllowFileAccess(true);



        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAllowFileAccess(true);

        // Called when the page starts a download instead of navigating, with the file's URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // On Android 6.0 and later, when storage write permission is missing, this starts
                // the system prompt with request code 101 and returns. The download is not queued,
                // so the link has to be tapped again after the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int requestCode = 101;
                    requestPermissions(permissions, requestCode);
                    return;
                }
                // The folder is created ahead of time so the destination exists.
                String path = Environment.getExternalStorageDirectory().getPath() + "/Kansas/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                final Uri uri = Uri.parse(url);
                final DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The saved file is named after the URL's last path segment, so a link ending in
                // /files/manual.pdf is saved as Kansas/manual.pdf. The user is notified both while
                // it runs and when it completes.
                request.setDestinationInExternalPublicDir("/Kansas", uri.getLastPathSegment());
                downloadManager.enqueue(request);
                Toast.makeText(ProductDetails.this, "Downloading...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as Back, so it returns to whichever screen opened this
        // one. Returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
