/*
 * Lists Operateri records that are not flagged Deleted, ordered by Oznaka, showing each Oznaka
 * with the record id as the item id. It also handles lookup by id and removal for
 * EditListFragmentBase. removeEntity refuses to remove the only non-deleted administrator.
 * Otherwise it deletes the row, or flags it deleted when a constraint blocks the delete.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

public class OperateriEditListFragment extends EditListFragmentBase  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		query=session.getOperateriDao().queryBuilder().orderAsc(OperateriDao.Properties.Oznaka).where(OperateriDao.Properties.Deleted.notEq(true)).build();
	}

	@Override
	ArrayAdapter createAdapter(DaoSession session) {
		SelectableAdapter adapter=new SelectableAdapter<Operateri>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				
				Operateri item = getItem(position);
				
				TextView textView=(TextView) v.findViewById(android.R.id.text1);
				textView.setText(item.getOznaka());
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
			
		return session.getOperateriDao().load(id);
	}

	@Override
	void removeEntity(Object item) {
		
		Operateri operater1 = (Operateri) item;
		
		if (operater1.getAdmin()){
			
			// The count includes this operator, so a count of 1 means it is the only non-deleted
			// admin and removal is refused with a toast. With 2 or more admins, removal proceeds
			// as for a non-admin.
			long count = session.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.eq(false), OperateriDao.Properties.Admin.eq(true)).count();
			if (count==1){
				Toast.makeText(getActivity(), getString(R.string.errMoraPostojatiAdmin), Toast.LENGTH_SHORT).show();
			}
			else {
				
				//trajno brisanje
				try {				
					// If a constraint blocks the hard delete, the row is kept with Deleted and
					// Changed set and updated, which drops it from the list query.
					session.delete(operater1);
				} catch (SQLiteConstraintException e) {		
					operater1.setDeleted(true);
					operater1.setChanged(true);
					session.update(operater1);
				}
				
			}
			
		}
		else
		{
			
			//trajno brisanje
			try {				
				// Same fallback as for admins: a constraint failure turns the hard delete into an
				// update with Deleted and Changed set.
				session.delete(operater1);
			} catch (SQLiteConstraintException e) {		
				
				operater1.setDeleted(true);
				operater1.setChanged(true);
				session.update(operater1);
				
			}
			
		}
	
		// Changed is set on the in-memory entity in every branch, including the refused case.
		operater1.setChanged(true);
		
	}

	
	
	

}
