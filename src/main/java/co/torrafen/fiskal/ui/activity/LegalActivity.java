/*
 * Displays the bundled legal text as HTML in a WebView wrapped in a ScrollView, with up
 * navigation. The raw resource is read into memory, URI-encoded and passed to loadData. Read and
 * close errors are reported through Common.showError.
 */
package co.torrafen.fiskal.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ScrollView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import java.io.IOException;
import java.io.InputStream;

public class LegalActivity extends BazniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.LegalActivity_title));

        ScrollView scroller = new ScrollView(this);
        WebView web = new WebView(this);
        scroller.addView(web);
        setContentView(scroller);
        InputStream stream = null;
        int size;
        byte[] buffer;
        try {
            stream = getResources().openRawResource(R.raw.legal);
            // The buffer is sized from available() and filled by a single read of the resource.
            size = stream.available();
            buffer = new byte[size];
            stream.read(buffer);

            // Uri.encode percent-encodes the HTML so that characters such as '%' or '#' reach the
            // WebView as text and are not read as URL syntax by loadData.
            String data = Uri.encode(new String(buffer));
            web.loadData(data, "text/html; charset=utf-8", "utf-8");
            // A transparent page background lets the activity background show through.
            web.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } catch (IOException e) {
            Common.showError(this, e);
        } finally {
            // stream stays null when openRawResource threw, so close is attempted only on an
            // opened stream.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Common.showError(this, e);
                }
            }

        }
    }
}
