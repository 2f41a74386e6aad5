/*
 * Edits one NaciniPlacanja record. onCreateView inflates the form and keeps its name field and
 * type spinner. loadEntity fills the spinner with five fixed code and label pairs, then loads the
 * record by entityId or starts a new one. saveEntity copies the form back and writes it through
 * the session's DAO. loadEntity must run after onCreateView because it writes into those views,
 * and saveEntity relies on loadEntity having set nacinPlacanja and the inserting flag.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.util.Common;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NaciniPlacanjaEditFragment extends EditFragmentBase {
	
	private NaciniPlacanja nacinPlacanja;

	private EditText nameEdit;
	private Spinner typeSpinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_naciniplacanja, container,false);
		
		nameEdit = (EditText) v.findViewById(R.id.naziv1);
		typeSpinner = (Spinner) v.findViewById(R.id.tip);
		
		return v;
	}

	/**
	 * Marks the entity changed, and also inserted when new, before storing it. insert returns the
	 * new row id, while update returns the existing entityId. On an SQLiteException the entity is
	 * refreshed from the database and the exception is rethrown to the caller.
	 */
	@Override
	long saveEntity() throws ParseException, NumberFormatException {
		nacinPlacanja.setChanged(true);
		if (inserting){
			nacinPlacanja.setInserted(true);
		}
		
		nacinPlacanja.setOznaka(nameEdit.getText().toString());
		
		// With nothing selected, getSelectedItem returns null and the stored type code is left as
		// it was.
		OptionItem item=(OptionItem) typeSpinner.getSelectedItem();
		if (item!=null){
			nacinPlacanja.setOznakaf(item.code);
		}
		
		try {
			if (inserting){
				return  session.getNaciniPlacanjaDao().insert(nacinPlacanja);
			}
			else {
				session.getNaciniPlacanjaDao().update(nacinPlacanja);
				return entityId;
			}
		} catch (SQLiteException e) {
			session.getNaciniPlacanjaDao().refresh(nacinPlacanja);
			throw e;
		}
		
	}

	@Override
	void loadEntity() {
		
		List <OptionItem> items=new ArrayList<OptionItem>();
		items.add(new OptionItem(Common.NACINP_TIP_GOTOVINA,getString(R.string.fiskalizacija_nacinPacanjaGotovina)));
		items.add(new OptionItem(Common.NACINP_TIP_KARTICE,getString(R.string.fiskalizacija_nacinPacanjaKartice)));
		items.add(new OptionItem(Common.NACINP_TIP_CEKOVI,getString(R.string.fiskalizacija_nacinPacanjaCekovi)));
		items.add(new OptionItem(Common.NACINP_TIP_TRANSAKCIJSKI,getString(R.string.fiskalizacija_nacinPacanjaTransakcijski)));
		items.add(new OptionItem(Common.NACINP_TIP_OSTALO,getString(R.string.fiskalizacija_nacinPacanjaOstalo)));
		
		// Both overridden views render item.label, not OptionItem.toString, and the closed spinner
		// shows it in white text.
		ArrayAdapter <OptionItem> adapter=new ArrayAdapter<OptionItem>(getActivity(), android.R.layout.simple_list_item_1,android.R.id.text1,items){
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view=super.getView(position, convertView, parent);
				
				OptionItem item=getItem(position);
				
				final TextView textView=(TextView) view.findViewById(android.R.id.text1);
				
				String resource=item.label;
				
				textView.setText(resource);
				
				textView.setTextColor(Color.WHITE);
				
				return view;
			}
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				
				// Reuses getView so the drop-down shows the same label; only the text colour
				// changes, to black for API level 10 and below.
				View v2 = getView(position, convertView, parent);
				
				// older platforms draw a light drop-down background
				if (android.os.Build.VERSION.SDK_INT<=10){
				TextView text=(TextView) v2.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				}
				
				return v2;
			}
		};
		typeSpinner.setAdapter(adapter);
		
		// A null load result means no row with entityId exists, so the fragment switches to insert
		// mode with a blank entity.
		nacinPlacanja = session.getNaciniPlacanjaDao().load(entityId);
		if (nacinPlacanja == null) {
			inserting = true;
			nacinPlacanja =  new NaciniPlacanja();
		}
		
		nameEdit.setText(nacinPlacanja.getOznaka());
		
		// Codes match ignoring case, and the loop has no break, so the last match wins. An unknown
		// code leaves the spinner's default selection, and a null code requests no selection with
		// -1.
		if (nacinPlacanja.getOznakaf()!=null){
		for (int i=0;i<items.size();i++){
			if (items.get(i).code.equalsIgnoreCase(nacinPlacanja.getOznakaf())){
				typeSpinner.setSelection(i);
			}
		}
		}
		else {
			typeSpinner.setSelection(-1);
		}
		
	}

	/**
	 * Pairs a stored type code with its display label; saveEntity writes only code, and label is
	 * only shown.
	 */
	class OptionItem {
		
		String code;
		String label;
		
		public OptionItem(String code, String label) {
			super();
			this.code = code;
			this.label = label;
		}
		
		
		
	}
	
	
	

}
