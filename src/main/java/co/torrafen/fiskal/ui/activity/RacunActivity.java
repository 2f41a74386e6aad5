/*
 * Shows one receipt by putting RacunFragment straight into the activity's content view, with the
 * receipt id taken from EXTRA_IDRACUNA. When the fragment reports a cancellation, the activity
 * sets RESULT_STORNIRAN for its caller and reloads the cancelled receipt into the same fragment.
 */
package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;

import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.ui.fragment.RacunFragment;

/**
 * Jedan račun (RacunFragment) preko cijelog zaslona; otvara ga kontrolna traka ili notifikacija računa.
 */
public class RacunActivity extends BazniActivity implements RacunFragment.OnRacunAction {

    /**
     * Intent extra holding the receipt id as a long.
     */
    public static final String EXTRA_IDRACUNA = "IDRACUNA";
    /**
     * Result returned to the caller once a receipt was cancelled here; it is one above
     * RESULT_FIRST_USER.
     */
    public static final int RESULT_STORNIRAN = RESULT_FIRST_USER + 1;

    private RacunFragment racunFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found, keeping a single copy on screen.
        racunFragment = (RacunFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (racunFragment == null) {
            // Without the extra the fragment gets -1 as the receipt id.
            racunFragment = RacunFragment.newInstance(getIntent().getLongExtra(EXTRA_IDRACUNA, -1));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, racunFragment).commit();
        }
    }

    @Override
    public void onRacunStorno(Racuni stornirani, Racuni stornirajuci) {
        setResult(RESULT_STORNIRAN);
        // izbornik se ponovo gradi: storniran račun nema više storno
        racunFragment.loadRacun(stornirani.getId());
    }
}
