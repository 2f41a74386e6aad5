/*
 * Browses the device's local file system in a list, starting from external storage or a given
 * directory, and moves into folders in place. onCreate reads the options from the arguments and
 * builds a file filter. showDirectory then lists the current directory through that filter, sorts
 * it with MyFileComparator and puts the parent folder at the top as "..". Highlights, file taps
 * and directory changes are reported to the activity through FilePickerListener.
 */
package co.torrafen.fiskal.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilePickerFragment extends DialogFragment {
    ListView listView;
    protected Button selectFolderButton;

    protected File currentDir;
    ArrayList<File> entries;
    FileListAdapter adapter;
    FilePickerListener listener;
    FileFilter fileFilter;
    private boolean onlyDirs;

    /**
     * The suffixes come from varargs, so calling with none stores an empty array and the filter
     * then does no suffix matching.
     */
    public static FilePickerFragment newInstance(String startDirId, boolean showHidden, boolean onlyDirs, String... suffixes) {
        final FilePickerFragment filePickerFragment = new FilePickerFragment();

        Bundle args = createArguments(startDirId, showHidden, onlyDirs, suffixes);
        filePickerFragment.setArguments(args);
        return filePickerFragment;
    }

    /**
     * Protected and static so subclasses can build the same argument bundle that onCreate reads.
     */
    protected static Bundle createArguments(String startDirId, boolean showHidden, boolean onlyDirs, String... suffixes) {
        final Bundle args = new Bundle();
        args.putString("startDirId", startDirId);
        args.putBoolean("showHidden", showHidden);
        args.putBoolean("onlyDirs", onlyDirs);
        args.putStringArray("suffixes", suffixes);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String startDirId = args.getString("startDirId");
        final boolean showHidden = args.getBoolean("showHidden");
        onlyDirs = args.getBoolean("onlyDirs");

        final String[] suffixes = args.getStringArray("suffixes");

        // Starts in external storage when it is mounted and falls back to the system root
        // directory otherwise.
        this.currentDir = Environment.getExternalStorageDirectory();
        if ((this.currentDir == null)
                || !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            this.currentDir = Environment.getRootDirectory();
        }

        // The given start path replaces that default only when it names an existing directory; any
        // other value is ignored.
        if (startDirId != null) {
            File f = new File(startDirId);
            if (f.isDirectory()) {
                currentDir = f;   // možemo početi iz direktorija koji je specificiran
            }
        }

        // Hides files in folder-only mode and hidden entries unless showHidden is set. With
        // suffixes, an entry passes on a case-insensitive name match, and otherwise only if it is
        // a directory, so folders stay reachable. Example with suffix .csv: Report.CSV passes,
        // notes.txt is dropped, and a folder named docs passes.
        fileFilter = new FileFilter() {
            @Override
            @SuppressLint("DefaultLocale")
            public boolean accept(File pathname) {
                boolean res = true;
                if (onlyDirs && !pathname.isDirectory()) {
                    res = false;
                }

                if (!showHidden && pathname.isHidden()) {
                    res = false;
                }

                if (suffixes.length != 0 && res) {
                    for (String suffix : suffixes) {
                        if (pathname.getName().toUpperCase().endsWith(suffix.toUpperCase())) {
                            return res;
                        }
                    }

                    res = pathname.isDirectory();
                }
                return res;
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FilePickerListener) {
            this.listener = (FilePickerListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView exists and getActivity can provide the inflater the
        // adapter needs.
        showDirectory(currentDir);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filepicker, null);


        selectFolderButton = (Button) v.findViewById(R.id.select_folder);
        // The select button is only shown in folder-only mode; a file tap below sets its label.
        selectFolderButton.setVisibility(onlyDirs ? View.VISIBLE : View.GONE);

        listView = (ListView) v.findViewById(R.id.lista);
        // Selection events come from focus or keyboard highlighting rather than touch taps, which
        // go to the click listener below.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (listener != null) {
                    listener.onFileHighlighted((File) parent.getItemAtPosition(pos));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) {
                    listener.onSelectionCleared();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The ".." entry at position 0 is the parent directory itself, so tapping it takes
                // the directory branch and moves up one level.
                File entry = entries.get(pos);
                if (entry.isDirectory()) {
                    showDirectory(entry);
                } else {
                    selectFolderButton.setText(entry.getName());
                    if (listener != null) {
                        listener.onFileClicked(entry);
                    }
                }
            }
        });
        return v;
    }

    /**
     * Displays files in the given directory.
     *
     * @param directory Directory to show the contents of.
     */
    private void showDirectory(File directory) {
        // An unreadable directory is logged and the current listing stays as it was.
        if (!directory.canRead()) {
            Log.w("FiskalPhone", "Ne mogu pročitati sadržaj foldera "
                    + directory.getAbsolutePath());
            return;
        } else if (directory.getName().length() == 0) {

        }

        // listFiles returns null when the directory cannot be listed, and that case also keeps the
        // old listing.
        final File[] files = directory.listFiles(fileFilter);
        if (files == null) {
            Log.w("FiskalPhone", "Ne mogu pročitati sadržaj foldera "
                    + directory.getAbsolutePath());
            return;
        }
        entries = sortedEntries(files);

        // na početak liste dodajemo link na parentFolder
        boolean showParentEntry = false;


        // The parent is added after sorting so it stays at the top. The file system root has no
        // parent and gets no ".." entry.
        File parentDir = directory.getParentFile();
        if (parentDir != null && parentDir.canRead()) {
            entries.add(0, parentDir);
            showParentEntry = true;
        }

        adapter = new FileListAdapter(entries, showParentEntry);
        listView.setAdapter(adapter);

        // currentDir changes only after the new listing is in place, so the listener is told only
        // about directories that were actually shown.
        currentDir = directory;
        if (listener != null) {
            listener.onDirectoryChanged(currentDir);
        }
    }

    /**
     * Copies the array into a new list and sorts it with MyFileComparator, folders first.
     */
    public ArrayList<File> sortedEntries(File[] files) {

        ArrayList<File> entries = new ArrayList<>();
        for (File file : files) {
            entries.add(file);
        }

        Collections.sort(entries, new MyFileComparator());
        return entries;
    }

    private class FileListAdapter extends BaseAdapter {
        ArrayList<File> entries;
        LayoutInflater inflater;
        /**
         * Initialised through getResources, so an adapter can only be built while the fragment is
         * attached.
         */
        Drawable folderIcon = getResources().getDrawable(R.drawable.ic_folder);
        boolean showParentEntry;

        /**
         * Sets the icon bounds that setCompoundDrawables needs; the two-argument constructor calls
         * this first.
         */
        public FileListAdapter() {
            folderIcon.setBounds(0, 0, folderIcon.getIntrinsicWidth(),
                    folderIcon.getIntrinsicHeight());
        }

        public FileListAdapter(ArrayList<File> entries, boolean showParentEntry) {
            this();
            this.entries = entries;
            this.showParentEntry = showParentEntry;
            inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            File item = getEntry(position);

            TextView tv;
            // Reuses the recycled view when given, so the icon and text are always reset below and
            // no earlier row's state is kept.
            if (convertView == null) {
                tv = (TextView) inflater.inflate(R.layout.filepicker_listitem, parent,
                        false);
            } else {
                tv = (TextView) convertView;
            }

            if (item.isDirectory()) {
                tv.setCompoundDrawables(folderIcon, null, null, null);
            } else {
                tv.setCompoundDrawables(null, null, null, null);
            }
            // Only position 0 in a listing with a parent entry is labelled "..", whatever the
            // parent's real name is.
            if (showParentEntry && position == 0) {
                tv.setText("..");
            } else {
                tv.setText(item.getName());
            }

            return tv;
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        public File getEntry(int position) {
            // Returns null only before entries are set; otherwise an out-of-range position throws
            // from the list.
            return entries == null ? null : entries.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Implementirati ga u klasi u kojoj je fragment korišten.
     */
    public interface FilePickerListener {
        /**
         * onFileHighlighted comes from focus highlighting, onFileClicked from a tap on a file, and
         * onDirectoryChanged after each directory that was listed.
         */
        public void onFileHighlighted(File file);

        public void onFileClicked(File file);

        public void onDirectoryChanged(File newDir);

        /**
         * Nijedna stavka liste nije odabrana.
         */
        public void onSelectionCleared();
    }

    public class MyFileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return compareEntries(lhs, rhs);
        }

        /**
         * Direktoriji idu prije datoteka, inače se uspoređuju imena.
         */
        public int compareEntries(File lhs, File rhs) {
            int res;
            // Directories go first; within a group names are compared case-sensitively by
            // character code, so B.txt (66) sorts before a.txt (97).
            if (lhs.isDirectory() ^ rhs.isDirectory()) {
                res = (lhs.isDirectory()) ? -1 : +1;
            } else {
                res = lhs.getName().compareTo(rhs.getName());
            }
            return res;
        }
    }
}
