package co.torrafen.fiskal.ui.maticni;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

/**
 * Univerzalna aktivnost za listanje i editiranje šifriranih podataka.
 *
 * Predane parametre:
 *
 * PICK_FROM_LIST - True=lista služi za odabir elementa (npr. kupca za dokument)
 *                  False=lista služi za editiranje entiteta
 * LIST_FRAGMENT_CLASS - Razred fragmenta (extends EditListFragmentBase) koji prikazuje listu
 * EDIT_FRAGMENT_CLASS - Razred fragmenta (extends EditFragmentBase) za editiranje entiteta
 */
public class EditListActivity extends BazniActivity
        implements DaNeDialogFragment.OnDaNeDialogListener, EditListFragmentBase.OnItemSelectedListener {

    /**
     * Pick from list: vraća id odabranog elementa.
     */
    public static final String EXTRA_ID_SELECTED = "ID_SELECTED";

    /**
     * PickFromList ili editiranje
     */
    public static final String EXTRA_PICK_FROM_LIST = "PICK_FROM_LIST";

    /**
     * Razred fragmenta za listanje
     */
    public static final String EXTRA_LIST_FRAGMENT_CLASS = "LIST_FRAGMENT_CLASS";

    /**
     * Razred fragmenta za editiranje
     */
    public static final String EXTRA_EDIT_FRAGMENT_CLASS = "EDIT_FRAGMENT_CLASS";

    /**
     * Kod zahtjeva za novi unos
     */
    public static final int REQ_INSERT = 1;

    /**
     * Kod zahtjeva za editiranje
     */
    public static final int REQ_EDIT = 2;

    /**
     * Razred fragmenta za editiranje
     */
    Class editFragmentClass;

    /**
     * Fragment koji prikazuje listu elemenata
     */
    EditListFragmentBase listFragment;

    /**
     * Da li se odabire element (true) ili se editiraju elementi (false)
     */
    boolean pickFromList;
    
    /**
     * Shows a list fragment and either returns the picked id or opens EditActivity for editing and
     * inserting. The intent must carry extras, since they are read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args;
        Class fragmentClass;

        // Window features must be requested before super.onCreate sets up the content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setSupportProgressBarIndeterminateVisibility(false);

        args = getIntent().getExtras();

        pickFromList = args.getBoolean(EXTRA_PICK_FROM_LIST, false);
        // The fragment classes arrive as Serializable extras. Class objects are serializable.
        fragmentClass = (Class) args.getSerializable(EXTRA_LIST_FRAGMENT_CLASS);
        editFragmentClass = (Class) args.getSerializable(EXTRA_EDIT_FRAGMENT_CLASS);

        // After recreation the fragment manager has already restored the list fragment, so a new
        // one is added only when none is found.
        listFragment = (EditListFragmentBase) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if ( listFragment == null ) {
            try {
                listFragment = (EditListFragmentBase) fragmentClass.newInstance();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, listFragment);
                transaction.commit();
            } catch (Exception e) {
                Common.showError(this, e);
            }
        }

        // Long-press multi-selection, and so deletion, is enabled only in edit mode, never when
        // picking.
        listFragment.setSelectionEnabled(!pickFromList);
    }

    @Override
    public void onItemChosen(Long id, int position) {
        /*
           Ako je lista aktivirana na zahtjev za PickFromList: nakon inicijalizacije editiranje nije dopušteno, nego se
           vrši odabir elementa
         */

        if (pickFromList) {
            // In pick mode the chosen id goes back to the caller and the activity closes without
            // editing.
            Intent data = new Intent();
            data.putExtra(EXTRA_ID_SELECTED, id);

            setResult(RESULT_OK, data);
            finish();
        }
        else {
            /*
               U suprotnom edit
             */

            Intent itt = new Intent(this, EditActivity.class);
            // POSITION travels with the request so the result can name the same list row.
            itt.putExtra("ID", id);
            itt.putExtra("POSITION", position);
            // The edit fragment class goes under the "LIST_FRAGMENT_CLASS" key.
            itt.putExtra("LIST_FRAGMENT_CLASS", editFragmentClass);

            startActivityForResult(itt, REQ_EDIT);
        }
    }

    @Override
    public void onInsertRequested() {
        /*
           Otvori aktivnost za unos
         */

        Intent itt = new Intent(this, EditActivity.class);
        // No ID extra is sent for an insert.
        itt.putExtra("LIST_FRAGMENT_CLASS", editFragmentClass);

        startActivityForResult(itt, REQ_INSERT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the list as it is.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == REQ_EDIT ) {
                int position = data.getIntExtra("POSITION", -1);

                listFragment.refreshAt(position);
            }
            else if ( requestCode == REQ_INSERT ) {
                data.getLongExtra("ID", -1L);

                // Osvježi listu
                listFragment.refreshList();
            }
        }
    }

    @Override
    public void onDaNeOdgovor(int requestCode, boolean da) {
        // Only a confirmed REQ_DELETE dialog deletes. The dialog is opened by the list fragment's
        // action mode.
        if ( requestCode == EditListFragmentBase.REQ_DELETE ) {
            if ( da ) {
                listFragment.deleteSelected();
            }
        }
    }
}
