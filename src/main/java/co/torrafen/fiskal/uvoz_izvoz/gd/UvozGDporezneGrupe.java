/*
 * Imports tax groups from a spreadsheet range, one group per row after the header row. importData
 * has parsePorezneGrupe turn each row into a PorezneGrupe, using the inherited column mapping and
 * parsers. It then updates the stored group with the same id or inserts a new one. Every row is
 * processed no matter how many fail, unlike the partner import, which stops at twenty. Failures
 * are collected in the inherited errors list and thrown together at the end.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.util.Common;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class UvozGDporezneGrupe<T, K> extends UvozGD<T, K> {

    public UvozGDporezneGrupe(AbstractDao<T, K> mDao, ValueRange mSheet) {
        super(mDao, mSheet);
    }


    @Override
    public void importData() throws Exception {
        // Rows are counted from 1 so that errors name the sheet row. Row 1 is the header and is
        // skipped.
        long row = 0;
        for (List<Object> values : sheet.getValues()) {
            row += 1;
            // prvi red je zaglavlje
            if (row != 1) {
                try {
                    T grupa = (T) parsePorezneGrupe(values);


                    // Without an id there is no key to match on, so the row is rejected with the
                    // group name in the message.
                    if (((PorezneGrupe)grupa).getId() == null) {
                        throw new IllegalArgumentException(
                                FiskalApplicationBase.getResourceString(R.string.errId_porezne_grupe_je_obavezan_) +
                                        ((PorezneGrupe)grupa).getNaziv());
                    }

                    Long idKarticaDoc = null;

                    // The sheet id is the only key. A row with that id is updated, otherwise the
                    // group goes to dao.insert.
                    if (((PorezneGrupe)grupa).getId() != null) {
                        T existingRow = dao.load((K)(((PorezneGrupe)grupa).getId()));
                        if (existingRow != null) {
                            idKarticaDoc = ((PorezneGrupe)existingRow).getId();
                        }
                    }

                    // An existing group always ends up not deleted, whatever its Deleted column
                    // said, because the flag is cleared before dao.update.
                    if (idKarticaDoc == null) {
                        dao.insert(grupa);
                    }
                    else {
                        ((PorezneGrupe)grupa).setId(idKarticaDoc);
                        ((PorezneGrupe)grupa).setDeleted(false);
                        dao.update(grupa);
                    }

                }
                catch (Exception e) {
                    // A failed row is recorded and the next row is still processed. Rows already
                    // written are not undone here.
                    errors.add(new UvozGD.GdGreska(row, e.getMessage()));
                }
            }
        }

        // Any recorded error makes the import fail as a whole, even though its good rows were
        // saved.
        if (errors.size() > 0) {
            throw new UvozGD.UvozGdException(errors);
        }

    }

    PorezneGrupe parsePorezneGrupe(List<Object> values) {
        String cell;
        Iterator<String> iter = columnIndexes.keySet().iterator();
        // These defaults cover columns the sheet lacks: both names "?", zero rates, not deleted,
        // and no zero-VAT reason.
        PorezneGrupe m = new PorezneGrupe();
        m.setNaziv("?");
        m.setNazivKratko("?");
        m.setStopaPdv(0);
        m.setStopaPnp(0);
        m.setDeleted(false);
        m.setPdv0razlog(null);

        while (iter.hasNext()) {
            String column = iter.next();
            // The first matching property wins, and a column that matches none is skipped.
            cell = getCell(values, column);

            if (matchesColumn(column, PorezneGrupeDao.Properties.Id, cell)) {
                m.setId(parseLong(cell));
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.Naziv, cell)) {
                m.setNaziv(cell);
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.NazivKratko, cell)) {
                m.setNazivKratko(cell);
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.StopaPdv, cell)) {
                // Each rate is multiplied by 100 and rounded, so "25" is stored as 2500 and "13.5"
                // as 1350.
                m.setStopaPdv(Math.round(parseFloat(cell) * 100));
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.StopaPnp, cell)) {
                m.setStopaPnp(Math.round(parseFloat(cell) * 100));
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.Deleted, cell)) {
                m.setDeleted(parseFlag(cell));
            }
            else if (matchesColumn(column, PorezneGrupeDao.Properties.Pdv0razlog, cell)) {
                int razlog = (int)parseLong(cell);

                // Only values from 1 up to the number of Common.Pdv0Razlozi entries are kept. A
                // value of 0, a negative one or a larger one leaves the reason null, and no error
                // is raised.
                if (razlog > 0 && razlog <= Common.Pdv0Razlozi.values().length) {
                    m.setPdv0razlog(razlog);
                }
            }
        }

        Log.v("FiskalPhone", "Porezna grupa " + m.getId() + " " + m.getNaziv());
        return m;
    }
}
