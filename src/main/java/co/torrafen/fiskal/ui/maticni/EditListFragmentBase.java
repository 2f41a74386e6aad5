package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.fragment.BaseListFragment;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.query.Query;

/**
 * Zajednička baza za listanje entiteta. Podrazumijeva default adapter na entitetima DaoSession/Query.
 *
 */
public abstract class EditListFragmentBase extends BaseListFragment implements AdapterView.OnItemLongClickListener, FilterQueryProvider {

    /**
     * Kod zahtjeva za novi unos
     */
    public static final int REQ_INSERT = 1;

    /**
     * Kod zahtjeva za editiranje
     */
    public static final int REQ_EDIT = 2;

    /**
     * Kod zahtjeva za potvrdu brisanja
     */
    public static final int REQ_DELETE = 3;

    /**
     * Interface koji treba implementirati klasa koja koristi ovu klasu
     */
    public static interface OnItemSelectedListener {
        /**
         * Odabran je element liste
         *
         * @param id id odabranog elementa
         * @param position pozicija odabranog elementa u listi 
         */
        public void onItemChosen (Long id, int position);

        /**
         * Zatrazen je direktni unos novog entiteta
         */
        public void onInsertRequested ();
    }

    /**
     * Dao session za pristup bazi podataka
     */
    protected DaoSession session;

    /**
     * Adapter za listanje elemenata liste
     */
    ArrayAdapter adapter;

    /**
     * Query za listanje
     */
    Query query;

    /**
     * onItemChosen callback listener
     */
    protected OnItemSelectedListener listener;

    /**
     * Postavke
     */
    FiskalPreferences preferences;

    /**
     * Cursor nad kojim se stvara suggestions adapter
     */
    protected Cursor cursor;

    private ActionMode actionMode;

    /**
     * Odabrani elementi liste
     */
    protected SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Broj odabranih elemenata liste
     */
    private int selectedCount;

    /**
     * Da li su dopušteni dugi pritisci na stavku liste (kontekstni meni)
     */
    private boolean selectionEnabled;
    
    /**
     * Callback za multiple izbor preko kontekstnog menija
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Kreira kontekstni meni
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.edit_list_cab, menu);

            // Every new action mode starts with an empty selection.
            selectedItems.clear();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        // Dispatcher izbora u kontekstnom meniju
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean done = false;

            if ( item.getItemId() == R.id.itemDelete ) {
                // Deletion is only confirmed here. The answer goes to the activity's
                // onDaNeOdgovor, which calls deleteSelected.
                DaNeDialogFragment dialog = DaNeDialogFragment.newInstance(
                        getString(R.string.EditListFragmentBase_potvrditeBrisanje_dialog_title),
                        getString(R.string.EditListFragmentBase_obrisatiOznaceneStavke_dialog_message),
                        REQ_DELETE);

                dialog.show(getFragmentManager(), "dialogdelete");

                done = true;
            }
            
            return done;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;

            selectedItems.clear();
            selectedCount = 0;

            // Redraws rows so the selection backgrounds disappear.
            adapter.notifyDataSetInvalidated();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit_list, menu);

        // pretraživanje

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.itemSearch);

        // The itemSearch action view must be a support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);

        final CursorAdapter suggestionsAdapter =  createSuggestionsAdapter();
        // Filtering goes through runQuery on this fragment.
        suggestionsAdapter.setFilterQueryProvider(this);

        searchView.setSuggestionsAdapter(suggestionsAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Odredi id elementa, pa saznaj njegovu poziciju u adapteru ...

                long id = suggestionsAdapter.getItemId(position);
                int i;

                // Linear search by id. If no row has that id, i ends equal to getCount().
                for (i=0;i<adapter.getCount();i++) {
                    if ( adapter.getItemId(i) == id )
                        break;
                }

                setSelection(i);

                listener.onItemChosen(id, i);

                MenuItemCompat.collapseActionView(searchItem);

                // Returning true stops SearchView from handling the click itself.
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true means the submit is handled here, so SearchView does not launch a
                // search intent.
                MenuItemCompat.collapseActionView(searchItem);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                suggestionsAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    /**
     * Stvara suggestions adapter za pretraživanje (listu u koju se upisuju rezultati čim se unose prva slova u pretraživanje)
     *
     * @return instanca adaptera
     */
    public CursorAdapter createSuggestionsAdapter () {
        // Rows are plain TextViews built in code, with padding in pixels.
        return new CursorAdapter (getActivity(), cursor) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                TextView view = new TextView(getActivity());
                view.setPadding(10, 20, 10, 20);
                view.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);

                AbsListView.LayoutParams layout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layout);

                return view;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView textView = (TextView) view;
                // The cursor must hold the display text in column 1. CursorAdapter also expects an
                // "_id" column.
                textView.setText(cursor.getString(1));
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = (item.getItemId() == R.id.itemInsert ||
                item.getItemId() == R.id.itemSearch);

        if ( item.getItemId() == R.id.itemInsert ) {
            /*
               Prosljedi navigaciju na onInsertRequested
             */
            listener.onInsertRequested();
        }
        else if ( item.getItemId() == R.id.itemSearch ) {
            getActivity().onSearchRequested();
        }
        else {
            done = super.onOptionsItemSelected(item);
        }

        return done;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        preferences = FiskalPreferences.getInstance(getActivity());

        // The activity must implement OnItemSelectedListener, or this cast throws.
        listener = (OnItemSelectedListener) activity;

        session = ((FiskalApplicationBase)activity.getApplication()).getDaoSession();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because refreshList needs the list view, and
        // subclasses have set query by now.
        refreshList();

        ListView list = getListView();

        list.setOnItemLongClickListener(this);
    }

    /**
     * Ponovno stvara adapter nad rezultatom upita i zadržava prethodnu poziciju liste.
     */
    public void refreshList () {
        adapter = createAdapter(session);

        // Example: the first visible row was 12 and the new list has 5 rows, so it scrolls to 4.
        // On an empty list the value becomes -1 and no scrolling is done.
        ListView list = getListView();

        /*
          Zadrži prethodnu poziciju
         */
        
        int oldPosition = list.getFirstVisiblePosition();
        setListAdapter(adapter);

        if ( oldPosition >= list.getCount() )
            oldPosition = list.getCount()-1;
        if (oldPosition >= 0 ) {
            list.setSelectionFromTop(oldPosition, 0);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Outside action mode a tap chooses the item; inside, it only toggles the selection.
        if ( actionMode == null  ) {
            listener.onItemChosen(id, position);
        }
        else {
            /*
               U načinu odabira označi element
             */

            toggleSelection(v, position);
        }
    }

    /**
     * Obrađuje element na zadanoj poziciji kroz session i osvježava listu
     *
     * @param position pozicija elementa
     */
    public void refreshAt (int position) {
        Object obj = adapter.getItem(position);

        session.refresh(obj);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Dohvaća entitet sa zadanim Id-om
     *
     * @param id ID entiteta
     */
    public void prefetchItem (long id) {
        findItem(id);
    }

    /**
     * Dohvat entiteta s odabranim Id-om.
     *
     * @param id ID entiteta koji se traži
     * @return pronađeni entitet
     */
    abstract Object findItem (long id);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        /*
           Ako je odabir dopušten i još nije započet, započni odabir elemenata
         */

        if ( selectionEnabled && actionMode == null ) {
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
            toggleSelection(view, position);
            return true;
        }

        return false;
    }

    private void toggleSelection (View view, int position) {
        /*
          Označi element liste kao odabran i promijeni boju, u suprotnom resetiraj
         */

        boolean invert = !selectedItems.get(position);

        // append replaces an existing key, so a position toggles rather than gaining a second
        // entry.
        selectedItems.append(position, invert);
        // invalidateViews makes getView run again and recolour rows.
        getListView().invalidateViews();

        if ( invert )
            selectedCount++;
        else
            selectedCount--;

        if ( selectedCount > 0 ) {
            actionMode.setTitle(String.format(getString(R.string.EditListFragmentBase_formatOdabrano), selectedCount));
            actionMode.invalidate();
        }
        else {
            actionMode.finish();
        }
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        /*
           Pretraživanje nije podržano: prikazuje grešku i ne vraća cursor.
         */

        Common.showError(getActivity(), new FiskalException(getString(R.string.errNijeMogucePretrazivati)));
        return null;
    }

    /**
     * Briše odabrane elemente liste
     *
     */
    protected void deleteSelected () {
        try {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    // Positions are read through the current list before refreshList, since they
                    // refer to the rows shown now. Entries set to false are skipped.
                    for (int i=0;i<selectedItems.size();i++) {
                        if ( selectedItems.valueAt(i) ) {
                            Object item = getListView().getItemAtPosition(selectedItems.keyAt(i));

                            removeEntity(item);
                        }
                    }
                }
            });

            refreshList();

            // The action mode is finished only after a delete succeeds. On an exception it stays
            // open with the selection intact.
            actionMode.finish();
        }
        catch ( SQLiteConstraintException exw ) {
            Toast.makeText(getActivity(), exw.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch ( Exception exc) {
            Common.showError(getActivity(), exc);
        }
    }

    /**
     * Određuje može li se dugim dodirom započeti odabir elemenata
     *
     * @param value da li odabir može započeti dugim dodirom (true) ili ne (false)
     */
    public void setSelectionEnabled (boolean value) {
        selectionEnabled = value;
    }

    /**
     * Rows whose position is selected get a red background. Others are set to transparent
     * explicitly because recycled views may still carry red.
     */
    class SelectableAdapter<T> extends ArrayAdapter<T> {

        public SelectableAdapter() {
            super(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, query.list());
        }

        public SelectableAdapter(int layoutId) {
            super(getActivity(), layoutId, android.R.id.text1, query.list());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            if ( selectedItems.get(position) ) {
                v.setBackgroundColor(Color.RED);
            }
            else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            return v;
        }
    }

    /**
     * Metoda za stvaranje adaptera na datasource query
     *
     * @return instanca adaptera
     * @param session session za pristup bazi podataka
     */
    abstract ArrayAdapter createAdapter (DaoSession session);

    /**
     * Metoda za uklanjanje entiteta
     *
     * @param object entitet za uklanjanje
     */
    abstract void removeEntity (Object object);
}
