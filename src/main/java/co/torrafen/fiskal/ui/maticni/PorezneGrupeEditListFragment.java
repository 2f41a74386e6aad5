/*
 * Lists tax groups that are not flagged deleted, sorted by name, and links them to the base list
 * fragment. The adapter shows each group's name and uses its database id as the row id, which
 * findItem then uses to load the entity again. removeEntity deletes the row through the session.
 */
package co.torrafen.fiskal.ui.maticni;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;

public class PorezneGrupeEditListFragment extends EditListFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The query is built after super.onCreate, and only rows whose Deleted property is not
        // true appear in the list.
        query = session.getPorezneGrupeDao().queryBuilder()
                .orderAsc(PorezneGrupeDao.Properties.Naziv)
                .where(PorezneGrupeDao.Properties.Deleted.notEq(true)).build();
    }

    @Override
    ArrayAdapter createAdapter(DaoSession session) {
        return new EditListFragmentBase.SelectableAdapter<PorezneGrupe>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                PorezneGrupe poreznaGrupa = getItem(position);
                TextView text = row.findViewById(android.R.id.text1);
                text.setText(poreznaGrupa.getNaziv());
                return row;
            }

            @Override
            public long getItemId(int position) {
                // The row id is the entity's primary key, so the ids the base class gets from the
                // adapter can go straight to findItem.
                return getItem(position).getId();
            }
        };
    }

    @Override
    Object findItem(long id) {
        return session.getPorezneGrupeDao().load(id);
    }

    @Override
    void removeEntity(Object entity) {
        PorezneGrupe poreznaGrupa = (PorezneGrupe) entity;
        // The row is deleted first. The changed flag is then set only on the in-memory object, and
        // this method writes nothing more to the database.
        session.delete(poreznaGrupa);
        poreznaGrupa.setChanged(true);
    }

}
