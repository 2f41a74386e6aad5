/*
 * Adds one Bixolon Bluetooth receipt printer to the printer table and makes it the default receipt
 * printer. onCreate stops when a printer with the Bixolon driver is already stored. Otherwise it
 * makes sure Bluetooth is on, asking through the system enable request if needed, and then calls
 * nadji. nadji hands the first bonded device named SPP-R200II to dodajUbazu, which inserts the
 * row, stores its id in preferences and finishes with RESULT_OK. When no such device is bonded, a
 * yes/no dialog lets the user search again or leave.
 */
package co.torrafen.fiskal.print;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

import com.printer.sdk.service.PrinterService;

import java.util.Set;

/**
 * BluetoothHelperActivity - dodavanje Bluetooth thermalnog printera za ispis racuna
 */
public class BluetoothHelperActivity extends BazniActivity implements DaNeDialogFragment.OnDaNeDialogListener {
	protected static final String BIXOLON_NAME = "SPP-R200II";
	private static final int REQUEST_ENABLE_BT = 0;
	/**
	 * Has the value 0, the same as Activity.RESULT_CANCELED.
	 */
	private static final int RESULT_PONOVI = 0;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Cancelled in onStop, and on every broadcast the receiver gets, whenever it is set.
	 */
	ProgressDialog dialog;
	private BroadcastReceiver mReceiver;
	/**
	 * Guards onDestroy, which cancels discovery and unregisters mReceiver only while this is true.
	 */
	private boolean receiverRegistered = false;
	FiskalPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = FiskalPreferences.getInstance(this);
		
		// bluetooth printer vec dodan?
		long cntBluetoothPrinter = mDaoSession.getPrinteriDao().queryBuilder().where(
					PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.BIXOLON.getDriverId()))
					.buildCount().count();
		
		// Any count above zero means a Bixolon-driver printer already exists, so a second one is
		// not added.
		if ( cntBluetoothPrinter > 0 ){
			Toast.makeText(this, FiskalApplicationBase.getResourceString(R.string.BluetoothHelperActivity_bixolon_bluetooth_pisac_je_vec_jednom_dodan_), Toast.LENGTH_LONG).show();
			setResult(RESULT_PONOVI);
			finish();
		} else {
			// A discovered device named SPP-R200II is added only when connectBluetoothChecked
			// returns 0. On a bond-state change, that device is added once it reports BOND_BONDED.
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ( dialog != null ){
						dialog.cancel();
					}

					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						// When discovery finds a device
						// Get the BluetoothDevice object from the Intent
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if (BIXOLON_NAME.equals(device.getName())) {
							// check connection
							PrinterService bxlService = new PrinterService();
							int check = bxlService.connectBluetoothChecked(device.getAddress());
							if ( check == 0 ){
								// ovaj printer je dostupan
								// dodaj ga za ispis racuna
								dodajUbazu(device);
							}
						}
						Log.d("FiskalPhone", "unpaired:" + device.getName() + "\n" + device.getAddress());
					} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						Log.d("FiskalPhone", "ACTION_BOND_STATE_CHANGED:" + device.getName() + "\n" + device.getAddress());
						if (BIXOLON_NAME.equals(device.getName())){
							if ( device.getBondState() == BluetoothDevice.BOND_BONDED ){
								// dodaj ga za ispis racuna
								dodajUbazu(device);
							}
						}
					}
				}
			};

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				// bluetooth NIJE podrzan
				setResult(RESULT_CANCELED);
				Common.showError(this, new FiskalException(FiskalApplicationBase.getResourceString(R.string.BluetoothHelperActivity_bluetooth_nije_podrzan_)));
				finish();
				return;
			}
	        
			// While Bluetooth is off, the search waits for the answer to the enable request, which
			// arrives in onActivityResult.
			if (!mBluetoothAdapter.isEnabled()) {
		        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				nadji();
			}
		}
	}

	/**
	 * Stores the device as a Bixolon-driver printer 32 characters wide. It saves the new row id as
	 * text under the default receipt printer key and returns the id to the caller in the ID extra.
	 * Finishing here ends the activity after the first printer is added.
	 */
	private void dodajUbazu(BluetoothDevice device) {
		Printeri p = new Printeri();
		p.setDriver(Common.DriverPrinterTip.BIXOLON.getDriverId());
		p.setNaziv(device.getName());
		p.setAdresa(device.getAddress());
		p.setSirinaZnakova(32);
		
		long id = mDaoSession.getPrinteriDao().insert(p);
		
		// postavi za default
		prefs.setString(R.string.key_default_printer_racuna, "" + id);
		
		Toast.makeText(this, FiskalApplicationBase.getResourceString(R.string.BluetoothHelperActivity_pisac_uspjesno_dodan) + device.getName(), Toast.LENGTH_LONG).show();
		
		// vrati nazad id uspjesno dodanog printera
		Intent data = new Intent();
		data.putExtra("ID", id);
		setResult(RESULT_OK, data);
		finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request is handled; refusing it cancels the whole activity.
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            if (resultCode == RESULT_OK) {
                // Bluetooth is now enabled
            	nadji();
            } else {
                // User did not enable Bluetooth or an error occured
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

	/**
	 * Only an exact name match counts. Other bonded devices are logged with their Bluetooth class
	 * and skipped.
	 */
	private void nadji() {
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				if ( BIXOLON_NAME.equals(device.getName()) ){
					// ogledni prvog i gotovo
					dodajUbazu(device);
					return;
				}
				Log.d("FiskalPhone", "paired/bonded:" + device.getName() + "\n"
						+ device.getBluetoothClass().getMajorDeviceClass() + "\n"
						+ device.getBluetoothClass().getDeviceClass());				
			}
		}
		
		// This local dialog shadows the ProgressDialog field, so onStop does not cancel it. The
		// user's answer arrives in onDaNeOdgovor.
		DaNeDialogFragment dialog = DaNeDialogFragment.newInstance(getString(R.string.BluetoothHelperActivity_pisac_nije_pronadjen_dialog_title),
				getString(R.string.BluetoothHelperActivity_pisac_nije_pronadjen_dialog_message), 0);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if ( dialog != null ){
			dialog.cancel();
		}
	}

	@Override protected void onDestroy() {
	// Make sure we're not doing discovery anymore
		super.onDestroy();
		
		if ( receiverRegistered ){
			mBluetoothAdapter.cancelDiscovery();
			
			// Unregister broadcast listeners
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onDaNeOdgovor(int requestCode, boolean answer) {
		// Yes repeats the bonded-device search, which can show this dialog again; no finishes the
		// activity.
		if ( answer ){
			nadji();
		} else {
			finish();
		}
	}

}
