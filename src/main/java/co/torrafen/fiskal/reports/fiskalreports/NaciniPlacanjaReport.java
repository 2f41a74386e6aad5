/*
 * Summarises sales per payment method for one NPU, over either a date range or the receipts with
 * no matching Z record. queryCursor sums gross amount and discount per payment-method label,
 * fillRows builds a NaciniPlacanjaReportLine for each label and accumulates a total, and the
 * header and footer frame two columns 19 and 13 wide. Each line prints the gross amount and, when
 * there is a discount, adds it as a negative value after the plusMinusSign label, while the footer
 * prints the net total. A NaciniPlacanjaReport must be constructed before any line with a discount
 * is built, because its constructor sets the shared plusMinusSign those lines read.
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

public class NaciniPlacanjaReport extends ReportSql {
	
	public static class NaciniPlacanjaReportLine extends ReportDataLine{
		/**
		 * Amount 2000 with discount 380 prints 20.00, then -3.80 after the sign label. With a zero
		 * discount only the name and amount items are added.
		 */
		public NaciniPlacanjaReportLine(String name, long amount, long discount) {
			
			this.name = name;
		
			this.amount = amount;
			this.discount = discount;
			
			ReportLineItem liName = new ReportLineItem(name, 19,Alignement.left,Style.normal);
			ReportLineItemDecimal liAmount= new ReportLineItemDecimal((double)(amount)/100d, 2, 13, Alignement.right, Style.normal);
			items.add(liName);
			items.add(liAmount);
			// extra line with the discount, right-aligned across the full 32-char width
			if(discount!=0){
				// The label takes exactly its own length, so the width 32 minus that length fills
				// the rest of the 32-character line.
				ReportLineItem liDiscName = new ReportLineItem(plusMinusSign, plusMinusSign.length(),Alignement.left,Style.normal);
				ReportLineItemDecimal liDiscAmount= new ReportLineItemDecimal((double)(-discount)/100d, 2, 32-plusMinusSign.length(), Alignement.right, Style.normal);
				items.add(liDiscName);
				items.add(liDiscAmount);

			}
		}
		
		
		public String name;
		public long amount;
		public long discount;
	}

	public NaciniPlacanjaReport(String naciniPlacanjaReport, Context context, DaoSession daoSession,Npu selectedNPU, long dateRangeFrom, long dateRangeTo) {
		super(naciniPlacanjaReport, context, daoSession, selectedNPU, dateRangeFrom, dateRangeTo);
		// plusMinusSign is static, so every line of every instance reads the value set by the most
		// recently constructed report.
		plusMinusSign = context.getString(R.string.plus_minus);
	}

	NaciniPlacanjaReportLine total; 
	static String plusMinusSign; 
	@Override
	Cursor queryCursor() {
		
		// group by 1 groups on the first select column, oznaka, so methods sharing a label merge
		// into one row, and the left join puts receipts without a matching method into a single
		// null-label group.
		String sql = "select nacini_placanja.oznaka, "+
					"sum(round (racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos, "+ 
					"sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + "+ 
					"racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta "+ 
					"\tfrom \t((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni)"+

					" left join nacini_placanja on racuni.ID_NACINI_PLACANJA=nacini_placanja._id)   "+ 

					" left join z on (racuni.id_Z = z._id)"+
					" where racuni.oznaka_npu_string =  '"+String.valueOf(npu.getOznakaNpu()).replace("'", "''")+
			
					"' and "+ (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+


					
					
			"\tgroup by 1 "+
			" order by nacini_placanja.oznaka ";
		
		return daoSession.getDatabase().rawQuery(sql,queryArgs);
	}

	@Override
	public void fillRows(Cursor cursor) {
		total= new NaciniPlacanjaReportLine("", 0, 0);
		while(cursor.moveToNext()){
			// The indexes follow queryCursor's select list: 0 oznaka, 1 iznos, 2 iznosPopusta.
			NaciniPlacanjaReportLine line = new NaciniPlacanjaReportLine(cursor.getString(0),cursor.getLong(1),cursor.getLong(2));
			
			// No quantity is tracked here; only amount and discount feed the footer.
			total.amount += line.amount;
			total.discount += line.discount;
		
			rows.add(line);
		}
	}

	

	@Override
	protected List<ReportLineBase> buildHeader( boolean refund) {
		List<ReportLineBase> header = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.NaciniPlacanjaReport_nacin_placanja),19,Alignement.left,Style.normal);
		ReportLineItem liAmount = new ReportLineItem(resources.getString(R.string.report_iznos),13,Alignement.right,Style.normal);
		ReportDataLine hdrLine = new ReportDataLine(liName,liAmount);
		header.add(hdrLine);
		header.add(new ReportLineCrta('-'));
		return header;

	}

	@Override
	protected List<ReportLineBase> buildFooter(long dateMs) {
		List<ReportLineBase> footer = new LinkedList<ReportLineBase>();
		ReportLineItem liName = new ReportLineItem(resources.getString(R.string.report_ukupno),19,Alignement.left,Style.bold);
		// Summed gross minus summed discount equals the sum of each line's amount plus its
		// negative discount.
		ReportLineItemDecimal liAmount = new ReportLineItemDecimal((double)(total.amount-total.discount)/100d,2, 13, Alignement.right, Style.bold);
		footer.add(new ReportLineCrta('='));
		ReportDataLine ftrLine = new ReportDataLine(liName,liAmount);
		
		footer.add(ftrLine);
		// A rule of spaces closes the section after the total.
		footer.add(new ReportLineCrta(' '));
		return footer;
	}

}
