/*
 * Imports article rows from a Google Sheets range into the article table. importData skips the
 * header row, turns each later row into an Artikli through buildArtikli, requires an id and fills
 * an empty sifra from it. It then finds an existing record by sifra, or else by primary key, and
 * updates it, or inserts a new one when neither is found. If that update breaks a database
 * constraint, the old record is marked deleted and the row is inserted under a new id. Failed rows
 * are gathered as GdGreska entries, the loop stops at 20 of them, and UvozGdException is thrown at
 * the end.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class UvozGDartikli<T, K> extends UvozGD<T, K> {
  public UvozGDartikli(AbstractDao<T, K> dao, ValueRange sheet) {
    super(dao, sheet);
  }

  /**
   * Defaults are set first because a missing column or a blank cell never matches (matchesColumn
   * rejects blank values), so those fields keep their defaults; id stays null in that case.
   * Headers come from a HashMap, so their order is unspecified, and the else-if chain assigns each
   * header to at most one property.
   */
  Artikli buildArtikli(List<Object> row) {
    Iterator<String> it = columnIndexes.keySet().iterator();
    Artikli artikl = new Artikli();
    artikl.setNazivAndUpper("?");
    artikl.setCijena(0L);
    artikl.setRedoslijed(0L);
    artikl.setFavoritRedoslijed(0);
    artikl.setDeleted(false);
    artikl.setIdGrupe(1L);
    artikl.setIdPorezneGrupe(1L);
    while (it.hasNext()) {
      String columnName = it.next();
      String value = getCell(row, columnName);
      if (matchesColumn(columnName, ArtikliDao.Properties.Id, value)) {
        artikl.setId(parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Naziv, value)) {
        artikl.setNazivAndUpper(value);
      } else if (matchesColumn(columnName, ArtikliDao.Properties.NazivZaTipku, value)) {
        artikl.setNazivZaTipku(value);
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Cijena, value)) {
        // Prices are stored in hundredths: "12.5" becomes Math.round(1250.0) = 1250.
        artikl.setCijena(Math.round(parseFloat(value) * 100));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.PovratnaNaknada, value)) {
        artikl.setPovratnaNaknada(Math.round(parseFloat(value) * 100));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Jmj, value)) {
        artikl.setJmj(value);
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Sifra, value)) {
        artikl.setSifra(value);
      } else if (matchesColumn(columnName, ArtikliDao.Properties.FavoritRedoslijed, value)) {
        artikl.setFavoritRedoslijed((int) parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Deleted, value)) {
        // Empty text, "0" and "false" (any case) count as false; any other text counts as true.
        artikl.setDeleted(parseFlag(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.UvijekUnosKolicine, value)) {
        artikl.setUvijekUnosKolicine(parseFlag(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.Redoslijed, value)) {
        artikl.setRedoslijed((int) parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.BojaTeksta, value)) {
        // Colours are read as hex: "FF0000" gives 16711680, and "FFFF0000" gives 4294901760, which
        // the int cast turns into -65536.
        artikl.setBojaTeksta((int) parseHexLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.BojaPozadine, value)) {
        artikl.setBojaPozadine((int) parseHexLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.IdGrupe, value)) {
        artikl.setIdGrupe(parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.IdPorezneGrupe, value)) {
        artikl.setIdPorezneGrupe(parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.IdPrinteri, value)) {
        artikl.setIdPrinteri(parseLong(value));
      } else if (matchesColumn(columnName, ArtikliDao.Properties.PocetnoStanje, value)) {
        artikl.setPocetnoStanje(parseFloat(value));
      }
    }
    Log.v("FiskalPhone", "Artikl " + artikl.getId() + " " + artikl.getNaziv());
    return artikl;
  }

  @Override
  public void importData() throws Exception {
    long i = 0;
    for (List<Object> row : sheet.getValues()) {
      long row_num = i + 1;
      // row_num is the 1-based sheet row, so the first data row reports as row 2.
      if (i++ == 0) continue;  // prvi redak je header
      try {
        Artikli artikl = buildArtikli(row);

        if (artikl.getId() == null) {
          throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errId_artikla_je_obavezan_) + artikl.getNaziv());
        }

        if (TextUtils.isEmpty(artikl.getSifra())) {
          artikl.setSifra(artikl.getId() + "");
        }

        Long idArtikla = null;

        // When several records share the sifra, the one with the highest id is reused.
        List<T> artikli = dao.queryBuilder().where(ArtikliDao.Properties.Sifra.eq(artikl.getSifra())).
              orderDesc(ArtikliDao.Properties.Id).limit(1).list();
        if (!artikli.isEmpty()) {
          idArtikla = ((Artikli)artikli.get(0)).getId();
        }

        if (idArtikla == null && artikl.getId() != null) {
          Artikli postojeci = (Artikli)dao.load((K)artikl.getId());
          if (postojeci != null) {
            idArtikla = postojeci.getId();
          }
        }

        // Existing records are overwritten and forced to undeleted, so a Deleted value from the
        // sheet does not survive on this path.
        if (idArtikla != null) {
          try {
            artikl.setId(idArtikla);
            artikl.setDeleted(false);
            dao.update((T) artikl);
          } catch(SQLiteConstraintException e) {
            Log.i("FiskalPhone", e.getMessage());
            // oznaci stari artikl kao obrisan i zatim unesi novi
            Artikli stariArtikl = (Artikli)dao.loadByRowId(idArtikla);
            stariArtikl.setDeleted(true);
            dao.update((T) stariArtikl);
            // unesi novi artikl s novim id-em
            artikl.setId(null);
            dao.insert((T) artikl);
          }
        } else {
          dao.insert((T) artikl);
        }
      } catch (Exception e) {
        errors.add(new GdGreska(row_num, e.getMessage()));
        // Import stops after 20 failed rows; rows already saved stay in the database.
        if (errors.size() >= 20) break;
      }
    }

    if (!errors.isEmpty()) {
      throw new UvozGdException(errors);
    }
  }
}
