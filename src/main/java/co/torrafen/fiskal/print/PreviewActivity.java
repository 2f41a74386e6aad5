/*
 * Shows a full-screen preview of intent content: as HTML in a WebView when the html extra is true,
 * otherwise as monospaced plain text that scrolls both ways.
 */
package co.torrafen.fiskal.print;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.torrafen.fiskal.ui.activity.BazniActivity;

public class PreviewActivity extends BazniActivity {
	public static String EXTRA_HTML =  "html";
	public static String EXTRA_CONTENT = "content";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		
		// A missing html extra means plain text.
		boolean html = extras.getBoolean(EXTRA_HTML, false);
		String content = extras.getString(EXTRA_CONTENT);
		
		View view;
		if ( html ){
			view = dajWebView(content);
		} else {
			view = dajTextView(content);
		}
		
		setContentView(view);
	}

	private View dajTextView(String content) {
		// A vertical ScrollView around a horizontal one lets long fixed-width lines scroll
		// sideways instead of wrapping, so their columns stay aligned.
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		HorizontalScrollView hscroll = new HorizontalScrollView(this);
		hscroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView view = new TextView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		view.setTypeface(Typeface.MONOSPACE);
		view.setText(content);
		view.setPadding(20, 0, 0, 0);
		hscroll.addView(view);
		
		scroll.addView(hscroll);
		return scroll;
	}

	private View dajWebView(String content) {
		WebView webView = new WebView(this);
		// Uri.encode percent-encodes the markup, so characters such as # and % reach loadData as
		// content rather than as URL syntax.
		webView.loadData(Uri.encode(content), "text/html; charset=utf-8", "utf-8");
		return webView;
	}
}
