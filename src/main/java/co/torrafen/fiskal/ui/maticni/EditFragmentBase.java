/*
 * Edits one database entity through a form inside a fragment. createFragment builds a subclass and
 * stores an optional "id" argument, onCreate turns it into entityId (null for a new entity), and
 * onAttach takes the DaoSession from the application. onActivityCreated then calls the subclass's
 * loadEntity, finds the form, overwrites the fields with any saved instance state, and attaches
 * listeners. Every listener callback sets changed, and resolveId uses that flag to decide whether
 * saveEntity must run. saveViewState and restoreViewState walk the same view tree and key each
 * control's value by its view id, so the two must stay symmetric.
 */
package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.fragment.BaseFragment;

import java.text.ParseException;

/**
 * Zajednička baza za editiranje pojedinih objekata.
 *
 */
public abstract class EditFragmentBase extends BaseFragment implements TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    /**
     * Stvara novi fragment zadanog razreda. Potrebno predati Id entitieta koji se uređuje.
     * U slučaju unosa novog entiteta, id mora biti null
     *
     * @param id            id entitieta
     * @param fragmentClass razred fragmenta
     * @return novostvoreni fragment
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static EditFragmentBase createFragment(Long id, Class fragmentClass) throws java.lang.InstantiationException, IllegalAccessException {
        // The class needs a public no-argument constructor for newInstance, and it must extend
        // this class or the cast fails. A null id leaves the "id" key out of the bundle, so
        // onCreate later sets entityId to null and the subclass treats the entity as new.
        EditFragmentBase fragment;
        Bundle args;

        fragment = (EditFragmentBase) fragmentClass.newInstance();
        args = new Bundle();

        if (id != null)
            args.putLong("id", id);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Pokriva sve slučajeve: ako nije ništa mijenjano, vraća postojeći ID, ako je promjena u tijeku spremi je i vraća novi id
     *
     * @return id uređivanog entiteta
     */
    public long resolveId() throws ParseException {
        // There are three outcomes. If fields were edited, or there is no id yet (a new entity,
        // even an untouched one), saveEntity runs and its id is returned. If nothing changed on an
        // existing entity, the stored entityId is returned without touching the database. If
        // saveEntity throws, the flag below is never cleared, so the next call tries to save
        // again.
        long id;

        if ( changed || this.entityId == null ) {
            id = saveEntity ();
            changed = false;
        }
        else {
            id = this.entityId;
        }

        return id;
    }

    /**
     * Set to true by every change callback at the bottom of this class. Cleared after a successful
     * save in resolveId and at the end of onActivityCreated.
     */
    boolean changed = false;

    /**
     * Vraća da li je promjena u tijeku
     *
     * @return da li je promjena u tijeku
     */
    public boolean isChanged () {
        return this.changed;
    }

    /**
     * Sprema entitet
     *
     */
    abstract long saveEntity () throws ParseException;

    /**
     * Učitava entitet
     *
     */
    abstract void loadEntity ();

    /**
     * Id trenutnog entiteta
     */
    protected Long entityId;

    /**
     * Indicira da li se radi o unosu novog entiteta
     */
    boolean inserting;

    /**
     * Forma za unos
     */
    private ViewGroup form;

    /**
     * Session za pristup bazi podataka
     */
    DaoSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        // getLong returns a primitive that is boxed into entityId. Without the key, entityId is
        // explicitly null, which marks the entity as new for loadEntity.
        if (args != null && args.containsKey("id"))
            this.entityId = args.getLong("id");
        else
            this.entityId = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host application must be a FiskalApplicationBase, or this cast throws. The session
        // is ready before onCreate and onActivityCreated, which both depend on it through
        // subclasses.
        session = ((FiskalApplicationBase)activity.getApplication()).getDaoSession();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadEntity runs first so that restoreViewState can then replace the loaded values with
        // what the user had typed before the fragment was recreated. The subclass's view and field
        // references already exist at this point.
        loadEntity ();

        /*
           Traziti formu u layoutu i pronaci sva polja za editiranje
         */
        View view = getView().findViewById(R.id.forma);

        // The layout must contain a ViewGroup with id forma. Without it, the fragment fails
        // immediately with the errLayoutEditFragment message rather than running without change
        // tracking.
        if (view != null && view instanceof ViewGroup) {
            form = (ViewGroup) view;
        }
        else {
            throw new IllegalAccessError(getString(R.string.errLayoutEditFragment));
        }

        // The bundle is null on a first creation, so values come only from loadEntity.
        if ( savedInstanceState != null ) {
            restoreViewState(form, savedInstanceState);
        }

        // Listeners attach only after the load and the restore, so those programmatic setText and
        // setChecked calls are not reported. changed is then forced to false in any case.
        attachListeners(form);

        /*
           Na kraju je forma ucitana i spremna za promjene
         */
        changed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveViewState(form, outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Walks the view tree depth-first. Spinner and DatePicker are ViewGroups, so they are excluded
     * from recursion and saved as single values instead. Each key is "key" plus the view id, for
     * example "key2131" for an EditText with id 2131. A DatePicker uses three keys ("keyY",
     * "keyM", "keyD" plus its id), and its month is zero-based as DatePicker reports it. Controls
     * that share an id share a key, so the last one visited wins.
     */
    private void saveViewState (ViewGroup parent, Bundle outState) {
        for (int i=0;i<parent.getChildCount();i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup && !(child instanceof Spinner) && !(child instanceof DatePicker)) {
                saveViewState ((ViewGroup) child, outState);
            }
            else if (child instanceof EditText) {
                EditText ctrl = (EditText) child;
                outState.putString("key"+ctrl.getId(), ctrl.getText().toString());
            }
            else if (child instanceof CheckBox) {
                CheckBox ctrl = (CheckBox) child;
                outState.putBoolean("key"+ctrl.getId(), ctrl.isChecked());
            }
            else if (child instanceof Spinner) {
                Spinner ctrl = (Spinner) child;
                outState.putInt("key"+ctrl.getId(), ctrl.getSelectedItemPosition());
            }
            else if (child instanceof RadioButton) {
                RadioButton ctrl = (RadioButton) child;
                outState.putBoolean("key"+ctrl.getId(), ctrl.isChecked());
            }
            else if (child instanceof DatePicker) {
                DatePicker ctrl = (DatePicker) child;
                outState.putInt("keyY"+ctrl.getId(), ctrl.getYear());
                outState.putInt("keyM"+ctrl.getId(), ctrl.getMonth());
                outState.putInt("keyD"+ctrl.getId(), ctrl.getDayOfMonth());
            }
        }
    }

    /**
     * Mirrors saveViewState key for key. Missing boolean and int keys fall back to false and 0.
     */
    private void restoreViewState (ViewGroup parent, Bundle savedState) {
        for (int i=0;i<parent.getChildCount();i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup && !(child instanceof Spinner) && !(child instanceof DatePicker)) {
                restoreViewState ((ViewGroup) child, savedState);
            }
            else if (child instanceof EditText) {
                EditText ctrl = (EditText) child;
                ctrl.setText(savedState.getString("key"+ctrl.getId()).toString());
            }
            else if (child instanceof CheckBox) {
                CheckBox ctrl = (CheckBox) child;
                ctrl.setChecked(savedState.getBoolean("key"+ctrl.getId(), false));
            }
            else if (child instanceof Spinner) {
                Spinner ctrl = (Spinner) child;
                ctrl.setSelection(savedState.getInt("key"+ctrl.getId(), 0));
            }
            else if (child instanceof RadioButton) {
                RadioButton ctrl = (RadioButton) child;
                ctrl.setChecked(savedState.getBoolean("key"+ctrl.getId(), false));
            }
            else if (child instanceof DatePicker) {
                DatePicker ctrl = (DatePicker) child;
                int y = savedState.getInt("keyY"+ctrl.getId(), 0);
                int m = savedState.getInt("keyM"+ctrl.getId(), 0);
                int d = savedState.getInt("keyD"+ctrl.getId(), 0);

                // init both sets the restored date and registers this fragment as the date
                // listener, so the picker reports changes even before attachListeners runs.
                ctrl.init(y, m, d, this);
            }
        }
    }
    
    /**
     * Traži controlse u hijerahiji kroz zadani roditelj i dodaje odgovarajuće reakcije na promjene vrijednosti
     *
     * @param parent roditelj
     */
    private void attachListeners (ViewGroup parent) {
        // Unlike saving and restoring, the ViewGroup test comes last here, so Spinner and
        // DatePicker are matched by their own branches first. Other containers, such as a group of
        // radio buttons, are searched recursively.
        int i;

        /*
           Rekurzivno dohvaćati sva polja za editiranje i dodijeliti listener koji će kod prve promjene označiti da je promjena u tijeku
         */

        for (i=0;i<parent.getChildCount();i++) {
            View child = parent.getChildAt(i);

            if (child instanceof EditText) {
                ((EditText)child).addTextChangedListener(this);
            }
            else if (child instanceof CheckBox) {
                ((CheckBox)child).setOnCheckedChangeListener(this);
            }
            else if (child instanceof Spinner) {
                ((Spinner)child).setSelection(((Spinner)child).getSelectedItemPosition(), false);
                ((Spinner)child).setOnItemSelectedListener(this);
            }
            else if (child instanceof DatePicker) {
                DatePicker datePicker = (DatePicker)child;
                // The picker is re-initialised with its own current date, so only the listener
                // changes and the shown value stays the same.
                datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), this);
            }
            else if ( child instanceof RadioButton) {
                RadioButton radio = (RadioButton) child;
                radio.setOnCheckedChangeListener(this);
            }
            else if (child instanceof ViewGroup) {
                attachListeners((ViewGroup) child);
            }
        }
    }

    /* Reakcije na promjene vrijednosti pojedinih kontrola. */

    @Override
    public void afterTextChanged(Editable s) {
        // Any text edit in any watched EditText marks the form dirty. beforeTextChanged and
        // onTextChanged below add nothing to this.
        changed = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        changed = true;
    }

    /**
     * Losing a selection is also counted as a change.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        changed = true;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
        changed = true;
    }
}
