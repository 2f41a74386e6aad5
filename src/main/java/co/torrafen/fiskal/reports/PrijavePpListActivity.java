/*
 * Hosts PrijavePpListFragment as the whole content view, under an action bar with an up arrow and
 * the list title.
 */
package co.torrafen.fiskal.reports;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

public class PrijavePpListActivity extends BazniActivity {

    PrijavePpListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.PrijavePpListActivity_pregled_prijava_pp));


        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found; this keeps two lists from being stacked.
        listFragment = (PrijavePpListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (listFragment == null) {

            listFragment = new PrijavePpListFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, listFragment);
            ft.commit();

        }
    }
}
