package com.printer.sdk.service;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.printer.sdk.service.SdkConfig.PrinterLog;

/**
 * USB transport of PrinterService: the first attached device with a printer-class interface that
 * the app may use, written through that interface's first OUT endpoint.
 */
class UsbConnection {
	private final UsbManager usbManager;
	private UsbDeviceConnection connection;
	private UsbInterface printInterface;
	private UsbEndpoint outEndpoint;

	UsbConnection(UsbManager usbManager, Activity activity, Handler handler, byte[] recvBuffer) {
		// Only writes go over USB: no reply is read into recvBuffer, and nothing is posted to the
		// handler.
		this.usbManager = usbManager;
	}

	boolean open() {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !usbManager.hasPermission(device))
					continue;
				for (int j = 0; j < intf.getEndpointCount(); j++) {
					if (intf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
						connection = usbManager.openDevice(device);
						if (connection == null || !connection.claimInterface(intf, true)) {
							if (connection != null)
								connection.close();
							connection = null;
							return false;
						}
						printInterface = intf;
						outEndpoint = intf.getEndpoint(j);
						PrinterLog.log("BXLSERVICE", "USB connect " + device.getDeviceName());
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Returns the number of bytes sent, or -1 when the transfer failed. */
	int write(byte[] out) {
		return connection.bulkTransfer(outEndpoint, out, out.length, 3000);
	}

	void close() {
		if (connection != null) {
			connection.releaseInterface(printInterface);
			connection.close();
			connection = null;
		}
	}
}
