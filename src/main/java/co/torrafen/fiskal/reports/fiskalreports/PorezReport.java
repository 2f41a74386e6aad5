/*
 * Builds a tax report that, for each tax rate, sums the base and the rounded tax of racuni_porezi
 * rows. Only rows belonging to receipts with the npu's code count, either within a date range or
 * among receipts whose id_Z matches no z row. queryCursor returns one row per rate, and fillRows
 * wraps each row in a PorezReportLine and adds it to running totals. buildFooter then prints the
 * summed tax. Amounts are in cents and rates in hundredths of a percent.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class PorezReport extends ReportSql {

    /**
     * Running sums of base and tax over all rate rows. fillRows sets them and buildFooter reads
     * them, so fillRows must run first.
     */
    PorezReportLine totals;


    public PorezReport(String naslov, Context context, DaoSession daoSession, Npu npu, long from, long to) {
        super(naslov, context, daoSession, npu, from, to);

    }

    @Override
    public void fillRows(Cursor cursor) {


        // Reset on every fill so that repeated fills start from zero.
        totals=new PorezReportLine(0,0,0);

        while(cursor.moveToNext()) {


            // Cursor columns follow the select list: summed base, rate, summed tax.
            PorezReportLine line=new PorezReportLine(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));

            totals.base +=line.base;
            totals.tax +=line.tax;
            rows.add(line);
        }

    }

    @Override
    Cursor queryCursor() {

        // Without a date range, only receipts whose id_Z matches no z row count; with one, the two
        // placeholders come from queryArgs.
        String where=" z._id is null ";
        if(!noDateRange)
            where=" racuni.datum_vrijeme between ? and ? ";


        // The inner join drops receipts that have no racuni_porezi rows. Tax is rounded per row
        // before summing, to the nearest cent: base 1234 at rate 500 gives 61.7,
        // which rounds to 62. "group by 2" yields one row per stopa value.
        String sql="select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))\r\n" +
                "from \r\n" +
                "(racuni join racuni_porezi on racuni._id = racuni_porezi.id_racuni)left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string =  '"+String.valueOf(npu.getOznakaNpu()).replace("'", "''")+"' and "+
                where +
                "group by 2";
        return daoSession.getDatabase().rawQuery(
                sql,
                queryArgs);
    }


    @Override
    protected List<ReportLineBase> buildHeader(boolean pdvOsnovnoPolje) {

        List<ReportLineBase> retVal = new LinkedList<ReportLineBase>();

        // Widths 9, 12 and 11 add up to 32 and are the same as in PorezReportLine and the footer.
        ReportLineItem stopaItem = new ReportLineItem(resources.getString(R.string.report_stopa), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem osnovicaItem = new ReportLineItem(resources.getString(R.string.report_osnovica), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem poreziItem = new ReportLineItem(resources.getString(R.string.report_iznos), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);

        retVal.add(new ReportDataLine(stopaItem, osnovicaItem, poreziItem));
        retVal.add(new ReportLineCrta('-'));
        return retVal;
    }


    @Override
    protected List<ReportLineBase> buildFooter(long time) {


        List<ReportLineBase> retval=new LinkedList<ReportLineBase>();

        ReportLineItem naziv = new ReportLineItem(resources.getString(R.string.report_ukupno), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        // The blank 12-wide item fills the base column, so the totals line shows only the summed
        // tax under the tax column.
        ReportLineItem stopaIznos = new ReportLineItem("", 12,  ReportLineItem.Alignement.left, ReportLineItem.Style.bold );

        ReportLineItemDecimal porezIznos = new ReportLineItemDecimal(((double)totals.tax)/100.0, 2, 11,  ReportLineItem.Alignement.right, ReportLineItem.Style.bold );

        // The '=' rule is drawn only when the total tax is non-zero; the totals line itself is
        // always added.
        if(totals.tax != 0) {
            retval.add(new ReportLineCrta('='));
        }
        retval.add( new ReportDataLine(naziv, stopaIznos, porezIznos ));

        return retval;
    }


    /**
     * One tax-rate row that keeps its raw base, rate and tax alongside the printed items.
     */
    public static class PorezReportLine extends ReportDataLine{

        public long base;
        /**
         * Rate in hundredths of a percent, e.g. 2500 for 25 %.
         */
        public long rate;
        public long tax;


        public PorezReportLine( long base, long rate, long tax ) {
            this.base=base;
            this.rate=rate;
            this.tax=tax;

            // The percent formatter has exactly two decimals. Rate 2500 becomes 0.25 and prints as
            // 25.00%, with separator and spacing taken from the default locale.
            NumberFormat df=NumberFormat.getPercentInstance();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            String tname = df.format(((double)rate)/100.0/100.0);


            ReportLineItem poreznaStopaItem = new ReportLineItem(tname, 9, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            ReportLineItemDecimal osnovicaItem = new ReportLineItemDecimal(((double)base)/100.0, 2,12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal poreziItem = new ReportLineItemDecimal(((double)tax)/100.0, 2,11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);

            this.items.add(poreznaStopaItem);
            this.items.add(osnovicaItem);
            this.items.add(poreziItem);


        }
    }

}
