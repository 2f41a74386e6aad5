/*
 * Imports group rows from a Google Sheets range into the group table. importData skips the header
 * row, builds each Grupe with buildGrupa and requires an id. It then reuses the first record whose
 * sifra matches, or else the record with the same primary key, and updates it as undeleted;
 * otherwise it inserts a new record. An empty sifra is not filled from the id, and every failing
 * row is recorded without a limit before UvozGdException is thrown.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class UvozGDgrupe<T, K> extends UvozGD<T, K> {

  public UvozGDgrupe(AbstractDao<T, K> dao, ValueRange sheet) {
    super(dao, sheet);
  }

  /**
   * Starts from name "?", order 0 and not deleted; blank cells never match, so these defaults
   * stand for them.
   */
  Grupe buildGrupa(List<Object> row) {
    Iterator<String> it = columnIndexes.keySet().iterator();
    Grupe grupa = new Grupe();

    grupa.setDeleted(false);
    grupa.setNaziv("?");
    grupa.setRedoslijed((long) 0);
    while (it.hasNext()) {
      String columnName = it.next();
      String value = getCell(row, columnName);
      if (matchesColumn(columnName, GrupeDao.Properties.Id, value)) {
        grupa.setId(parseLong(value));
      } else if (matchesColumn(columnName, GrupeDao.Properties.Naziv, value)) {
        grupa.setNaziv(value);
      } else if (matchesColumn(columnName, GrupeDao.Properties.Deleted, value)) {
        grupa.setDeleted(parseFlag(value));
      } else if (matchesColumn(columnName, GrupeDao.Properties.Redoslijed, value)) {
        grupa.setRedoslijed( (int) parseLong(value));
      } else if (matchesColumn(columnName, GrupeDao.Properties.BojaTeksta, value)) {
        // Colours are parsed as hex, so "00FF00" becomes 65280.
        grupa.setBojaTeksta( (int) parseHexLong(value));
      } else if (matchesColumn(columnName, GrupeDao.Properties.BojaPozadine, value)) {
        grupa.setBojaPozadine( (int) parseHexLong(value));
      } else if (matchesColumn(columnName, GrupeDao.Properties.Sifra, value)) {
        grupa.setSifra(value);
      }
    }
    Log.v("FiskalPhone", "Grupa " + grupa.getId() + " " + grupa.getNaziv());
    return grupa;
  }

  @Override
  public void importData() throws Exception {
    long i = 0;
    for (List<Object> row : sheet.getValues()) {
      long row_num = i + 1;
      if (i++ == 0) continue; // ignoriraj header
      try {
        Grupe grupa = buildGrupa(row);
        if (grupa.getId() == null) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errId_grupe_je_obavezan_) + grupa.getNaziv());
        }

        // id grupe se potencijalno moze promijeniti ako ima vise grupa s istim siframa
        Long idGrupe = null;

        // prvo provjeri ima li grupa sa istom sifrom
        if(grupa.getSifra() != null) {
          // No ordering is set, so when several records match, the one the query returns first is
          // reused.
          List<T> grupe = dao.queryBuilder().where(GrupeDao.Properties.Sifra.eq(grupa.getSifra())).list();
          if(grupe.size() > 0) {
            idGrupe = ((Grupe)grupe.get(0)).getId();
          }
        }

        if(idGrupe == null) {
          if(grupa.getId() != null) {
            // ne postoji grupa s istom sifrom, provjeri ima li s istim idom
            Grupe gGrupa = (Grupe) dao.load((K)grupa.getId());
            if(gGrupa != null) {
              idGrupe = gGrupa.getId();
            }
          }
        }

        // Updates force Deleted to false, and a constraint error here is not caught locally, so it
        // becomes this row's error.
        if(idGrupe == null) {
          dao.insert((T) grupa);
        } else {
          grupa.setId(idGrupe);
          grupa.setDeleted(false);
          dao.update((T) grupa);
        }
      } catch (Exception e) {
        errors.add(new GdGreska(row_num, e.getMessage()));
      }
    }
    if (errors.size() > 0) {
      throw new UvozGdException(errors);
    }
  }


}
