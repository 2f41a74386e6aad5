/*
 * Edits one tax group. A taxation-type radio group chooses either taxable, stored as a null
 * zero-rate reason, or one of three zero-rate reasons stored as Common.Pdv0Razlozi ordinals. The
 * PDV and PNP rates are entered as decimals and stored as whole hundredths, for example 25.5
 * becomes 2550. loadEntity fills the views from the loaded or new entity and saveEntity writes
 * them back, then inserts or updates through the DAO. The fragment listens to its own radio group,
 * so the PDV rate can only be edited for the taxable type.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Registered on taxTypeGroup in onCreateView, so onCheckedChanged below runs for every type
 * change, including those made by loadEntity.
 */
public class PorezneGrupeEditFragment extends EditFragmentBase implements
        RadioGroup.OnCheckedChangeListener {

    private EditText pdvRateField, nameField, pnpRateField;
    private PorezneGrupe taxGroup;
    private RadioGroup taxTypeGroup;
    private View pnpRow;

    private RadioButton pdvTaxableButton, pdvExemptButton, pdvNotSubjectButton, pdvMarginButton;

    /**
     * Formats stored hundredths for display with two decimals in the default locale, for example
     * 2550 / 100 = 25.5, shown as "25.50" or "25,50".
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public PorezneGrupeEditFragment() {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_porezne_grupe, container, false);
        nameField = view.findViewById(R.id.naziv1);
        taxTypeGroup = view.findViewById(R.id.tipOporezivanja);
        pdvTaxableButton = view.findViewById(R.id.pdv_oporezivo);
        pdvExemptButton = view.findViewById(R.id.pdv_oslobodjeno);
        pdvNotSubjectButton = view.findViewById(R.id.pdv_ne_podlijeze);
        pdvMarginButton = view.findViewById(R.id.pdv_marza);
        // Registered before loadEntity checks a button, so loading also sets whether the rate
        // field is enabled. Any zero the listener writes is replaced afterwards when loadEntity
        // sets the stored rate.
        taxTypeGroup.setOnCheckedChangeListener(this);
        pdvRateField = view.findViewById(R.id.stopaPdv);
        pnpRateField = view.findViewById(R.id.stopaPnp);
        pnpRow = view.findViewById(R.id.row_pnp);
        // The PNP rate row is visible only when the country has special fiscal rules. The field is
        // still read on save, and its text comes from the stored PNP rate.
        if (FiskalApplicationBase.mCountry.hasSpecialFiscalRules())
            pnpRow.setVisibility(View.VISIBLE);
        else
            pnpRow.setVisibility(View.GONE);
        return view;
    }

    @Override
    long saveEntity() throws ParseException {
        taxGroup.setChanged(true);
        if (inserting)
            taxGroup.setInserted(true);

        taxGroup.setNaziv(nameField.getText().toString());
        // Every save clears the short name and the deleted flag, whatever they held before.
        taxGroup.setNazivKratko("");
        taxGroup.setDeleted(false);

        // If no type is checked, none of the branches runs and the existing Pdv0razlog is kept.
        if (taxTypeGroup.getCheckedRadioButtonId() == R.id.pdv_oporezivo) {
            taxGroup.setPdv0razlog((Integer) null);

        } else if (taxTypeGroup.getCheckedRadioButtonId() == R.id.pdv_ne_podlijeze) {
            taxGroup.setPdv0razlog(Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal());

        } else if (taxTypeGroup.getCheckedRadioButtonId() == R.id.pdv_oslobodjeno) {
            taxGroup.setPdv0razlog(Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal());

        } else if (taxTypeGroup.getCheckedRadioButtonId() == R.id.pdv_marza) {
            taxGroup.setPdv0razlog(Common.Pdv0Razlozi.OporezivanjeMarze.ordinal());
        }

        // Both rates default to 0 when their field is empty. A filled field has its comma turned
        // into a dot and is parsed with the US format. The result is multiplied by 100 and rounded
        // to the nearest integer, so "25,5" becomes 25.5f, then 2550.
        int pdvRate = 0;
        int pnpRate = 0;
        NumberFormat usFormat = NumberFormat.getNumberInstance(Locale.US);

        if (pdvRateField.length() > 0) {
            pdvRate = Math.round(usFormat.parse(pdvRateField.getText().toString().replace(',', '.')).floatValue() * 100);
        }

        if (pnpRateField.length() > 0) {
            pnpRate = Math.round(usFormat.parse(pnpRateField.getText().toString().replace(',', '.')).floatValue() * 100);
        }

        taxGroup.setStopaPdv(pdvRate);
        taxGroup.setStopaPnp(pnpRate);

        long taxGrupId;
        // Same pattern as the other editors: insert returns the new id, update keeps entityId, and
        // on a database error the entity is refreshed from the database before the error is thrown
        // again.
        try {
            if (inserting) {
                taxGrupId = session.getPorezneGrupeDao().insert(taxGroup);
            } else {
                session.getPorezneGrupeDao().update(taxGroup);
                taxGrupId = entityId;
            }
        } catch (SQLiteException sqle) {
            session.getPorezneGrupeDao().refresh(taxGroup);
            throw sqle;
        }

        return taxGrupId;
    }

    @Override
    void loadEntity() {
        // A missing row starts a new, empty group, whose null Pdv0razlog selects the taxable
        // button below.
        taxGroup = session.getPorezneGrupeDao().load(entityId);
        if (taxGroup == null) {
            inserting = true;
            taxGroup = new PorezneGrupe();
        }

        // The taxable button is checked exactly when there is no zero-rate reason. Otherwise the
        // button whose ordinal matches the stored reason is checked.
        pdvTaxableButton.setChecked(taxGroup.getPdv0razlog() == null);
        if (taxGroup.getPdv0razlog() != null) {
            pdvExemptButton.setChecked(taxGroup.getPdv0razlog() == Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal());
            pdvNotSubjectButton.setChecked(taxGroup.getPdv0razlog() == Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal());
            pdvMarginButton.setChecked(taxGroup.getPdv0razlog() == Common.Pdv0Razlozi.OporezivanjeMarze.ordinal());
        }

        nameField.setText(taxGroup.getNaziv());
        // Stored hundredths are divided by 100 for display, so 2550 is shown as 25.50 and matches
        // the scaling in saveEntity.
        pdvRateField.setText(numberFormat.format((float) taxGroup.getStopaPdv() / 100));
        pnpRateField.setText(numberFormat.format((float) taxGroup.getStopaPnp() / 100));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the taxable type can have a PDV rate. Every other type disables the field and sets
        // it to 0, so the next save stores a rate of 0.
        pdvRateField.setEnabled(checkedId == R.id.pdv_oporezivo);
        if (checkedId != R.id.pdv_oporezivo)
            pdvRateField.setText(numberFormat.format(0));
    }

}
