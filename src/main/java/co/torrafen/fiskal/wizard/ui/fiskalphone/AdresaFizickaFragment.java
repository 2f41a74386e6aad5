/*
 * A fragment for the physical-address wizard step. It inflates a form, binds each field to a key
 * in the page's data Bundle, and shows the extra numeric fields only in the si country flavour.
 * The page is looked up by key in onCreate, through the PageFragmentCallbacks activity stored in
 * onAttach. Through bind, every edit is written straight into the page data and followed by
 * notifyDataChanged, so the model and its listeners see each keystroke.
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
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.AdresaFizickaPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

/**
 * Wizard page for a physical address: street, house number and suffix, postal code, settlement and
 * municipality; in the si flavour also the cadastral, building and building section numbers.
 */
public class AdresaFizickaFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks callbacks;
    private Page page;

    public static AdresaFizickaFragment newInstance(String key, Bundle defaults) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putBundle("default", defaults);
        AdresaFizickaFragment fragment = new AdresaFizickaFragment();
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
        // onAttach has already stored callbacks by now, because the fragment lifecycle attaches
        // before it creates.
        page = callbacks.findPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.adresa_fizicka_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        // The first six fields are stored as strings; the last three are numbers stored as
        // doubles.
        bind(page, rootView, R.id.ulica, AdresaFizickaPage.ULICA_DATA_KEY, false);
        bind(page, rootView, R.id.kucni_broj, AdresaFizickaPage.KBR_DATA_KEY, false);
        bind(page, rootView, R.id.dodatak_kbr, AdresaFizickaPage.DODATAK_KBR_DATA_KEY, false);
        bind(page, rootView, R.id.broj_poste, AdresaFizickaPage.PTT_DATA_KEY, false);
        bind(page, rootView, R.id.naselje, AdresaFizickaPage.NASELJE_DATA_KEY, false);
        bind(page, rootView, R.id.opcina, AdresaFizickaPage.OPCINA_DATA_KEY, false);
        // These fields are bound even when their container is hidden, so their stored values stay
        // as they were unless edited.
        bind(page, rootView, R.id.cadastral_number, AdresaFizickaPage.CADASTRALNUMBER_DATA_KEY, true);
        bind(page, rootView, R.id.building_number, AdresaFizickaPage.BUILDINGNUMBER_DATA_KEY, true);
        bind(page, rootView, R.id.building_section_number, AdresaFizickaPage.BUILDINGSECTIONNUMBER_DATA_KEY, true);
        // Only the container's visibility depends on the flavour; the bound data stays in the page
        // either way.
        rootView.findViewById(R.id.additions_si).setVisibility(
                FiskalApplicationBase.flavourCountry == Flavours.Country.si ? View.VISIBLE : View.GONE);
        return rootView;
    }

    /**
     * Shows the page value and writes each edit back; a number left empty is 0, which is unset.
     * PoduzetnikFragment binds its text fields here too.
     */
    static void bind(final Page page, View rootView, int id, final String key, final boolean number) {
        // The id must name an EditText in rootView, or the cast fails.
        EditText field = (EditText) rootView.findViewById(id);
        if (number) {
            // getDouble gives 0.0 for an absent key, so an unset number shows as an empty field;
            // any other value loses its fraction, so 1234.0 shows as 1234.
            double value = page.getData().getDouble(key);
            field.setText(value == 0 ? "" : String.valueOf((long) value));
        } else {
            // getString gives null for an absent key, and TextView shows null as empty text.
            field.setText(page.getData().getString(key));
        }
        // The watcher is added after the initial setText, so loading the stored value neither
        // writes it back nor notifies the page.
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (number) {
                    // An empty field stores 0. Text that is not a number, such as a lone minus
                    // sign, makes Double.parseDouble throw NumberFormatException.
                    page.getData().putDouble(key, editable.length() == 0 ? 0 : Double.parseDouble(editable.toString()));
                } else {
                    page.getData().putString(key, editable.toString());
                }
                // This runs on every keystroke, for text and number fields alike.
                page.notifyDataChanged();
            }
        });
    }
}
