/*
 * Builds a report of net sales per NPU and payment method, either over a date range or over
 * receipts not yet tied to a z record. queryCursor sums item amounts and discounts grouped by NPU
 * and payment method. fillRows turns each cursor row into an NpuReportLine and adds it to a
 * running total. buildFooter prints that total, so fillRows must run before buildFooter.
 * formatSummary walks the same rows to produce a compact plain-text summary grouped under each
 * NPU.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NpuReport extends ReportSql {

	/**
	 * One printed row has the NPU (11 wide), the payment method (11 wide) and the net amount (10
	 * wide), plus an optional discount item. Amounts are kept in hundredths and divided by 100
	 * only for display.
	 */
	public static class NpuReportLine extends ReportDataLine {
		public String paymentMethod;
		public String npuId;
		public long amount;
		public long discount;
		
		public NpuReportLine(String paymentMethod, String npuId, long amount, long discount) {
			super();
			this.paymentMethod = paymentMethod;
			this.npuId = npuId;
			this.amount = amount;
			this.discount = discount;

			ReportLineItem liNpuId = new ReportLineItem(
					npuId, 11, 
					Alignement.left,
					Style.normal);

			ReportLineItem liPaymentMethod = new ReportLineItem(
					paymentMethod, 11, 
					Alignement.left,
					Style.normal);

			// The net amount shown is amount minus discount; for example, amount 12345 and
			// discount 345 print as 120.00.
			ReportLineItemDecimal liAmount = new ReportLineItemDecimal(
					(amount-discount)/100.0, 2, 
					10,
					Alignement.right,
					Style.normal);
			
			this.items.add(liNpuId);
			this.items.add(liPaymentMethod);
			this.items.add(liAmount);
			
			// If there's a discount then add an item with the discount amount
			if(discount != 0){
				// The discount is shown negated and right-aligned at width 32, so a discount of
				// 345 prints as -3.45.
				ReportLineItemDecimal liDiscount = new ReportLineItemDecimal(
						-(discount) / 100.0, 2, 32,
						Alignement.right,
						Style.normal);
				
				this.items.add(liDiscount);
			}
		}
	}
	
	/**
	 * Accumulator filled by fillRows and null until then. Its display items keep the zero values
	 * from construction, so only its amount and discount fields carry the sums that buildFooter
	 * reads.
	 */
	NpuReport.NpuReportLine totals;
	
	public NpuReport(String title, Context context, DaoSession daoSession, long datumOd, long datumDo) {
		super(title, context, daoSession, null, datumOd, datumDo);
	}
	
	@Override
	Cursor queryCursor() {
	
		// For each item, kolicina*list_cijena is divided by 100 and rounded before summing. The
		// discount adds the list-to-sale price gap to the combined item and receipt percentage
		// 1-(1-a/100)(1-b/100); with a=10 and b=5 that is 14.5 percent of kolicina*cijena. Left
		// joins keep receipts with no NPU or payment method, giving null in those columns. With
		// noDateRange the SQL has no placeholders and only receipts without a z record count;
		// otherwise queryArgs fills the two between placeholders.
		return daoSession
				.getDatabase().rawQuery(
				"select nacini_placanja.oznaka " +
						",sum(round (racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos " +
						",sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust " +
						",sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta " +
						",npu._id " +
						"\tfrom " +
						"\t(((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni)  " +
						"\tleft join npu on (racuni.oznaka_npu = npu._id)) " +
						"\tleft join nacini_placanja on racuni.ID_NACINI_PLACANJA=nacini_placanja._id)   " +
						" left join z on (racuni.id_Z = z._id) " +
						"where " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+
						"group by npu._id, nacini_placanja._id " +
						"order by npu._id, nacini_placanja.oznaka ",
				queryArgs);
	}

	@Override
	public void fillRows(Cursor cursor) {
		// A fresh accumulator is created on each fill, so a second call does not add onto earlier
		// sums.
		totals = new NpuReport.NpuReportLine("","", 0, 0);
		String defaultOznakaNpu = preferences.getOznakaNpu();
		
		while(cursor.moveToNext()){
			String paymentMethod = cursor.getString(0);
			
			// Groups whose npu._id is null are labelled with the NPU oznaka from preferences.
			String npuId = (cursor.getString(4) == null) ? defaultOznakaNpu : cursor.getString(4);
			long amount = cursor.getLong(1);
			long discount = cursor.getLong(3);
			
			NpuReport.NpuReportLine line = new NpuReport.NpuReportLine(paymentMethod, npuId, amount, discount);
			
			// Sums stay in hundredths, and the footer divides them once.
			totals.amount += line.amount;
			totals.discount += line.discount;
			rows.add(line);
		}
	}

	@Override
	protected List<ReportLineBase> buildHeader(boolean fiskalniZapis) {
		List<ReportLineBase> headerLines = new LinkedList<ReportLineBase>();

		ReportLineItem liNpuId = new ReportLineItem(
				resources.getString(R.string.NpuReport_npu), 11, 
				Alignement.left,
				Style.normal);

		ReportLineItem liOznaka = new ReportLineItem(
				resources.getString(R.string.NpuReport_nacin_placanja), 11, 
				Alignement.left,
				Style.normal);


		ReportLineItem liIznos = new ReportLineItem(
				resources.getString(R.string.report_iznos), 10, 
				Alignement.right, Style.normal);

		headerLines.add(new ReportDataLine(liNpuId, liOznaka, liIznos));
		headerLines.add(new ReportLineCrta('-'));

		return headerLines;
	}

	@Override
	protected List<ReportLineBase> buildFooter(long oznakaZapisa) {
		List<ReportLineBase> footerLines = new LinkedList<ReportLineBase>();

		ReportLineItem liUkupno = new ReportLineItem(
				resources.getString(R.string.report_ukupno), 11, 
				Alignement.left,
				Style.bold);

		ReportLineItem liOznaka = new ReportLineItem(
				"", 11, 
				Alignement.left,
				Style.bold);


		// Grand net total from the accumulator; for example, rows 10000/0 and 5000/500 give
		// 15000-500, printed as 145.00.
		ReportLineItemDecimal liIznosUkupno = new ReportLineItemDecimal(
				(totals.amount-totals.discount)/100.0, 2,
				10,
				Alignement.right,
				Style.bold);

		footerLines.add(new ReportLineCrta('='));
		footerLines.add(new ReportDataLine(liUkupno, liOznaka, liIznosUkupno));

		return footerLines;
	}

	/**
	 * Produces the total first, then under each NPU a '#id' line followed by one line per payment
	 * method with its first five characters and net amount, and finally the current date and time
	 * in the country locale. It casts every row to NpuReportLine, so rows must come from fillRows.
	 */
	public String formatSummary(FiskalPreferences preferences) {
		final NumberFormat formatBroj = NumberFormat.getNumberInstance();
		formatBroj.setMaximumFractionDigits(2);
		formatBroj.setMinimumFractionDigits(2);

		final DateFormat formatDateTime =
				SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM,
						FiskalApplicationBase.mCountry.getLocale());
		
		StringBuilder sb = new StringBuilder();
		
		String lastNpu = null;
		
		// Float running total of net amounts in whole units, rebuilt from rows rather than taken
		// from totals.
		float total = 0;
		
		for(ReportLineBase line : rows){
			NpuReportLine npuLine = (NpuReportLine)line;
			String paymentMethod = (npuLine.paymentMethod == null) ? "" : npuLine.paymentMethod;
			float amount = npuLine.amount / 100.0f;
			float discount = npuLine.discount / 100.0f;
			String npuId = (npuLine.npuId == null) ? preferences.getOznakaNpu() : npuLine.npuId;
			
			if(npuLine.discount > 0){
			}
			
			total += (amount - discount);
			
			// lastNpu starts null and equalsIgnoreCase(null) is false, so the first row always
			// opens a heading. Later headings appear only when the NPU differs from the previous
			// row's, which relies on the query ordering by npu._id.
			if(!npuId.equalsIgnoreCase(lastNpu)){
				sb.append("#").append(npuId);
				sb.append('\n');
				lastNpu = npuId;
			}
			
			// The payment method is cut to at most five characters; an empty method prints just
			// the space and the amount.
			sb.append(paymentMethod.substring(0, Math.min(5, paymentMethod.length())));
			sb.append(" ").append(formatBroj.format(amount - discount));
			sb.append('\n');
		}
		
		// Timestamp at the end, total at the top
		sb.append(formatDateTime.format(new Date()));
		// Inserting at index 0 in reverse order puts the label, then the total, then a newline
		// ahead of the body. For example, one row G with 10000 under NPU 1 gives label plus 100.00
		// (in the default number locale), then #1, then G 100.00, then the timestamp.
		sb.insert(0, '\n');
		sb.insert(0, formatBroj.format(total));
		sb.insert(0, resources.getString(R.string.report_ukupno));
				
		return sb.toString();
	}
	
}
