/*
 * Discovers printers and syncs them into the printer table from a background intent service.
 * onHandleIntent first adds paired Bluetooth devices whose names match known prefixes and makes
 * the first new one the default receipt printer if none is set. If the Google login preference is
 * on, it then syncs the cloud printer list in one transaction. It broadcasts the printers-refresh
 * action at the end. Toasts are posted through a Handler made in onCreate, because the work runs
 * off the main thread.
 */
package co.torrafen.fiskal.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.print.google_cloud.api.GoogleApiService;
import co.torrafen.fiskal.print.google_cloud.api.SearchResponse;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.service.BaseIntentService;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.Credential;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PrinteriRefresh extends BaseIntentService {

	/**
	 * Created in onCreate, which runs on the main thread, so posting DisplayToast to it shows
	 * toasts on the UI thread while onHandleIntent works on the service's worker thread.
	 */
	private Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		DaoSession session = ((FiskalApplicationBase)getApplication()).getDaoSession();
		FiskalPreferences prefs = FiskalPreferences.getInstance(this);
		
		// Holds the row id of the first Bluetooth printer inserted in this run, or null when
		// nothing was added or the device has no Bluetooth adapter.
		Long defaultPrinter = bluetoothPrinteriRefresh(session.getPrinteriDao());
		
		if(defaultPrinter != null)
		{
			// A receipt printer the user already chose is kept; a newly found one becomes the
			// default only when the preference is empty.
			if(TextUtils.isEmpty(prefs.getString(R.string.key_default_printer_racuna, null)))
			{
				prefs.setString(R.string.key_default_printer_racuna, defaultPrinter.toString());
			}
		}
		
		if(prefs.getBoolean(R.string.key_google_login, false))
		{
			googleCloudPrinteriRefresh(session.getPrinteriDao());
		}
		
		// Sent after every run, even when nothing changed or the cloud sync failed, so listeners
		// reload the printer list.
		Intent in = new Intent();
		in.setAction(getString(R.string.key_broadcast_action_printers_refresh));
		sendBroadcast(in);
	}
	
	private Long bluetoothPrinteriRefresh(final PrinteriDao printeriDao)
	{
		int count = 0;
		Long id_prvog = null;
		// popuniti Driver Type
		HashMap<String, Integer> imena_uredjaja = new HashMap<>();
		// Keys are device-name prefixes mapped to driver ids, e.g. a paired device named
		// "OrionPOS-1234" starts with "OrionPOS" and gets the Bluetooth driver.
		imena_uredjaja.put("HHW-UART-S10", Common.DriverPrinterTip.BLUETOOTH.getDriverId());
		imena_uredjaja.put("Klik.Ured", Common.DriverPrinterTip.BLUETOOTH.getDriverId());
		imena_uredjaja.put("OrionPOS", Common.DriverPrinterTip.BLUETOOTH.getDriverId());
		imena_uredjaja.put("BlueTooth Printer", Common.DriverPrinterTip.BLUETOOTH.getDriverId());
		imena_uredjaja.put("SPP-R200II", Common.DriverPrinterTip.FISKALPHONE.getDriverId());
		imena_uredjaja.put("Star Micronics", Common.DriverPrinterTip.FISKALPHONE.getDriverId());
		// TODO staviti imena printera
		imena_uredjaja.put("XXXX", Common.DriverPrinterTip.ZEBRA.getDriverId());

		// bluetooth adapter
		final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if(bluetooth == null)
			return id_prvog;

		// Parameter 0 is rebound to each device's address below, so this one count query is reused
		// for every device.
		CountQuery<Printeri> query_latest = printeriDao.queryBuilder().where(
				PrinteriDao.Properties.Adresa.eq(""))
				.buildCount();
		
		// get current bluetooth devices
		final Set<BluetoothDevice> mPairedDevices = bluetooth.getBondedDevices();
		if(mPairedDevices.size() > 0) {
			for(BluetoothDevice device: mPairedDevices) {
				Log.d("FiskalPhone", "found device " + device.getName() + " address " + device.getAddress());
				if(device.getBluetoothClass() != null){
					Log.d("FiskalPhone", "class " + device.getBluetoothClass().getDeviceClass()+" major class " + device.getBluetoothClass().getMajorDeviceClass());
				}
				Printeri printer;
				
				// A name may match more than one prefix, but after the first insert the count for
				// that address is no longer zero, so each address is stored at most once.
				for(String naziv_uredjaja: imena_uredjaja.keySet()) {
					if(device.getName() != null && device.getName().startsWith(naziv_uredjaja)) {
						query_latest.setParameter(0, device.getAddress());
						// Only unknown addresses are inserted; rows already in the table, with
						// whatever the user edited, stay as they are.
						if(query_latest.count() == 0) {
							printer = new Printeri();
							printer.setAdresa(device.getAddress());
							printer.setAktivan(true);
							// New Bluetooth rows start active, with the CP852 codepage, 32
							// characters per line and no HTML.
							printer.setCodepage(PrinterDevice.Codepage.CP852.ordinal());
							printer.setDriver(imena_uredjaja.get(naziv_uredjaja));
							printer.setMozeHtml(false);
							printer.setNaziv(device.getName());
							printer.setSirinaZnakova(32);	// TODO: namjestiti
							Long id = printeriDao.insert(printer);
							if (id_prvog == null) {
								id_prvog = id;
							}
							++count;
						}
					}
				}
			}
		}
		// The toast appears only when at least one printer was added.
		if(count > 0){
			String msg = String.format(getString(R.string.PrinteriRefresh_formatPronadjenoJeXBTprintera_toast),count);
			mHandler.post(new DisplayToast(msg));
		}
		return id_prvog;
	}
	
	/**
	 * Builds a credential, fetches the account's cloud printers, then mark-and-sweeps the cloud
	 * rows. If the request or the transaction throws, the error message is toasted and reported,
	 * and the table is left unchanged.
	 */
	private void googleCloudPrinteriRefresh(final PrinteriDao printeriDao)
	{
		Credential credential = LoginAppAuthActivity.buildCredential(this, authService);
		GoogleApiService.GetPrinters printers = new GoogleApiService.GetPrinters(credential, null);
	    try {
			final SearchResponse result = printers.getResponse();
			
			((DaoSession)printeriDao.getSession()).runInTx(new Runnable(){
				@Override
				public void run() {
					// reset all names in db - mark them as absent
					List<Printeri> cloudPrinteri = printeriDao.queryBuilder().where(
							PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId())
							).build().list();
					for (Printeri printeri : cloudPrinteri)
					{
						// An empty name marks a row as not yet seen in this response; rows that
						// are seen get their name back below.
						printeri.setNaziv("");
					}
					printeriDao.updateInTx(cloudPrinteri);
					
					// add the new
					Query<Printeri> addressQuery = printeriDao.queryBuilder().where(
							PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()),
							PrinteriDao.Properties.Adresa.eq(0)
							).build();
					for (SearchResponse.Printer printer : result.printers)
					{
						addressQuery.setParameter(1, printer.id);	// device address
						List<Printeri> dbPrinter = addressQuery.list();
						Printeri printeri = null;
						// Rows are matched by cloud printer id stored as the address; only the
						// first match is updated.
						if(dbPrinter.size() > 0)
						{
							printeri = dbPrinter.get(0);
						}
						else
						{
							printeri = new Printeri();
						}
						
						
						printeri.setDriver(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId());
						printeri.setMozeHtml(true);
						printeri.setNaziv(printer.displayName);
						printeri.setAdresa(printer.id);
						printeri.setSirinaZnakova(32);
						
						if(dbPrinter.size() > 0)
						{
							printeriDao.update(printeri);
						}
						else
						{
							// Only new rows are set active, so an existing row keeps the active
							// flag the user gave it.
							printeri.setAktivan(true);
							printeriDao.insert(printeri);
						}
					}
					
					// delete all that still have no name in database
					LazyList<Printeri> deleteQuery2 = printeriDao.queryBuilder().where(
							PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()),
							PrinteriDao.Properties.Naziv.eq("")
							).listLazy();
					printeriDao.deleteInTx(deleteQuery2);
				}
				
			});
			
			// Reports how many cloud printers the response listed, not how many were new.
			String msg = String.format(getString(R.string.PrinteriRefresh_formatPronadjenoJeXprintera_toast),result.printers.size());
			mHandler.post(new DisplayToast(msg));
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    	mHandler.post(new DisplayToast(ex.getMessage()));
	    	com.crash.report.ErrorReporter.logException(ex);
	    }
	}

	/**
	 * Carries a message to show as a short toast when run on the thread of the Handler it is
	 * posted to.
	 */
	private class DisplayToast implements Runnable{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(PrinteriRefresh.this, mText, Toast.LENGTH_SHORT).show();
		}
	}

}
