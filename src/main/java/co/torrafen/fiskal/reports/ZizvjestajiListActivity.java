package co.torrafen.fiskal.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

/**
 * Shows the list of Z reports, one row per day.
 */
public class ZizvjestajiListActivity extends BazniActivity {

    public static final String EXTRA_PROMET = "PROMET";

    Fragment fragment;
    final String fragmentTag = "ZizvjestajiListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.ZizvjestajiListActivity_z_po_danima_title));

        // Retrieve check fragment ref by tag
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // ...  if not found, create
        if (fragment == null) {
            // Make a check fragment (with data)
            // EXTRA_PROMET shows the daily turnover from receipts instead of the Z rows
            String dbPath = mDaoSession.getDatabase().getPath();
            fragment = getIntent().getBooleanExtra(EXTRA_PROMET, false)
                    ? ZDnevniPrometListFragment.newInstance(dbPath) : ZizvjestajiListFragment.newInstance(dbPath);
            // Add
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The tag lookup above finds the fragment kept across recreation, so it is added only
            // once. The fragment opens its own connection from the path it is given.
            fragmentTransaction.add(android.R.id.content, fragment, fragmentTag);
            fragmentTransaction.commit();
        }

	}

}
