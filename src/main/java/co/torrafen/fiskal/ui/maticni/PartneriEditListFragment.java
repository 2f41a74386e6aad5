/*
 * Builds the partner list for EditListFragmentBase: the query chooses which rows are shown and in
 * what order, the adapter renders them, and the two hooks load a partner by id and remove it.
 * Removal tries a hard delete first and falls back to marking the partner deleted when a database
 * constraint blocks the delete.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;

/**
 * Lista partnera. Pruža opciju editiranja i listanja partnera.
 *
 */
public class PartneriEditListFragment extends EditListFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must set up session first, since the query below uses it.
        super.onCreate(savedInstanceState);

        // kreiraj query za listanje (active je stupac DELETED)

        query = session.getPartneriDao().queryBuilder()
                .where(PartneriDao.Properties.Deleted.notEq(true))
                .orderAsc(PartneriDao.Properties.Naziv_upper)
                .build();
    }

    @Override
    ArrayAdapter createAdapter (DaoSession session) {
        // Shows only the partner's name in text1 of the base adapter's row.
        return new SelectableAdapter<Partneri>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView label = (TextView) view.findViewById(android.R.id.text1);
                label.setText(getItem(position).getNaziv());

                return view;
            }

            @Override
            public long getItemId(int position) {
                // The item id is the partner's primary key, the same id that findItem loads.
                return getItem(position).getId();
            }
        };
    }

    @Override
    Object findItem (long id) {
        // Reloads the partner by primary key from the DAO.
        return session.getPartneriDao().load(id);
    }

    @Override
    void removeEntity (Object object) {
        Partneri partner = (Partneri) object;
        try {
            // A hard delete is tried first; when it is blocked by SQLiteConstraintException, the
            // catch below keeps the row.
            session.delete(partner);
        } catch (SQLiteConstraintException ex) {
            // još se koristi na računima: samo označi kao obrisan
            partner.setDeleted(true);
            // Changed is set so the soft delete counts as a modification of the row.
            partner.setChanged(true);
            session.update(partner);
        }
        partner.setChanged(true);
    }
}
