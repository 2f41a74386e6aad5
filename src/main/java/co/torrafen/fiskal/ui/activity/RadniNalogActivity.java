/*
 * Shows the work order of one order in RadniNalogFragment, put straight into the content view,
 * with the order id taken from the "EXTRA_ID_NARUDZBE" extra. The print menu item opens
 * OdabirPrinteraDialogFragment without a target fragment, so the choice comes back to this
 * activity's onPrinterSelected. There the report is printed asynchronously on a device built for
 * that printer, and printer or licence errors are shown to the user.
 */
package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.fragment.OdabirPrinteraDialogFragment;
import co.torrafen.fiskal.ui.fragment.RadniNalogFragment;
import co.torrafen.fiskal.util.Common;

/**
 * Radni nalog narudžbe (RadniNalogFragment), s ispisom na odabrani printer.
 */
public class RadniNalogActivity extends BazniActivity implements OdabirPrinteraDialogFragment.OnOdabirPrinteraDialogListener {

    private RadniNalogFragment radniNalogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fragment that survived a recreation is reused, so only one copy is ever added.
        radniNalogFragment = (RadniNalogFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (radniNalogFragment == null) {
            // The extra key is a literal here; without it the fragment gets -1.
            radniNalogFragment = RadniNalogFragment.newInstance(getIntent().getLongExtra("EXTRA_ID_NARUDZBE", -1));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, radniNalogFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_radni_nalog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_print) {
            // No target fragment is set, so the dialog hands the chosen printer to this activity;
            // request code 0 is only stored in its arguments.
            OdabirPrinteraDialogFragment.newInstance(0).show(getSupportFragmentManager(), "printdialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrinterSelected(Printeri p) {
        try {
            // A new device object is made for every selection from the chosen Printeri row.
            PrinterDevice device = PrinterDevice.createDevice(this, p);
            // One copy is printed; the handler gets the same device and report so it can finish
            // the job when printing ends.
            device.printAsync(radniNalogFragment.getReport(), 1,
                    new PrintJobFinishedHandler(this, mDaoSession, device, radniNalogFragment.getReport()));
        } catch (PrinterDevice.PrinterException e) {
            // Printer and licence failures both end here as an error message, and nothing is
            // printed.
            Common.showError(this, e);
        } catch (LicencaException e) {
            Common.showError(this, e);
        }
    }
}
