// Stand-in for the Bixolon-style SDK's Bluetooth connection (not served): an RFCOMM socket on the
// serial port profile, opened on its own thread. The handler gets what=1 with arg1=2 once it is
// connected, what=5 with a "toast" text when connecting or writing fails, and what=8 when a write
// that asked for it is acknowledged by the printer.
package com.printsdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

public class BluetoothPrinterConnection {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final byte[] STATUS_REQUEST = { 0x10, 0x04, 0x01 };
	private final Handler handler;
	private BluetoothSocket socket;

	public BluetoothPrinterConnection(Context context, Handler handler, Looper looper) {
		this.handler = handler;
	}

	public void connect(final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
							.createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
					socket = s;
					handler.obtainMessage(1, 2, -1).sendToTarget();
				} catch (Exception e) {
					toast("Unable to connect device: " + e.getMessage());
				}
			}
		}).start();
	}

	public void write(byte[] data, boolean acknowledge) {
		try {
			socket.getOutputStream().write(data);
			if (acknowledge) {
				socket.getOutputStream().write(STATUS_REQUEST);
				socket.getInputStream().read();
				handler.obtainMessage(8).sendToTarget();
			}
		} catch (IOException e) {
			toast("Write failed: " + e.getMessage());
		}
	}

	public void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
		socket = null;
	}

	private void toast(String text) {
		Message msg = handler.obtainMessage(5);
		msg.getData().putString("toast", text);
		handler.sendMessage(msg);
	}
}
