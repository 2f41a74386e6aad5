/*
 * Prints the first and last receipt of one NPU, with their numbers and times, for a date range or
 * for receipts not yet tied to a z record. queryCursor returns a single aggregate row of minimum
 * and maximum values. fillRows turns that row into text lines, and buildHeader names the NPU as a
 * heading.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class OdDoReport extends ReportSql {
  			
	public OdDoReport(String title, Context context, DaoSession daoSession,  Npu npu, long datumOd, long datumDo) {
			super(title, context, daoSession,  npu, datumOd, datumDo);
	}

	
	@Override
	Cursor queryCursor() {
		
		// The aggregates have no group by, so the cursor has exactly one row even when no receipt
		// matches.
		String query = 	"select min(datum_vrijeme), max(datum_vrijeme), " +
						"min(z.za_datum), max(z.za_datum), " + 
						"min(oznaka_racuna), max(oznaka_racuna) from racuni " + 
						"left join z on racuni.id_z = z._id " + 
						"where oznaka_npu_string = ? " +
						" and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ");
		
		return daoSession
				.getDatabase()
				.rawQuery(query, npuQueryArgs());
	}

	/**
	 * The NPU's oznaka goes first because its ? comes before the date placeholders in the SQL. A
	 * null queryArgs counts as no extra arguments.
	 */
	private String[] npuQueryArgs() {
		String[] base = (queryArgs == null) ? new String[0] : queryArgs;
		// For example, queryArgs {from, to} becomes {oznaka, from, to}.
		String[] args = new String[base.length + 1];
		args[0] = String.valueOf(npu.getOznakaNpu());
		System.arraycopy(base, 0, args, 1, base.length);
		return args;
	}

	@Override
	public void fillRows(Cursor cursor) {
		DateFormat dateTimeFormat = FiskalApplicationBase.mCountry.getDateTimeFormat();
		DateFormat dateFormat = FiskalApplicationBase.mCountry.getShortDateFormat();
		
		// moveToFirst lands on the single aggregate row.
		if (cursor.moveToFirst()){
			// skip if printing a z-rep
			if(!noDateRange){
				ReportLineItem li = new ReportLineItem(dateFormat.format(fromDate) + "-" + dateFormat.format(toDate), 32, Alignement.left, Style.normal);
				rows.add(new ReportDataLine(li));
			}
			
			long minDatumVrijeme = cursor.getLong(0);
			long maxDatumVrijeme = cursor.getLong(1);
			String minOznaka = cursor.getString(4);
			String maxOznaka = cursor.getString(5);
			// A minimum time that is not positive is treated as no matching receipts, so only the
			// range line, if any, is printed.
			if (minDatumVrijeme > 0 ){
				
				String text = resources.getString(R.string.OdDoReport_od_racuna) + " " + minOznaka + ", " +
											dateTimeFormat.format(minDatumVrijeme);
				
				String text2 = resources.getString(R.string.OdDoReport_do_racuna) + " " + maxOznaka + ", " +
						dateTimeFormat.format(maxDatumVrijeme);
				
				
				// Each item is given a width equal to its own text length.
				ReportLineItem li1 = new ReportLineItem(text,
						text.length(),
						Alignement.left, Style.normal);
				
				ReportLineItem li2 = new ReportLineItem(text2,
						text2.length(),
						Alignement.left, Style.normal);

				rows.add(new ReportDataLine(li1));
				rows.add(new ReportDataLine(li2));

			}
		}
	}


	@Override
	public List<ReportLineBase> buildHeader(boolean fiskalniZapis) {

		List<ReportLineBase> l = new LinkedList<ReportLineBase>();
		
		// Single heading line made of the NPU prefix string, a space and the NPU's oznaka, in h1
		// style.
		l.add(new ReportDataLine(
				new ReportLineItem(
						resources.getString(R.string.OdDoReport_npu_prefix) + " " + npu.getOznakaNpu(),
						Alignement.left,
						Style.h1)));
			
		return l;
	}

	@Override
	public List<ReportLineBase> buildFooter(long oznakaZapisa) {
		return null;
	}
	
	
	}
