/*
 * Edits one Npu record. onCreateView inflates the form, picks a numeric or text keyboard for the
 * label from the country flavour, offers 1 or 2 copies and fills the printer spinner. loadEntity
 * then copies an existing record into the form, or starts a new record with defaults. saveEntity
 * validates the form, throws IllegalArgumentException with a localized message at the first bad
 * field, and inserts or updates through the session's DAO. The label and next-invoice fields are
 * editable only while inserting.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;

import java.text.ParseException;
import java.util.List;

public class NpuEditFragment extends EditFragmentBase {
	
	private EditText labelEdit;
	private EditText descriptionEdit;
	private EditText nextInvoiceEdit;
	private CheckBox inactiveBox;
	private RadioGroup formatGroup;
	private EditText documentNameEdit;
	private EditText headerEdit;
	private EditText footerEdit;
    private Spinner copiesSpinner;
    private Spinner defaultPrinterSpinner;
    private ViewGroup allowedContainer;
	
	private Npu npu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.edit_npu, container, false);
		
		labelEdit=(EditText)v.findViewById(R.id.naziv1);
		descriptionEdit=(EditText)v.findViewById(R.id.opis_npu);
		nextInvoiceEdit=(EditText)v.findViewById(R.id.iduci_racun);
		inactiveBox=(CheckBox)v.findViewById(R.id.neaktivan);
		formatGroup=(RadioGroup)v.findViewById(R.id.formatracuna);
		documentNameEdit=(EditText)v.findViewById(R.id.nazivDokumenta);
		headerEdit=(EditText)v.findViewById(R.id.npuheader);
		footerEdit=(EditText)v.findViewById(R.id.npufooter);
		if (FiskalApplicationBase.flavourCountry==Flavours.Country.hr){
		labelEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else {
			labelEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		// Positions 0 and 1 hold copy counts 1 and 2, so loadEntity selects count minus 1 and
		// saveEntity stores position plus 1; a stored count of 2 selects position 1.
		copiesSpinner=(Spinner)v.findViewById(R.id.brojKopija);
		ArrayAdapter<Integer> adapter=new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item,new Integer[]{1,2});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		copiesSpinner.setAdapter(adapter);
        defaultPrinterSpinner=(Spinner)v.findViewById(R.id.default_printer);
		fillPrinterSpinner(defaultPrinterSpinner);
        // Load and save both check this container for null and skip the allowed-types handling
        // when it is absent; each child is a CheckBox whose String tag is a type code.
        allowedContainer=(ViewGroup) v.findViewById(R.id.dozvoljeni_np);
		
		return v;
	}
	
	/**
	 * Lists only printers whose Aktivan flag is true and puts a synthetic first entry with id
	 * Long.MIN_VALUE in front of them. getItemId returns each printer's id, so saveEntity can
	 * recognise that entry by its id, and both views replace the row text with getNaziv.
	 */
	private void fillPrinterSpinner(Spinner spinner) {
		
		List<Printeri> list = session.getPrinteriDao().queryBuilder()
                                     .where(PrinteriDao.Properties.Aktivan.eq(true))
                                     .list();
		
		// first entry stands for the system default printer
		Printeri defaultItem = new Printeri();
		defaultItem.setId(Long.MIN_VALUE);
		defaultItem.setNaziv(FiskalApplicationBase.getResourceString(R.string.NpuEditFragment_default_printer_sistemski));
	    list.add(0, defaultItem);
		
		ArrayAdapter<Printeri> adapter=new ArrayAdapter<Printeri>(getActivity(), android.R.layout.simple_spinner_item,android.R.id.text1,list){

			@Override
			public long getItemId(int position) {
				return getItem(position).getId();
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView view=(TextView) super.getDropDownView(position, convertView, parent);
				view.setText(getItem(position).getNaziv());
				return view;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				TextView view=(TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getNaziv());
				return view;
			}
			
		};
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
    }

	@Override
	void loadEntity() {
		
		// An existing record fills every field. A missing one switches to insert mode and seeds
		// defaults: next invoice 1, the standard document title, empty header and footer, the
		// invoice format from preferences (Maloprodajni when unset), and one copy.
		npu=session.getNpuDao().load(entityId);
		
		if (npu!=null){
			labelEdit.setText(npu.getOznakaNpu());
			descriptionEdit.setText(npu.getOpis());
			documentNameEdit.setText(npu.getNazivDokumenta());
			headerEdit.setText(npu.getHeader());
			footerEdit.setText(npu.getFooter());
			copiesSpinner.setSelection(npu.getBrojKopija()-1);
			
			if (allowedContainer!=null){
				String allowed=npu.getDozvoljeniTipoviPlacanja();
				for (int i=0;i<allowedContainer.getChildCount();i++){
					CheckBox checkBox=(CheckBox) allowedContainer.getChildAt(i);
					// A box is checked when its tag occurs anywhere in the stored string, which
					// saveEntity builds by joining the tags of checked boxes.
					checkBox.setChecked(allowed.contains((String) checkBox.getTag()));
				}
			}
			
			// Selects the printer whose id equals the stored default printer. If none matches, the
			// spinner keeps position 0, the system-default entry.
			for (int i=0;i<defaultPrinterSpinner.getCount();i++){
				Printeri printeri=(Printeri) defaultPrinterSpinner.getItemAtPosition(i);
				if (printeri.getId()==npu.getDefaultPrinter()){
					defaultPrinterSpinner.setSelection(i);
					break;
				}
			}
		}
		else {
			inserting=true;
			npu=new Npu();
			//default values
			npu.setOznakaRacuna(1);
			documentNameEdit.setText(getString(R.string.RacunReport_format_racun_naslov));
			headerEdit.setText("");
			footerEdit.setText("");
			int format=FiskalApplicationBase.getPreferences().getInt(R.string.key_format_racuna,Common.FormatRacuna.Maloprodajni.ordinal());
			npu.setFormatRacuna(format);
			copiesSpinner.setSelection(0);
		}
		
		// For existing records the label and next invoice number show their stored values but
		// cannot be edited.
		labelEdit.setEnabled(inserting);
		nextInvoiceEdit.setEnabled(inserting);
		
		// Any stored format other than Veleprodajni is shown as Maloprodajni.
		if (npu.getFormatRacuna()==Common.FormatRacuna.Veleprodajni.ordinal()){
			formatGroup.check(R.id.veleprodajni);
		}
		else {
			formatGroup.check(R.id.maloprodajni);
		}
		
		nextInvoiceEdit.setText(String.valueOf(npu.getOznakaRacuna()));
		
		inactiveBox.setChecked(npu.getNeaktivan());
		
	}

	/**
	 * Checks run in this order: label, next invoice, description, document name. The first failure
	 * throws, after the inactive flag and format have already been set on the entity. Header and
	 * footer may be empty and are stored as empty strings.
	 */
	@Override
	long saveEntity() throws ParseException,NumberFormatException {
		
		npu.setNeaktivan(inactiveBox.isChecked());
		
		
		FiskalPreferences pref=FiskalPreferences.getInstance(getActivity());
		if (formatGroup.getCheckedRadioButtonId()==R.id.veleprodajni){
			npu.setFormatRacuna(Common.FormatRacuna.Veleprodajni.ordinal());
		}
		else{
			npu.setFormatRacuna(Common.FormatRacuna.Maloprodajni.ordinal());
		}

		// The label must pass the country's positive-number check, must not be empty, and must
		// differ, ignoring case, from pref.getOznakaNpu(). For example, if that returns 3,
		// entering 3 fails with errOznakaNpu1.
		if (!FiskalApplicationBase.mCountry.isPositiveNumber(labelEdit.getText().toString())) {
			throw new IllegalArgumentException(getString(R.string.errOznakaNpu6));
		}else if (labelEdit.length()>0){
			
			String oznakaNpu=labelEdit.getText().toString();
			
			if (oznakaNpu.equalsIgnoreCase(pref.getOznakaNpu())){
				throw new IllegalArgumentException(getString(R.string.errOznakaNpu1));
			}
			npu.setOznakaNpu(oznakaNpu);
		}
		else{
			throw new IllegalArgumentException(getString(R.string.errOznakaNpu2));
		}
		
		if (nextInvoiceEdit.length()>0){
			// parseInt throws NumberFormatException, which this method declares, for text that is
			// not an integer or does not fit in an int.
			npu.setOznakaRacuna(Integer.parseInt(nextInvoiceEdit.getText().toString()));
		}
		else {
			throw new IllegalArgumentException(getString(R.string.errOznakaNpu3));
		}
		if (descriptionEdit.length()>0){
			npu.setOpis(descriptionEdit.getText().toString());
		}
		else {
			throw new IllegalArgumentException(getString(R.string.errOznakaNpu4));
		}
		
		if (documentNameEdit.length()>0){
			npu.setNazivDokumenta(documentNameEdit.getText().toString());
		}
		else {
			throw new IllegalArgumentException(getString(R.string.errOznakaNpu5));
		}
		
		if (headerEdit.length()>0){
			npu.setHeader(headerEdit.getText().toString());
		}
		else {
			npu.setHeader("");
		}
		
		if (footerEdit.length()>0){
			npu.setFooter(footerEdit.getText().toString());
		}
		else {
			npu.setFooter("");
		}
		
		// The synthetic first entry's id Long.MIN_VALUE is stored as a null default printer.
		if (defaultPrinterSpinner.getSelectedItemId() != Long.MIN_VALUE) {
			npu.setDefaultPrinter(defaultPrinterSpinner.getSelectedItemId());
		} else {
			npu.setDefaultPrinter(null);
		}
		
		if (allowedContainer!=null){
			// Joins the tags of checked boxes in child order with no separator. For example,
			// checked tags A and B give AB, and no checked box gives an empty string.
			StringBuilder sb=new StringBuilder();
			for (int i=0;i<allowedContainer.getChildCount();i++){
				CheckBox checkBox=(CheckBox) allowedContainer.getChildAt(i);
				if (checkBox.isChecked()){
					sb.append((String) checkBox.getTag());
				}
			}
			npu.setDozvoljeniTipoviPlacanja(sb.toString());
		}
		
		npu.setBrojKopija(copiesSpinner.getSelectedItemPosition()+1);
		
		
		// insert returns the new row id and update keeps entityId. On an SQLiteException the
		// entity is refreshed from the database and the exception is rethrown.
		try {
			if (inserting){
				return  session.getNpuDao().insert(npu);
			}
			else {
				session.getNpuDao().update(npu);
				return entityId;
			}
		} catch (SQLiteException e) {
			session.getNpuDao().refresh(npu);
			throw e;
		}
	}

}
