/*
 * Shows a list of receipts and, when the layout also holds a receipt detail fragment, loads the
 * tapped receipt into it; otherwise a tap opens RacunActivity. The list is reloaded on three
 * occasions: a refresh broadcast arriving while the activity is resumed, a return from
 * RacunActivity, and a storno action. The menu action starts NaknadnoFiskalizirajService.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.ui.fragment.KontrolnaTrakaFragment;
import co.torrafen.fiskal.ui.fragment.RacunFragment;

public class KontrolnaTrakaActivity extends BazniActivity implements KontrolnaTrakaFragment.OnRacunSelected, RacunFragment.OnRacunAction {

    private KontrolnaTrakaFragment listFragment;
    private RacunFragment racunFragment;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontrolna_traka);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.KontrolnaTrakaActivity_title));

        // An existing list fragment, such as one restored after rotation, is reused so that a
        // second copy is not added. A new one is created with the operator only when none is
        // found.
        listFragment = (KontrolnaTrakaFragment) getSupportFragmentManager().findFragmentById(R.id.lista_holder);
        if (listFragment == null) {
            listFragment = KontrolnaTrakaFragment.newInstance(mOperater);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.lista_holder, listFragment);
            ft.commit();
        }


        // This is null when the layout has no fragmentRacun view. That null decides, in
        // onRacunClicked, between loading the receipt in place and starting RacunActivity.
        racunFragment = (RacunFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRacun);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume. It reloads the list only for the refresh
        // action, even though the filter admits nothing else.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getString(R.string.key_broadcast_action_fiskalizacija_refresh))) {
                    listFragment.reloadCursor();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.key_broadcast_action_fiskalizacija_refresh));
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so refresh broadcasts sent while
        // the activity is paused are not seen.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_kontrolna_traka, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_fiskaliziraj:
                // The list is not reloaded here. The receiver registered in onResume reloads it
                // when a refresh broadcast arrives.
                startService(new Intent(this, NaknadnoFiskalizirajService.class));
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRacunClicked(long idRacuna) {
        if (racunFragment != null) {
            racunFragment.loadRacun(idRacuna);
        } else {
            Intent i = new Intent(this, RacunActivity.class);
            i.putExtra(RacunActivity.EXTRA_IDRACUNA, idRacuna);
            // onActivityResult checks request code 1 to reload the list when the detail screen
            // returns, whatever its result code.
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onRacunLoaded(long idRacuna) {
        // Only the two-pane layout has a pane to update. Without the detail fragment the loaded id
        // is ignored.
        if (racunFragment != null) {
            racunFragment.loadRacun(idRacuna);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            listFragment.reloadCursor();
        }
    }

    @Override
    public void onRacunStorno(Racuni stornirani, Racuni stornirajuci) {
        // Both receipts are ignored. The list is reloaded so that it shows the changed rows.
        listFragment.reloadCursor();
    }
}
