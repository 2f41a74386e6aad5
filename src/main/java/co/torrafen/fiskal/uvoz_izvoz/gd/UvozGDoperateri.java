/*
 * Imports operator rows from a Google Sheets range into the operator table. importData skips the
 * header and builds each Operateri with buildOperater, which also rejects a bad OIB or a non-digit
 * password by throwing. It then requires an OIB and an id and fills an empty sifra from the id. It
 * reuses the newest record with that sifra, or else the record with the same id, and updates it as
 * undeleted; on a constraint error it flags the old record deleted and inserts anew. Each failing
 * row is recorded, and UvozGdException is thrown once the sheet is done.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class UvozGDoperateri<T, K> extends UvozGD<T, K> {

  public UvozGDoperateri(AbstractDao<T, K> dao, ValueRange sheet) {
    super(dao, sheet);
  }

  /**
   * All permission flags default to false and oib to "", so a row without an OIB cell fails the
   * check in importData.
   */
  Operateri buildOperater(List<Object> row) {
    Iterator<String> it = columnIndexes.keySet().iterator();
    Operateri operater = new Operateri();
    operater.setDeleted(false);
    operater.setOib("");
    operater.setOznaka("?");
    operater.setAdmin(false);
    operater.setMozeX(false);
    operater.setMozeZ(false);
    operater.setMozeUnosCijene(false);
    operater.setMozeStorno(false);
    operater.setDeleted(false);
    while (it.hasNext()) {
      String columnName = it.next();
      String value = getCell(row, columnName);
      if (matchesColumn(columnName, OperateriDao.Properties.Id, value)) {
        operater.setId(parseLong(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.Oib, value)) {
        // The cell is read as a whole number, so text or decimals throw NumberFormatException, and
        // leading zeros are dropped before mCountry.formatIdNumber formats it. The result is
        // checked with isValidTaxNumber, and a failure aborts the whole row.
        String oib = FiskalApplicationBase.mCountry.formatIdNumber(parseLong(value));
        if (!FiskalApplicationBase.mCountry.isValidTaxNumber(oib)) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNeispravan_oib) + " " + oib);
        }
        operater.setOib(oib);
      } else if (matchesColumn(columnName, OperateriDao.Properties.Oznaka, value)) {
        operater.setOznaka(value);
      } else if (matchesColumn(columnName, OperateriDao.Properties.Admin, value)) {
        operater.setAdmin(parseFlag(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.MozeX, value)) {
        operater.setMozeX(parseFlag(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.Sifra, value)) {
        operater.setSifra(value);
      } else if (matchesColumn(columnName, OperateriDao.Properties.MozeZ, value)) {
        operater.setMozeZ(parseFlag(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.Deleted, value)) {
        operater.setDeleted(parseFlag(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.MozeStorno, value)) {
        operater.setMozeStorno(parseFlag(value));
      } else if (matchesColumn(columnName, OperateriDao.Properties.Lozinka, value)) {
        // Only digits are accepted; an exception thrown here ends the row before anything is
        // saved.
        if (!Pattern.matches("[0-9]*", value)) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errLozinka_se_moze_sastojati_samo_od_brojeva_0_9));
        }
        operater.setLozinka(value);
      } else if (matchesColumn(columnName, OperateriDao.Properties.MozeUnosCijene, value)) {
        operater.setMozeUnosCijene(parseFlag(value));
      }
    }
    Log.v("FiskalPhone", "Operater " + operater.getId() + " " + operater.getOib() + " " + operater.getOznaka());
    return operater;
  }

  @Override
  public void importData() throws Exception {
    long i = 0;
    for (List<Object> row : sheet.getValues()) {
      long row_num = i + 1;
      // row_num counts from 1, with the header as row 1.
      if (i++ == 0) continue;  // prvi red je header
      try {
        Operateri operater = buildOperater(row);

        // The OIB check comes first, so a row missing both the OIB and the id reports the OIB
        // error.
        if(TextUtils.isEmpty(operater.getOib())) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errOib_operatera_je_obavezan_) + operater.getOznaka());
        }
        if(operater.getId() == null) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errId_operatera_je_obavezan_) + operater.getOznaka());
        }
        if(TextUtils.isEmpty(operater.getSifra())) {
          operater.setSifra(operater.getId() + "");
        }

        Long idOperatera = null;

        // The newest record (highest id) with the same sifra wins.
        List<T> operateri = dao.queryBuilder().where(OperateriDao.Properties.Sifra.eq(operater.getSifra())).
            orderDesc(OperateriDao.Properties.Id).limit(1).list();
        if (!operateri.isEmpty()) {
          idOperatera = ((Operateri)operateri.get(0)).getId();
        }

        if (idOperatera == null && operater.getId() != null) {
          Operateri postojeci = (Operateri)dao.load((K)operater.getId());
          if (postojeci != null) {
            idOperatera = postojeci.getId();
          }
        }

        if (idOperatera != null) {
          try {
            operater.setId(idOperatera);
            operater.setDeleted(false);
            dao.update((T) operater);
          } catch(SQLiteConstraintException e) {
            Log.i("FiskalPhone", e.getMessage());
            // oznaci starog operatera kao obrisanog i zatim unesi novog
            Operateri stariOperater = (Operateri)dao.loadByRowId(idOperatera);
            stariOperater.setDeleted(true);
            dao.update((T) stariOperater);
            // unesi novog operatera s novim id-em
            operater.setId((Long)null);
            dao.insert((T) operater);
          }
        } else {
          dao.insert((T) operater);
        }
      } catch (Exception e) {
        errors.add(new GdGreska(row_num, e.getMessage()));
      }
    }

    // Rows saved before a failure stay saved.
    if (errors.size() > 0) {
      throw new UvozGdException(errors);
    }
  }
}
