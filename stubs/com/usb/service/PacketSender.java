// Stand-in for the printer SDK's USB packet channel (not served): packets go to the first attached
// USB printer-class device through its OUT endpoint; an answer read from its IN endpoint goes to
// the handler as what=2 (arg1 = length, obj = bytes). On opening, the handler gets what=1, arg1=2
// (connected).
package com.usb.service;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.Arrays;

public class PacketSender {
	private final UsbManager usbManager;
	private final Handler handler;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint out, in;

	public PacketSender(Context context, Handler handler) {
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.handler = handler;
	}

	public void sendText(String text) {
		send(text.getBytes());
	}

	public synchronized void send(byte[] packet) {
		if (connection == null && !open())
			return;
		connection.bulkTransfer(out, packet, packet.length, 3000);
		if (in != null) {
			byte[] answer = new byte[1024];
			int n = connection.bulkTransfer(in, answer, answer.length, 200);
			if (n > 0)
				handler.obtainMessage(2, n, -1, Arrays.copyOf(answer, n)).sendToTarget();
		}
	}

	public synchronized void reset() {
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
	}

	private boolean open() {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !usbManager.hasPermission(device))
					continue;
				out = in = null;
				for (int j = 0; j < intf.getEndpointCount(); j++) {
					UsbEndpoint ep = intf.getEndpoint(j);
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT && out == null)
						out = ep;
					else if (ep.getDirection() == UsbConstants.USB_DIR_IN && in == null)
						in = ep;
				}
				if (out == null)
					continue;
				connection = usbManager.openDevice(device);
				if (connection == null || !connection.claimInterface(intf, true))
					return false;
				usbInterface = intf;
				handler.obtainMessage(1, 2, -1).sendToTarget();
				return true;
			}
		}
		return false;
	}
}
