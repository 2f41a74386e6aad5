/*
 * Wizard page for a single OPIS address value. The constructor loads it from the key_adresa_ostalo
 * preference. saveConfig writes it back and sets key_adresa_je_fizicka to false, and isCompleted
 * requires the value to be non-empty. In the si flavour a null or empty stored value is replaced
 * by the string form of PremiseTypeEnum.A, so the page starts out complete there.
 */
package co.torrafen.fiskal.wizard.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.si.json.BPIdentifier;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.AdresaVirtualnaFragment;

import java.util.ArrayList;

public class AdresaVirtualnaPage extends Page implements FiskalConfigSaver {

    public static final String OPIS_DATA_KEY = "opis";
    private Bundle fragmentArgs;

    public AdresaVirtualnaPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
        super(id, callbacks, title);
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            // dohvatimo iz preferenci i stavimo u bundle, uz zadanu vrijednost A
            String opis = preferences.getString(R.string.key_adresa_ostalo, null);
            if (TextUtils.isEmpty(opis)) opis = BPIdentifier.PremiseTypeEnum.A.toString();
            data.putString(OPIS_DATA_KEY, opis);
        } else {
            // Outside si the default is an empty string, so a fresh setup stays incomplete until a
            // value is entered.
            data.putString(OPIS_DATA_KEY, preferences.getString(R.string.key_adresa_ostalo, ""));
        }
    }

    @Override
    public void saveConfig(FiskalPreferences preferences) {
        preferences.setString(R.string.key_adresa_ostalo, data.getString(OPIS_DATA_KEY));
        // AdresaFizickaPage writes true to this key, so the last page to save decides which
        // address kind is flagged.
        preferences.setBoolean(R.string.key_adresa_je_fizicka, false);
    }

    @Override
    public Fragment createFragment() {
        return AdresaVirtualnaFragment.newInstance(getKey(), fragmentArgs);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(R.string.AdresaVirtualnaPage_review_item_opis_adrese),
                data.getString(OPIS_DATA_KEY), getKey(), 100));
    }

    @Override
    public boolean isCompleted() {
        // Null and empty both count as incomplete.
        return !TextUtils.isEmpty(data.getString(OPIS_DATA_KEY));
    }
}
