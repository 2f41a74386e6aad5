/*
 * Hosts a FilePickerFragment that fills the activity's content view and returns the file the user
 * taps to the caller. onCreate reads the start directory, hidden-file flag, directories-only flag,
 * suffix list and title from the intent extras and hands them to the fragment. onFileClicked puts
 * the file's absolute path under EXTRA_CHOSEN_FILE with RESULT_OK and finishes. Leaving through
 * the home button finishes without calling setResult, so the caller sees Android's default
 * cancelled result.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import co.torrafen.fiskal.ui.fragment.FilePickerFragment;

import java.io.File;

public class FilePickerActivity extends BazniActivity implements FilePickerFragment.FilePickerListener {

    /**
     * Keys for the intent extras the caller sets, plus EXTRA_CHOSEN_FILE, which carries the result
     * back.
     */
    public static final String EXTRA_SHOW_HIDDEN = "showHidden";
    public static final String EXTRA_START_DIR = "startDir";
    public static final String EXTRA_SUFIX = "sufix";
    public static final String EXTRA_MIMETYPES = "mimetypes";
    public static final String EXTRA_FILE_ID = "fileid";
    public static final String EXTRA_FILE_TITLE = "title";
    public static final String EXTRA_ONLY_DIRS = "onlyDirs";
    public static final String EXTRA_ACTIVITY_TITLE = "activitytitle";
    public static final String EXTRA_CHOSEN_FILE = "chosenFile";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // Defaults used when the intent has no extras: no start directory, no suffix filter,
        // hidden files not shown, files as well as directories.
        String startDir = null;
        String[] extensions = null;
        boolean showHidden = false;
        boolean onlyDirs = false;
        String activitytitle = null;
        if (bundle != null) {
            startDir = bundle.getString(EXTRA_START_DIR);
            showHidden = bundle.getBoolean(EXTRA_SHOW_HIDDEN, false);
            onlyDirs = bundle.getBoolean(EXTRA_ONLY_DIRS, false);
            extensions = bundle.getStringArray(EXTRA_SUFIX);
            activitytitle = bundle.getString(EXTRA_ACTIVITY_TITLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (activitytitle != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(activitytitle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment into
        // android.R.id.content, so looking it up first avoids adding a second picker on top of it.
        FilePickerFragment filePicker = (FilePickerFragment)fragmentManager.findFragmentById(android.R.id.content);

        // Add file picker fragment if it doesn't already exist.
        if (filePicker == null) {
            // A null suffix array selects the overload without a filter, so that overload's
            // defaults apply.
            if (extensions == null)
                filePicker = FilePickerFragment.newInstance(startDir, showHidden, onlyDirs);
            else
                filePicker = FilePickerFragment.newInstance(startDir, showHidden, onlyDirs, extensions);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, filePicker);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the picker on the first tap; the path is a String, so the caller rebuilds the File from
     * the extra.
     */
    @Override
    public void onFileClicked(File clickedFile) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHOSEN_FILE, clickedFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The remaining listener callbacks need no handling here; only a click produces a result.
     */
    @Override
    public void onFileHighlighted(File highlightedFile) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onDirectoryChanged(File newDir) {
    }
}
