/*
 * Base for reports filled only from the SQLite database. The constructor fixes the NPU filter, the
 * date interval and the two-decimal number formats. load() asks the subclass for a cursor with
 * queryCursor, passes it to fillRows to fill rows, and dataLines then exposes those rows.
 * buildNpuList builds a quoted SQL value list of NPU labels for IN clauses.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstraktna klasa za sve izvještaje koji koriste samo podatke iz baze
 */
public abstract class ReportSql extends Report {
  protected DaoSession daoSession;
  //filteri za generiranje izvještaja
  protected Npu npu;
  /**
   * Epoch-millisecond bounds of the report interval; both zero means no interval.
   */
  protected long fromDate, toDate;
  boolean noDateRange;
  /**
   * Filled by the subclass's fillRows during load and returned as-is by dataLines.
   */
  List<ReportDataLine> rows = new LinkedList<ReportDataLine>();
  DateFormat dateFormat = FiskalApplicationBase.mCountry.getShortDateFormat();

  protected NumberFormat amountFormat, percentFormat;
  String[] queryArgs;

  public ReportSql(String title, Context context, DaoSession daoSession, Npu npu) {
    super(context.getResources(), FiskalApplicationBase.getPreferences(), title);
    this.daoSession = daoSession;
    this.npu = npu;
    // Always two decimals in the default locale, for example 1234.5 prints as "1,234.50" in an
    // English locale.
    amountFormat = NumberFormat.getNumberInstance();
    amountFormat.setMaximumFractionDigits(2);
    amountFormat.setMinimumFractionDigits(2);

    // The percent format multiplies by 100, so 0.125 prints as "12.50%".
    percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(2);
    percentFormat.setMaximumFractionDigits(2);

  }

  //Naslov izvještaja je oblika 'naslov_izvještaja od-do'
  @Override
  public String getCaption() {
    // With no interval, both bounds are 0, so the caption shows the epoch date twice.
    return title + " " + dateFormat.format(fromDate) + "-" + dateFormat.format(toDate);
  }

  @Override
  public List<ReportDataLine> dataLines() {
    return rows;
  }

  public ReportSql(String title, Context context, DaoSession daoSession, Npu npu, long fromDate, long toDate) {
    this(title, context, daoSession, npu);

    // When there is no interval, queryArgs is empty, so the subclass query must not add date
    // placeholders in that case.
    noDateRange = (0 == fromDate && 0 == toDate);
    this.fromDate = fromDate;
    this.toDate = toDate;
    if (!noDateRange)
      queryArgs =
          new String[]{
              String.valueOf(this.fromDate),
              String.valueOf(this.toDate)};
    else queryArgs = new String[]{};
  }


  /**
   * The cursor is closed only after fillRows has consumed it.
   */
  public void load() {
    Cursor cursor = queryCursor();
    fillRows(cursor);
    cursor.close();
  }

  abstract void fillRows(Cursor cursor);

  abstract Cursor queryCursor();

  public static String buildNpuList(SQLiteDatabase db, FiskalPreferences p) {
    // Selects the labels of all NPUs whose invoice format equals the Maloprodajni ordinal, passed
    // as a string argument.
    Cursor c = db.query("NPU", new String[]{NpuDao.Properties.OznakaNpu.columnName},
        NpuDao.Properties.FormatRacuna.columnName + "=?",
        new String[]{Common.FormatRacuna.Maloprodajni.ordinal() + ""}, null, null, null);
    StringBuilder sb = new StringBuilder("(");
    // The preference label always comes first, so the list is never empty. For example, preference
    // "P1" plus rows "A" and "B" gives "('P1','A','B')". Duplicates are not removed.
    sb.append("'").append(p.getOznakaNpu()).append("'").append(",");
    while (c.moveToNext()) {
      sb.append("'").append(c.getString(0)).append("'").append(",");
    }
    c.close();
    // Replaces the trailing comma with the closing parenthesis. At least one entry always exists,
    // so the "(" is never overwritten.
    sb.replace(sb.length() - 1, sb.length(), ")");
    return sb.toString();
  }

  protected String getNpuClause() {
    return buildNpuList(daoSession.getDatabase(), preferences);
  }

  @Override
  protected List<ReportLineBase> buildFooter(long datumVrijemeIzdavanjaRacuna) {
    // Returns null, so SQL reports print no footer unless a subclass overrides this.
    return null;
  }
}
