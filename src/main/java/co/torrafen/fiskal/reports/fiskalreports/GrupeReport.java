/*
 * Summarises sales per article group for one NPU, over either a date range or the receipts with no
 * matching Z record. queryCursor joins receipt items to articles and groups and aggregates
 * quantity, gross amount and discount per group. fillRows turns each result row into a
 * GrupeReportLine and accumulates a total line, and buildHeader and buildFooter frame the rows in
 * three columns 22, 11 and 11 wide. Values stay as longs in hundredths until formatting, and
 * buildFooter reads the total from fillRows, so it must run after it.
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

public class GrupeReport extends ReportSql {
	

	/**
	 * Keeps raw hundredths in its fields for totalling and formatted items for printing, and the
	 * amount shown is net, amount minus discount.
	 */
	public static class GrupeReportLine extends ReportDataLine{
		public GrupeReportLine(String name,long quantity, long amount, long discount) {
			
			this.name = name;
			this.quantity = quantity;
			this.amount = amount;
			this.discount = discount;
			
			ReportLineItem liName = new ReportLineItem(name, 22,Alignement.left,Style.normal);
			
			// A quantity of 250 prints as 2.50.
			ReportLineItemDecimal liQty = new ReportLineItemDecimal((double)quantity/100d, 2,11, Alignement.right, Style.normal);
			ReportLineItemDecimal liAmount= new ReportLineItemDecimal((double)(amount-discount)/100d, 2, 11, Alignement.right, Style.normal);
			items.add(liName);
			items.add(liQty);
			items.add(liAmount);
		}


		public String name;
		public long quantity;
		public long amount;
		public long discount;
	}

	public GrupeReport(String GrupeReport, Context context,
			DaoSession daoSession, Npu selectedNPU, long rangeFrom, long rangeTo) {
		super( GrupeReport, context,daoSession,selectedNPU,rangeFrom, rangeTo);
	}

	GrupeReportLine total; 
	@Override
	Cursor queryCursor() {	
		// The inner joins to artikli and grupe leave out items whose article has no matching group
		// row. The discount expression compounds the item and receipt percentages, so 10% and 5%
		// take 1-0.9*0.95 = 14.5% of kolicina*cijena, then adds the list-to-actual price gap,
		// rounded per item.
		String sql="select min(racuni.datum_vrijeme) as minVrijeme,max(racuni.datum_vrijeme) as maxVrijeme, grupe._id _id, grupe.naziv gnaziv, sum(racuni_stavke.kolicina) kolicina, sum(round(racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos, "+
				"sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + "+
				"racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta from ((("+
				" racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id ) "+
				"\t\t\tjoin racuni on (racuni._id = racuni_stavke.ID_RACUNI)) join grupe on grupe._id=artikli.id_grupe) "+

				
				"  left join z on (racuni.id_Z = z._id)"+
				" where racuni.oznaka_npu_string =  '"+String.valueOf(npu.getOznakaNpu()).replace("'", "''")+
				
				"' and "+ (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+ 

				"\t\t\tgroup by grupe._id          "+
				" order by gnaziv";
		// In the between case queryArgs must carry the two range bounds.
		return daoSession.getDatabase().rawQuery(sql,queryArgs);

	}

	@Override
	void fillRows(Cursor cursor) {
		// Recreated on every call so totals restart with each load.
		total= new GrupeReportLine("", 0, 0, 0);
		while(cursor.moveToNext()){
			// The indexes follow queryCursor's select list: 3 gnaziv, 4 kolicina, 5 iznos, 6
			// iznosPopusta; columns 0 to 2 are not read here.
			GrupeReportLine line = new GrupeReportLine(cursor.getString(3),cursor.getLong(4),cursor.getLong(5),cursor.getLong(6));
			total.amount += line.amount;
			total.discount += line.discount;
			total.quantity += line.quantity;
			rows.add(line);
		}
	}

	

	@Override
	protected List<ReportLineBase> buildHeader(boolean refund) {
		List<ReportLineBase> header = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_naziv),22,Alignement.left,Style.normal);
		ReportLineItem liQuantity = new ReportLineItem(resources.getString(R.string.report_kolicina),11,Alignement.right,Style.normal);
		ReportLineItem liAmount = new ReportLineItem(resources.getString(R.string.report_iznos),11,Alignement.right,Style.normal);
		ReportDataLine hdrLine = new ReportDataLine(liName,liQuantity,liAmount);
		header.add(hdrLine);
		header.add(new ReportLineCrta('-'));
		return header;

	}

	@Override
	protected List<ReportLineBase> buildFooter(long dateMs) {
		List<ReportLineBase> footer = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_ukupno),22,Alignement.left,Style.bold);
		// The footer also totals quantity, in the same hundredths scale as the rows.
		ReportLineItemDecimal liQuantity = new ReportLineItemDecimal((double)total.quantity/100d,2, 11, Alignement.right, Style.bold);
		// For example, 2000 gross and 380 discount summed across all groups print as 16.20.
		ReportLineItemDecimal liAmount = new ReportLineItemDecimal((double)(total.amount-total.discount)/100d,2, 11, Alignement.right, Style.bold);
		footer.add(new ReportLineCrta('='));
		ReportDataLine ftrLine = new ReportDataLine(liName,liQuantity,liAmount);
		
		footer.add(ftrLine);
		return footer;
	}

}
