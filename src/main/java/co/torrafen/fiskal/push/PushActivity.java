/*
 * Shows a push message described by a JSON link object carried in the launch intent, with an
 * optional title, the message text, a button label and a URL, and opens that URL in a viewer when
 * the button is pressed. The payload is read in onStart, so it is parsed again each time the
 * screen becomes visible.
 */
package co.torrafen.fiskal.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

import com.google.gson.Gson;

import timber.log.Timber;

public class PushActivity extends BazniActivity {

    public static final String EXTRA_DATA = "data";

    @Bind(R.id.push_button)
    Button button;

    @Bind(R.id.push_message)
    TextView tvMessage;

    private DataLink dataLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bundle bundle = getIntent().getParcelableExtra(EXTRA_DATA);
        // The JSON sits under the data_link key of the payload bundle; without it there is nothing
        // to show, so the activity closes.
        String json = bundle.getString("data_link");
        if (json != null) {
            dataLink = new Gson().fromJson(json, DataLink.class);

            if(!TextUtils.isEmpty(dataLink.title)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(dataLink.title);
            }

            tvMessage.setText("" + dataLink.message);
            button.setText("" + dataLink.button);
        } else {
            finish();
        }
    }

    @OnClick(R.id.push_button)
    void onClick() {
        // Covers a press before any link was parsed as well as a link without a URL.
        if (dataLink == null || TextUtils.isEmpty(dataLink.url)) {
            Timber.e("URL is empty");
            finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(dataLink.url));
        startActivity(intent);
    }

}
