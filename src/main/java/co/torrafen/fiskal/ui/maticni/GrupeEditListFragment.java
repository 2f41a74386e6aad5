/*
 * Lists the groups not flagged as deleted, ordered by their sort order. The query built in
 * onCreate is read by SelectableAdapter when the base class's refreshList calls createAdapter.
 * Each row shows the group name, and its item id is the database id, so clicks and search
 * suggestions work with real ids. removeEntity deletes the group through the session inside the
 * base class's transaction.
 */
package co.torrafen.fiskal.ui.maticni;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;

/**
 * Lista grupa. Pruža opciju editiranja i listanja grupa.
 *
 */
public class GrupeEditListFragment extends EditListFragmentBase {
    /**
     * The query must exist before onActivityCreated calls refreshList, because the adapter
     * constructor runs query.list(). The session is already set because onAttach runs before
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // kreiraj query za listanje

        query = session.getGrupeDao().queryBuilder()
                .where(GrupeDao.Properties.Deleted.notEq(true))
                .orderAsc(GrupeDao.Properties.Redoslijed)
                .build();
    }

    @Override
    ArrayAdapter createAdapter (DaoSession session) {
        // The base adapter uses the simple_list_item_1 layout, and its text1 label is overwritten
        // with the group name.
        return new SelectableAdapter<Grupe>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Grupe rec = getItem(position);

                TextView label = (TextView) view.findViewById(android.R.id.text1);
                label.setText(rec.getNaziv());

                return view;
            }

            @Override
            public long getItemId(int position) {
                // Returning the entity id lets onListItemClick and the suggestion search match
                // rows by their database ids.
                return getItem(position).getId();
            }
        };
    }

    @Override
    Object findItem (long id) {
        return session.getGrupeDao().load(id);
    }

    @Override
    void removeEntity (Object object) {
        Grupe grupa = (Grupe) object;

        session.delete(grupa);

        grupa.setChanged(true);
    }
}
