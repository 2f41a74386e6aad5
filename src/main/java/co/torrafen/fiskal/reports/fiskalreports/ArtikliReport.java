/*
 * Builds a per-article sales summary for one NPU, over either a date range or the receipts with no
 * matching Z record. queryCursor aggregates receipt items per article in SQL, fillRows turns each
 * result row into an ArtikliReportLine while adding up a running total, and buildHeader and
 * buildFooter frame the rows with column titles and a grand-total line. Quantities and money stay
 * as longs in hundredths and are divided by 100 only when formatted. fillRows must run before
 * buildFooter, since the footer reads the total that fillRows creates.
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
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class ArtikliReport extends ReportSql {


	/**
	 * One output row: its fields keep raw hundredths for totalling, while its four items hold the
	 * formatted columns, 32, 10, 11 and 11 wide to match buildHeader.
	 */
	public static class ArtikliReportLine extends ReportDataLine{
		public String name;
		public long quantity;
		public long amount;
		public long discount;
		public String code;




		public ArtikliReportLine(String name, String code, long quantity, long amount, long discount) {

			this.name = name;
			this.code = code!=null?code:"";
			this.quantity = quantity;
			this.amount = amount;
			this.discount = discount;

			ReportLineItem liName = new ReportLineItem(name, 32,Alignement.left,Style.normal);
			ReportLineItem liCode = new ReportLineItem(code, 10,Alignement.left,Style.normal);
			ReportLineItemDecimal liQty = new ReportLineItemDecimal((double)quantity/100d, 2,11, Alignement.right, Style.normal);
			// The amount column is net of discount, so amount 2000 and discount 380 print as
			// 16.20.
			ReportLineItemDecimal liAmount= new ReportLineItemDecimal((double)(amount-discount)/100d, 2, 11, Alignement.right, Style.normal);
			items.add(liName);
			items.add(liCode);
			items.add(liQty);
			items.add(liAmount);

		}


	}

	public ArtikliReport(String artikliReport, Context context,
						 DaoSession daoSession, Npu selectedNPU, long dateRangeFrom, long dateRangeTo) {
		super(artikliReport, context, daoSession, selectedNPU, dateRangeFrom,
				dateRangeTo);

	}

	// running totals over all rows, shown in the footer
	private ArtikliReportLine total;
	@Override
	Cursor queryCursor() {
		// iznosPopusta adds the list-to-actual price gap to a compounded item and receipt
		// percentage, rounded per item: for kolicina 200, list_cijena 1000, cijena 900, item 10%
		// and receipt 0% it gives 200 + 180 = 380 against iznos 2000. Rates of 10% and 5% compound
		// to 1-0.9*0.95 = 14.5%, not 15%. The NPU label is inlined with its single quotes doubled
		// so it stays one SQL string literal, and in the date case queryArgs supplies the two
		// bounds.
		String sql = "select  min(racuni.datum_vrijeme) as minVrijeme, max(racuni.datum_vrijeme) as maxVrijeme, artikli._id _id, artikli.naziv anaziv, sum(racuni_stavke.kolicina) kolicina, sum(round( racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos,  artikli.jmj jmj, artikli.sifra, sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta from (( racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id )join racuni on (racuni._id = racuni_stavke.ID_RACUNI)) left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string = '"+String.valueOf(npu.getOznakaNpu()).replace("'", "''")+"' and "+
				(noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") 
				+
				"group by artikli._id"+
				" order by anaziv ";
		
		return daoSession.getDatabase().rawQuery(sql,queryArgs);

	}

	@Override
	public void fillRows(Cursor cursor) {
		// Recreated on every call so a repeated load does not add to earlier sums.
		total = new ArtikliReportLine("", "",0,0,0);
		while(cursor.moveToNext()){
			// The indexes follow queryCursor's select list: 3 anaziv, 7 sifra, 4 kolicina, 5
			// iznos, 8 iznosPopusta.
			ArtikliReportLine line = new ArtikliReportLine(cursor.getString(3),cursor.getString(7),cursor.getLong(4),cursor.getLong(5),cursor.getLong(8));
			total.amount += line.amount;
			total.discount += line.discount;
			total.quantity += line.quantity;
			rows.add(line);
		}
	}

	@Override
	public List<ReportLineBase> buildHeader(boolean refund) {
		List<ReportLineBase> header = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_naziv),32,Alignement.left,Style.normal);
		// A blank title over the code column keeps the header aligned with each row's 10-wide code
		// item.
		ReportLineItem liCode = new ReportLineItem("",10,Alignement.left,Style.normal);
		ReportLineItem liQuantity = new ReportLineItem(resources.getString(R.string.report_kolicina),11,Alignement.right,Style.normal);
		ReportLineItem liAmount = new ReportLineItem(resources.getString(R.string.report_iznos),11,Alignement.right,Style.normal);
		ReportDataLine hdrLine = new ReportDataLine(liName,liCode,liQuantity,liAmount);
		header.add(hdrLine);
		header.add(new ReportLineCrta('-'));
		return header;

	}

	@Override
	public List<ReportLineBase> buildFooter( long dateMs) {
		List<ReportLineBase> footer = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_ukupno),32,Alignement.left,Style.bold);
		ReportLineItem liCode = new ReportLineItem("",10,Alignement.left,Style.bold);
		ReportLineItem liQuantity = new ReportLineItem("",11,Alignement.left,Style.bold);
		// The net total equals the sum of the printed row amounts, because each row also shows
		// amount minus discount.
		ReportLineItemDecimal liAmount = new ReportLineItemDecimal((double)(total.amount-total.discount)/100d, 2, 11, Alignement.right, Style.bold);
		footer.add(new ReportLineCrta('='));
		ReportDataLine ftrLine = new ReportDataLine(liName,liCode,liQuantity,liAmount);
		
		footer.add(ftrLine);
	
		return footer;
	}

}
