/*
 * Shows the bill list, newest first, filled by a loader that runs a raw SQL join of bills with
 * their payment method and optional partner. A CursorAdapter built in onActivityCreated renders
 * each row through a cached ItemViewHolder: bill label, date and time, amount to pay, buyer, and a
 * warning icon for bills that still need fiscalizing. The host activity must implement
 * OnRacunSelected; it is given the newest bill's id after each load and the id of any tapped row.
 * The loader always uses id 0 and is restarted by reloadCursor or by a RESULT_STORNIRAN activity
 * result.
 */
package co.torrafen.fiskal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.SimpleCursorLoader;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.ui.activity.RacunActivity;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * List of bills.
 * Activities instantiating an instance of {@code KontrolnaTrakaFragment} must
 * implement {@link OnRacunSelected}
 */
public class KontrolnaTrakaFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Created in onActivityCreated before initLoader is called, because the loader callbacks swap
     * cursors into it.
     */
    private CursorAdapter adapter;

    /**
     * Caches a row's child views in the row's tag so bindView does not look them up on every bind.
     */
    static class ItemViewHolder {
        TextView dateTime;
        TextView subtotal;
        TextView label;
        ImageView alertIcon;
        protected TextView buyer;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

        // Runs on the loader's schedule through the application's DAO session. bindView reads the
        // columns by position in this select order: 0 id, 1 OznakaPP, 2 OznakaNpuString, 3
        // OznakaRacuna, 4 DatumVrijeme, 5 UkupanIznos, 6 Fiskaliziran, 7 payment Oznakaf, 8
        // partner Naziv, 9 UkupanIznosZaPlatiti.
        return new SimpleCursorLoader(getActivity()) {

            @Override
            public Cursor loadCursor() {

                FiskalApplicationBase app = (FiskalApplicationBase) KontrolnaTrakaFragment.this.getActivity().getApplication();

                // The inner join leaves out bills with no matching payment-method row. The left
                // join keeps bills without a partner and gives null in column 8. Sorting by
                // DatumVrijeme descending puts the newest bill first.
                String sql = "select RACUNI." + RacuniDao.Properties.Id.columnName +
                        "," + RacuniDao.Properties.OznakaPP.columnName +
                        "," + RacuniDao.Properties.OznakaNpuString.columnName +
                        "," + RacuniDao.Properties.OznakaRacuna.columnName +
                        "," + RacuniDao.Properties.DatumVrijeme.columnName +
                        "," + RacuniDao.Properties.UkupanIznos.columnName +
                        "," + RacuniDao.Properties.Fiskaliziran.columnName +
                        "," + NaciniPlacanjaDao.Properties.Oznakaf.columnName +
                        "," + PartneriDao.Properties.Naziv.columnName +
                        "," + RacuniDao.Properties.UkupanIznosZaPlatiti.columnName +

                        " from (RACUNI inner join NACINI_PLACANJA" +
                        " on (" + RacuniDao.Properties.IdNaciniPlacanja.columnName + "=NACINI_PLACANJA." + NaciniPlacanjaDao.Properties.Id.columnName + "))" +
                        " left join PARTNERI on (" + RacuniDao.Properties.IdPartneri.columnName + "=PARTNERI." + PartneriDao.Properties.Id.columnName +
                        ")  order by " +

                        " " + RacuniDao.Properties.DatumVrijeme.columnName + " desc";

                return app.getDaoSession().getDatabase().rawQuery(sql, null);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    /**
     * Besides filling the list, reports the first row's id to the activity, which is the newest
     * bill because of the query's order; nothing is reported when the list is empty.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        if (data.getCount() > 0) {

            data.moveToFirst();

            long idracuna = data.getLong(0); // RACUNI.id
            ((OnRacunSelected) getActivity()).onRacunLoaded(idracuna);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Detaches the cursor on reset so the adapter stops reading from it.
        adapter.swapCursor(null);
    }

    /**
     * Re-runs the query under loader id 0, the id used in onActivityCreated.
     */
    public void reloadCursor() {
        getLoaderManager().restartLoader(0, null, this);
    }

    public interface OnRacunSelected {
        public void onRacunClicked(long idracuna);

        public void onRacunLoaded(long idracuna);
    }

    // Mandatory constructor for instantiating the fragment
    public KontrolnaTrakaFragment() {
    }

    /**
     * Delegates with a date value of 0.
     */
    public static KontrolnaTrakaFragment newInstance(Operateri operateri) {
        return newInstance(0L, operateri);
    }

    /**
     * Stores the date value and the operator's id and admin flag as arguments; onCreate refuses to
     * run without arguments.
     */
    public static KontrolnaTrakaFragment newInstance(long filterByDateTime, Operateri operateri) {
        KontrolnaTrakaFragment mInstance = new KontrolnaTrakaFragment();

        Bundle args = new Bundle();
        args.putLong("datum", filterByDateTime);
        args.putLong("idoperater", operateri.getId());
        args.putBoolean("admin", operateri.getAdmin());
        mInstance.setArguments(args);

        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment made with the plain constructor and no argument bundle fails here with
        // IllegalStateException.
        if (getArguments() != null) {
        } else {
            throw new IllegalStateException("Fragment inicijaliziran bez argumenata");
        }
    }

    /**
     * Handle the adapter and loader in onActivityCreated
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read once here and captured by the adapter; defaults to true when the preference is
        // unset.
        final boolean transactional = FiskalPreferences.getInstance(getActivity()).getBoolean(R.string.key_fiskaliziraj_transakcijske, true);

        adapter = new CursorAdapter(getActivity(), null, true) {
            // Dates are formatted in the country's locale, amounts in the default locale.
            final DateFormat f = SimpleDateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM,
                    FiskalApplicationBase.mCountry.getLocale());
            final NumberFormat nf = NumberFormat
                    .getNumberInstance();

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_racuni, null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.dateTime = (TextView) view.findViewById(R.id.datumvrijeme);
                holder.subtotal = (TextView) view.findViewById(R.id.subtotal);
                holder.label = (TextView) view.findViewById(R.id.oznaka);
                holder.alertIcon = (ImageView) view.findViewById(R.id.alert);
                holder.buyer = (TextView) view.findViewById(R.id.kupac);
                view.setTag(holder);
                return view;
            }

            @Override
            public void bindView(View view,
                    Context context, Cursor cursor) {
                // Joins columns 3, 1 and 2 with slashes, e.g. "15", "P1" and "3" become "15/P1/3".
                String formattedDate = buildLabel(cursor.getString(3), cursor.getString(1),
                        cursor.getString(2));

                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);

                ItemViewHolder tag = (ItemViewHolder) view.getTag();
                // set the text
                tag.label.setText(formattedDate);
                tag.dateTime.setText(f.format(cursor
                        .getLong(4))); // datum vrijeme
                // Column 9 holds cents: 12345 becomes 123.45 and is shown with exactly two
                // decimals.
                double subtotal = Common.roundCents(cursor
                        .getLong(9) / 100d);
                tag.subtotal.setText(nf.format(subtotal)); // ukupan iznos za platiti
                // display alert icon if the bill has not been fiscalized, transactional
                // bills only when those are being fiscalized
                tag.alertIcon.setVisibility(
                        cursor.getInt(6) <= 0 &&
                                (transactional || !cursor.getString(7).equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI))
                                && FiskalApplicationBase.mCountry.isFiscalizationEnabled()
                                ? View.VISIBLE
                                : View.GONE);
                // Rows are reused, so both branches set the buyer line's visibility; a null
                // partner name from the left join hides it.
                if (!cursor.isNull(8)) {
                    tag.buyer.setText(cursor.getString(8));
                    tag.buyer.setVisibility(View.VISIBLE);
                } else {
                    tag.buyer.setVisibility(View.GONE);
                }

            } // bind view

        };

        // The loader starts only after the adapter exists, since onLoadFinished swaps into it.
        getListView().setFastScrollEnabled(true);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Combine the parts of the bill number into a string
     *
     * @param number Bill number
     * @param premises Business premises label
     * @param device Device label
     * @return a String representing the full number
     */
    private String buildLabel(String number, String premises, String device) {
        StringBuilder b = new StringBuilder();

        return b.append(number).append('/').append(premises).append('/').append(device).toString();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter's row id for the tapped position is passed to the activity.
        long idRacuna = adapter.getItemId(position);
        ((OnRacunSelected) getActivity()).onRacunClicked(idRacuna);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_STORNIRAN from RacunActivity reloads the list; other results leave it as it
        // is.
        if (resultCode == RacunActivity.RESULT_STORNIRAN) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

}
