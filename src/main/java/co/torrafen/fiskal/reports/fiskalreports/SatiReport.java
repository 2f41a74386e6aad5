/*
 * Hourly sales report: counts and sums receipts per local hour of the day for one NPU. queryCursor
 * groups the rows in SQL. fillRows turns each group into a SatiReportLine and accumulates the
 * totals. buildHeader prints the column titles, and buildFooter prints the totals row, so load
 * must run before buildFooter.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class SatiReport extends ReportSql {

  /**
   * Running totals, created anew by each fillRows call. The field is null until load has run.
   */
  SatiReportLine total;

  public SatiReport(String title, Context context, DaoSession daoSession, Npu npu, long fromDate,
      long toDate) {
    super(title, context, daoSession, npu, fromDate, toDate);
  }

  @Override
  Cursor queryCursor() {
    SQLiteDatabase db = daoSession.getDatabase();

    // datum_vrijeme is in milliseconds, so it is divided by 1000 for unixepoch and shifted to
    // local time, giving an hour "00".."23" as column 3; "group by 3" and "order by 3" refer to
    // that column. With no interval, only receipts with no matching Z row are counted. Otherwise
    // BETWEEN includes both bounds.
    String qryStr =
        "select min(racuni.datum_vrijeme) as minVrijeme, max(racuni.datum_vrijeme) as "
            + "maxVrijeme, "
            + "strftime('%H', datum_vrijeme/1000, 'unixepoch', 'localtime') as _id, "
            + "count(racuni._id) as kolicina, sum(UKUPAN_IZNOS) iznos from racuni "
            + "left join z on (racuni.id_Z = z._id) "
            + "where racuni.oznaka_npu_string =  ? and "
            + (noDateRange ? " z._id is null "
            :
            " racuni.datum_vrijeme between ? and ? ")
            + "group by 3 order by 3";

    // oznaka NPU je prvi parametar upita, iza nje slijede parametri intervala
    String[] args = new String[queryArgs.length + 1];
    // Gives ["label", from, to] with an interval or ["label"] without one, matching the
    // placeholders in qryStr.
    args[0] = String.valueOf(npu.getOznakaNpu());
    System.arraycopy(queryArgs, 0, args, 1, queryArgs.length);

    return db.rawQuery(qryStr, args);
  }

  @Override
  public void fillRows(Cursor cursor) {
    total = new SatiReportLine("", 0, 0);
    while (cursor.moveToNext()) {
      // Column 2 is the hour string, for example "09", which parses to 9 and labels the row
      // "09-10"; hour 23 gives "23-24".
      String idVremena = cursor.getString(2);
      int sat = Integer.parseInt(idVremena);
      String satString = String.format("%02d-%02d", sat, sat + 1);
      // Column 3 is the receipt count and column 4 the summed amount in hundredths, which
      // SatiReportLine divides by 100.
      SatiReportLine rl =
          new SatiReportLine(satString, cursor.getLong(3), cursor.getLong(4));
      total.amount += rl.amount;
      total.count += rl.count;
      rows.add(rl);
    }
  }

  @Override
  protected List<ReportLineBase> buildHeader(boolean isForPos2) {
    List<ReportLineBase> lines = new LinkedList<ReportLineBase>();
    String caption = (resources.getString(R.string.SatiReport_report_od_do));

    // The widths 10, 11 and 11 match the SatiReportLine columns so that headings line up with the
    // data.
    ReportLineItem header1 =
        new ReportLineItem(caption, 10, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
    ReportLineItem header2 =
        new ReportLineItem(resources.getString(R.string.SatiReport_broj_racuna), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
    ReportLineItem header3 =
        new ReportLineItem(resources.getString(R.string.report_iznos), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
    lines.add(new ReportDataLine(header1, header2, header3));
    lines.add(new ReportLineCrta('-'));
    return lines;
  }

  @Override
  protected List<ReportLineBase> buildFooter(long datumVrijemeIzdavanjaRacuna) {
    List<ReportLineBase> lines = new LinkedList<ReportLineBase>();

    ReportLineItem header1 =
        new ReportLineItem(resources.getString(R.string.report_ukupno), 10, ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
    ReportLineItemDecimal header2 =
        new ReportLineItemDecimal(total.count, 2, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
    ReportLineItemDecimal header3 =
        new ReportLineItemDecimal((double) total.amount / 100, 2, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.bold);

    // The '=' rule appears only if at least one receipt was counted; otherwise only the totals row
    // of zeros is printed.
    if (total.count != 0) {
      lines.add(new ReportLineCrta('='));
    }
    lines.add(new ReportDataLine(header1, header2, header3));
    return lines;
  }

  /**
   * One printable row of three columns, plus the raw count and amount, which fillRows adds into
   * the totals.
   */
  public static class SatiReportLine extends ReportDataLine {
    public String label;
    public long count, amount;

    public SatiReportLine(String label, long count, long amount) {
      this.label = label;
      this.count = count;
      this.amount = amount;

      ReportLineItem item0 =
          new ReportLineItem(label, 10, ReportLineItem.Alignement.left,
              ReportLineItem.Style.normal);
      ReportLineItemDecimal item1 =
          new ReportLineItemDecimal(count, 2, 11, ReportLineItem.Alignement.right,
              ReportLineItem.Style.normal);
      ReportLineItemDecimal item2 =
          new ReportLineItemDecimal(((double) amount) / 100, 2, 11,
              ReportLineItem.Alignement.right, ReportLineItem.Style.normal);

      items.add(item0);
      items.add(item1);
      items.add(item2);

    }
  }
}
