/*
 * Edits one Operateri record. onCreateView binds the form, and loadEntity loads the record by
 * entityId or starts a new one, then copies it into the fields. saveEntity validates the tax
 * number and the password pair before writing through the session's DAO. onCheckedChanged extends
 * the base handler so that the last non-deleted administrator keeps that role.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

public class OperateriEditFragment extends EditFragmentBase {
	
	private Operateri operateri;

	private CheckBox adminBox;
	private CheckBox canExportBox;
	private CheckBox canImportBox;
	private CheckBox canEnterPriceBox;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText   passwordRepeatEdit;
	private EditText   oibEdit;
	private CheckBox canStornoBox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v=inflater.inflate(R.layout.edit_operateri, container, false);
		
		codeEdit=(EditText) v.findViewById(R.id.oznaka);
		passwordEdit=(EditText) v.findViewById(R.id.lozinka);
		passwordRepeatEdit=(EditText) v.findViewById(R.id.lozinka2);
		oibEdit=(EditText) v.findViewById(R.id.oib);
		adminBox=(CheckBox) v.findViewById(R.id.administrator);
		canExportBox=(CheckBox) v.findViewById(R.id.mozex);
		canImportBox=(CheckBox) v.findViewById(R.id.mozez);
		canEnterPriceBox=(CheckBox) v.findViewById(R.id.mozeUnosCijene);
		canStornoBox=(CheckBox) v.findViewById(R.id.mozeStorno);
		
		return v;
	}

	@Override
	void loadEntity() {
		operateri = session.getOperateriDao().load(entityId);
		if (operateri==null){
			inserting = true;
			
			operateri=new Operateri();
		}
		
		codeEdit.setText(operateri.getOznaka());
		oibEdit.setText(operateri.getOib());
		adminBox.setChecked(operateri.getAdmin());
		canExportBox.setChecked(operateri.getMozeX());
		canImportBox.setChecked(operateri.getMozeZ());
		canEnterPriceBox.setChecked(operateri.getMozeUnosCijene());
		canStornoBox.setChecked(operateri.getMozeStorno());
		
		// A null password leaves both fields empty. A stored password fills both fields, so the
		// pair matches on save when left untouched.
		if (operateri.getLozinka()!=null){
			passwordEdit.setText(operateri.getLozinka());
			passwordRepeatEdit.setText(operateri.getLozinka());
		}
	}

	@Override
	long saveEntity() {
		
		// Changed and Inserted are set before validation, so they remain set on the entity even
		// when a check below throws.
		operateri.setChanged(true);
		if (inserting){
			operateri.setInserted(true);
		}
		
		String oib=oibEdit.getText().toString();
		
		// The country object decides whether the tax number is valid, and an invalid value aborts
		// the save before any field is copied.
		if (!FiskalApplicationBase.mCountry.isValidTaxNumber(oib)){
			throw new IllegalArgumentException(getString(R.string.errNeispravanOib));
		}
		
		// On a mismatch both fields are cleared so the user must type them again. Equal values
		// pass, including two empty fields.
		if (!passwordEdit.getText().toString().equals(passwordRepeatEdit.getText().toString())){
			passwordEdit.setText("");
			passwordRepeatEdit.setText("");
			
			throw new IllegalArgumentException(getString(R.string.errLozinkeNisuJednake));
		}
		
		// An empty password is stored as null, which loadEntity then leaves out of the form.
		if (passwordEdit.getText().length()>0){
			operateri.setLozinka(passwordEdit.getText().toString());
		}
		else {
			operateri.setLozinka(null);
		}
		
		operateri.setOib(oib);
		operateri.setOznaka(codeEdit.getText().toString());
		operateri.setAdmin(adminBox.isChecked());
		operateri.setMozeX(canExportBox.isChecked());
		operateri.setMozeZ(canImportBox.isChecked());
		operateri.setMozeUnosCijene(canEnterPriceBox.isChecked());
		operateri.setMozeStorno(canStornoBox.isChecked());
		
		try {
			if (inserting){
				return  session.getOperateriDao().insert(operateri);
			}
			else {
				session.getOperateriDao().update(operateri);
				return entityId;
			}
		} catch (SQLiteException e) {
			session.getOperateriDao().refresh(operateri);
			throw e;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		// the last administrator cannot lose admin rights
		if (buttonView.getId()==R.id.administrator){
			if (!isChecked){
				// Reverts the uncheck only when the loaded entity is an admin and exactly one
				// non-deleted admin exists. With two admins either box may be cleared; with one,
				// the box is set back to checked and a toast is shown.
				if (operateri.getAdmin() && session.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.eq(false), OperateriDao.Properties.Admin.eq(true)).count()==1){
					Toast.makeText(getActivity(), getString(R.string.errMoraPostojatiAdmin), Toast.LENGTH_SHORT).show(); 
					buttonView.setChecked(true);
				}
			}
		}
	}
	
	

}
