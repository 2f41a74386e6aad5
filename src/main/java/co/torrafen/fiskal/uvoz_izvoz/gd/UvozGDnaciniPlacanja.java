/*
 * Imports payment method rows from a Google Sheets range into the payment method table. importData
 * skips the header, builds each NaciniPlacanja with buildNaciniPlacanja, requires an id and fills
 * an empty sifra from it. It then reuses the newest record with that sifra, or else the one with
 * the same id. A found record is updated as undeleted; if that update violates a constraint, the
 * old record is flagged deleted and the row is inserted under a new id. Every failing row is
 * recorded, and UvozGdException carries them after the loop.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.util.Common;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class UvozGDnaciniPlacanja<T, K> extends UvozGD<T, K> {

  public UvozGDnaciniPlacanja(AbstractDao<T, K> dao, ValueRange sheet) {

    super(dao, sheet);
  }

  /**
   * Oznakaf defaults to Common.NACINP_TIP_OSTALO and oznaka to "?" when their cells are blank or
   * absent; Moneta gets no default here.
   */
  NaciniPlacanja buildNaciniPlacanja(List<Object> row) {
    Iterator<String> it = columnIndexes.keySet().iterator();
    NaciniPlacanja nacin = new NaciniPlacanja();
    nacin.setOznaka("?");
    nacin.setOznakaf(Common.NACINP_TIP_OSTALO);
    nacin.setDeleted(false);
    while (it.hasNext()) {
      String columnName = it.next();
      String value = getCell(row, columnName);
      if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Id, value)) {
        nacin.setId(parseLong(value));
      } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Oznaka, value)) {
        nacin.setOznaka(value);
      } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Oznakaf, value)) {
        nacin.setOznakaf(value);
      } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Deleted, value)) {
        nacin.setDeleted(parseFlag(value));
      } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Sifra, value)) {
        nacin.setSifra(value);
      } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Moneta, value)) {
        // Any text but "0" and "false" sets Moneta to true.
        nacin.setMoneta(parseFlag(value));
      }
    }
    Log.v("FiskalPhone", "Način plaćanja " + nacin.getId() + " " + nacin.getOznaka());
    return nacin;
  }

  @Override
  public void importData() throws Exception {
    long i = 0;
    for (List<Object> row : sheet.getValues()) {
      // The header is sheet row 1, so errors name the first data row as row 2.
      long row_num = i + 1;
      if (i++ == 0) continue; // ignoriraj header
      try {
        NaciniPlacanja nacin = buildNaciniPlacanja(row);
        if (nacin.getId() == null) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errId_nacina_placanja_je_obavezan_) + nacin.getOznaka());
        }

        // With id 3 and no sifra, sifra becomes "3", so the lookup below always has a key.
        if (TextUtils.isEmpty(nacin.getSifra())) {
          nacin.setSifra(nacin.getId() + "");
        }

        Long idNacina = null;

        // When several records share the sifra, the one with the highest id is reused.
        List<T> nacini = dao.queryBuilder().where(NaciniPlacanjaDao.Properties.Sifra.eq(nacin.getSifra())).
                orderDesc(NaciniPlacanjaDao.Properties.Id).limit(1).list();
        if (!nacini.isEmpty()) {
          idNacina = ((NaciniPlacanja)nacini.get(0)).getId();
        }

        if (idNacina == null && nacin.getId() != null) {
          NaciniPlacanja postojeci = (NaciniPlacanja)dao.load((K)nacin.getId());
          if (postojeci != null) {
            idNacina = postojeci.getId();
          }
        }

        if (idNacina != null) {
          try {
            nacin.setId(idNacina);
            nacin.setDeleted(false);
            dao.update((T) nacin);
          } catch(SQLiteConstraintException e) {
            Log.i("FiskalPhone", e.getMessage());
            // oznaci stari nacin placanja kao obrisan i zatim unesi novi
            NaciniPlacanja stariNacin = (NaciniPlacanja)dao.loadByRowId(idNacina);
            stariNacin.setDeleted(true);
            dao.update((T) stariNacin);
            // unesi novi nacin placanja s novim id-em
            nacin.setId((Long)null);
            dao.insert((T) nacin);
          }
        } else {
          dao.insert((T) nacin);
        }
      } catch (Exception e) {
        errors.add(new GdGreska(row_num, e.getMessage()));
      }
    }
    // Rows saved before a failure are not rolled back.
    if (errors.size() > 0) {
      throw new UvozGdException(errors);
    }
  }
}
