/*
 * Edits one Grupe row with four fields: name, code, sort order and a colour picker. onCreateView
 * keeps references to the fields, and the base class then calls loadEntity, which loads the row by
 * entityId or starts a new one. saveEntity copies the fields back, flags the row, and inserts or
 * updates it through GrupeDao, returning the row id that resolveId hands to callers.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;

import java.text.ParseException;

/**
 * Fragment za editiranje grupa.
 *
 */
public class GrupeEditFragment extends EditFragmentBase {

    /** Naziv grupe */
    private EditText nameField;

    /** Šifra grupe */
    private EditText codeField;

    /**
     * Poredak grupe
     */
    private EditText sortOrderField;

    /**
     * Boja grupe
     */
    private ColorPickerSpinner colorSpinner;

    // Grupa koja se unosi
    private Grupe group;
    
    /**
     * The edit_grupe layout must also contain the forma container that the base class looks up
     * after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_grupe, container, false);
                
        nameField = (EditText)view.findViewById(R.id.naziv);
        sortOrderField = (EditText)view.findViewById(R.id.redoslijed);
        colorSpinner = (ColorPickerSpinner) view.findViewById(R.id.boja);
        codeField = (EditText)view.findViewById(R.id.sifra_mat);

        return view;
    }

    /**
     * Every save marks the row as changed, and only a new row is also marked as inserted. An empty
     * sort-order field stores 0, and text such as "1a" makes parseLong throw
     * NumberFormatException. An empty code becomes null. Colour position 0 stores null for both
     * colours, while any other entry stores its background and text colours narrowed to int.
     */
    @Override
    long saveEntity() throws ParseException, NumberFormatException {

        group.setChanged(true);

        if (inserting)
            group.setInserted(true);

        // spremi promjene
        
        group.setNaziv(nameField.getText().toString());

        if (sortOrderField.length() > 0)
            group.setRedoslijed(Long.parseLong(sortOrderField.getText().toString()));
        else
            group.setRedoslijed(0L);

        if ( codeField.getText().length() > 0)
            group.setSifra(codeField.getText().toString());
        else
            group.setSifra( (String)null );

        if ( colorSpinner.getSelectedItemPosition() == 0) {
            // Null bilježimo -> default boje
            group.setBojaPozadine( (Integer)null );
            group.setBojaTeksta( (Integer)null );
        }
        else {
            group.setBojaPozadine( (int)(((ColorPickerSpinner.Boje)colorSpinner.getSelectedItem()).backgroundColor));
            group.setBojaTeksta((int)(((ColorPickerSpinner.Boje)colorSpinner.getSelectedItem()).textColor));
        }

        try {
            long id;

            // insert returns the newly generated row id. An update returns the existing entityId
            // instead.
            if ( inserting )
                id = session.getGrupeDao().insert(group);
            else {
                session.getGrupeDao().update(group);
                id = entityId;
            }

            return id;
        }
        catch (SQLiteException ex) {
            // On a database error, the entity is reloaded from the database, which throws away the
            // field values just copied in, and the exception is passed on to the caller.
            session.getGrupeDao().refresh(group);

            throw ex;
        }
    }

    @Override
    void loadEntity () {
        // When no row is returned, the fragment switches to insert mode with an empty Grupe, so
        // saveEntity will insert rather than update.
        group = session.getGrupeDao().load(entityId);

        if ( group == null ) {
            inserting = true;

            group = new Grupe();
        }

        nameField.setText(group.getNaziv());
        sortOrderField.setText(""+group.getRedoslijed());
        codeField.setText(group.getSifra());

        /*
           Boja se pronalazi u spinneru prema boji pozadine i teksta
         */
        
        if ( group.getBojaPozadine() != null && group.getBojaTeksta() != null ) {
            // The first entry whose background and text colours both equal the stored pair is
            // selected. If nothing matches, or either colour is null, the spinner keeps its
            // current selection.
            for (int i=0;i<colorSpinner.getCount();i++) {
                ColorPickerSpinner.Boje boje = (ColorPickerSpinner.Boje) colorSpinner.getItemAtPosition(i);

                if (group.getBojaPozadine() == (int)boje.backgroundColor && group.getBojaTeksta() == (int)boje.textColor ) {
                    colorSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
