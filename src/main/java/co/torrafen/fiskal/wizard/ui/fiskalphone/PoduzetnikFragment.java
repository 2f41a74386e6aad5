package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.PoduzetnikPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

/**
 * Wizard page for the business data. An empty OIB is taken from the defaults, the data of the
 * certificate page, which holds the OIB of the installed certificate under "oib".
 */
public class PoduzetnikFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks callbacks;
    private Page page;

    public static PoduzetnikFragment newInstance(String key, Bundle defaults) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putBundle("default", defaults);
        PoduzetnikFragment fragment = new PoduzetnikFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = callbacks.findPage(getArguments().getString(ARG_KEY));
        Bundle defaults = getArguments().getBundle("default");
        if (TextUtils.isEmpty(page.getData().getString(PoduzetnikPage.OIB_DATA_KEY)) && defaults != null) {
            page.getData().putString(PoduzetnikPage.OIB_DATA_KEY, defaults.getString("oib"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.poduzetnik_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        AdresaFizickaFragment.bind(page, rootView, R.id.oib, PoduzetnikPage.OIB_DATA_KEY, false);
        AdresaFizickaFragment.bind(page, rootView, R.id.email, PoduzetnikPage.EMAIL_DATA_KEY, false);
        AdresaFizickaFragment.bind(page, rootView, R.id.oznaka_pp, PoduzetnikPage.OZNAKA_PP_DATA_KEY, false);
        AdresaFizickaFragment.bind(page, rootView, R.id.npu, PoduzetnikPage.NPU_DATA_KEY, false);
        AdresaFizickaFragment.bind(page, rootView, R.id.oznaka_1_racuna, PoduzetnikPage.OZNAKA_1_RACUNA_DATA_KEY, false);

        // Outside the VAT system R1/R2 does not apply; in it "1" is R-1, anything else R-2.
        RadioGroup pdv = (RadioGroup) rootView.findViewById(R.id.pdv);
        pdv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checked) {
                page.getData().putBoolean(PoduzetnikPage.PDV_DATA_KEY, checked != R.id.nije_u_sustavu_pdv);
                if (checked != R.id.nije_u_sustavu_pdv) {
                    page.getData().putString(PoduzetnikPage.R1R2_DATA_KEY, checked == R.id.r1 ? "1" : "2");
                }
                page.notifyDataChanged();
            }
        });
        // Checked after the listener is set, so an unset R1/R2 is written as the R-2 shown.
        pdv.check(!page.getData().getBoolean(PoduzetnikPage.PDV_DATA_KEY) ? R.id.nije_u_sustavu_pdv
                : "1".equals(page.getData().getString(PoduzetnikPage.R1R2_DATA_KEY)) ? R.id.r1 : R.id.r2);

        // Lets the wizard re-evaluate the page with the OIB taken from the certificate.
        page.notifyDataChanged();
        return rootView;
    }
}
