/*
 * Lists net sales per operator for one NPU, over a date range or over receipts not yet tied to a z
 * record. queryCursor groups item amounts and discounts by operator oznaka. fillRows wraps each
 * row in an OperateriReportLine and adds it to the totals accumulator, and buildHeader contributes
 * only a dashed rule. The constructor stores the localized plus-minus label that discounted lines
 * use, so it must run before any such line is built.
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

public class OperateriReport extends ReportSql {
	
	/**
	 * The operator name takes 19 columns and the net amount 13, filling 32. A non-zero discount
	 * adds two more items: the plus-minus label, then the negated discount right-aligned in the
	 * remaining width.
	 */
	public static class OperateriReportLine extends ReportDataLine {
		public String operatorName;
		public long amount;
		public long discount;
		
		public OperateriReportLine(String operatorName, long amount, long discount) {
			super();
			this.operatorName = operatorName;
			this.amount = amount;
			this.discount = discount;

			ReportLineItem liOperaterName = new ReportLineItem(
					operatorName, 19, 
					Alignement.left,
					Style.normal);

			ReportLineItemDecimal liAmount = new ReportLineItemDecimal(
					(amount-discount)/100.0, 2, 
					13,
					Alignement.right,
					Style.normal);
			
			this.items.add(liOperaterName);
			this.items.add(liAmount);
			
			// If there's a discount then add items with the discount amount
			if(discount != 0){
				// As a worked case, a three-character label would leave 29 columns, and a discount
				// of 250 would print as -2.50 in that span.
				ReportLineItem liPlusMinus = new ReportLineItem(plusMinus, plusMinus.length(), Alignement.left, Style.normal);
				ReportLineItemDecimal liDiscount = new ReportLineItemDecimal(
						-(discount) / 100.0, 2, 32 - plusMinus.length(),
						Alignement.right,
						Style.normal);
				
				this.items.add(liPlusMinus);
				this.items.add(liDiscount);
			}
		}
	}
	
	OperateriReport.OperateriReportLine totals;
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor; lines read it
	 * only when their discount is non-zero.
	 */
	static String plusMinus; 
	
	public OperateriReport(String title, Context context, DaoSession daoSession, Npu npu, long datumOd, long datumDo) {
		super(title, context, daoSession, npu, datumOd, datumDo);
		plusMinus = context.getString(R.string.plus_minus);
	}
	
	@Override
	Cursor queryCursor() {
	
		// group by 1 groups on operateri.oznaka, and the left join keeps receipts without an
		// operator under a null name. Each item's list amount and its discount (price gap plus
		// combined item and receipt percentage) are divided by 100 and rounded before summing.
		return daoSession
				.getDatabase().rawQuery(
				"select operateri.oznaka, sum(round(racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos, " +
				"sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta " +
				"from \r\n" +
				"((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni) left join operateri on racuni.id_operateri = operateri._id) " +
				"left join z on racuni.id_Z = z._id " +
				"where racuni.oznaka_npu_string = ? " + 
				" and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+
				"group by 1 order by operateri.oznaka",
				npuQueryArgs());
	}

	/**
	 * The NPU's oznaka is bound before the optional date arguments to match placeholder order.
	 */
	private String[] npuQueryArgs() {
		// With a date range, {from, to} becomes {oznaka, from, to}; with a null queryArgs only
		// {oznaka} is bound.
		String[] base = (queryArgs == null) ? new String[0] : queryArgs;
		String[] args = new String[base.length + 1];
		args[0] = String.valueOf(npu.getOznakaNpu());
		System.arraycopy(base, 0, args, 1, base.length);
		return args;
	}

	@Override
	public void fillRows(Cursor cursor) {
		// Rebuilt on each fill; only its amount and discount fields change, while the items built
		// here stay at zero.
		totals = new OperateriReport.OperateriReportLine("", 0, 0);

		while(cursor.moveToNext()){
			String operatorName = cursor.getString(0);
			long amount = cursor.getLong(1);
			long discount = cursor.getLong(2);
			
			OperateriReport.OperateriReportLine line = new OperateriReport.OperateriReportLine(operatorName, amount, discount);
			
			totals.amount += line.amount;
			totals.discount += line.discount;
			rows.add(line);
		}
	}

	@Override
	protected List<ReportLineBase> buildHeader(boolean fiskalniZapis) {
		List<ReportLineBase> headerLines = new LinkedList<ReportLineBase>();

		headerLines.add(new ReportLineCrta('-'));

		return headerLines;
	}

}
