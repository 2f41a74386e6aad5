// Stand-in for the Zebra-style printer SDK's Bluetooth connection (not served): an RFCOMM socket
// on the serial port profile to the printer's address; each open makes a new socket.
package com.velraria.comm.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class DeviceConnection implements PrinterLog {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final String address;
	private BluetoothSocket socket;

	public DeviceConnection(String address) {
		this.address = address;
	}

	@Override
	public void open() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new IOException("Bluetooth is not supported");
		socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
		socket.connect();
	}

	@Override
	public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		if (socket == null)
			throw new IOException("Connection is not open");
		socket.getOutputStream().write(data, offset, length);
		socket.getOutputStream().flush();
	}

	@Override
	public void close() throws IOException {
		if (socket != null)
			socket.close();
		socket = null;
	}
}
