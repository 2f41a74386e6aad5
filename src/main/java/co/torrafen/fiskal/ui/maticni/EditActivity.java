/*
 * Hosts an EditFragmentBase subclass chosen by the class passed in the launching intent, and
 * replaces the action bar with done and discard buttons. Done asks the fragment to resolve the
 * record's id and returns it with the list position as RESULT_OK. Discard finishes at once unless
 * the fragment reports changes; in that case a yes/no dialog chooses between the same OK result
 * and RESULT_CANCELED. Any exception while resolving the id is shown as a toast and the activity
 * stays open.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

public class EditActivity extends BazniActivity implements DaNeDialogFragment.OnDaNeDialogListener {
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_POSITION = "POSITION";
	EditFragmentBase fragment;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getIntent().getExtras();
		// entityId stays null when the ID extra is absent; the position falls back to 0 in the
		// same case.
		Long entityId = null;
		if (args.containsKey(EXTRA_ID))
			entityId = args.getLong(EXTRA_ID);

		position = args.getInt(EXTRA_POSITION);

		Class<?> fragmentClass = (Class<?>) args.getSerializable("LIST_FRAGMENT_CLASS");
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// created only on a fresh start and no duplicate is added.
		fragment = (EditFragmentBase) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			try {
				fragment = EditFragmentBase.createFragment(entityId, fragmentClass);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(android.R.id.content, fragment);
				ft.commit();
			} catch (Exception ex) {
				// Failures while creating or adding the fragment are reported through
				// Common.showError.
				Common.showError(this, ex);
			}
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setupActionBar();
	}

	void setupActionBar() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent result = new Intent();
					// resolveId may throw, and its message is then shown as a toast without
					// finishing.
					result.putExtra(EXTRA_ID, fragment.resolveId());
					result.putExtra(EXTRA_POSITION, position);
					setResult(RESULT_OK, result);
					finish();
				} catch (Exception e) {
					Toast.makeText(EditActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The yes/no dialog is only shown when the fragment reports unsaved changes.
				if (fragment.isChanged()) {
					DaNeDialogFragment dialog = DaNeDialogFragment
														.newInstance(getString(R.string.EditActivity_spremanjePromjena_dialog_title),
																getString(R.string.EditActivity_spremitiPromjene_dialog_message),
																0);
					dialog.show(getSupportFragmentManager(), "dialog");
				} else {
					finish();
				}
			}
		});
		// showing the custom view in action bar
		ActionBar actionBar = getSupportActionBar();
		// The mask covers custom, home and title, but only custom is set, so home and title are
		// hidden behind the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
																	ActionBar.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onDaNeOdgovor(int id, boolean result) {
		try {
			// Yes returns the resolved id as the done button does, and no finishes with
			// RESULT_CANCELED.
			if (result) {
				Intent resultData = new Intent();
				resultData.putExtra(EXTRA_ID, fragment.resolveId());
				resultData.putExtra(EXTRA_POSITION, position);
				setResult(RESULT_OK, resultData);
			} else
				setResult(RESULT_CANCELED);
			finish();
		} catch (Exception e) {
			Toast.makeText(EditActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
