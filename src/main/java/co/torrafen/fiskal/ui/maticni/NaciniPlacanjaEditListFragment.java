/*
 * Lists NaciniPlacanja records whose Deleted flag is not true and supplies the hooks that
 * EditListFragmentBase calls. These are an adapter that shows each Oznaka and uses the row id as
 * the item id, a load by id, and removal.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;

public class NaciniPlacanjaEditListFragment extends EditListFragmentBase  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		 query=session.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.notEq(true)).build();
		
	}

	@Override
	ArrayAdapter createAdapter(DaoSession session) {
		
		SelectableAdapter adapter=new SelectableAdapter<NaciniPlacanja>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View v = super.getView(position, convertView, parent);
				
				NaciniPlacanja item = getItem(position);
				
				TextView text=(TextView) v.findViewById(android.R.id.text1);
				text.setText(item.getOznaka());
				
				return v;
			}

			@Override
			public long getItemId(int position) {
				
				return getItem(position).getId();
			}
			
		};
		
		return adapter;
		
	}

	@Override
	Object findItem(long id) {
		
		return session.getNaciniPlacanjaDao().load(id);
		
	}

	/**
	 * Tries a hard delete first; if a constraint blocks it, the row is kept and updated with
	 * Deleted and Changed set, so the list query no longer returns it. Either way, the in-memory
	 * entity ends with both flags set.
	 */
	@Override
	void removeEntity(Object item) {
		
		NaciniPlacanja nacinPlacanja1 = (NaciniPlacanja) item;
		
		try {
			 session.delete(nacinPlacanja1);
		} catch (SQLiteConstraintException e) {
			nacinPlacanja1.setDeleted(true);
			nacinPlacanja1.setChanged(true);
			 session.update(nacinPlacanja1);
		}
		
		nacinPlacanja1.setDeleted(true);
		
		nacinPlacanja1.setChanged(true);
		
	}

}
