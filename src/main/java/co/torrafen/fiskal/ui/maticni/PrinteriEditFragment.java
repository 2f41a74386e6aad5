/*
 * Edits one printer record. The driver spinner lists the supported driver types, using each
 * driver's id as its item id. The chosen driver decides whether an address is needed, which picker
 * the address button opens (a cloud printer list or a Bluetooth device list) and whether a code
 * page can be chosen. loadEntity loads or creates the printer and selects the spinner entries by
 * driver id and code page position. saveEntity checks name, address and character width, writes
 * the form into the entity and inserts or updates it through the DAO.
 */
package co.torrafen.fiskal.ui.maticni;

import android.bluetooth.BluetoothDevice;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.print.CloudPrintersListFragment;
import co.torrafen.fiskal.print.google_cloud.api.SearchResponse;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.fragment.BluetoothDeviceOdabirFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.License;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the address button and as callback for both pickers. Their results
 * only fill the address and name fields, and nothing is saved until saveEntity runs.
 */
public class PrinteriEditFragment extends EditFragmentBase
        implements View.OnClickListener, CloudPrintersListFragment.OnCloudPrinterSelectionListener, BluetoothDeviceOdabirFragment.OnDeviceOdabirListener {

    private EditText nameField, endLinesField;
    private TextView addressView;
    private EditText charWidthField;
    private CheckBox activeCheckBox;
    private Printeri printer;
    private Spinner driverSpinner;
    private Spinner codePageSpinner;
    private View qrCommandWrapper, addressButton;
    /**
     * These three buttons set the printer model: OCOM and ESCPOS store their names, and generic
     * stores null.
     */
    private CompoundButton ocomButton, escposButton, genericButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_printer, container, false);
        nameField = (EditText) view.findViewById(R.id.naziv1);
        addressView = (TextView) view.findViewById(R.id.adresa_printera);
        charWidthField = (EditText) view.findViewById(R.id.sirina_znakova);
        endLinesField = (EditText) view.findViewById(R.id.end_lines);
        activeCheckBox = (CheckBox) view.findViewById(R.id.aktivan);
        driverSpinner = (Spinner) view.findViewById(R.id.tip_driver);
        codePageSpinner = (Spinner) view.findViewById(R.id.code_page);

        ocomButton = (CompoundButton) view.findViewById(R.id.ocom);
        escposButton = (CompoundButton) view.findViewById(R.id.escpos);
        genericButton= (CompoundButton) view.findViewById(R.id.generic);
        addressButton = view.findViewById(R.id.btnAdresa);
        addressButton.setOnClickListener(this);

        qrCommandWrapper = view.findViewById(R.id.qr_command_wrapper);
        // Both spinners get this fragment as item-selected listener, and onItemSelected tells them
        // apart by view id.
        setupDriverSpinner();
        setupCodePageSpinner();

        FiskalPreferences p = FiskalApplicationBase.getPreferences();

        // Only applies when the country does not support offline mode. There, the character width
        // can be edited only with a PLUS licence, and the demo licence type is assumed when no
        // licence preference is stored.
        if (!FiskalApplicationBase.mCountry.supportsOffline()) {
            int tipLicence = p.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);

            charWidthField.setEnabled(
                    tipLicence == License.TIP_LICENCE_PLUS);
        }
        // The QR command section is shown only in the si country flavour.
        qrCommandWrapper.setVisibility(FiskalApplicationBase.flavourCountry == Flavours.Country.si ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Offers only the driver types that Flavours reports as supported. For the birokrat partner
     * flavour, the FISKALPHONE entry is renamed to the app name before it is added.
     */
    private void setupDriverSpinner() {
        List<Common.DriverPrinterTip> printerTipovi = new ArrayList<>();
        for (Common.DriverPrinterTip tip : Common.DriverPrinterTip.values()) {
            if (Flavours.isPrinterSupported(tip)) {
                if (tip == Common.DriverPrinterTip.FISKALPHONE) {
                    if (FiskalApplicationBase.flavourPartner == Flavours.Partner.birokrat)
                        tip.setName(getString(R.string.app_name));
                }
                printerTipovi.add(tip);
            }
        }

        // getItemId returns the driver id instead of the position. saveEntity, onClick and
        // onItemSelected compare getSelectedItemId with driver ids, and loadEntity searches
        // positions by that id.
        ArrayAdapter<Common.DriverPrinterTip> adapter = new ArrayAdapter<Common.DriverPrinterTip>(getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, printerTipovi) {
            @Override
            public long getItemId(int position) {
                return getItem(position).getDriverId();
            }
        };
        driverSpinner.setAdapter(adapter);
        driverSpinner.setOnItemSelectedListener(this);
    }


    /**
     * Code page names are added in enum order, so a spinner position is that code page's ordinal.
     * This is what lets saveEntity store the position and loadEntity select it again.
     */
    private void setupCodePageSpinner() {
        List<String> pageCodeList = new ArrayList<>();
        for (PrinterDevice.Codepage pc : PrinterDevice.Codepage.values()) {
            pageCodeList.add(pc.name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, pageCodeList);
        codePageSpinner.setAdapter(adapter);
        codePageSpinner.setOnItemSelectedListener(this);
    }

    @Override
    long saveEntity() {
        if (TextUtils.isEmpty(nameField.getText()))
            throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNazivPrinteraMoraBiti));
        printer.setNaziv(nameField.getText().toString());

        if (ocomButton.isChecked()) {
            printer.setPrinterModel("OCOM");
        } else if (escposButton.isChecked()) {
            printer.setPrinterModel("ESCPOS");
        } else {
            printer.setPrinterModel(null);
        }

        // Every driver except USB needs an address, and the address field is disabled for USB.
        if (driverSpinner.getSelectedItemId() != Common.DriverPrinterTip.USB.getDriverId()) {
            if (TextUtils.isEmpty(addressView.getText()))
                throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errAdresaPrinteraMoraBiti));
        }
        printer.setAdresa(addressView.getText().toString());
        // An empty or non-numeric width throws NumberFormatException. Otherwise the range check
        // accepts 32 to 80 inclusive, so 48 passes and 31 or 81 throw. Name, model and address
        // have already been set on the entity by then.
        int charWidth = Integer.parseInt(charWidthField.getText().toString());
        if (charWidth < 32 || charWidth > 80)
            throw new NumberFormatException(FiskalApplicationBase.getResourceString(R.string.errBroj_znakova_mora_biti_izme_u_32_i_80));

        // An empty end-lines field keeps the stored value.
        if (endLinesField.length() > 0) {
            int endLines = Integer.parseInt(endLinesField.getText().toString());
            printer.setEndLines(endLines);
        }

        printer.setSirinaZnakova(charWidth);
        printer.setAktivan(activeCheckBox.isChecked());
        // The cast keeps the value because spinner item ids come from driver ids.
        printer.setDriver((int) driverSpinner.getSelectedItemId());
        printer.setCodepage(codePageSpinner.getSelectedItemPosition());

        long printerId;
        try {
            // Insert returns the new row id and update keeps entityId. A database error refreshes
            // the entity from the database and is thrown again.
            if (inserting) {
                printerId = session.getPrinteriDao().insert(printer);
            } else {
                session.getPrinteriDao().update(printer);
                printerId = entityId;
            }

        } catch (SQLiteException sqle) {
            session.getPrinteriDao().refresh(printer);
            throw sqle;
        }
        return printerId;
    }

    @Override
    void loadEntity() {
        printer = session.getPrinteriDao().load(entityId);
        if (printer == null) {
            inserting = true;
            printer = new Printeri();
            // A new printer starts with a width of 32, the FISKALPHONE driver and the active flag
            // set.
            printer.setSirinaZnakova(32);
            printer.setDriver(Common.DriverPrinterTip.FISKALPHONE.getDriverId());
            printer.setAktivan(true);
        }

        nameField.setText(printer.getNaziv());
        addressView.setText(printer.getAdresa());
        charWidthField.setText(printer.getSirinaZnakova() + "");
        endLinesField.setText(printer.getEndLines() + "");
        activeCheckBox.setChecked(printer.getAktivan());


        // Generic is checked first as the fallback. A stored OCOM or ESCPOS model then checks its
        // own button.
        genericButton.setChecked(true);
        ocomButton.setChecked("OCOM".equals(printer.getPrinterModel()));
        escposButton.setChecked("ESCPOS".equals(printer.getPrinterModel()));

        // Searches for the position whose item id matches the stored driver. If the stored driver
        // is not among the supported types, the spinner selection is left as it was.
        for (int i = 0; i < driverSpinner.getAdapter().getCount(); i++) {
            if (driverSpinner.getItemIdAtPosition(i) == printer.getDriver()) {
                driverSpinner.setSelection(i);
                break;
            }
        }

        // The stored code page is used directly as the spinner position, matching how saveEntity
        // stored it.
        codePageSpinner.setSelection(printer.getCodepage());
    }

    @Override
    public void onClick(View v) {
        // Google Cloud opens the cloud printer list and USB does nothing. Any other driver opens
        // the Bluetooth device picker, and its callback fills the address and name.
        if (driverSpinner.getSelectedItemId() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()) {
            CloudPrintersListFragment printers = new CloudPrintersListFragment();
            printers.setOnCloudPrinterSelectionListener(this);
            printers.show(getFragmentManager(), "dialog");
        } else if (driverSpinner.getSelectedItemId() == Common.DriverPrinterTip.USB.getDriverId()
                || driverSpinner.getSelectedItemId() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()) {
            return;
        } else {
            BluetoothDeviceOdabirFragment f = BluetoothDeviceOdabirFragment.newInstance(0);
            f.setOnDeviceOdabirListener(this);
            f.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The base class handles the event first. Only the driver spinner changes the form here,
        // and the code page spinner gets no extra handling.
        super.onItemSelected(parent, view, position, id);
        if (parent.getId() == R.id.tip_driver) {
            // The address is cleared whenever the selected driver differs from the driver stored
            // on the entity, not from the previously selected one. Selecting the stored driver
            // again does not bring the old address back.
            if (((Common.DriverPrinterTip) parent.getSelectedItem()).getDriverId() != printer.getDriver())
                addressView.setText("");
            if (parent.getSelectedItemId() == Common.DriverPrinterTip.USB.getDriverId()) {
                addressView.setEnabled(false);
                addressButton.setEnabled(false);
            } else {
                addressView.setEnabled(true);
                addressButton.setEnabled(true);
            }
            // Code page selection is disabled only for the Google Cloud driver.
            if (parent.getSelectedItemId() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()) {
                codePageSpinner.setEnabled(false);
            } else {
                codePageSpinner.setEnabled(true);
            }
        }
    }

    @Override
    public void onBluetoothDeviceSelected(BluetoothDevice device, int driverId) {
        // Fills the address with the device's hardware address and the name with the device name.
        // The driverId argument is not used.
        addressView.setText(device.getAddress());
        nameField.setText(device.getName());
    }

    @Override
    public void onPrinterSelected(SearchResponse.Printer printer) {
        // A cloud printer's id becomes the address and its display name becomes the printer name.
        addressView.setText(printer.id);
        nameField.setText(printer.displayName);
    }
}
