/*
 * Shows a work order built from one order header as HTML in a WebView. onAttach fetches
 * preferences, and onCreate then reads the required "idNarudzbe" argument and loads the header. It
 * builds a RadniNalogReport from a configured title, the order items, the partner and the global
 * discount. The report lines are created once and kept, so onCreateView and the getters all use
 * the same list. Preferences are cleared again in onDetach.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RadniNalogReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RadniNalogFragment extends Fragment {

    private long narudzbaId;
    /**
     * Built in onCreate; null until then.
     */
    private RadniNalogReport report;
    private List<ReportLineBase> lines;
    DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,FiskalApplicationBase.mCountry.getLocale());
    private FiskalPreferences preferences;

    /**
     * Two fixed decimals with grouping, so 1234.5 formats as "1,234.50" in an English default
     * locale.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment RadniNalogFragment.
     */
    public static RadniNalogFragment newInstance(long narudzbaId) {
        RadniNalogFragment fragment = new RadniNalogFragment();
        Bundle args = new Bundle();
        args.putLong("idNarudzbe", narudzbaId);
        fragment.setArguments(args);

        return fragment;
    }

    public RadniNalogFragment() {
        // Required empty public constructor
    }

    /**
     * Preferences are fetched here because onAttach runs before onCreate, which reads the title
     * from them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferences = FiskalPreferences.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            narudzbaId = arguments.getLong("idNarudzbe");
        } else {
            // The fragment cannot work without an order id, so missing arguments fail immediately.
            throw new IllegalStateException("Fragment inicijaliziran bez argumenata");
        }

        FiskalApplicationBase app = (FiskalApplicationBase) getActivity().getApplication();
        DaoSession daosession = app.getDaoSession();

        // The header is loaded directly by id; its partner, items and global discount feed the
        // report.
        NarudzbeHdr narudzba = daosession.getNarudzbeHdrDao().load(narudzbaId);

        Partneri partner = narudzba.getPartneri();
        // The report title comes from key_radni_nalog_naslov, with an empty default.
        String naslov = preferences.getString(R.string.key_radni_nalog_naslov, "");
        report = new RadniNalogReport(getResources(), naslov, preferences,
                narudzba.getOrderItems(), partner, narudzba.getGlobalDiscount());
        lines = report.createLines();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        preferences = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());

        // Uses the 32-column HTML rendering; Uri.encode below keeps '#' and '%' from being read as
        // URL syntax by loadData.
        List<String> output = new HtmlEncoder(32).encodeReport(lines);
        StringBuilder text = new StringBuilder();
        for (String line : output) {
            text.append(line);
        }

        String encodedHtml = Uri.encode(text.toString());
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "utf-8");

        return webView;
    }

    /**
     * Returns the report built in onCreate, so it is null before that.
     */
    public ReportBase getReport() {
        return report;
    }

    /**
     * Same line list that was rendered into the WebView.
     */
    public List<ReportLineBase> getLines() {
        return lines;
    }

}
