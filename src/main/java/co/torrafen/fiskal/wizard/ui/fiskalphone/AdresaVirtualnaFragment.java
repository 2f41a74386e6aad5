/*
 * Wizard page that edits a single value, the "opis" entry in its page's data bundle, and tells the
 * page after each change. When the app's country flavour is Slovenia, a radio group picks premise
 * type A, B or C and stores the enum name. Otherwise a free-text field holds the value. The
 * lifecycle sets the order: onAttach stores the callbacks, onCreate looks up the page by key,
 * onCreateView fills the views from the data, and onViewStateRestored attaches the listeners that
 * write back.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.si.json.BPIdentifier;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.page.AdresaVirtualnaPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

public class AdresaVirtualnaFragment extends Fragment  {
    /**
     * Argument name under which newInstance stores the page key and onCreate reads it back.
     */
    private static final String ARG_KEY = "key";

    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private PageFragmentCallbacks callbacks;
    private String pageKey;
    private AdresaVirtualnaPage page;

    @Bind(R.id.adresa_opis)
    EditText mOpis;

    @Bind(R.id.additions_si)
    ViewGroup mAdditionsSi;

    @Bind(R.id.additions_hr)
    ViewGroup mAdditionsHr;

    @Bind(R.id.tip_pokretnog_pp)
    RadioGroup mTip_pokretnog_pp;


    /**
     * Only the key is read back by this class; it is used to find the page in onCreate.
     */
    public static AdresaVirtualnaFragment newInstance(String key, Bundle defaults) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putBundle("default", defaults);
        AdresaVirtualnaFragment fragment = new AdresaVirtualnaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so state must
     * travel in the arguments.
     */
    public AdresaVirtualnaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        pageKey = args.getString(ARG_KEY);
        // Relies on onAttach having run first, which Android guarantees before onCreate. The cast
        // throws if the key resolves to another page type.
        page = (AdresaVirtualnaPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.adresa_virtualna_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        ButterKnife.bind(this, rootView);

        // May be null or free text left from the other flavour, which is why the Slovenian branch
        // below guards its parse.
        String premiseInput = page.getData().getString("opis");
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            mAdditionsSi.setVisibility(View.VISIBLE);
            mAdditionsHr.setVisibility(View.GONE);
            try {

                // A stored "B", for example, checks pokretni_b. A string that names no constant
                // throws IllegalArgumentException and falls to the default below.
                BPIdentifier.PremiseTypeEnum pte = BPIdentifier.PremiseTypeEnum.valueOf(premiseInput);
                switch (pte) {
                    case A: mTip_pokretnog_pp.check(R.id.pokretni_a); break;
                    case B: mTip_pokretnog_pp.check(R.id.pokretni_b); break;
                    case C: mTip_pokretnog_pp.check(R.id.pokretni_c); break;
                }
            } catch (IllegalArgumentException e) {
                // The radio listener is not attached yet, so this default is written to "opis" here.
                mTip_pokretnog_pp.check(R.id.pokretni_a);
                page.getData().putString("opis", BPIdentifier.PremiseTypeEnum.A.toString());
            }
        } else {
            // Non-Slovenian flavours show the free-text field and load the stored value into it.
            mAdditionsSi.setVisibility(View.GONE);
            mAdditionsHr.setVisibility(View.VISIBLE);
            mOpis.setText(premiseInput);
        }

        // Notifies even when nothing was written, so the wizard re-checks this page each time the
        // view is built.
        page.notifyDataChanged();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Listeners are added here, after onCreateView set the initial values, so filling the
        // views does not itself write back. Each text edit then copies the whole text into "opis".
        mOpis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                page.getData().putString("opis", (editable != null) ? editable.toString() : null);
                page.notifyDataChanged();
            }
        });

        // Maps the checked radio id to its enum name. Any other id, such as -1 when the group is
        // cleared, leaves "opis" unchanged but still notifies.
        mTip_pokretnog_pp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                if (checked == R.id.pokretni_a)
                    page.getData().putString("opis", BPIdentifier.PremiseTypeEnum.A.toString());
                else if (checked == R.id.pokretni_b)
                    page.getData().putString("opis", BPIdentifier.PremiseTypeEnum.B.toString());
                else if (checked == R.id.pokretni_c)
                    page.getData().putString("opis", BPIdentifier.PremiseTypeEnum.C.toString());
                page.notifyDataChanged();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time, because onCreate needs the activity as PageFragmentCallbacks
        // to find the page.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the four bound fields so they do not outlive the destroyed view.
        ButterKnife.unbind(this);
    }
}
