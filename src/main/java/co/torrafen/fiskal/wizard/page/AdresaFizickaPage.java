/*
 * Wizard page for a physical address. The constructor loads six text fields and three numeric
 * fields from FiskalPreferences into the page's data bundle. AdresaFizickaFragment edits that
 * bundle, and saveConfig writes the fields back. The same bundle keys feed the review list and the
 * completion check. When the flavour country is si, the three numbers are also shown for review
 * and must be nonzero for the page to complete; in other flavours they are still loaded and saved
 * but never checked.
 */
package co.torrafen.fiskal.wizard.page;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.AdresaFizickaFragment;

import java.util.ArrayList;

public class AdresaFizickaPage extends Page implements FiskalConfigSaver {

    /**
     * Keys into the inherited data bundle. The constructor, saveConfig, addReviewItems and
     * isCompleted all read them, and the bundle holding them is passed to the fragment.
     */
    public static final String ULICA_DATA_KEY = "ulica";
    public static final String KBR_DATA_KEY = "nkbr";
    public static final String DODATAK_KBR_DATA_KEY = "dodatak_kbr";
    public static final String PTT_DATA_KEY = "ptt";
    public static final String NASELJE_DATA_KEY = "naselje";
    public static final String OPCINA_DATA_KEY = "opcina";
    /**
     * These three keys hold doubles in the bundle, unlike the string keys above, so they must be
     * read with getDouble.
     */
    public static final String BUILDINGNUMBER_DATA_KEY = "BuildingNumber";
    public static final String BUILDINGSECTIONNUMBER_DATA_KEY = "BuildingSectionNumber";
    public static final String CADASTRALNUMBER_DATA_KEY = "CadastralNumber";

    @Override
    public void saveConfig(FiskalPreferences preferences) {
        // Each line maps one bundle key to one preference key, so the order of the writes does not
        // matter.
        preferences.setString(R.string.key_adresa_dodatak_kbr, data.getString(DODATAK_KBR_DATA_KEY));
        preferences.setString(R.string.key_adresa_kbr, data.getString(KBR_DATA_KEY));
        preferences.setString(R.string.key_adresa_naselje, data.getString(NASELJE_DATA_KEY));
        preferences.setString(R.string.key_adresa_opcina, data.getString(OPCINA_DATA_KEY));
        preferences.setString(R.string.key_adresa_ptt, data.getString(PTT_DATA_KEY));
        preferences.setString(R.string.key_adresa_ulica, data.getString(ULICA_DATA_KEY));
        // The numeric fields are stored through setFloat and read back in the constructor through
        // getDouble under the same resource keys.
        preferences.setFloat(R.string.key_adresa_BuildingNumber, data.getDouble(BUILDINGNUMBER_DATA_KEY));
        preferences.setFloat(R.string.key_adresa_BuildingSectionNumber, data.getDouble(BUILDINGSECTIONNUMBER_DATA_KEY));
        preferences.setFloat(R.string.key_adresa_CadastralNumber, data.getDouble(CADASTRALNUMBER_DATA_KEY));
        // Marks the address as physical. AdresaVirtualnaPage.saveConfig writes false to this same
        // key, so whichever page saves last decides the flag.
        preferences.setBoolean(R.string.key_adresa_je_fizicka, true);
    }

    public AdresaFizickaPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
        super(id, callbacks, title);
        // Missing preferences become empty strings, so any required field that was never saved
        // leaves isCompleted false.
        data.putString(DODATAK_KBR_DATA_KEY, preferences.getString(R.string.key_adresa_dodatak_kbr, ""));
        data.putString(KBR_DATA_KEY, preferences.getString(R.string.key_adresa_kbr, ""));
        data.putString(NASELJE_DATA_KEY, preferences.getString(R.string.key_adresa_naselje, ""));
        data.putString(OPCINA_DATA_KEY, preferences.getString(R.string.key_adresa_opcina, ""));
        data.putString(PTT_DATA_KEY, preferences.getString(R.string.key_adresa_ptt, ""));
        data.putString(ULICA_DATA_KEY, preferences.getString(R.string.key_adresa_ulica, ""));
        // Numeric fields default to 0, which isCompleted treats as unset in the si flavour.
        data.putDouble(BUILDINGNUMBER_DATA_KEY, preferences.getDouble(R.string.key_adresa_BuildingNumber, 0));
        data.putDouble(BUILDINGSECTIONNUMBER_DATA_KEY, preferences.getDouble(R.string.key_adresa_BuildingSectionNumber, 0));
        data.putDouble(CADASTRALNUMBER_DATA_KEY, preferences.getDouble(R.string.key_adresa_CadastralNumber, 0));
    }

    @Override
    public Fragment createFragment() {
        // Hands the fragment this page's own data bundle rather than a separate argument bundle.
        return AdresaFizickaFragment.newInstance(getKey(), data);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        // Every item carries a label from resources, the current value, this page's key and the
        // same fourth argument, 100. DODATAK_KBR is listed here although isCompleted does not
        // require it.
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_ulica),
                data.getString(ULICA_DATA_KEY), getKey(), 100));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_kucni_broj),
                data.getString(KBR_DATA_KEY), getKey(), 100));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_dodatak_kbr_),
                data.getString(DODATAK_KBR_DATA_KEY), getKey(), 100));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_broj_poste),
                data.getString(PTT_DATA_KEY), getKey(), 100));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_naselje),
                data.getString(NASELJE_DATA_KEY), getKey(), 100));
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_opcina),
                data.getString(OPCINA_DATA_KEY), getKey(), 100));
        // The numeric fields are listed only in the si flavour. String.valueOf on a double shows a
        // whole number with a trailing .0, so 12 appears as "12.0".
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_adresa_CadastralNumber),
                    String.valueOf(data.getDouble(CADASTRALNUMBER_DATA_KEY)), getKey(), 100));
            dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_adresa_BuildingNumber),
                    String.valueOf(data.getDouble(BUILDINGNUMBER_DATA_KEY)), getKey(), 100));
            dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaFizickaPage_review_item_adresa_BuildingSectionNumber),
                    String.valueOf(data.getDouble(BUILDINGSECTIONNUMBER_DATA_KEY)), getKey(), 100));
        }
    }

    @Override
    public boolean isCompleted() {
        // TextUtils.isEmpty is true for both null and "", so a missing key also fails. DODATAK_KBR
        // is left optional.
        boolean complete = !TextUtils.isEmpty(data.getString(ULICA_DATA_KEY)) &&
                !TextUtils.isEmpty(data.getString(KBR_DATA_KEY)) &&
                !TextUtils.isEmpty(data.getString(PTT_DATA_KEY)) &&
                !TextUtils.isEmpty(data.getString(NASELJE_DATA_KEY)) &&
                !TextUtils.isEmpty(data.getString(OPCINA_DATA_KEY));
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            // In the si flavour all three numbers must differ from 0. For example, building number
            // 3 with section number 0 keeps the page incomplete; &= also keeps any earlier false.
            complete &= data.getDouble(BUILDINGNUMBER_DATA_KEY) != 0 &&
                    data.getDouble(BUILDINGSECTIONNUMBER_DATA_KEY) != 0 &&
                    data.getDouble(CADASTRALNUMBER_DATA_KEY) != 0;
        }
        return complete;
    }
}
