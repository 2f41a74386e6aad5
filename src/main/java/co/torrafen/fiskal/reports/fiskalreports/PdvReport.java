/*
 * Sums tax base and tax per rate from racuni_pdv for one NPU, for a date range or for receipts not
 * yet tied to a z record. Row filling is inherited from PorezReport.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;

public class PdvReport extends PorezReport {

	public PdvReport(String title, Context context, DaoSession daoSession, Npu npu, long datumOd, long datumDo) {
		super(title, context, daoSession, npu, datumOd, datumDo);
	}

	@Override
	Cursor queryCursor() {

		// Tax per row is osnovica*stopa/10000, rounded before summing; osnovica 10000 at stopa
		// 2500 gives 2500. The query returns one row per stopa, ordered by it.
		return daoSession
				.getDatabase().rawQuery(
				"select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))\r\n" +
				"from \r\n" +
				"(racuni join racuni_pdv on racuni._id = racuni_pdv.id_racuni)" +
				"left join z on (racuni.id_Z = z._id) " +		
				"where racuni.oznaka_npu_string = ? " + 
				" and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+
				"group by 2 order by stopa",
				npuQueryArgs());
	}

	/**
	 * The NPU's oznaka is the first bound value; date arguments follow when present.
	 */
	private String[] npuQueryArgs() {
		String[] base = (queryArgs == null) ? new String[0] : queryArgs;
		String[] args = new String[base.length + 1];
		args[0] = String.valueOf(npu.getOznakaNpu());
		System.arraycopy(base, 0, args, 1, base.length);
		return args;
	}


}
