/*
 * Computes the same rate-grouped base and tax sums as the racuni_pdv query, but over racuni_pnp
 * and for the NPUs selected by getNpuClause(). Row filling is inherited.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;

public class PnpReport extends PorezReport {

	public PnpReport(String title, Context context, DaoSession daoSession, Npu npu, long datumOd, long datumDo) {
		super(title, context, daoSession, npu, datumOd, datumDo);
	}

	@Override
	Cursor queryCursor() {
	
		// getNpuClause() is appended as SQL text after in, and queryArgs is passed as is, without
		// an NPU value prepended.
		return daoSession
				.getDatabase().rawQuery(
				"select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))\r\n" +
				"from \r\n" +
				"(racuni join racuni_pnp on racuni._id = racuni_pnp.id_racuni) " +
				"left join z on (racuni.id_Z = z._id) " +
				"where racuni.oznaka_npu_string in " + 
				getNpuClause() + 
				" and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ")+
				"group by 2 order by stopa",
				queryArgs);
	}


}
