/*
 * Displays the terms page from the raw eula resource in a WebView and shows a progress indicator
 * while the page loads. The content is read again on every onStart. The accept button finishes
 * with RESULT_OK, while Up only finishes. The extra controls whether that button is visible.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Prikazuje uvjete korištenja iz raw resursa, uz opcionalni gumb za prihvaćanje.
 */
public class EulaActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_POKAZI_PRIHVATI = "POKAZI_PRIHVATI";
    private WebView webView;
    private Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.EulaActivity_title_uvjeti_koristenja));
        Bundle bundle = this.getIntent().getExtras();
        // The default of true applies only when there are no extras. With extras that lack the
        // key, getBoolean returns false and the button is hidden.
        boolean pokaziPrihvati = true;
        if (bundle != null) {
            pokaziPrihvati = bundle.getBoolean(EXTRA_POKAZI_PRIHVATI);
        }

        webView = (WebView) findViewById(R.id.webview);
        acceptButton = (Button) findViewById(R.id.prihvacam);
        acceptButton.setOnClickListener(this);
        acceptButton.setVisibility(pokaziPrihvati?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        String data = null;
        InputStream fis = getResources().openRawResource(R.raw.eula);
        try {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);

            // The bytes are decoded with the platform default charset.
            data = new String(buffer);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    setSupportProgressBarIndeterminateVisibility(true);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setSupportProgressBarIndeterminateVisibility(false);
                    super.onPageFinished(view, url);
                }
            });

            // Percent-encoding keeps characters such as '#' and '%' in the HTML from being misread
            // by loadData.
            String encodedHtml = Uri.encode(data);
            webView.loadData(encodedHtml, "text/html; charset=utf-8", "utf-8");

            // A transparent background lets the layout behind the WebView show through.
            webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } catch (IOException e) {
            Common.showError(this, e);
        } finally {
            // A failure to close the stream is shown to the user like a read failure.
            try {
                fis.close();
            } catch (Exception e) {
                Common.showError(this, e);
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Only the accept button has this listener, so any click here counts as acceptance.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
