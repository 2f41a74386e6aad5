/*
 * Prints receipt lines over Bluetooth through the SDK's PrinterService, building a new connection
 * on every print call and dropping it when the call ends. Each line is ESC/POS-encoded by the
 * inherited encodeText with charMap and written on its own with a 20 ms pause. Each copy ends with
 * feed_n_lines line ends.
 */
package co.torrafen.fiskal.printer_devices;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import com.crash.report.ErrorReporter;
import com.printer.sdk.service.PrinterService;

import java.util.List;

public class BixolonPrinter extends PrinterDevice {

    private PrinterService connection;

    protected BixolonPrinter(Printeri printer) {
        super(printer, new EscPosEncoder(printer.getSirinaZnakova(), printer.getCodepage(), printer.getPrinterModel()));

    }

    @Override
    public void printWithPrefix(String Text2Print, List<String> lines, int copies, int feed_n_lines) throws Exception {
        // Any result other than 0 aborts the print, and the code is appended to the localized
        // error text so it reaches the user.
        int result;
        connection = new PrinterService();
        try {
            // With no stored address the SDK's unaddressed connectBluetooth is used; otherwise the
            // connection is made to the configured address.
            if (TextUtils.isEmpty(getAdresa())) {
                result = connection.connectBluetooth();
            } else {
                result = connection.connectBluetoothChecked(getAdresa());
            }
            if (result != 0) {
                throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errNeuspjesno_spajanje_s_printerom_greska_) + result);
            }

            for (int i = 0; i < copies; i++)
            {
                // send each line separately with a short pause

                for (String line : lines)
                {

                    byte[] data;
                    data = encodeText(charMap, line);
                    connection.write2(data);
                    Thread.sleep(20);
                }
                for (int k = 0; k < feed_n_lines; k++)
                {
                    connection.write2(lineEnd);
                }
            }
        } catch (Exception e) {
            // Failures are logged to ErrorReporter and rethrown unchanged, so the caller still
            // sees them.
            ErrorReporter.logException(e);
            throw e;
        } finally {
            // Runs on success and on failure alike: it waits half a second and queries the status.
            // It then clears the field, so the next call creates a fresh PrinterService.
            Thread.sleep(500);
            connection.getStatus();
            connection = null;
        }
    }
}
