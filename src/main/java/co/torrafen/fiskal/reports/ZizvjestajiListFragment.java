/*
 * Lists saved Z reports with their totals and opens a daily report for the Z the user taps. A
 * loader runs one SQL query that adds up each Z's receipt items. The base class opens the database
 * that query runs against and shows the rows. The column order of that query is what the base
 * adapter reads by index.
 */
package co.torrafen.fiskal.reports;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import co.torrafen.fiskal.SimpleCursorLoader;
import co.torrafen.fiskal.util.Common;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ZizvjestajiListFragment extends ZizvjestajiListFragmentBase implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * The database path goes in the fragment arguments under "dbpath", which the base onCreate
     * reads to open the database.
     */
    public static ZizvjestajiListFragment newInstance(String dbPath) {
        ZizvjestajiListFragment f = new ZizvjestajiListFragment();

        // Supply db path as an argument.
        Bundle args = new Bundle();
        args.putString("dbpath", dbPath);
        f.setArguments(args);

        return f;
    }

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// The cursor is built on the loader's thread, from the read-only database opened by the
		// base class.
		return new SimpleCursorLoader(getActivity()) {
			@Override
			public Cursor loadCursor() {
				
				// Left joins keep Z rows with no receipts, with null sums. iznos sums rounded
				// quantity times price. iznosPopusta combines the item and receipt discounts as
				// 1-(1-a/100)(1-b/100), so 10% and 5% give 0.145 of the line value. z._id must
				// stay first, since the adapter takes item ids from it.
				String query = " select  z._id,  z.za_datum, z.od_datum, z.do_datum, z.od_racun_id, z.do_racun_id, sum(round(racuni_stavke.kolicina*racuni_stavke.cijena/100.0)) iznos,  sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust,  sum(round(racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta \tfrom   (z left join racuni on (racuni.id_Z = z._id) )  left join racuni_stavke on racuni._id = racuni_stavke.id_racuni   group by z._id  order by z.za_datum desc, z._id desc";

				Log.i("FiskalPhone", "SQl: " + query);
				
				Cursor c = database.rawQuery(query, null);
				
				Log.i("FiskalPhone", "Broj Z dana: " + c.getCount());
				
				return c;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The id is the z._id of the clicked row.
		long itemId = adapter.getItemId(position);

		HashMap<String, String> fParameters = new HashMap<String, String>();
		fParameters.put("", "DnevniZ");
		FlurryAgent.logEvent(Common.EVENT_REPORT, fParameters);

		Intent intent = new Intent(getActivity(), DnevniIzvjestajActivity.class);
		// The report type is sent as an enum ordinal, so the receiving activity must decode it
		// with the same enum order.
		intent.putExtra("IZVJESTAJ", DnevniIzvjestajActivity.enumIzvjestaj.Z.ordinal());
		intent.putExtra("Z_ID", itemId);
		startActivity(intent);

	}

}
