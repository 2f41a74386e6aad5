/*
 * Imports business partners from a spreadsheet range into the database, one partner per row after
 * the header row. For each row, importData has parsePartner build a Partneri from the cells, using
 * the inherited column mapping and parsers. It then either updates a stored record or inserts a
 * new one, matching first by code (Sifra) and then by id. Failed rows go into the inherited errors
 * list. The import stops at twenty errors and throws them together as a UvozGdException.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.util.Common;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class UvozGDpartneri<T, K> extends UvozGD<T, K> {

    public UvozGDpartneri(AbstractDao<T, K> mDao, ValueRange mSheet) {
        super(mDao, mSheet);
    }

    @Override
    public void importData() throws Exception {
        // Rows are counted from 1 so that each error carries its sheet row number. Row 1 is the
        // header and is only counted, never parsed.
        long row = 0;
        for (List<Object> values : sheet.getValues()) {
            row += 1;
            // prvi red je zaglavlje
            if (row != 1) {
                try {
                    T partner = (T) parsePartner(values);


                    // The id is required even though the partner may end up stored under another
                    // id. It is the fallback lookup key and the source of a missing code.
                    if (((Partneri)partner).getId() == null) {
                        throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errId_partnera_je_obavezan_) +
                                ((Partneri)partner).getNaziv());
                    }

                    // A missing code is filled from the id. A row with id 7 and no Sifra is
                    // therefore looked up and stored with code "7".
                    if (TextUtils.isEmpty(((Partneri) partner).getSifra())) {
                        ((Partneri) partner).setSifra("" + ((Partneri) partner).getId());
                    }


                    Long idKarticaDoc = null;

                    // The code is the main match key, and the stored record with the highest id
                    // for that Sifra wins. Example: sheet id 7 with Sifra "A1", and stored records
                    // 3 and 5 with "A1", updates record 5, not 7.
                    List<T> partneri = dao.queryBuilder()
                            .where(PartneriDao.Properties.Sifra.eq(((Partneri) partner).getSifra()))
                            .orderDesc(PartneriDao.Properties.Id).limit(1).list();

                    if (!partneri.isEmpty())
                        idKarticaDoc = ((Partneri) partneri.get(0)).getId();

                    // A record already stored under the sheet id is reused only when no record
                    // matched by code.
                    if ((idKarticaDoc == null && ((Partneri) partner).getId() != null)) {
                        T existingRow = dao.load((K)((Partneri) partner).getId());
                        if (existingRow != null) {
                            idKarticaDoc = ((Partneri)existingRow).getId();
                        }
                    }

                    // The matched record is overwritten with the sheet's values and revived if it
                    // was marked deleted.
                    if (idKarticaDoc != null ) {
                        try {

                            ((Partneri) partner).setId(idKarticaDoc);
                            ((Partneri) partner).setDeleted(false);
                            dao.update(partner);
                        }
                        catch (SQLiteConstraintException e) {
                            Log.i("FiskalPhone", e.getMessage());
                            T existingRow = dao.loadByRowId(idKarticaDoc);
                            ((Partneri)existingRow).setDeleted(true);
                            dao.update(existingRow);

                            ((Partneri) partner).setId(null);
                            dao.insert(partner);
                        }
                    }
                    else {
                        // Nothing matched by code or by id, so the partner is inserted with the id
                        // taken from the sheet.
                        dao.insert(partner);
                    }

                }
                catch (Exception e) {
                    // A failed row is recorded with its row number and message, and the loop moves
                    // on. At the twentieth error the loop ends and later rows are never read. This
                    // method opens no transaction, so rows written before stay written.
                    errors.add(new UvozGD.GdGreska(row, e.getMessage()));
                    if (errors.size() >= 20) break;
                }
            }
        }

        // The caller receives one exception that lists every recorded row error.
        if (errors.size() > 0) {
            throw new UvozGD.UvozGdException(errors);
        }

    }


    /**
     * Fields start from defaults, so a missing or unmatched column leaves known values. Columns
     * are visited in the order of columnIndexes' keys.
     */
    Partneri parsePartner(List<Object> values) {
        String cell;
        Iterator<String> iter = columnIndexes.keySet().iterator();
        Partneri p = new Partneri();
        p.setDeleted(false);
        p.setOib("");
        p.updateName("?");
        p.setAdresa("");
        p.setEmail("");
        p.setMobitel("");
        p.setStatus(Common.PartnerStatus.Privatni.ordinal());
        p.setPopust(0);
        p.setDeleted(false);
        p.setOdgodaPlacanja(0);

        // Each mapped column is read from the row and tried against the properties in turn. The
        // first matching branch wins, and a column that matches none is ignored.
        while (iter.hasNext()) {
            String column = iter.next();
            cell = getCell(values, column);

            if (matchesColumn(column, PartneriDao.Properties.Id, cell)) {
                p.setId(parseLong(cell));
            }
            else if (matchesColumn(column, PartneriDao.Properties.Oib, cell)) {
                // The current country's validator checks the tax number. An invalid one rejects
                // the whole row and puts the number in the message.
                if (!FiskalApplicationBase.mCountry.isValidTaxNumber(cell)) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNeispravanOib) + " " + cell);
                }
                p.setOib(cell);
            }
            else if (matchesColumn(column, PartneriDao.Properties.Naziv, cell)) {
                p.updateName(cell);
            }
            else if (matchesColumn(column, PartneriDao.Properties.Adresa, cell)) {
                p.setAdresa(cell);
            }
            else if (matchesColumn(column, PartneriDao.Properties.Email, cell)) {
                p.setEmail(cell);
            }
            else if (matchesColumn(column, PartneriDao.Properties.Mobitel, cell)) {
                p.setMobitel(cell);
            }
            else if (matchesColumn(column, PartneriDao.Properties.Deleted, cell)) {
                // The Deleted cell sets active (the DELETED column): "0", "false" and an empty or
                // missing one leave it false.
                p.setDeleted(parseFlag(cell));
            }
            else if (matchesColumn(column, PartneriDao.Properties.Status, cell)) {
                // Status holds an ordinal of Common.PartnerStatus and defaults to Privatni.
                p.setStatus((int)parseLong(cell));
            }
            // popust i odgoda placanja su doslovno
            else if (matchesColumn(column, PartneriDao.Properties.Popust, cell)) {
                // The discount is read as a float and then truncated toward zero by the cast, so
                // 12.7 becomes 12.
                p.setPopust((long)parseFloat(cell));
            }
            else if (matchesColumn(column, PartneriDao.Properties.OdgodaPlacanja, cell)) {
                p.setOdgodaPlacanja((int)parseLong(cell));
            }
            else if (matchesColumn(column, PartneriDao.Properties.Sifra, cell)) {
                p.setSifra(cell);
            }
        }
        // Only private partners may lack a tax number. Any other status with an empty OIB rejects
        // the row. A sheet with no Status column keeps Privatni and passes.
        if (TextUtils.isEmpty(p.getOib()) && p.getStatus() != Common.PartnerStatus.Privatni.ordinal()) {
            throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNeispravanOib));
        }

        Log.v("FiskalPhone", "Partner " + p.getId() + " " + p.getNaziv() + " OIB " + p.getOib());
        return p;
    }
}
