/*
 * Wizard page for business settings. The constructor fills the data bundle from FiskalPreferences,
 * falling back to resource defaults. The fragment is built with the previous page's fragment
 * arguments, and saveConfig writes the bundle back, turning the first-number text into a long.
 * isCompleted checks the email pattern, a positive NPU, an alphanumeric OZNAKA_PP, a first number
 * without a leading zero and the tax number through the country object.
 */
package co.torrafen.fiskal.wizard.page;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.PoduzetnikFragment;

import java.util.ArrayList;

public class PoduzetnikPage extends Page implements FiskalConfigSaver {

    /**
     * Holds the fragment from the latest createFragment call; each call replaces it.
     */
    private PoduzetnikFragment fragment;
    /**
     * Must be non-null before createFragment runs, since that method reads its fragment arguments.
     */
    Page previousPage;
    /**
     * The constructor does not load OIB from preferences, so the key stays absent until something
     * puts it into the bundle; saveConfig still writes whatever it holds.
     */
    public static final String OIB_DATA_KEY = "oib2";
    public static final String EMAIL_DATA_KEY = "email";

    public static final String OZNAKA_PP_DATA_KEY = "oznakapp";
    public static final String OZNAKA_1_RACUNA_DATA_KEY = "racun1";
    public static final String PDV_DATA_KEY = "pdvList";
    public static final String OZNAKA_SLIJEDNOSTI_DATA_KEY = "oznakaslijednosti";
    public static final String NPU_DATA_KEY = "npu";
    public static final String R1R2_DATA_KEY = "r1r2";

    @Override
    public void saveConfig(FiskalPreferences preferences) {
        preferences.setString(R.string.key_email, data.getString(EMAIL_DATA_KEY));
        preferences.setString(R.string.key_oib_poduzetnika, data.getString(OIB_DATA_KEY));
        preferences.setBoolean(R.string.key_pdv_je_u_sustavu, data.getBoolean(PDV_DATA_KEY));
        preferences.setString(R.string.key_oznaka_pp, data.getString(OZNAKA_PP_DATA_KEY));
        preferences.setString(R.string.key_oznaka_slijednosti, data.getString(OZNAKA_SLIJEDNOSTI_DATA_KEY));
        preferences.setString(R.string.key_r1r2, data.getString(R1R2_DATA_KEY));
        // An empty first-number string is saved as 1. A non-empty one must parse as a long, so
        // text like "12a" makes Long.parseLong throw NumberFormatException; isCompleted would
        // reject such text but is not called here.
        preferences.setLong(R.string.key_oznaka_prvog_racuna,
                !TextUtils.isEmpty(data.getString(OZNAKA_1_RACUNA_DATA_KEY)) ?
                        Long.parseLong(data.getString(OZNAKA_1_RACUNA_DATA_KEY)) : 1L);
        // An empty NPU is saved as "1", mirroring the first-number fallback.
        preferences.setOznakaNpu(
                !TextUtils.isEmpty(data.getString(NPU_DATA_KEY)) ?
                        data.getString(NPU_DATA_KEY) : "1");
    }

    public PoduzetnikPage(int id, ModelCallbacks callbacks, String title, Page previousPage, FiskalPreferences preferences) {
        super(id, callbacks, title);

        data.putString(EMAIL_DATA_KEY, preferences.getString(R.string.key_email, ""));
        data.putString(OZNAKA_PP_DATA_KEY, preferences.getString(R.string.key_oznaka_pp, R.string.default_oznaka_pp));
        // The long is kept as text so that isCompleted can test it with a regex; a stored 1
        // becomes "1".
        data.putString(OZNAKA_1_RACUNA_DATA_KEY, "" + preferences.getLongResDefault(R.string.key_oznaka_prvog_racuna, R.string.default_oznaka_prvog_racuna));
        data.putBoolean(PDV_DATA_KEY, preferences.getBoolean(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu));
        data.putString(OZNAKA_SLIJEDNOSTI_DATA_KEY, preferences.getString(R.string.key_oznaka_slijednosti, R.string.default_oznaka_sijednosti));
        data.putString(R1R2_DATA_KEY, preferences.getString(R.string.key_r1r2, R.string.default_r1r2));
        String oznakaNpu = String.valueOf(preferences.getOznakaNpu());
        data.putString(NPU_DATA_KEY, oznakaNpu);

        this.previousPage = previousPage;
    }

    @Override
    public Fragment createFragment() {
        // The fragment's arguments come from the previous page, not from this page's own data
        // bundle.
        fragment = PoduzetnikFragment.newInstance(getKey(), previousPage.getFragmentArgs());
        return fragment;
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_oib),
                data.getString(OIB_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_e_mail),
                data.getString(EMAIL_DATA_KEY), getKey(), -1));
        // When the PDV flag is true, the label is "R-" plus the R1R2 value, otherwise "-". For
        // example, PDV true with r1r2 "1" shows "R-1".
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_oznaka_racuna),
                data.getBoolean(PDV_DATA_KEY) ? "R-" + data.getString(R1R2_DATA_KEY) : "-", getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_u_sustavu_pdv),
                data.getBoolean(PDV_DATA_KEY) ? "Da" : "Ne", getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_oznaka_npu),
                data.getString(NPU_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_oznaka_poslovnog_prostora),
                data.getString(OZNAKA_PP_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.PoduzetnikPage_review_item_oznaka_1_racuna),
                data.getString(OZNAKA_1_RACUNA_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        String emailVal = data.getString(EMAIL_DATA_KEY);
        // The emptiness test runs first so that a null never reaches Pattern.matcher, which would
        // throw on null.
        boolean emailGood = !TextUtils.isEmpty(emailVal) &&
                Patterns.EMAIL_ADDRESS.matcher(emailVal).matches();

        String npu = data.getString(NPU_DATA_KEY);
        // NPU rules come from the country object, so they can differ between flavours.
        boolean npuGood = FiskalApplicationBase.mCountry.isPositiveNumber(npu);

        String oznakaPp = data.getString(OZNAKA_PP_DATA_KEY);
        // One or more ASCII letters or digits and nothing else: "PP1" passes, while "PP 1" fails
        // on the space.
        boolean oznakaPpGood = oznakaPp != null && oznakaPp.matches("[0-9a-zA-Z]+");

        // oznaka slijednosti se provjerava, ali ne ulazi u rezultat
        String oznakaSlijenosti = data.getString(OZNAKA_SLIJEDNOSTI_DATA_KEY);
        boolean oznakaSlijednostiGood = oznakaSlijenosti != null && oznakaSlijenosti.matches("[NP]");

        String oznaka1Racuna = data.getString(OZNAKA_1_RACUNA_DATA_KEY);
        // A positive integer without leading zeros: "1" and "250" pass, "0" and "007" fail.
        boolean rgood = oznaka1Racuna != null && oznaka1Racuna.matches("[1-9][0-9]*");

        boolean good = true;

        // The tax number is validated by the country object as well.
        boolean oibOk = FiskalApplicationBase.mCountry.isValidTaxNumber(data.getString(OIB_DATA_KEY));

        // Every check has already been evaluated, so the order of these &= lines does not matter,
        // and any single false makes the page incomplete.
        good &= emailGood;
        good &= npuGood;
        good &= rgood;
        good &= oibOk;
        good &= oznakaPpGood;

        return good;
    }
}
