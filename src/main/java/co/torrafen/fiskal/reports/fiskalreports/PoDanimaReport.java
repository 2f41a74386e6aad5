/*
 * Builds a per-day sales report for receipts whose oznaka_npu_string equals the npu's
 * getOznakaNpu(). queryCursor runs one SQLite query that groups receipts by local calendar day and
 * sums each day's total and taxes. fillRows turns each result row into a PodanimaReportLine and
 * adds it to running totals. buildHeader and buildFooter frame those rows with column titles and a
 * totals line. The PNP column appears in header, rows and footer only when the country has special
 * fiscal rules, so all three keep the same column set. Amounts are held in cents and printed
 * divided by 100.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PoDanimaReport extends ReportSql {


    /**
     * Sum of every day's total, VAT and PNP in cents. fillRows resets and fills it and buildFooter
     * reads it, so fillRows must run before the footer is built.
     */
    private PodanimaReportLine totals;

    public PoDanimaReport(String naslov, Context context, DaoSession daoSession, Npu npu, long from, long to) {
        super(naslov, context, daoSession, npu, from, to);
    }

    @Override
    public void fillRows(Cursor cursor) {
        // Totals restart at zero on each call, so refilling does not double them; an empty cursor
        // leaves a footer of zeros.
        totals=new PodanimaReportLine(0,0,0,0);

        // Each cursor row is one local calendar day, in ascending order; columns 1, 3 and 5 are
        // that day's receipt total, VAT tax and PNP tax, all in cents.
        while ( cursor.moveToNext()) {

            // column 0 holds the day as epoch seconds
            PodanimaReportLine line=new PodanimaReportLine(cursor.getLong(0) * 1000L,
                    cursor.getLong(1),
                    cursor.getLong(3),
                    cursor.getLong(5));


            totals.total +=line.total;
            totals.pdvAmount +=line.pdvAmount;
            totals.pnpAmount +=line.pnpAmount;
            rows.add(line);
        }

    }

    @Override
    Cursor queryCursor() {
        // Without a date range, only receipts whose id_Z matches no row in z are reported; with
        // one, the two placeholders are bound from queryArgs.
        String dateQuery=" z._id is null ";

        if(!noDateRange)
            dateQuery =" racuni.datum_vrijeme between ? and ? ";

        // Each receipt joins to per-receipt sums from racuni_porezi, racuni_pdv and racuni_pnp, so
        // a receipt with several tax rows still counts once in the total. Tax is rounded to whole
        // cents per tax row before summing: base 1000 at rate 2500 gives 250. The day key turns
        // milliseconds into seconds, then into the local date, then into epoch seconds of that
        // date, and group by 1 yields one row per day. The npu code is quoted into the SQL with
        // single quotes doubled.
        String sql = "select \n" +
                "strftime('%s', date(racuni.DATUM_VRIJEME/1000, \"unixepoch\", \"localtime\")) as dan,\n" +
                "sum(racuni.UKUPAN_IZNOS),\n" +

                "sum(rpdv.osnovica) as osnovica_pdv, sum(rpdv.porez) as iznos_pdv, " +
                "sum(rpnp.osnovica) as osnovica_pnp, sum(rpnp.porez) as iznos_pnp, " +
                "sum(rporezi.osnovica) as osnovica_porezi, sum(rporezi.porez) as iznos_porezi from \n" +
                "(((racuni left join (select racuni_porezi.ID_RACUNI, sum(racuni_porezi.OSNOVICA) as osnovica, " +
                "sum(round(racuni_porezi.OSNOVICA*racuni_porezi.STOPA/100.0/100.0)) as porez from racuni_porezi " +
                "group by racuni_porezi.ID_RACUNI) rporezi on " +
                "racuni._id = rporezi.id_racuni) left join (select racuni_pdv.ID_RACUNI, " +
                "sum(racuni_pdv.OSNOVICA) as osnovica, " +
                "sum(round(racuni_pdv.OSNOVICA*racuni_pdv.STOPA/100.0/100.0)) as porez " +
                "from racuni_pdv " +
                "group by racuni_pdv.ID_RACUNI) rpdv on racuni._id = rpdv.id_racuni " +
                ") left join (select racuni_pnp.ID_RACUNI, sum(racuni_pnp.OSNOVICA) as osnovica, " +
                "sum(round(racuni_pnp.OSNOVICA*racuni_pnp.STOPA/100.0/100.0)) as porez from " +
                "racuni_pnp group by racuni_pnp.ID_RACUNI) rpnp on racuni._id = rpnp.id_racuni " +
                ") left join z on (racuni.id_Z = z._id) \n" +
                "where racuni.oznaka_npu_string =  '"+String.valueOf(npu.getOznakaNpu()).replace("'", "''")+"' and " + dateQuery +
                "group by 1\n" +
                "order by dan";


        // Only the date placeholders travel as arguments; the npu code is already inside the SQL
        // text.
        return daoSession.getDatabase().rawQuery(
               sql,queryArgs);
    }

    @Override
    public List<ReportLineBase> buildHeader(boolean pdvOsnovnoPolje) {

        List<ReportLineBase> retVal = new LinkedList<ReportLineBase>();

        // Widths 9, 8, 6 and 9 are the same as in PodanimaReportLine and buildFooter, so headings,
        // day rows and totals line up in 32 columns, or 26 without PNP.
        ReportLineItem stavkaItem = new ReportLineItem(resources.getString(R.string.po_danima_datum), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem pdvItem = new ReportLineItem(resources.getString(R.string.po_danima_pdv), 8, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem pnpItem = new ReportLineItem(resources.getString(R.string.po_danima_pnp), 6, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem ukupnoItem = new ReportLineItem(resources.getString(R.string.po_danima_iznos), 9, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);


        // The PNP heading follows the same condition as the PNP cell of each row and of the
        // footer.
        if(FiskalPhoneApplication.mCountry.hasSpecialFiscalRules()) {

            retVal.add(new ReportDataLine(stavkaItem, pdvItem, pnpItem, ukupnoItem));
        }else{
            retVal.add(new ReportDataLine(stavkaItem, pdvItem, ukupnoItem));
        }
        retVal.add(new ReportLineCrta('-'));
        return retVal;
    }

    @Override
    public List<ReportLineBase> buildFooter(long time) {
        List<ReportLineBase> retval=new LinkedList<ReportLineBase>();

        ReportLineItem naziv = new ReportLineItem(resources.getString(R.string.report_ukupno), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        // Totals are cents divided by 100, so 123456 becomes 1234.56.
        ReportLineItem pdvIznos = new ReportLineItemDecimal(((double)totals.pdvAmount)/100.0, 2, 8,  ReportLineItem.Alignement.right, ReportLineItem.Style.bold );
        ReportLineItem pnpIznos = new ReportLineItemDecimal(((double)totals.pnpAmount)/100.0, 2, 6,  ReportLineItem.Alignement.right, ReportLineItem.Style.bold );

        ReportLineItem ukupaoIznos = new ReportLineItemDecimal(((double) totals.total)/ 100.0, 2, 9, ReportLineItem.Alignement.right, ReportLineItem.Style.bold );

        // The double rule separates the day rows from the totals line.
        retval.add(new ReportLineCrta('='));

        if(FiskalPhoneApplication.mCountry.hasSpecialFiscalRules()) {
            retval.add( new ReportDataLine(naziv, pdvIznos, pnpIznos, ukupaoIznos ));
        }else{
            retval.add( new ReportDataLine(naziv, pdvIznos, ukupaoIznos ));
        }
        return retval;
    }


    /**
     * One day's printed row that also keeps its raw cent values, so that fillRows can sum them.
     */
    public static class PodanimaReportLine extends ReportDataLine{

        /**
         * Start of the day in epoch milliseconds, as built from column 0 times 1000.
         */
        public long date;
        public long total;
        public long pdvAmount;
        public long pnpAmount;

        /**
         * Items passed in args come first. Then come the date, printed in the country's short date
         * format, VAT, PNP when special fiscal rules apply, and the total.
         */
        public PodanimaReportLine(long date, long total, long pdvAmount, long pnpAmount, ReportLineItem... args) {
            super(args);
            this.date=date;
            this.total=total;
            this.pdvAmount=pdvAmount;
            this.pnpAmount=pnpAmount;

            ReportLineItem itemDan= new ReportLineItem(FiskalApplicationBase.mCountry.getShortDateFormat().format(new Date(date)), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            ReportLineItemDecimal itemPdv= new ReportLineItemDecimal(((double)pdvAmount)/100.0, 2,8, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal itemPnp= new ReportLineItemDecimal(((double)pnpAmount)/100.0, 2,6, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal itemUkupno= new ReportLineItemDecimal(((double)total)/100.0, 2,9, ReportLineItem.Alignement.right, ReportLineItem.Style.normal );
            this.items.add(itemDan);
            this.items.add(itemPdv);
            if(FiskalPhoneApplication.mCountry.hasSpecialFiscalRules()){
                this.items.add(itemPnp);
            }
            this.items.add(itemUkupno);

        }
    }
}
