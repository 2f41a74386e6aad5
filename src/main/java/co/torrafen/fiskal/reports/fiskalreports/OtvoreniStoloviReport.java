/*
 * Lists the rows in the narudzbe tables per operator and table, with item count and discounted
 * amount. queryCursor aggregates them with no bound arguments and no date filter, so the range
 * passed to the constructor does not narrow the result. fillRows turns each row into an
 * OtvoreniStoloviReportLine and sums item counts and amounts into totals. buildHeader prints
 * matching column titles over a dashed rule.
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

public class OtvoreniStoloviReport extends ReportSql {

	/**
	 * Columns are operator 16, table number 3, item count 4 and amount 9 wide, 32 in all, matching
	 * the widths used by buildHeader.
	 */
	public static class OtvoreniStoloviReportLine extends ReportDataLine {
		public String operatorName;
		public long tableNumber;
		public long itemCount;
		public long amount;
		
		public OtvoreniStoloviReportLine(String operatorName, long tableNumber, long itemCount, long amount) {
			super();
			this.operatorName = operatorName;
			this.amount = amount;
			this.itemCount = itemCount;
			this.tableNumber = tableNumber;

			ReportLineItem liOperaterName = new ReportLineItem(
					operatorName, 16, 
					Alignement.left,
					Style.normal);

			ReportLineItem liBrStola = new ReportLineItem(
					String.valueOf(tableNumber), 3, 
					Alignement.center,
					Style.normal);

			ReportLineItem liItemCount = new ReportLineItem(
					String.valueOf(itemCount), 4, 
					Alignement.center,
					Style.normal);

			ReportLineItemDecimal liAmount = new ReportLineItemDecimal(
					amount/100.0, 2, 
					9,
					Alignement.right,
					Style.normal);
			
			this.items.add(liOperaterName);
			this.items.add(liBrStola);
			this.items.add(liItemCount);
			this.items.add(liAmount);
		}
	}
	
	OtvoreniStoloviReport.OtvoreniStoloviReportLine totals;
	
	public OtvoreniStoloviReport(String title, Context context, DaoSession daoSession, long datumOd, long datumDo) {
		super(title, context, daoSession, null, datumOd, datumDo);
	}
	
	@Override
	Cursor queryCursor() {
		// The _id column joins id_operateri and broj_stola with a dash (operator 2 at table 7
		// gives 2-7), and grouping on it yields one row per operator and table. Each order's
		// amount is kolicina*cijena reduced by its own and its header's percentage, then divided
		// by 100 and rounded: 20000 with 10 and 5 percent gives 20000*0.9*0.95 = 17100, so 171.
		// The inner joins drop orders whose operator or header row is missing.
		return daoSession
				.getDatabase().rawQuery(
						"select narudzbe_hdr.id_operateri || '-' || narudzbe_hdr.broj_stola as _id, narudzbe_hdr.id_operateri, operateri.oznaka, narudzbe_hdr.broj_stola, count(narudzbe._id), sum(round(kolicina*cijena*(1-narudzbe.popust_posto/100.0)*(1-narudzbe_hdr.popust_posto/100.0)/100.0)) from (narudzbe join operateri on (narudzbe.id_operateri=operateri._id)) join narudzbe_hdr on (narudzbe.id_narudzbe_hdr=narudzbe_hdr._id) group by 1,2,3 order by narudzbe_hdr.broj_stola",
						null);
	}

	@Override
	public void fillRows(Cursor cursor) {
		totals = new OtvoreniStoloviReport.OtvoreniStoloviReportLine("", 0, 0, 0);
		
		while(cursor.moveToNext()){
			// Columns 0 and 1 serve only as grouping keys, so reading starts at the operator
			// oznaka in column 2.
			String operatorName = cursor.getString(2);
			long brStola = cursor.getLong(3);
			long itemCount = cursor.getLong(4);
			long amount = cursor.getLong(5);
			
			OtvoreniStoloviReport.OtvoreniStoloviReportLine line = new OtvoreniStoloviReport.OtvoreniStoloviReportLine(operatorName, brStola, itemCount, amount);
			
			// The table number of the totals line stays 0; only the item count and the amount
			// accumulate.
			totals.itemCount += line.itemCount;
			totals.amount += line.amount;
			rows.add(line);
		}
	}

	@Override
	protected List<ReportLineBase> buildHeader(boolean fiskalniZapis) {
		List<ReportLineBase> headerLines = new LinkedList<ReportLineBase>();

		ReportLineItem liOperaterName = new ReportLineItem(
				resources.getString(R.string.OtvoreniStoloviReport_operater), 16,
				Alignement.left,
				Style.normal);
		
		// A plain # titles the table column, centered in 3 columns like the values.
		ReportLineItem liBrojStola = new ReportLineItem(
				"#", 3,
				Alignement.center,
				Style.normal);


		ReportLineItem liBrstavki = new ReportLineItem(
				resources.getString(R.string.OtvoreniStoloviReport_broj_stavki), 4, 
				Alignement.center,
				Style.normal);

		ReportLineItem liIznosBreme = new ReportLineItem(
				resources.getString(R.string.report_iznos), 9, 
				Alignement.right, Style.normal);

		headerLines.add(new ReportDataLine(liOperaterName, liBrojStola, liBrstavki, liIznosBreme));
		headerLines.add(new ReportLineCrta('-'));

		return headerLines;
	}

}
