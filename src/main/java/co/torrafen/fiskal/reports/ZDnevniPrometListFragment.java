/*
 * Lists daily turnover. A loader groups all receipt lines by the local calendar day of their
 * receipt time and sums amounts and discounts per day. Tapping a day opens DnevniIzvjestajActivity
 * for the daily turnover report, spanning that day's first to last receipt time. The database and
 * adapter it uses come from the inherited base class.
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

public class ZDnevniPrometListFragment extends ZizvjestajiListFragmentBase implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static ZDnevniPrometListFragment newInstance(String dbPath) {
        ZDnevniPrometListFragment sampleFragment = new ZDnevniPrometListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dbpath", dbPath);
        sampleFragment.setArguments(bundle);
        return sampleFragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new SimpleCursorLoader(ZDnevniPrometListFragment.this.getActivity()) {
            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                // DATUM_VRIJEME is in milliseconds, hence the division by 1000 before the
                // unixepoch conversion. Column 0 is named _id and the rows are ordered by it,
                // highest first; columns 2 and 3 hold the day's first and last receipt times. Line
                // and receipt discount percentages combine multiplicatively: 10 and 5 give 1 - 0.9
                // × 0.95 = 14.5 percent of the line value.
                String sql = "select min(racuni._id) as _id,  max(racuni.DATUM_VRIJEME) as zaDatum, min(racuni.DATUM_VRIJEME), max(racuni.DATUM_VRIJEME), min(racuni._id), max(racuni._id),  sum(round(racuni_stavke.kolicina*racuni_stavke.cijena/100.0)) iznos, sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust, sum(round(racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta from racuni join racuni_stavke on racuni._id = racuni_stavke.ID_RACUNI group by date(racuni.DATUM_VRIJEME/1000, 'unixepoch', 'localtime')  order by 1 desc ";


                Log.i("FiskalPhone", "SQl: " + sql);
                Cursor cursor = database.rawQuery(sql, null);

                Log.i("FiskalPhone", "Broj Z dana: " + cursor.getCount());

                return cursor;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Cursor cursor = (Cursor) adapter.getItem(position);

        long t1 = cursor.getLong(2);
        long t2 = cursor.getLong(3);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", "DnevniPromet");
        FlurryAgent.logEvent(Common.EVENT_REPORT, params);

        Intent intent = new Intent(ZDnevniPrometListFragment.this.getActivity(), DnevniIzvjestajActivity.class);
        // The report type is passed as the enum's ordinal, so the receiver must map it back using
        // the same enum order.
        intent.putExtra("IZVJESTAJ", DnevniIzvjestajActivity.enumIzvjestaj.dnevni_promet.ordinal());
        intent.putExtra("T1", t1);
        intent.putExtra("T2", t2);

        startActivity(intent);

    }

}
