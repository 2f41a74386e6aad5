/*
 * Lists each article's stock position: opening stock, quantity sold on receipts whose id_z is 0,
 * and the difference as closing stock. queryCursor does the aggregation in SQL, fillRows maps each
 * result row into an ArtikliStanjeReportLine, and buildHeader supplies matching column titles. The
 * query applies no NPU or date filter.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class ArtikliStanjeReport extends ReportSql {

	
	public ArtikliStanjeReport(String reportTitle,
			Context context, DaoSession daoSession) {
		// The base receives a null NPU and a 0 to 0 range, neither of which queryCursor uses here.
		super(reportTitle, context,daoSession,null,0,0);
		this.daoSession = daoSession;
	}
	
	/**
	 * Values are doubles already in whole units, unlike the hundredths-based longs of the sales
	 * reports, and print with four decimals; the code is kept on the line but gets no column.
	 */
	public static class ArtikliStanjeReportLine extends ReportDataLine{
		public String name;
		
		public double openingStock;
		public double outflow;
		
		public String code;




		public ArtikliStanjeReportLine(String name, String code, double openingStock, double outflow) {

			this.name = name;
			this.code = code!=null?code:"";
			this.openingStock = openingStock;
			this.outflow = outflow;
			

			// The width matches the header's 32-wide name column.
			ReportLineItem liName = new ReportLineItem(name!=null?name:"", 32,Alignement.left,Style.normal);
			ReportLineItemDecimal liOpeningStock = new ReportLineItemDecimal(openingStock, 4,11, Alignement.right, Style.normal);
			ReportLineItemDecimal liOutflow= new ReportLineItemDecimal(outflow, 4, 10, Alignement.right, Style.normal);
			// Closing stock is derived, not queried: opening 10 and outflow 2.5 show as 7.5000.
			ReportLineItemDecimal liClosingStock = new ReportLineItemDecimal(openingStock-outflow, 4, 11, Alignement.right, Style.bold);
			items.add(liName);
			items.add(liOpeningStock);
			items.add(liOutflow);
			items.add(liClosingStock);

		}


	}
	

	@Override
	public List<ReportDataLine> dataLines() {
		// Returns the rows list itself rather than a copy, so callers share it with later
		// additions.
		return rows;
	}

	
	/**
	 * The left join with ifnull keeps articles that sold nothing, at zero outflow, while the
	 * having clause drops articles whose opening stock and outflow are both zero. Dividing
	 * kolicina by 100.0 turns hundredths into decimal units.
	 */
	@Override
	Cursor queryCursor() {
		// opening stock minus quantities sold on receipts not yet closed by a Z report
		String sql = "select  artikli._id, artikli.naziv, artikli.pocetno_stanje, sum(ifnull(x.izlaz,0)) sum_izlaz, artikli.jmj, artikli.sifra from artikli left join (select racuni_stavke.ID_ARTIKLI, sum(racuni_stavke.kolicina/100.0) izlaz from racuni_stavke join racuni  on (racuni._id = racuni_stavke.ID_RACUNI) where racuni.id_z=0 group by racuni_stavke.ID_ARTIKLI ) x on artikli._id = x.id_artikli group by artikli._id having pocetno_stanje<>0 or sum_izlaz<>0 order by naziv ";
		return daoSession.getDatabase().rawQuery(sql, null);
	}

	@Override
	public void fillRows(Cursor cursor) {
		while(cursor.moveToNext()){
			// The indexes follow queryCursor's select list: 1 naziv, 5 sifra, 2 pocetno_stanje, 3
			// sum_izlaz.
			ArtikliStanjeReportLine line = new ArtikliStanjeReportLine(cursor.getString(1),cursor.getString(5),cursor.getDouble(2),cursor.getDouble(3));
			rows.add(line);
		}
	}

	@Override
	public List<ReportLineBase> buildHeader(boolean refund) {
		List<ReportLineBase> header = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_naziv),32,Alignement.left,Style.normal);
		ReportLineItem liOpeningStock = new ReportLineItem(resources.getString(R.string.report_pocetno_stanje),11,Alignement.right,Style.normal);
		// The outflow column is 10 wide, like liOutflow in each line, so the four columns total 64
		// characters.
		ReportLineItem liOutflow = new ReportLineItem(resources.getString(R.string.report_izlaz),10,Alignement.right,Style.normal);
		ReportLineItem liClosingStock = new ReportLineItem(resources.getString(R.string.report_stanje),11,Alignement.right,Style.normal);
		ReportDataLine hdrLine = new ReportDataLine(liName,liOpeningStock,liOutflow,liClosingStock);
		header.add(hdrLine);
		header.add(new ReportLineCrta('-'));
		return header;

	}


	

}
