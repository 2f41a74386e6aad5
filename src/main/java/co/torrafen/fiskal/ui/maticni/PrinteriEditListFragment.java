/*
 * Shows the locally stored printers, active ones first and then by name, and keeps that list
 * current. A broadcast receiver that lives from onStart to onStop reloads the list. The menu can
 * start the PrinteriRefresh service or the Bluetooth helper. When the list is empty and the Google
 * login preference is set, Google Cloud printers are fetched on a background thread.
 * PrinteriSearchHandler receives the result, replaces every cloud-driver row in the database and
 * refills the adapter. Deleting a printer also clears any default-printer preference that still
 * holds its id.
 */
package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.print.BluetoothHelperActivity;
import co.torrafen.fiskal.print.PrinteriRefresh;
import co.torrafen.fiskal.print.google_cloud.api.GoogleApiService;
import co.torrafen.fiskal.print.google_cloud.api.SearchResponse;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.Credential;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PrinteriEditListFragment extends EditListFragmentBase {

    /**
     * Set by createAdapter and read by onActivityCreated and fetchPrinters, so createAdapter must
     * have run before onActivityCreated, or getCount fails with a NullPointerException.
     */
    ArrayAdapter adapter2;

    /**
     * A new receiver is made in each onStart, so the instance unregistered in onStop is always the
     * one registered in the matching onStart.
     */
    private BroadcastReceiver refreshReceiver;
    private PrinteriSearchHandler searchHandler;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Ordering descending on the boolean Aktivan puts true before false, so active printers
        // come first and each group is sorted by name; the search handler reloads with this same
        // ordering.
        query = session.getPrinteriDao().queryBuilder().orderDesc(PrinteriDao.Properties.Aktivan).orderAsc(PrinteriDao.Properties.Naziv).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list reloads only when this printers-refresh broadcast arrives; nothing else in this
        // fragment reloads it after the menu refresh.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshList();
            }
        };
        getActivity().registerReceiver(refreshReceiver,
                new IntentFilter(getString(R.string.key_broadcast_action_printers_refresh)));
    }

    @Override
    public void onStop(){
        super.onStop();
        // This must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    ArrayAdapter createAdapter(DaoSession session)
    {
        // Uses the two-line layout: text1 holds the name, text2 holds the driver type followed by
        // a space and the address.
        adapter2 = new SelectableAdapter<Printeri>(android.R.layout.simple_list_item_2)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                Printeri printer = getItem(position);
                // A null item leaves the recycled or base view exactly as the superclass returned
                // it.
                if (printer == null)
                    return view;

                // Inactive printers are dimmed with the secondary text colour, and both lines use
                // the same colour.
                int color = printer.getAktivan() ?
                        getResources().getColor(android.R.color.primary_text_dark) :
                        getResources().getColor(android.R.color.secondary_text_dark);

                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(color);
                ((TextView) view.findViewById(android.R.id.text1)).setText(printer.getNaziv());
                ((TextView) view.findViewById(android.R.id.text2)).setTextColor(color);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        Common.DriverPrinterTip.fromId(printer.getDriver()).toString() + " " + printer.getAdresa());
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are the printers' database ids, so ids taken from the list can be passed
                // to findItem, which loads by primary key.
                return getItem(position).getId();
            }
        };

        return adapter2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This only switches the progress bar to indeterminate mode; fetchPrinters makes it
        // visible and the search handler hides it.
        getActivity().setProgressBarIndeterminate(true);

        // The cloud fetch runs automatically only when nothing is stored locally and the Google
        // login flag is true; otherwise the stored rows are shown as they are.
        if (adapter2.getCount() == 0 && preferences.getBoolean(R.string.key_google_login, false)) {
            fetchPrinters();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_printeri, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pokrece azuriranje printera (android)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.itemRefresh:
                // Starts the refresh service and returns at once; the toast only says that the
                // update has started.
                Intent updatePrinters = new Intent(getActivity(), PrinteriRefresh.class);
                getActivity().startService(updatePrinters);
                Toast.makeText(getActivity(),
                        getString(R.string.PrinteriActivity_azuriranjePokrenuto_toast),
                        Toast.LENGTH_LONG).show();
                return true;

            case R.id.itemBluetooth:
                // Request code 1 is the value onActivityResult checks for this activity's result.
                startActivityForResult(new Intent(getActivity(), BluetoothHelperActivity.class), 1);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Bluetooth-helper result is handled; the "ID" extra (-1 if missing) is
        // prefetched before the list is reloaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            long userId = data.getLongExtra("ID", -1);
            prefetchItem(userId);
            refreshList();
        }
    }

    // lacno skupljanje printera (google cloud)
    private void fetchPrinters() {
        // The handler is built here on the UI thread, so its handleMessage runs on that thread
        // even though GetPrinters runs on the new worker thread; the spinner stays visible until
        // the handler hides it.
        Credential credential = LoginAppAuthActivity.buildCredential(getActivity(), authConfig);

        searchHandler = new PrinteriSearchHandler((AppCompatActivity) getActivity(), session, adapter2);
        Thread searchThread = new Thread(new GoogleApiService.GetPrinters(credential, searchHandler));
        searchThread.start();
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    Object findItem(long id)
    {
        // A missing id gives null, because greenDAO load returns null when no row matches.
        return session.getPrinteriDao().load(id);
    }

    @Override
    void removeEntity(Object entity)
    {
        // The entity is deleted first. Then each of the three printer preferences that stores this
        // id as a decimal string is blanked; for example, deleting id 7 clears any of them holding
        // "7".
        Printeri printer = (Printeri)entity;
        session.delete(printer);
        if (preferences.getString(R.string.key_default_printer_racuna, "").equalsIgnoreCase(printer.getId() + ""))
            preferences.setString(R.string.key_default_printer_racuna, "");
        if (preferences.getString(R.string.key_default_printer_racuna2, "").equalsIgnoreCase(printer.getId() + ""))
            preferences.setString(R.string.key_default_printer_racuna2, "");
        if (preferences.getString(R.string.key_printer_z2, "").equalsIgnoreCase(printer.getId() + ""))
            preferences.setString(R.string.key_printer_z2, "");
    }

    /**
     * A static class holding only weak references to the activity and the adapter, so a pending
     * message does not keep them alive; the DaoSession is held strongly.
     */
    static class PrinteriSearchHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;
        private DaoSession daoSession;
        private WeakReference<ArrayAdapter> adapterRef;
        public PrinteriSearchHandler(AppCompatActivity activity, DaoSession daoSession, ArrayAdapter adapter) {
            this.daoSession = daoSession;
            activityRef = new WeakReference<AppCompatActivity>(activity);
            adapterRef = new WeakReference<ArrayAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            ArrayAdapter adapter = null;
            // The spinner is hidden and the adapter fetched only while the activity still exists;
            // otherwise the database is still updated but no UI is touched.
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
                adapter = adapterRef.get();
            }

            // A what of 4 is treated as success with a SearchResponse in obj; any other value is
            // treated as failure with an Exception in obj, shown only if the activity exists.
            if (msg.what == 4) {
                SearchResponse resp = (SearchResponse) msg.obj;

                // This is a full replacement: every Google Cloud driver row is deleted and the
                // response is inserted fresh, while printers with other drivers are untouched; an
                // empty response therefore leaves no cloud printers.
                PrinteriDao printeriDao = daoSession.getPrinteriDao();
                // remove existing, we will replace all with new response
                printeriDao.deleteInTx(printeriDao.queryBuilder()
                        .where(PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()))
                        .list());

                if (adapter != null)
                    adapter.clear();

                List<Printeri> printers = new ArrayList<>();
                // Each cloud printer becomes an active row whose name is displayName, whose
                // address is the cloud id, with a width of 32 characters and HTML allowed.
                for (SearchResponse.Printer rPrinter : resp.printers) {
                    Printeri printer = new Printeri();
                    printer.setDriver(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId());
                    printer.setAktivan(true);
                    printer.setNaziv(rPrinter.displayName);
                    printer.setAdresa(rPrinter.id);
                    printer.setSirinaZnakova(32);
                    printer.setMozeHtml(true);
                    printers.add(printer);
                }

                // All new rows are inserted in one transaction.
                printeriDao.insertInTx(printers);

                // Reloads every local printer, not just the cloud ones, with the fragment's
                // ordering, so the adapter again shows all drivers together.
                List<Printeri> localPrinters = daoSession.getPrinteriDao().queryBuilder().orderDesc(PrinteriDao.Properties.Aktivan).orderAsc(PrinteriDao.Properties.Naziv).build().list();

                if (adapter != null)
                    for (Printeri localPrinter : localPrinters)
                        adapter.add(localPrinter);
            } else if (activity != null) {
                Common.showError(activity, (Exception) msg.obj);
            }
        }
    }
}
