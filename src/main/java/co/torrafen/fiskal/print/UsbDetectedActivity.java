/*
 * Handles a USB device attached intent by registering a USB printer, then closes at once without
 * showing anything. If printer rows with the USB driver already exist, every one of them is marked
 * active again, whichever device was plugged in. Otherwise it inserts a single USB row named after
 * the device and broadcasts the printers-refresh action so lists reload.
 */
package co.torrafen.fiskal.print;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

import java.util.List;

public class UsbDetectedActivity extends BazniActivity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other launch actions skip straight to finish.
		if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equalsIgnoreCase(getIntent().getAction())){
			
			UsbDevice device = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
		    
	    	// UsbDevice and this extra need API 12 (Honeycomb MR1), and the device extra can be
	    	// absent, so either case does nothing.
	    	if (device != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
	    	{
	    		Log.i("FiskalPhone", "USB device detected: " + device.getDeviceName());
	    		
	    		List<Printeri> details = mDaoSession.getPrinteriDao().queryBuilder().where(
	    				PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.USB.getDriverId())
	    				).list();
	    		
	    		// Existing USB rows are reactivated rather than adding another row per attach.
	    		if(details.size() > 0){
	    			for(Printeri p: details){
	    				p.setAktivan(true);
	    				mDaoSession.update(p);
	    			}
	    		} else {
	    			// ubaci sa defaultnom vrijednosti 32
	    			Printeri printer = new Printeri();
	    			printer.setDriver(Common.DriverPrinterTip.USB.getDriverId());
	    			printer.setSirinaZnakova(32);
	    			printer.setNaziv(device.getDeviceName());
	    			printer.setAktivan(true);
	    			printer.setAdresa("");
	    			// New USB rows use CP437 and an empty address, unlike Bluetooth rows, which
	    			// are keyed by address.
	    			printer.setCodepage(PrinterDevice.Codepage.CP437.ordinal());
	    			printer.setMozeHtml(false);
	    			
	    			mDaoSession.getPrinteriDao().insert(printer);
	    			
	    			// Only the insert branch broadcasts; reactivating existing rows sends no
	    			// refresh.
	    			Intent in = new Intent();
					in.setAction(getString(R.string.key_broadcast_action_printers_refresh));
					sendBroadcast(in);
	    		}
	    	}
		}
		
		// Runs on every path, so the activity ends within onCreate.
		finish();
	}
}
