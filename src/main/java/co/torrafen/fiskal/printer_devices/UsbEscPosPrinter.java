/*
 * Drives an ESC/POS printer attached over USB host. The constructor finds the attached printer, or
 * throws when there is none. printAsync first makes sure the app holds USB permission for it: if
 * permission is missing, it registers a one-shot receiver and asks for it, and the job starts only
 * after the grant. printWithPrefix finds the printer interface and its first outgoing endpoint
 * each time it runs. It then claims the interface, sends each encoded line by bulk transfer and
 * releases the connection afterwards.
 */
package co.torrafen.fiskal.printer_devices;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import com.crash.report.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(12)
public class UsbEscPosPrinter extends PrinterDevice {

    private Context context;
    private UsbManager usbManager;
    /**
     * Never null once construction succeeds, because the constructor throws when no printer is
     * found.
     */
    private UsbDevice device;

    protected UsbEscPosPrinter(Context ctx,Printeri p) throws PrinterException {
        // The encoder is built from the printer's width, codepage and model.
        super(p, new EscPosEncoder(p.getSirinaZnakova(),p.getCodepage(),p.getPrinterModel()));
        context = ctx;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        device = findUsbPrinter(usbManager);
        if (device==null) {
            throw new PrinterException(context.getString(R.string.errEscPosPrinterNijePronadjen));
        }
    }

    @Override
    public void printAsync(ReportBase r,int copies,Handler handler) {
        // Must match the action string that onReceive compares against, or a permission grant
        // would never start the job.
        String ACTION_USB_PERMISSION="com.android.example.USB_PERMISSION";
        // Explicit, so only this app receives it; mutable, because the USB service adds the device
        // and the grant to it.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated requests reuse one PendingIntent
        // and update its extras.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        PermissionReceiver mUsbReceiver = new PermissionReceiver(r,copies,handler);
        // The receiver unregisters itself after the first broadcast it handles.
        // If permission is already held, printing starts at once. Otherwise it starts from the
        // receiver once access is granted.
        if (usbManager.hasPermission(device)) {
            super.printAsync(r,copies,handler);
        } else {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the not-exported flag keeps broadcasts from other apps away from
                // this receiver.
                context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUsbReceiver, filter);
            }
            usbManager.requestPermission(device, mPermissionIntent);
            // Every permission request is also sent to the crash reporter, with the device's
            // vendor and product ids.
            String msg="vendorId="+device.getVendorId()+" productId="+device.getProductId() ;
            Log.i("FiskalPhone", "Unknown USB device " + msg);
            ErrorReporter.logException(new IllegalAccessError(msg));
        }
    }

    /**
     * Holds the job's report, copies and handler until the permission broadcast arrives.
     */
    private class PermissionReceiver extends  BroadcastReceiver {

        ReportBase report;
        private int copies;
        private Handler handler;

        public PermissionReceiver(ReportBase r,int copies,Handler handler) {
            report=r;
            this.copies=copies;
            this.handler=handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // If permission is denied, it is only logged: the handler gets neither WHAT_OK
                    // nor WHAT_ERROR.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            // Queues the job through the base class, onto the shared executor and
                            // under the same lock as every other job.
                            UsbEscPosPrinter.super.printAsync(report,copies,handler);
                        }
                    }
                    else {
                        Log.d("FiskalPhone", "permission denied for device " + device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                }
            }
            //unsubscribe
            context.unregisterReceiver(this);
        }
    };


    @Override
    public void printWithPrefix(String prefix,List<String> lines,int copies,int feeds) throws Exception {


        UsbInterface printInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            Log.i("FiskalPhone", "Intf class " + device.getInterface(i).getInterfaceClass() );
            // The first interface whose class is printer is used.
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                printInterface = device.getInterface(i);
                break;
            }
        }
        if (printInterface==null)
            throw new FiskalException("greška u USB komunikaciji - no interface found (USB_CLASS_PRINTER)");

        UsbEndpoint dbgEp = null;
        for (int j = 0; j < printInterface.getEndpointCount(); j++) {
            Log.i("FiskalPhone", "Endpont dir " + printInterface.getEndpoint(j).getDirection() );
            // The first outgoing endpoint is used; incoming endpoints are skipped.
            if (printInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                dbgEp = printInterface.getEndpoint(j);
                break;
            }
        }
        if (dbgEp==null)
            throw new FiskalException(context.getString(R.string.errEscPosGreska_u_usb_komunikaciji_no_usb_dir_out_endpoint_));

        int rv;
        UsbDeviceConnection connection = usbManager.openDevice(device);
        // Passing true forces the claim, detaching any kernel driver that holds the interface.
        connection.claimInterface(printInterface, true);

        try {
        for (int i=0;i<copies;i++) {
            for (String line : lines) {
                byte[] buffer;
                buffer = encodeText(charMap,line);
                // Lines that encode to nothing are skipped. Each transfer has a 3000 ms timeout,
                // and a failed transfer aborts the job.
                if (buffer.length>0) {
                    rv = connection.bulkTransfer(dbgEp, buffer, buffer.length, 3000);
                    Log.v("FiskalPhone", "line " + line + " transferred " + rv);
                    if (rv<0)
                        throw new FiskalException("greška u USB komunikaciji - bulk transfer failed");
                }
            }
            // After each copy, feeds transfers of lineEnd follow, each with the same 3000 ms
            // timeout and failure check.
            for (int j=0;j<feeds;j++)
                if (connection.bulkTransfer(dbgEp, lineEnd, lineEnd.length, 3000)<0)
                    throw new FiskalException("greška u USB komunikaciji - bulk transfer failed");
        }

        // The pause runs only when every transfer succeeded. The finally block releases and closes
        // the connection on every path.
        Thread.sleep(1000);
        } finally {
            connection.releaseInterface(printInterface);
            connection.close();
        }
    }

    /**
     * Picks a device from the USB manager's attached devices and returns null if none qualifies.
     * HashMap iteration order is unspecified, so with several candidates the choice depends on
     * that order.
     */
    static UsbDevice findUsbPrinter(UsbManager usbManager) {
        UsbDevice rv = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            boolean isPrinterInterface = false;
            device = deviceIterator.next();
            Log.i("FiskalPhone", "Usb name=" + device.getDeviceName()+ " class="+ device.getDeviceClass()+" vendorid="+device.getVendorId()+" productid="+device.getProductId());
            // Device class 0 means each interface declares its own class, so the interfaces are
            // checked for the printer class.
            if (device.getDeviceClass()==0) {
               for (int i = 0; i < device.getInterfaceCount(); i++) {
                    if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        isPrinterInterface = true;
                        break;
                    }
                }
            } else if (device.getDeviceClass()==UsbConstants.USB_CLASS_PRINTER){
                // A device whose own class is printer is returned at once, ending the search.
                return device;
            }
            // the last composite device with a printer interface is kept unless a printer-class device turns up
            if (isPrinterInterface) {
                rv = device;
            }
        }
        return rv;
    }
}
