/*
 * Prints over the connection library to the printer address with ZebraEncoder. Every copy writes
 * each encoded line in turn, with nothing added between copies.
 */
package co.torrafen.fiskal.printer_devices;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.ZebraEncoder;

import com.velraria.comm.link.DeviceConnection;
import com.velraria.comm.link.PrinterLog;

import java.util.List;

public class ZebraPrinter extends PrinterDevice {
    
    protected ZebraPrinter(Printeri p) {
        super(p,new ZebraEncoder(p.getSirinaZnakova()));
    }

    @Override
    public void printWithPrefix(String prefix,List<String> lines,int copies,int feeds) throws Exception {
        String devicename = getAdresa();
        PrinterLog pl= new DeviceConnection(devicename);
        pl.open();
        try {
            for (int i=0;i<copies;i++) for (String st:lines) {
                pl.write(encodeText(charMap,st));
            }
            // This pause runs only after every write succeeded; close runs on every path.
            Thread.sleep(500);
        } finally {
            pl.close();
        }
    }
}
