/*
 * Hosts a Drive file-picker fragment whose filters, sort order and start folder come from intent
 * extras, and acts as that fragment's listener. Opening a folder replaces the fragment with one
 * for that folder and pushes the change onto the back stack. Picking a file returns its id and
 * title with RESULT_OK, and an error closes the activity. The indeterminate progress indicator
 * follows the fragment's loading callbacks.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.TokenResponseException;

public class DriveFilePickerActivity extends BazniActivity implements DriveFilePickerFragment.DriveFilePickerListener {
	/**
	 * Stays null unless the "startDir" extra is present.
	 */
	private String startDir;
	private boolean showHidden = false;
	private boolean onlyDirs = false;
	private String[] suffixes;

	public static final String EXTRA_SORT = "sort";

    private DriveFilePickerFragment.Sort sort = DriveFilePickerFragment.Sort.ALPHA;

    /**
     * Callers put one of these ordinals under EXTRA_SORT, and onCreate indexes Sort.values() with
     * it, so the value must be a valid ordinal.
     */
    public static final int EXTRA_SORT_MODIFED = DriveFilePickerFragment.Sort.MODIFIED_DATE.ordinal();
    public static final int EXTRA_SORT_ALPHA = DriveFilePickerFragment.Sort.ALPHA.ordinal();

    String[] mimeTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before any content exists, hence before
		// super.onCreate. The indicator is then hidden until a folder starts loading.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setSupportProgressBarIndeterminateVisibility(false);
        Bundle bundle = this.getIntent().getExtras();
		String activityTitle = null;

		if (bundle != null) {			
			String s = bundle.getString("startDir");			
			showHidden = bundle.getBoolean("showHidden",showHidden);
			onlyDirs = bundle.getBoolean("onlyDirs",onlyDirs);
            mimeTypes = bundle.getStringArray("mimetypes");
			suffixes = bundle.getStringArray("sufix");
            // A missing EXTRA_SORT reads as 0 and picks the first Sort constant, so the ALPHA
            // field default applies only when there are no extras at all.
            sort = DriveFilePickerFragment.Sort.values()[bundle.getInt(EXTRA_SORT)];

			if (s != null)
				startDir = s;

			activityTitle = bundle.getString("activitytitle");
		}			
		if (activityTitle!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(activityTitle);
		}
		FragmentManager fm = getSupportFragmentManager();
		DriveFilePickerFragment fragment = (DriveFilePickerFragment)fm.findFragmentById(android.R.id.content);
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on the first creation.
		if (fragment == null) {
            if (mimeTypes==null) {
                fragment = DriveFilePickerFragment.newInstance(startDir, showHidden, onlyDirs, suffixes, sort);
            } else {
                fragment = DriveFilePickerFragment.newInstance(startDir, showHidden, onlyDirs, suffixes, sort, mimeTypes);
            }
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(android.R.id.content, fragment);
			tx.commit();
		}		
	}

	@Override
	public void onFileSelected(String fileid, String filename, String activitytitle) {
		Intent intent = new Intent();
        intent.putExtra("fileid", fileid);
        intent.putExtra("title", activitytitle);
    	setResult(Activity.RESULT_OK, intent);
		finish();		
	}

    @Override
    public void onFolderOpened(String gdFolderId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DriveFilePickerFragment f;
        if (mimeTypes==null) {
            f = DriveFilePickerFragment.newInstance(gdFolderId, showHidden, onlyDirs, suffixes, sort);
        } else {
            f = DriveFilePickerFragment.newInstance(gdFolderId, showHidden, onlyDirs, suffixes, sort, mimeTypes);
        }
        ft.replace(android.R.id.content, f);
        ft.addToBackStack("bs");
        ft.commit();
    }

    @Override
    public void onError(Exception e) {
        setSupportProgressBarIndeterminateVisibility(false);
        if (e instanceof TokenResponseException) {
            TokenResponseException te = (TokenResponseException)e;
        } else {
            Common.showError(this, e);
        }
        if (e.getMessage()!=null) {
            Log.w("FiskalPhone",e.getMessage());
        }
        finish();

    }

    @Override
    public void onFolderLoading(String gdFolderId) {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onFolderLoaded() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

}
