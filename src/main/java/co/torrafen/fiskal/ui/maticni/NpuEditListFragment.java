/*
 * Lists every Npu record ordered by id, showing each as its label and description joined by a
 * space, with the record id as the item id. Records are never deleted from here: removeEntity only
 * shows a toast, and a long press is consumed with another toast.
 */
package co.torrafen.fiskal.ui.maticni;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;

public class NpuEditListFragment extends EditListFragmentBase  {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		query = session.getNpuDao().queryBuilder().orderAsc(NpuDao.Properties.Id).build();
	}

	@Override
	ArrayAdapter createAdapter(DaoSession session) {
		
		SelectableAdapter adapter=new SelectableAdapter<Npu>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View v = super.getView(position, convertView, parent);
				
				Npu item = getItem(position);
				
				final TextView textView=(TextView) v.findViewById(android.R.id.text1);
				
								
				textView.setText(item.getOznakaNpu()+" "+item.getOpis());
				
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
		return session.getNpuDao().load(id);
	}

	@Override
	void removeEntity(Object item) {
		// Shows a message in place of deleting, so the record stays in the database and in the
		// list.
		Toast.makeText(getActivity(), getString(R.string.errBrisanjeNpuNijeDozvoljeno), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		Toast.makeText(getActivity(), getString(R.string.errNemaBrisanjaNpu), Toast.LENGTH_SHORT).show();
		
		// Returning true marks the long click as handled, and the base class handler is not called
		// because super is not invoked.
		return true;
	}
}
