/*
 * Lists the adapter's bonded devices in an AlertDialog, labelling each with its name and address,
 * and passes the tapped one to the listener. The device list is a field filled in onCreateDialog
 * and read by index in onClick, so both must keep the same order. The driverId travels in the
 * arguments and is returned with every selection.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import co.torrafen.fiskal.R;

/**
 * Odabir jednog od uparenih Bluetooth uređaja; odabrani ide slušaču zadanom u setOnDeviceOdabirListener,
 * s driverId danim u newInstance.
 */
public class BluetoothDeviceOdabirFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnDeviceOdabirListener {
        public void onBluetoothDeviceSelected(BluetoothDevice device, int driverId);
    }

    /**
     * A plain field, not kept in the arguments, so a recreated fragment must be given it again;
     * while it is null, a selection is dropped.
     */
    private OnDeviceOdabirListener listener;
    /**
     * Filled in onCreateDialog; the position of each device equals the position of its label in
     * the dialog.
     */
    private final List<BluetoothDevice> uredjaji = new ArrayList<BluetoothDevice>();

    public static BluetoothDeviceOdabirFragment newInstance(int driverId) {
        BluetoothDeviceOdabirFragment fragment = new BluetoothDeviceOdabirFragment();
        Bundle args = new Bundle();
        args.putInt("driverId", driverId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDeviceOdabirListener(OnDeviceOdabirListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Cleared before every fill, so a recreated dialog does not append the devices a second
        // time and the indices stay aligned with the labels.
        uredjaji.clear();
        // Without a Bluetooth adapter the list stays empty and the dialog shows no items.
        if (adapter != null) {
            uredjaji.addAll(adapter.getBondedDevices());
        }
        String[] nazivi = new String[uredjaji.size()];
        for (int i = 0; i < nazivi.length; i++) {
            // Two-line label, for example the name, then a line break, then the hardware address.
            nazivi[i] = uredjaji.get(i).getName() + "\n" + uredjaji.get(i).getAddress();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.BluetoothDeviceOdabirFragment_title)
                .setItems(nazivi, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // which is the index of the tapped label, and it indexes the same list.
            listener.onBluetoothDeviceSelected(uredjaji.get(which), getArguments().getInt("driverId"));
        }
    }
}
