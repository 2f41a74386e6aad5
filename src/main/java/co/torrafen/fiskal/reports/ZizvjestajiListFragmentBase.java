/*
 * Base list fragment that opens the app's SQLite database read-only, shows one row per Z report
 * from a loader cursor, and formats dates and totals. Subclasses supply the loader query and the
 * click handling. Their cursor must give za_datum, od_datum and do_datum at indexes 1 to 3,
 * od_racun_id at 4, and the amount and discount sums at 6 and 8. The database is opened in
 * onCreate, before the loader starts in onActivityCreated, and closed in onDestroy.
 */
package co.torrafen.fiskal.reports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ZizvjestajiListFragmentBase extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Created in onActivityCreated, so it stays null until then.
     */
    CursorAdapter adapter;
    SQLiteDatabase database;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the new cursor to the adapter. swapCursor does not close the old cursor, so the
        // loader is left to handle that.
        swapCursor(loader, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments there is no database path, so the fragment fails at once instead of
        // failing later on a null path.
        if (args == null) {
            throw new IllegalStateException("Fragment inicijaliziran bez argumenata");
        }

        String dbpath = args.getString("dbpath");

        // Opened read-only, so subclass queries can only read.
        database = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);

        Log.i("FiskalPhone", "Otvaram bazu " + dbpath);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed only after the superclass has torn the fragment down.
        database.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor. The rows appear once the loader delivers one.
        adapter = new CursorAdapter(getActivity(), null, true) {
            // Pre-allocate formatting objects
            final private java.text.DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
            final private java.text.NumberFormat amountFormat = NumberFormat.getNumberInstance();
            final private java.text.DateFormat dateTimeFormatShort = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
            final private java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // The views found here are kept in a ViewHolder on the row's tag, so bindView
                // skips the lookups when rows are reused.
                View v = LayoutInflater.from(context).inflate(R.layout.item_z_izvjestaji, null);
                ViewHolder vh = new ViewHolder();
                vh.dateText = (TextView) v.findViewById(R.id.zadatum);
                vh.totalText = (TextView) v.findViewById(R.id.ukupno);
                vh.fromTimeText = (TextView) v.findViewById(R.id.odVremena);
                vh.toTimeText = (TextView) v.findViewById(R.id.doVremena);
                v.setTag(vh);
                return v;
            }

            @Override
            public void bindView(View view, Context context, Cursor c) {
                // The precision is set again on every bind, so every total always shows exactly
                // two decimals.
                amountFormat.setMinimumFractionDigits(2);
                amountFormat.setMaximumFractionDigits(2);

                ViewHolder vh = (ViewHolder) view.getTag();

                // Columns 1 to 3 hold epoch milliseconds.
                Date dZa = new Date(c.getLong(1));
                Date dOd = new Date(c.getLong(2));
                Date dDo = new Date(c.getLong(3));

                double ukupno, popust;
                // Sums are in cents, and a null sum from a Z with no receipts counts as 0. For
                // example, 12550 and 1255 give 125.50 - 12.55, shown as 112.95.
                ukupno = c.isNull(6) ? 0 : Common.roundCents(c.getLong(6) / 100.0);
                popust = c.isNull(8) ? 0 : Common.roundCents(c.getLong(8) / 100.0);

                vh.totalText.setText(amountFormat.format(ukupno - popust));
                vh.dateText.setText(dateFormat.format(dZa));
                vh.fromTimeText.setText(dateTimeFormatShort.format(dOd));
                vh.toTimeText.setText(dateTimeFormatShort.format(dDo));

                // Both the from and to times are hidden when od_racun_id is null, even if do_datum
                // holds a value.
                vh.fromTimeText.setVisibility(c.isNull(4) ? View.INVISIBLE : View.VISIBLE); // ako nema idOd
                // onda sigurno nema ni
                // fromDate
                vh.toTimeText.setVisibility(c.isNull(4) ? View.INVISIBLE : View.VISIBLE);

            }
        };
        setListAdapter(adapter);

        getListView().setOnItemClickListener(this);
        // Fast scrolling helps because the list grows by one row for each closing.
        getListView().setFastScrollEnabled(true);

        // Loader id 0 with this fragment as callbacks, so the subclass's onCreateLoader builds the
        // cursor.
        getLoaderManager().initLoader(0, null, this);


    }

    public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to release, so the list stops reading it.
        adapter.swapCursor(null);
    }

    /**
     * Caches a row's four text views, created in newView and read in bindView.
     */
    class ViewHolder {
        TextView dateText;
        TextView totalText;
        TextView fromTimeText;
        TextView toTimeText;
    }

}
