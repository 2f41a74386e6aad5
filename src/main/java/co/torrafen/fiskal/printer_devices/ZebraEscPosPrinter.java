/*
 * Prints over the connection library to the printer address, with ESC/POS encoding by default. It
 * opens the link, waits 500 ms, and writes every encoded line for each copy, followed by one line
 * end. It waits another 500 ms before closing.
 */
package co.torrafen.fiskal.printer_devices;

import android.util.Log;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;

import com.velraria.comm.link.DeviceConnection;
import com.velraria.comm.link.PrinterLog;

import java.util.List;

public class ZebraEscPosPrinter extends PrinterDevice {
    /**
     * Lets a subclass supply its own encoder in place of the default ESC/POS one.
     */
    protected ZebraEscPosPrinter(Printeri p, ReportLineEncoder enc) {
        super(p, enc);
    }

    protected ZebraEscPosPrinter(Printeri p) {
        this(p,new EscPosEncoder(p.getSirinaZnakova(),p.getCodepage(),p.getPrinterModel()));
    }

    @Override
    public void printWithPrefix(String prefix,List<String> lines,int copies,int feeds) throws Exception {
        String devicename = getAdresa();
        PrinterLog pl= new DeviceConnection(devicename);
        Log.v("FiskalPhone", "StarMicronicsPrinter (Zebra) open connection");
        pl.open();
        try {
            try {
                // An interrupt here is swallowed; the pause after writing in finally is not
                // guarded, so an interrupt there propagates.
                Thread.sleep(500);
            } catch (InterruptedException e2) {
                // printing goes on without the pause
            }
            for (int i=0;i<copies;i++) {
                for (String st : lines) {
                    byte[] ar = encodeText(charMap, st);
                    pl.write(ar, 0, ar.length);
                }
                // Each copy ends with one line end, whatever feeds is.
                pl.write(lineEnd, 0, lineEnd.length);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            Thread.sleep(500);
            pl.close();
        }
    }
}
