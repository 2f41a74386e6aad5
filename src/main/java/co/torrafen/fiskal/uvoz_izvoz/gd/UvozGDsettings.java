/*
 * Imports the app's settings from a spreadsheet laid out as key–value rows with id, opis and
 * vrijednost columns. importData starts from a new Postavke with the demo certificate flag on and
 * lets applySetting fold each row into it. The result is saved through FiskalPreferences only if
 * no row failed. In countries that use a demo certificate, a missing password is replaced by the
 * encrypted demo password. The fiscal settings are also saved, but only while the fiskalizacija
 * preference is off.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.dao.PostavkeDao;
import co.torrafen.fiskal.util.SimpleProtector;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

public class UvozGDsettings<T, K> extends UvozGD<T, K> {
    /**
     * Supplied by the caller. importData saves the result here and reads the fiskalizacija flag
     * from it.
     */
    private FiskalPreferences preferences;

    public UvozGDsettings(AbstractDao<T, K> mDao, ValueRange mSheet, FiskalPreferences preferences) {
        super(mDao, mSheet);
        this.preferences = preferences;
    }


    @Override
    public void importData() throws Exception {
        // Apart from the demo certificate flag, the object starts empty. Any field that no row
        // sets reaches savePostavke unset.
        Postavke p = new Postavke();
        p.setDemo_cert(true);

        // Unlike the partner and tax group imports, no row is skipped as a header.
        for (List<Object> values : sheet.getValues()) {
            try {
                // Rows are applied in sheet order, so a key repeated in a later row overrides the
                // earlier value. Errors are recorded without a row number.
                p = applySetting(values, p);
            }
            catch (Exception e) {
                // dodaj u listu gresaka
                errors.add(new GdGreska(null, e.getMessage()));
            }
        }

        // Any error stops the import before saving, so one bad value leaves every stored setting
        // unchanged.
        if (errors.size() > 0) {
            throw new UvozGdException(errors);
        }

        // bez zaporke postavlja se zaporka demo certifikata
        if (FiskalApplicationBase.mCountry.usesDemoCertificate() && TextUtils.isEmpty(p.getPassword())) {
            p.setPassword(SimpleProtector.encrypt(FiskalApplicationBase.getResourceString(R.string.password_demo_cert)));
        }
        preferences.savePostavke(p);

        // An absent preference reads as false, in which case the fiscal settings are saved as
        // well.
        if (!preferences.getBoolean(R.string.key_fiskalizacija, false))
            preferences.saveFiscalSettings(p);
    }


    /**
     * Applies one key–value row to p and returns the same object. The id cell is matched
     * case-insensitively against Postavke column names. An unknown id is ignored without error. An
     * empty value leaves the setting untouched, so the sheet cannot clear a setting.
     */
    Postavke applySetting(List<Object> values, Postavke p) throws Exception {
        String id = getCell(values, "id").trim();
        String opis = getCell(values, "opis").trim();
        String vrijednost = getCell(values, "vrijednost").trim();

        if (!TextUtils.isEmpty(vrijednost)) {
            if (PostavkeDao.Properties.Adresa_dodatak_kbr.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_dodatak_kbr(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_je_fizicka.columnName.equalsIgnoreCase(id)) {
                // A boolean setting is true only when the value is exactly "1". Values such as
                // "true", "yes" or "0" all give false.
                p.setAdresa_je_fizicka("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Adresa_kbr.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_kbr(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_naselje.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_naselje(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_opcina.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_opcina(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_ostalo.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_ostalo(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_ptt.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_ptt(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_ulica.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_ulica(vrijednost);
            }
            else if (PostavkeDao.Properties.Artikli_kao_tipke.columnName.equalsIgnoreCase(id)) {
                p.setArtikli_kao_tipke(vrijednost);
            }
            else if (PostavkeDao.Properties.Adresa_BuildingNumber.columnName.equalsIgnoreCase(id)) {
                // Building and cadastral numbers go through parseDouble. A value it rejects makes
                // this row an error and so blocks saving.
                p.setAdresa_BuildingNumber(parseDouble(vrijednost));
            }
            else if (PostavkeDao.Properties.Adresa_BuildingSectionNumber.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_BuildingSectionNumber(parseDouble(vrijednost));
            }
            else if (PostavkeDao.Properties.Adresa_CadastralNumber.columnName.equalsIgnoreCase(id)) {
                p.setAdresa_CadastralNumber(parseDouble(vrijednost));
            }
            else if (PostavkeDao.Properties.Broj_kopija_racuna.columnName.equalsIgnoreCase(id)) {
                // Copy count, table count and both timeouts are stored as the raw text, not
                // parsed.
                p.setBroj_kopija_racuna(vrijednost);
            }
            else if (PostavkeDao.Properties.Broj_stolova.columnName.equalsIgnoreCase(id)) {
                p.setBroj_stolova(vrijednost);
            }
            else if (PostavkeDao.Properties.ConnectionTimeOutSec.columnName.equalsIgnoreCase(id)) {
                p.setConnectionTimeOutSec(vrijednost);
            }
            else if (PostavkeDao.Properties.Datum_pocetka_primjene.columnName.equalsIgnoreCase(id)) {
                // The start date and the first invoice mark are parsed with parseLong. A value it
                // rejects fails the whole import.
                p.setDatum_pocetka_primjene(parseLong(vrijednost));
            }
            else if (PostavkeDao.Properties.Dnevno_artikli.columnName.equalsIgnoreCase(id)) {
                p.setDnevno_artikli("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Dnevno_grupe.columnName.equalsIgnoreCase(id)) {
                p.setDnevno_grupe("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Dnevno_operateri.columnName.equalsIgnoreCase(id)) {
                p.setDnevno_operateri("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Dnevno_sati.columnName.equalsIgnoreCase(id)) {
                p.setDnevno_sati("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.EmailPoduzetnika.columnName.equalsIgnoreCase(id)) {
                p.setEmailPoduzetnika(vrijednost);
            }
            else if (PostavkeDao.Properties.FiskalizirajTransakcijski.columnName.equalsIgnoreCase(id)) {
                p.setFiskalizirajTransakcijski("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Oib_poduzetnika.columnName.equalsIgnoreCase(id)) {
                p.setOib_poduzetnika(vrijednost);
            }
            else if (PostavkeDao.Properties.Oznaka_npu.columnName.equalsIgnoreCase(id)) {
                p.setOznaka_npu(vrijednost);
            }
            else if (PostavkeDao.Properties.Oznaka_pp.columnName.equalsIgnoreCase(id)) {
                p.setOznaka_pp(vrijednost);
            }
            else if (PostavkeDao.Properties.Oznaka_prvog_racuna.columnName.equalsIgnoreCase(id)) {
                p.setOznaka_prvog_racuna(parseLong(vrijednost));
            }
            else if (PostavkeDao.Properties.Password.columnName.equalsIgnoreCase(id)) {
                // The password is stored only after SimpleProtector.encrypt has processed it, and
                // the log line below masks it as ***.
                p.setPassword(SimpleProtector.encrypt(vrijednost));
            }
            else if (PostavkeDao.Properties.Pdv_je_u_sustavu.columnName.equalsIgnoreCase(id)) {
                p.setPdv_je_u_sustavu("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Period_artikli.columnName.equalsIgnoreCase(id)) {
                p.setPeriod_artikli("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Period_grupe.columnName.equalsIgnoreCase(id)) {
                p.setPeriod_grupe("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Period_operateri.columnName.equalsIgnoreCase(id)) {
                p.setPeriod_operateri("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.Period_sati.columnName.equalsIgnoreCase(id)) {
                p.setPeriod_sati("1".equalsIgnoreCase(vrijednost));
            }
            else if (PostavkeDao.Properties.R1r2.columnName.equalsIgnoreCase(id)) {
                p.setR1r2(vrijednost);
            }
            else if (PostavkeDao.Properties.Racun_footer.columnName.equalsIgnoreCase(id)) {
                p.setRacun_footer(vrijednost);
            }
            else if (PostavkeDao.Properties.Radni_nalog_footer.columnName.equalsIgnoreCase(id)) {
                p.setRadni_nalog_footer(vrijednost);
            }
            else if (PostavkeDao.Properties.Radni_nalog_naslov.columnName.equalsIgnoreCase(id)) {
                p.setRadni_nalog_naslov(vrijednost);
            }
            else if (PostavkeDao.Properties.Racun_header.columnName.equalsIgnoreCase(id)) {
                p.setRacun_header(vrijednost);
            }
            else if (PostavkeDao.Properties.Radno_vrijeme.columnName.equalsIgnoreCase(id)) {
                p.setRadno_vrijeme(vrijednost);
            }
            else if (PostavkeDao.Properties.SocketTimeoutSec.columnName.equalsIgnoreCase(id)) {
                p.setSocketTimeoutSec(vrijednost);
            }
            else if (PostavkeDao.Properties.SortiranjeArtikala.columnName.equalsIgnoreCase(id)) {
                // The cast to int keeps only the low 32 bits of the parsed long.
                p.setSortiranjeArtikala((int)parseLong(vrijednost));
            }
            else if (PostavkeDao.Properties.Zmobitel1.columnName.equalsIgnoreCase(id)) {
                p.setZmobitel1(vrijednost);
            }
            else if (PostavkeDao.Properties.Zemails.columnName.equalsIgnoreCase(id)) {
                p.setZemails(vrijednost);
            }
            else if (PostavkeDao.Properties.Naziv_poduzetnika.columnName.equalsIgnoreCase(id)) {
                p.setNaziv_poduzetnika(vrijednost);
            }
        }

        // zaporka se ne zapisuje u log
        Log.v("FiskalPhone", "Postavka " + opis + " "
                + (PostavkeDao.Properties.Password.columnName.equalsIgnoreCase(id) ? "***" : vrijednost));
        // The same object that came in is returned after being changed in place. importData
        // assigns the return value back to p.
        return p;
    }
}
