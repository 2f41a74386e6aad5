/*
 * Shows the contents of one Google Drive folder in a list and reports what the user picks to the
 * hosting activity through DriveFilePickerListener. loadFolder builds a Drive query in
 * queryFolderContents on a worker thread, reading every result page and sorting the results. It
 * then stores them in the shared files field and posts a message to handler, which builds the
 * adapter on the handler's thread. Taps are only reported: opening a folder is left to the
 * listener. The static ensureFolderPath finds or creates a nested folder path under the Drive root
 * and returns the last folder's id.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import com.crash.report.ErrorReporter;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * All options come from the arguments bundle written by newInstance and are read once in onCreate,
 * so the fragment must be created through newInstance.
 */
public class DriveFilePickerFragment extends BaseDialogFragment {
    public static final String MIME_TYPE_FOLDER = "application/vnd.google-apps.folder";
    public static String MIME_TYPE_SPREADSHEET = "application/vnd.google-apps.spreadsheet";
    /**
     * Written by the worker thread in loadFolder and read by the handler's adapter and the item
     * click listener, which index it by list position.
     */
    List<com.google.api.services.drive.model.File> files;
    ListView listView;
    Drive driveService;
    Button selectFolderButton;
    DriveFilePickerListener listener;
    private String preferredStartDir;
    private boolean showHidden = false;
    private boolean onlyDirs = true;
    private Sort sortOrder;

    /**
     * Id of the folder whose contents are shown, or the Drive alias "root" when no start folder
     * was given.
     */
    private String currentFolderId;
    private String[] mimeTypes;
    private String[] suffixes;

    /**
     * Message protocol: what 1 means the list was loaded and obj holds the Drive File of the
     * folder itself; what 2 means loading failed and obj holds the IOException.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    // The result can arrive after the fragment was removed; getResources and
                    // getActivity need an attached activity, so the list is only built while the
                    // fragment is added.
                    if (DriveFilePickerFragment.this.isAdded()) {
                        final Drawable folderIcon = getResources().getDrawable(R.drawable.ic_folder);

                        // setCompoundDrawables draws a drawable inside its current bounds, so
                        // without these bounds the icon would not appear.
                        folderIcon.setBounds(0, 0, folderIcon.getIntrinsicWidth(),
                                folderIcon.getIntrinsicHeight());

                        ArrayAdapter<com.google.api.services.drive.model.File> adapter =
                                new ArrayAdapter<com.google.api.services.drive.model.File>(getActivity(),
                                        android.R.layout.simple_list_item_2, android.R.id.text1,
                                        files) {


                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                View view = super.getView(position, convertView, parent);

                                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                                TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                                com.google.api.services.drive.model.File file = getItem(position);

                                text1.setText(file.getName());

                                // The modified time is shown as a medium date and time in the
                                // locale of the configured country, not the device locale.
                                final DateFormat dateTimeInstance =
                                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                                FiskalApplicationBase.mCountry.getLocale());
                                final String dateI = dateTimeInstance.format(new Date(file.getModifiedTime().getValue()));
                                text2.setText(dateI);

                                // Rows are recycled, so a file row must clear the folder icon a
                                // previous folder row may have left on the reused view.
                                if (file.getMimeType().equalsIgnoreCase(DriveFilePickerFragment.MIME_TYPE_FOLDER)) {
                                    text1.setCompoundDrawables(folderIcon, null, null, null);
                                } else {
                                    text1.setCompoundDrawables(null, null, null, null);
                                }


                                return view;
                            }
                        };

                        listView.setAdapter(adapter);

                        if (listener != null) {
                            listener.onFolderLoaded();
                        }

                        // In folder-only mode the button is labelled with the current folder's
                        // name, and tapping it reports that folder as the choice.
                        selectFolderButton.setVisibility(onlyDirs ? View.VISIBLE : View.GONE);
                        if (onlyDirs) {
                            final com.google.api.services.drive.model.File folder =
                                    (com.google.api.services.drive.model.File) m.obj;
                            selectFolderButton.setText(folder.getName());
                            selectFolderButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onFileSelected(currentFolderId, folder.getId(),
                                                folder.getName());
                                    }
                                }
                            });
                        }


                    }

                    break;
                // Errors reach the listener only if one is attached; with none attached the
                // exception is dropped.
                case 2:
                    // greška
                    Exception e = (Exception) m.obj;
                    if (listener != null) {
                        listener.onError(e);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * sort must not be null because its ordinal is stored. mimeTypes comes from varargs, so
     * calling with no trailing arguments stores an empty array, which adds no MIME type condition.
     */
    public static DriveFilePickerFragment newInstance(String preferredStartDir,
                                                      boolean showHidden, boolean onlyDirs, String[] suffixes, Sort sort, String... mimeTypes) {
        final DriveFilePickerFragment filePickerFragment = new DriveFilePickerFragment();
        Bundle args = new Bundle();
        args.putString("preferredStartDir", preferredStartDir);
        args.putBoolean("showHidden", showHidden);
        args.putBoolean("onlyDirs", onlyDirs);
        // Stored as an ordinal and turned back with Sort.values() in onCreate, so reordering the
        // Sort constants changes how stored arguments are read.
        args.putInt("sort", sort.ordinal());
        args.putStringArray("mimeTypes", mimeTypes);
        // When suffixes is null the key is never written, getStringArray returns null in onCreate,
        // and queryFolderContents adds no suffix clause.
        if (suffixes != null) {
            args.putStringArray("suffix", suffixes);
        }
        filePickerFragment.setArguments(args);
        return filePickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps driveService, files and currentFolderId when the activity is
        // recreated; only the view is rebuilt.
        setRetainInstance(true);

        Bundle args = getArguments();
        preferredStartDir = args.getString("preferredStartDir");
        showHidden = args.getBoolean("showHidden");
        onlyDirs = args.getBoolean("onlyDirs");
        mimeTypes = args.getStringArray("mimeTypes");
        suffixes = args.getStringArray("suffix");
        sortOrder = Sort.values()[args.getInt("sort")];

        // A given start folder id wins; otherwise listing starts at the Drive root alias.
        if (preferredStartDir != null) {
            currentFolderId = preferredStartDir;
        }

        if (currentFolderId == null) {
            currentFolderId = "root";
        }

        // The Drive client is built once per fragment instance from the credential and is used by
        // the worker thread in loadFolder.
        driveService = createDriveService(LoginAppAuthActivity.buildCredential(getActivity(), authService));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement DriveFilePickerListener, every callback in this class
        // is skipped.
        if (activity instanceof DriveFilePickerListener) {
            this.listener = (DriveFilePickerListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filepicker, null);
        listView = (ListView) v.findViewById(R.id.lista);
        listView = (ListView) v.findViewById(R.id.lista);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A folder tap is only forwarded through onFolderOpened; the fragment does not
                // load it, so the listener decides how to show the new folder. Other items are
                // reported through onFileSelected with the item's id and name.
                final String folderId = files.get(position).getId();
                if (files.get(position).getMimeType().equals(
                        DriveFilePickerFragment.MIME_TYPE_FOLDER)) {
                    if (listener != null) {
                        listener.onFolderOpened(folderId);
                    }
                } else {
                    if (listener != null) {
                        listener.onFileSelected(folderId, files.get(position).getId(),
                                files.get(position).getName());
                    }
                }
            }

        });

        // Runs every time the view is created, so a rebuilt view after a configuration change
        // triggers a fresh query for the same folder.
        loadFolder(currentFolderId);

        selectFolderButton = (Button) v.findViewById(R.id.select_folder);
        // Hidden until the handler's success message decides whether folder-only mode shows it.
        selectFolderButton.setVisibility(View.GONE);

        return v;
    }


    /**
     * Poziva queryFolderContents u posebnoj niti i vraća rezultate handleru koji baždari listu.
     * Također javlja listeneru da počinje učitavanje i kada je učitavanje završeno.
     *
     * @param folderId
     */
    private void loadFolder(final String folderId) {

        // Called on the calling thread before the worker starts, so the listener can show
        // progress.
        if (listener != null) {
            listener.onFolderLoading(folderId);
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Message m = handler.obtainMessage();

                try {
                    // The folder's own metadata is fetched after its children so the handler can
                    // label the select button with its name.
                    files = queryFolderContents(folderId);

                    final com.google.api.services.drive.model.File folder = driveService.files().get(folderId).execute();

                    m.what = 1;
                    m.obj = folder;
                    m.sendToTarget();


                } catch (UserRecoverableAuthIOException e) {
                    // This must come before the IOException catch because it is a subclass of it.
                    // The recovery intent is started with request code 3 and no message is sent,
                    // so neither onFolderLoaded nor onError fires for this attempt.
                    DriveFilePickerFragment.this.startActivityForResult(e.getIntent(), 3);
                } catch (IOException e) {
                    // The failure is logged and passed to the handler as message 2, which forwards
                    // it to the listener.
                    ErrorReporter.logMessage(e.getMessage());
                    m.what = 2;
                    m.obj = e;
                    m.sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the Drive client from the Android HTTP transport, the Jackson JSON factory and the
     * given credential, with the app name taken from the string resources.
     */
    private Drive createDriveService(Credential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential).setApplicationName
                (getString(R.string.app_name)).build();
    }

    /**
     * Escapira navodnike i backslashe u vrijednosti koja se umeće u Drive upit.
     */
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again. Example: it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Do API-ja šalje upit za dohvat fileova direktorija s odgovarajućim query parametrima ovisno o konfiguraciji.
     *
     * @param folderId
     * @return
     * @throws IOException
     */
    private List<com.google.api.services.drive.model.File> queryFolderContents(String folderId) throws IOException {
        // upit za dohvat fileova

        String query = "'" + folderId + "' in parents and trashed=false";

        // Keeps folders so navigation still works, plus any item whose full text contains one of
        // the suffixes. Example with one suffix: and (mimeType='folder type' or fullText contains
        // 'csv').
        if (suffixes != null) {
            query += " and (mimeType='" + MIME_TYPE_FOLDER + "' ";
            for (String suffix : suffixes) {
                query += " or fullText contains '" + escapeQueryValue(suffix) + "'";
            }
            query += ")";
        }

        // Folder-only mode narrows the results to folders regardless of the suffix clause.
        if (onlyDirs) {
            query += " and mimeType='" + MIME_TYPE_FOLDER + "'";
        }

        if (!showHidden) {
            query += " and trashed=false";
        }

        // Builds an OR group of the given MIME types that always ends with the folder type.
        // Example with the spreadsheet type: and (mimeType='spreadsheet type' or  mimeType='folder
        // type').
        if (mimeTypes != null && mimeTypes.length > 0 && !onlyDirs) {
            // dodajemo uvjet za mimetype u upitu; ne radimo to kada je onlyDirs
            final StringBuilder queryBuilder = new StringBuilder(query);
            queryBuilder.append(" and (");
            for (int i = 0; i < mimeTypes.length; i++) {
                queryBuilder.append("mimeType='")
                        .append(mimeTypes[i])
                        .append("'").append(" or ");

            }
            // na kraju dodajemo mimetype foldera da su dozvoljeni svi direktoriji
            queryBuilder.append(" mimeType='").append(MIME_TYPE_FOLDER).append("')");
            query = queryBuilder.toString();
        }

        Log.d("FiskalPhone", "dajSadrzajFoldera, query=" + query);
        // Every result page is read by following nextPageToken. The field list
        // covers what the adapter and comparator use.
        List<com.google.api.services.drive.model.File> allFiles = new ArrayList<>();
        // A null token asks for the first page; the loop stops when the response has no next page
        // token, so all matches are collected before sorting.
        String pageToken = null;
        do {
            FileList result = driveService.files().list()
                    .setQ(query)
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name, modifiedTime, parents, mimeType)")
                    .setPageToken(pageToken)
                    .execute();
            allFiles.addAll(result.getFiles());
            pageToken = result.getNextPageToken();
        } while (pageToken != null);


        // Folders sort before files. Within each group, ALPHA ignores case and MODIFIED_DATE puts
        // the newest first, compared in milliseconds. Example: f21 modified 5000 ms after f11
        // gives a positive result, so f21 comes first.
        Comparator<com.google.api.services.drive.model.File> cmp = new Comparator<com.google.api.services.drive.model.File>() {
            @Override
            public int compare(final com.google.api.services.drive.model.File f11, final com.google.api.services.drive.model.File f21) {
                int res;

                // The XOR is true only when exactly one of the two is a folder, and then the
                // folder sorts first; two folders or two files fall through to the chosen order.
                if (f11.getMimeType().equals(MIME_TYPE_FOLDER) ^ f21.getMimeType().equals(MIME_TYPE_FOLDER)) {
                    res = (f11.getMimeType().equals(MIME_TYPE_FOLDER)) ? -1 : 1;
                } else {
                    switch (sortOrder) {
                        case ALPHA:
                            res = f11.getName().compareToIgnoreCase(f21.getName());
                            break;
                        case MODIFIED_DATE:
                            res = Long.compare(f21.getModifiedTime().getValue(), f11.getModifiedTime().getValue());
                            break;
                        default:
                            res = 0;
                    }
                }
                return res;
            }
        };
        // Sorting happens here on the worker thread, so the handler receives a list already in
        // display order.
        Collections.sort(allFiles, cmp);


        return allFiles;
    }

    /**
     * Ensures that path already exists on drive, and if not tries to create it.
     *
     * @param service GD service.
     * @param path    path to ensure.
     * @return parents that are needed to input as parents when creating new file on this path
     * @throws IOException
     */
    public static synchronized List<String> ensureFolderPath(final Drive service, String path) throws IOException {
        // Ensures each folder along a slash-separated path exists under the Drive root and returns
        // a one-element list with the id of the last folder. A leading or trailing slash is
        // rejected, and so is an empty segment such as a//b, because the recursive call then gets
        // a path ending in a slash. Because the method is static synchronized, callers in this
        // process run one at a time, so two threads can't interleave the find-or-create steps.
        if (path.endsWith("/") || path.startsWith("/")) {
            throw new IllegalArgumentException("path ne smije imati početni niti završni /");
        }

        Log.v("FiskalPhone", "GD path=" + path);

        List<String> parents = null;
        String name = path;
        String parentId = "root";

        // Example for reports/2024: i points at the slash, name becomes 2024, the recursive call
        // ensures reports under root, and its id becomes the parent for 2024. A path without a
        // slash uses the root as parent.
        int i = path.lastIndexOf("/");
        if (i >= 0) {
            name = path.substring(i + 1);
            parents = ensureFolderPath(service, path.substring(0, i));
            parentId = parents.get(0);
        }

        // Only non-trashed folders owned by the current user with this exact name under the parent
        // count as existing.
        String query = "mimeType='" + MIME_TYPE_FOLDER + "' and " +
                "trashed=false and '" + parentId + "' in parents and 'me' in owners and " +
                "name='" + escapeQueryValue(name) + "'";
        FileList result = service.files().list()
                .setQ(query)
                .setSpaces("drive")
                .setFields("nextPageToken, files(id, name)")
                .execute();

        String targetFolderId;
        // No match means the folder is created with the name and the folder MIME type.
        if (result.getFiles().size() == 0) {
            // kreiranje foldera

            com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
            folder.setName(name);
            folder.setMimeType(MIME_TYPE_FOLDER);

            // A top-level segment has no parents list, so the folder is created without one and
            // Drive puts it in the root.
            if (parents != null) {
                folder.setParents(parents);
            }

            targetFolderId = service.files().create(folder).execute().getId();
        } else {
            // If several folders share the name, the first one returned is used.
            targetFolderId = result.getFiles().get(0).getId();
        }

        // Returned as a list so it can be passed straight to setParents on a new file, as the
        // recursive step above does.
        List<String> res = new LinkedList<>();
        res.add(targetFolderId);
        return res;
    }

    /**
     * Only MODIFIED_DATE and ALPHA are handled by the comparator in queryFolderContents; the order
     * of these constants matters because newInstance stores the ordinal.
     */
    public enum Sort {
        MODIFIED_DATE, ALPHA
    }

    /**
     * Implementirati ga u klasi u kojoj želimo korisiti DriveFilePickerFragment.
     * Njime ujedno dostavljamo informacije potrebne za prikazivanje listi fileova, informacije o API callovima koji se trenutno odvijaju i o greškama
     */
    public interface DriveFilePickerListener {
        /**
         * Call order per load: onFolderLoading before the worker starts, then either
         * onFolderLoaded after the adapter is set or onError on an I/O failure. onFolderOpened and
         * onFileSelected come from user taps.
         */
        void onFolderLoaded();

        void onError(final Exception e);

        void onFolderOpened(final String folderId);

        void onFileSelected(final String parentFolderId, final String fileId, final String name);

        void onFolderLoading(final String folderId);
    }
}
