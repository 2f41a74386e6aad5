/*
 * Edits one partner record. loadEntity loads the row for entityId, or starts a new partner with
 * defaults, and copies its values into the views bound in onCreateView, so it must run after the
 * view exists. saveEntity checks the form, copies the values back into that same partner object
 * and then inserts or updates it through the session's DAO. The inserting flag and entityId from
 * the base class decide which of the two is used and which id is returned. The PDV status buttons
 * also control whether the OIB field is enabled and whether an OIB is checked and stored.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Edit form for one Partneri row. The PDV status radio group decides whether an OIB is required,
 * and the chosen status is stored as a Common.PartnerStatus ordinal through setStatus.
 */
public class PartneriEditFragment extends EditFragmentBase {

    /**
     * Bound in onCreateView, so they are null until the view has been inflated.
     */
    private EditText oibField, nameField, addressField, emailField, mobileField, discountField, delayField, partnerCodeField;
    private RadioGroup pdvStatusGroup;
    private RadioButton privateStatusButton, nonPdvStatusButton, pdvStatusButton;
    private TextView idItemView;
    private View idRowView;
    /**
     * Loaded or created in loadEntity and then changed in place by saveEntity, so loadEntity must
     * run before any save.
     */
    private Partneri partner;
    NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public PartneriEditFragment() {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_partneri, container, false);
        idItemView = view.findViewById(R.id.id_stavke);
        idRowView = view.findViewById(R.id.tablerow_id);
        nameField = view.findViewById(R.id.naziv1);
        addressField = view.findViewById(R.id.adresa_partnera);
        oibField = view.findViewById(R.id.oib);
        delayField = view.findViewById(R.id.odgoda);
        discountField = view.findViewById(R.id.popust);
        emailField = view.findViewById(R.id.email);
        mobileField = view.findViewById(R.id.mobitel);
        partnerCodeField = view.findViewById(R.id.sifraPartnera);
        pdvStatusGroup = view.findViewById(R.id.pdvStatus);
        privateStatusButton = view.findViewById(R.id.statusPrivatna);
        nonPdvStatusButton = view.findViewById(R.id.statusNijePDV);
        pdvStatusButton = view.findViewById(R.id.statusPDV);
        return view;
    }

    @Override
    long saveEntity() throws ParseException {
        partner.setChanged(true);
        if (inserting)
            partner.setInserted(true);

        // An empty name stops the save before any field is copied, but the changed and inserted
        // flags set above stay on the in-memory entity.
        if (nameField.getText().length() == 0)
            throw new IllegalArgumentException(getString(R.string.errNijeUnesenNazivPartnera));

        // Any checked id other than the PDV and non-PDV buttons falls through to Privatni, and
        // that includes no selection at all (-1).
        if (pdvStatusGroup.getCheckedRadioButtonId() == R.id.statusPDV)
            partner.setStatus(Common.PartnerStatus.UsustavuPDV.ordinal());
        else if (pdvStatusGroup.getCheckedRadioButtonId() == R.id.statusNijePDV)
            partner.setStatus(Common.PartnerStatus.NijeUsustavuPDv.ordinal());
        else
            partner.setStatus(Common.PartnerStatus.Privatni.ordinal());

        // Private partners need no OIB. The value stored through setOib is cleared, and whatever
        // the OIB field holds is ignored.
        if (partner.getStatus() == Common.PartnerStatus.Privatni.ordinal()) {
            partner.setOib((String) null);
        } else {
            // The OIB is only checked for the two PDV statuses. The country object decides whether
            // the text is valid, so an empty field is rejected only if isValidTaxNumber rejects
            // it.
            String oib = oibField.getText().toString();
            
            if (!FiskalApplicationBase.mCountry.isValidTaxNumber(oib))
                throw new IllegalArgumentException(getString(R.string.errNeispravanOib));
            partner.setOib(oib);
        }

        // An empty code is stored as null, not as an empty string, so a blank code and no code are
        // the same in the database.
        if (partnerCodeField.length() > 0)
            partner.setSifra(partnerCodeField.getText().toString());
        else
            partner.setSifra(null);

        partner.updateName(nameField.getText().toString());
        partner.setAdresa(addressField.getText().toString());
        partner.setEmail(emailField.getText().toString());
        partner.setMobitel(mobileField.getText().toString());

        // A comma is turned into a dot so that both "12,5" and "12.5" parse with the US format.
        // The value is then cut to a whole number, so "12,75" becomes 12.75f, then (int) 12, and
        // is stored as 12.0. Text that does not start with a number throws ParseException, which
        // goes to the caller.
        if (discountField.length() > 0) {
            NumberFormat usFormat = NumberFormat.getNumberInstance(Locale.US);
            float postotak = usFormat.parse(discountField.getText().toString().replace(',', '.')).floatValue();
            partner.setPopust((double) ((int) postotak));
        } else {
            partner.setPopust((double) 0);
        }

        // An empty delay field keeps the stored delay. Text that is not an integer throws
        // NumberFormatException.
        if (delayField.length() > 0)
            partner.setOdgodaPlacanja(Integer.parseInt(delayField.getText().toString()));

        long partnerId;
        // An insert returns the new row id. An update keeps entityId. On a database error, refresh
        // reloads the entity's fields from the database so the form's values are not kept in
        // memory, and then the error is thrown again.
        try {
            if (inserting) {
                partnerId = session.getPartneriDao().insert(partner);
            } else {
                session.getPartneriDao().update(partner);
                partnerId = entityId;
            }
        } catch (SQLiteException sqle) {
            session.getPartneriDao().refresh(partner);
            throw sqle;
        }

        return partnerId;
    }

    @Override
    void loadEntity() {
        // load returns null when no row has entityId. That switches the fragment into insert mode,
        // hides the ID row and fills empty defaults so the fields below never show null for email,
        // mobile or discount.
        partner = session.getPartneriDao().load(entityId);
        if (partner == null) {
            inserting = true;
            partner = new Partneri();
            partner.setDeleted(false);
            partner.setEmail("");
            partner.setMobitel("");
            partner.setPopust((double) 0);
            idRowView.setVisibility(View.GONE);
        } else {
            idItemView.setText(partner.getId() + "");
        }

        // All three buttons are cleared first. If the stored status matches none of the three
        // ordinals, none stays checked, and a later save treats it as Privatni.
        nonPdvStatusButton.setChecked(false);
        pdvStatusButton.setChecked(false);
        privateStatusButton.setChecked(false);
        if (partner.getStatus() == Common.PartnerStatus.NijeUsustavuPDv.ordinal()) {
            nonPdvStatusButton.setChecked(true);
        } else if (partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal()) {
            pdvStatusButton.setChecked(true);
        } else if (partner.getStatus() == Common.PartnerStatus.Privatni.ordinal()) {
            privateStatusButton.setChecked(true);

        }

        // Matches the rule in saveEntity: the OIB can only be edited for statuses other than
        // Privatni.
        oibField.setEnabled(partner.getStatus() != Common.PartnerStatus.Privatni.ordinal());
        if (partner.getOib() != null)
            oibField.setText(partner.getOib());

        // The discount is shown through string concatenation, so a stored 12.0 appears as "12.0".
        // The save path reads it back with the same comma and dot handling.
        discountField.setText(partner.getPopust() + "");
        delayField.setText(String.valueOf(partner.getOdgodaPlacanja()));
        if (partner.getSifra() != null)
            partnerCodeField.setText(partner.getSifra());
        if (partner.getNaziv() != null)
            nameField.setText(partner.getNaziv());
        if (partner.getAdresa() != null)
            addressField.setText(partner.getAdresa());
        if (partner.getEmail() != null)
            emailField.setText(partner.getEmail());
        if (partner.getMobitel() != null)
            mobileField.setText(partner.getMobitel());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        // Checked again on every change passed here, so selecting Privatni disables the OIB field
        // and any other status enables it.
        oibField.setEnabled(!privateStatusButton.isChecked());
    }
}
