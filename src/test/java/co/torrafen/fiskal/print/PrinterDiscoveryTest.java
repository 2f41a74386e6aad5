/*
 * Robolectric tests of how printers reach the Printeri table: PrinteriRefresh from bonded
 * Bluetooth devices and the cloud account, UsbDetectedActivity on a USB attach intent, and
 * BluetoothHelperActivity started from the printers list's menu. PreviewActivity showing report
 * text is also covered. Each test resets ReceiptPrinter and enables the Bluetooth adapter first.
 * The helpers build the printers list as an EditListActivity with its edit and list fragment
 * classes passed as extras, and read rows from the ListFragment placed at android.R.id.content.
 */
package co.torrafen.fiskal.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.Start;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.PrinteriEditFragment;
import co.torrafen.fiskal.ui.maticni.PrinteriEditListFragment;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.CloudPrintServer;
import standin.ReceiptPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printers found from paired Bluetooth devices, the cloud account and a USB attach; the preview screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ReceiptPrinter.Socket.class, ReceiptPrinter.Clock.class })
public class PrinterDiscoveryTest {
	private FiskalApplicationBase app;
	private DaoSession session;

	@Before
	public void setUp() {
		ReceiptPrinter.reset();
		app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
		session = app.getDaoSession();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static BluetoothDevice paired(String address, String name) {
		// Only creates and names the device. Making it bonded is a separate setBondedDevices call.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void refreshStoresPairedAndCloudPrinters() throws Exception {
		// Of the two bonded devices, only this one becomes a printer. With the cloud printer that
		// gives two rows.
		BluetoothDevice star = paired("00:11:22:33:44:55", "Star Micronics TSP");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
				new HashSet<>(Arrays.asList(star, paired("00:11:22:33:44:66", "Telefon"))));
		// The cloud lookup needs the login flag and an access token. The CloudPrintServer reports
		// one printer, id "printer-1" named "Ured", and is stopped even if the refresh throws.
		FiskalApplicationBase.getPreferences().setBoolean(R.string.key_google_login, true);
		FiskalApplicationBase.getPreferences().setString(R.string.key_access_token, "ya29.test");
		CloudPrintServer cloud = new CloudPrintServer(443, "printer-1", "Ured");
		try {
			PrinteriRefresh refresh = Robolectric.buildService(PrinteriRefresh.class).create().get();
			// onHandleIntent is called directly, so the refresh runs synchronously on the test
			// thread.
			refresh.onHandleIntent(new Intent());
		} finally {
			cloud.stop();
		}

		List<Printeri> printers = session.getPrinteriDao().loadAll();
		assertEquals(2, printers.size());
		// Row order is not fixed, so the two rows are told apart by driver id.
		Printeri bluetooth = printers.get(0).getDriver() == Common.DriverPrinterTip.FISKALPHONE.getDriverId() ? printers.get(0) : printers.get(1);
		Printeri google = printers.get(0) == bluetooth ? printers.get(1) : printers.get(0);
		assertEquals(star.getAddress(), bluetooth.getAdresa());
		assertEquals(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId(), google.getDriver());
		assertEquals("Ured", google.getNaziv());
		assertEquals("printer-1", google.getAdresa());
		// The Bluetooth printer becomes the default receipt printer, stored as its id in string
		// form.
		assertEquals(String.valueOf(bluetooth.getId()), FiskalApplicationBase.getPreferences().getString(R.string.key_default_printer_racuna, (String) null));
		assertEquals(app.getString(R.string.key_broadcast_action_printers_refresh), shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void attachedUsbPrinterIsStored() {
		UsbDevice device = ReceiptPrinter.attachUsb(app);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
		// setup() handles the attach intent, stores the device and finishes.
		Activity screen = Robolectric.buildActivity(UsbDetectedActivity.class, attached).setup().get();

		assertTrue(screen.isFinishing());
		Printeri usb = session.getPrinteriDao().loadAll().get(0);
		assertEquals(Common.DriverPrinterTip.USB.getDriverId(), usb.getDriver());
		assertEquals(device.getDeviceName(), usb.getNaziv());
	}

	@Test
	public void bluetoothHelperFromThePrintersListAddsThePairedBixolon() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
				new HashSet<>(Arrays.asList(paired("00:11:22:33:44:77", "SPP-R200II"))));
		EditListActivity list = printersList();
		Intent helper = bluetoothFromTheMenu(list);
		assertEquals(BluetoothHelperActivity.class.getName(), helper.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(BluetoothHelperActivity.class, helper).setup().get();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default of -1 makes a missing "ID" extra fail when the row is loaded.
		long id = shadowOf(screen).getResultIntent().getLongExtra("ID", -1);
		Printeri bixolon = session.getPrinteriDao().load(id);
		assertEquals(Common.DriverPrinterTip.BIXOLON.getDriverId(), bixolon.getDriver());
		assertEquals("00:11:22:33:44:77", bixolon.getAdresa());
		assertEquals(String.valueOf(id), FiskalApplicationBase.getPreferences().getString(R.string.key_default_printer_racuna, (String) null));
		// the list takes the new printer's id back and shows it
		shadowOf(list).receiveResult(helper, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		ListView rows = rows(list);
		// The list shows exactly one row, and its item id is the new printer's id.
		assertEquals(1, rows.getCount());
		assertEquals(id, rows.getItemIdAtPosition(0));
	}

	@Test
	public void bluetoothHelperFindsNoBixolonBesideTheStartsPrinterAndACancelLeavesTheList() throws Exception {
		// A printer paired at the start is the only device. The helper finds no BIXOLON device and
		// shows its "dialog" fragment.
		Start.pairReceiptPrinter(File.createTempFile("printer", ".txt"));
		EditListActivity list = printersList();
		Intent helper = bluetoothFromTheMenu(list);
		BluetoothHelperActivity screen = Robolectric.buildActivity(BluetoothHelperActivity.class, helper).setup().get();

		// "Pisač nije pronađen", answered "Ne"
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DaNeDialogFragment);
		screen.onDaNeOdgovor(0, false);
		assertTrue(screen.isFinishing());
		// The helper's result is passed back unchanged, and the list stays empty.
		shadowOf(list).receiveResult(helper, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(0, rows(list).getCount());
	}

	/** The printers list as SettingsActivity opens it. */
	private EditListActivity printersList() {
		// Both fragment classes go in as extras. EditListActivity builds its content from them.
		Intent i = new Intent(app, EditListActivity.class);
		i.putExtra(EditListActivity.EXTRA_EDIT_FRAGMENT_CLASS, PrinteriEditFragment.class);
		i.putExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS, PrinteriEditListFragment.class);
		return Robolectric.buildActivity(EditListActivity.class, i).setup().get();
	}

	/** The list menu's "Bluetooth pisač"; returns the helper it starts. */
	private static Intent bluetoothFromTheMenu(EditListActivity list) {
		// Goes through the fragment's own onOptionsItemSelected with the itemBluetooth id. Returns
		// null if nothing was started.
		list.getSupportFragmentManager().findFragmentById(android.R.id.content).onOptionsItemSelected(new RoboMenuItem(R.id.itemBluetooth));
		return shadowOf(list).getNextStartedActivity();
	}

	private static ListView rows(EditListActivity list) {
		// The list fragment sits at android.R.id.content, so its ListView holds the printer rows.
		return ((ListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
	}

	@Test
	public void previewShowsTheReportText() {
		String report = "Promet\n1 x Kava       12,50";
		Intent intent = new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.EXTRA_CONTENT, report);
		Activity screen = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

		// The preview's view tree is content, then a scroll view, then a group whose first child
		// is the TextView holding the report unchanged.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertEquals(report, text.getText().toString());
	}
}
