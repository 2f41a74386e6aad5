package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bazna klasa za uvoz podataka iz google drivea
 *
 * @param <T> dao entitet
 * @param <K> primarni ključ
 */
public abstract class UvozGD<T, K> {
  /**
   * Key type K must match the entity's Id type (Long), because subclasses cast getId() to K when
   * looking up by id.
   */
  AbstractDao<T, K> dao;
  protected ValueRange sheet;
  ArrayList<GdGreska> errors = new ArrayList<>();
  /**
   * Lower-case worksheet names in WorksheetEnum order, e.g. "porezne_grupe", so indexOf gives the
   * ordinal.
   */
  public static ArrayList<String> worksheetNames = new ArrayList<>();
  static {
    for (WorksheetEnum w : WorksheetEnum.values()) {
      worksheetNames.add(w.name().substring("WORKSHEET_".length()).toLowerCase());
    }
  }
  protected final HashMap<String, Integer> columnIndexes;
  protected HashMap<String, String> headerAliases = new HashMap<>();

  /**
   * Builds the column lookup from the first entry of sheet.getValues(). If two header cells repeat the
   * same text, the later cell's index wins.
   */
  public UvozGD(AbstractDao<T, K> dao, ValueRange sheet) {
    this.dao = dao;
    this.sheet = sheet;
    columnIndexes = new HashMap<>();
    int i = 0;
    for (Object o : sheet.getValues().get(0)) {
      columnIndexes.put(o.toString(), i++);
    }

    // Collects alias headers from string resources. For example, if dao.getTablename() gives "X" and a column
    // is "Y", the resource looked up is "gdcol_x_y". Its text, with spaces and underscores removed
    // and lowercased, maps back to "Y".
    String DBName = dao.getTablename();
    String[] columns = dao.getAllColumns();
    for(String columnName : columns) {
      String aliasName;
      if((aliasName = FiskalApplicationBase.getStringByName("gdcol_" + DBName.toLowerCase() + "_" + columnName.toLowerCase())) != null) {
        aliasName = aliasName.replaceAll(" ", "").replaceAll("_","");
        headerAliases.put(aliasName.toLowerCase(), columnName);
      }
    }
  }

  public abstract void importData() throws Exception;

  /**
   * Returns "" both when the header is unknown and when the row is shorter than the header row.
   * Sheets can leave trailing blank cells out of a row.
   */
  protected String getCell(List<Object> row, String columnName) {
    Integer index = columnIndexes.get(columnName);
    if (index != null && index < row.size()) {
      return row.get(index).toString();
    }
    return "";
  }

  public enum WorksheetEnum {
    WORKSHEET_GRUPE, WORKSHEET_POREZNE_GRUPE, WORKSHEET_NACINI_PLACANJA, WORKSHEET_OPERATERI, WORKSHEET_ARTIKLI, WORKSHEET_PARTNERI, WORKSHEET_POSTAVKE;
  }

  /**
   * A blank or whitespace-only value never matches any property, so the entity keeps the default
   * set before the loop. This means a blank boolean column always stays false. Header names are
   * compared ignoring case, first directly, then through headerAliases after removing spaces and
   * underscores. A header with no alias gives null, which never matches.
   */
  boolean matchesColumn(String actualColumn, Property property, String value) {
    boolean result = false;
    actualColumn = actualColumn.toLowerCase();
    if(!TextUtils.isEmpty(value.trim())) {
      if (actualColumn.equalsIgnoreCase(property.columnName) || actualColumn.equalsIgnoreCase(property.name)) {
        result = true;
      }

      // sada probaj na temelju alternativnog stringa
      if (!result) {
        String aliasName = actualColumn.replaceAll(" ", "").replaceAll("_", "");
        aliasName = headerAliases.get(aliasName);
        result = property.columnName.equalsIgnoreCase(aliasName);
      }
    }
    return result;
  }

  /**
   * Blank input gives 0. Any other non-numeric text throws NumberFormatException, which importData
   * records as an error for that row.
   */
  float parseFloat(String value) {
    return TextUtils.isEmpty(value.trim()) ? 0 : Float.parseFloat(value.trim());
  }

  double parseDouble(String value) {
    return TextUtils.isEmpty(value.trim()) ? 0 : Double.parseDouble(value.trim());
  }

  long parseLong(String value) {
    return TextUtils.isEmpty(value.trim()) ? 0 : Long.parseLong(value.trim());
  }

  /**
   * Empty text, "0" and "false" (any case) count as false; any other text counts as true.
   */
  static boolean parseFlag(String value) {
    if (TextUtils.isEmpty(value)) return false;
    String v = value.trim();
    return !(v.isEmpty() || v.equals("0") || v.equalsIgnoreCase("false"));
  }

  /**
   * Plain hex digits only, with no "#" or "0x" prefix. "FFFF0000" gives 4294901760, and callers'
   * (int) cast turns that into -65536.
   */
  long parseHexLong(String value) {
    return TextUtils.isEmpty(value.trim()) ? 0 : Long.parseLong(value.trim(), 16);
  }

  /**
   * Carries every row error collected by importData, so the caller can report them all at once.
   */
  public static class UvozGdException extends Exception {
    private ArrayList<GdGreska> errors;

    public UvozGdException(ArrayList<GdGreska> errors) {
      this.errors = errors;
    }

    public ArrayList<GdGreska> getErrors() {
      return errors;
    }
  }

  /**
   * Holds either a row number with a message, or only a value; hasValue tells them apart.
   */
  public static class GdGreska implements Serializable {
    Long row;
    String message, value;

    public GdGreska(Long row, String message) {
      this.row = row;
      this.message = message;
    }

    public GdGreska(String value) {
      this.value = value;
    }

    public Long getRow() {
      return row;
    }

    public String getMessage() {
      return message;
    }

    public String getValue() {
      return value;
    }

    public boolean hasValue() {
      return value != null;
    }
  }
}
