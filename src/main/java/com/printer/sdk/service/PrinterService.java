/*
 * Manages one printer link over Bluetooth RFCOMM, a TCP socket or USB, and moves command bytes to
 * it and reply bytes back. A connect method closes any earlier threads, opens the transport
 * through ConnectThread (or UsbConnection), then starts a ConnectedThread that appends incoming
 * bytes to recvBuffer and, depending on messageType, publishes a finished reply through bytesRead
 * and the static messageReady flag, which callers poll. write2 sends data, splitting it into
 * fixed-size chunks with sleeps on socket links. connectionType (1 Bluetooth, 2 TCP, 3 USB, 0
 * after a Bluetooth failure or disconnect) steers most branches, and stopRequested, connected, the
 * sockets and the streams are shared between the caller's thread and the two worker classes.
 */
package com.printer.sdk.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.printer.sdk.service.SdkConfig.PrinterLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class PrinterService {
	private static final String tag = "BXLSERVICE";

	public static int sequence = 1;

	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Static, so every PrinterService instance shares it; the reader thread sets it when a reply
	 * of the length messageType expects is complete, and connectBluetoothChecked clears it before
	 * sending and polls it afterwards.
	 */
	static boolean messageReady = true;
	private static final byte[] CMD_STATUS_QUERY_A = { 0x10, 0x04, 0x02 };
	private static final byte[] CMD_STATUS_QUERY_B = { 0x10, 0x04, 0x04 };
	private static final byte[] CMD_INFO_QUERY = { 0x1d, 0x49, 0x62 };
	private static final byte[] CMD_PAPER_QUERY = { 0x1b, 0x4d, 0x42 };
	private static final byte[] CMD_COVER_QUERY = { 0x1b, 0x4d, 0x63 };
	private static final byte[] CMD_ERROR_QUERY_A = { 0x1F, 0x53, 0x12 };
	private static final byte[] CMD_ERROR_QUERY_B = { 0x1F, 0x53, 0x11 };
	private static final byte[] CMD_ERROR_QUERY_C = { 0x1f, 0x53, 0x17 };
	private static final byte[] CMD_STATUS_QUERY_C = { 0x1b, 0x4d, 0x49 };

	private static final byte[] CMD_CR = { 0x0d };
	private static final byte[] CMD_LF = { 0x0a };
	private static final byte[] CMD_FF = { 0x0c };

	/**
	 * The three bytes parseStatusPacket requires at the end of a status packet; the reader's
	 * messageType 2 branch checks the same values as the literals 3, 13 and 10.
	 */
	private static final byte[] PACKET_TERMINATOR = { 0x03, 0x0d, 0x0a };
	private static final byte[] CMD_ERROR_QUERY_D = { 0x1F, 0x53, 0x15 };

	private static final byte[] CMD_ESC_A = { 0x1b, 0x61, 0x00 };
	private static final byte[] CMD_ESC_A1 = { 0x1b, 0x61, 0x01 };
	private static final byte[] CMD_ESC_A2 = { 0x1b, 0x61, 0x02 };

	private static final byte[] CMD_GS_B1 = { 0x1d, 0x42, 0x01 };
	private static final byte[] CMD_GS_B = { 0x1d, 0x42, 0x00 };
	private static byte[] CMD_GS_FLAG = { 0x1d, 0x21, 0x00 };
	private static byte[] CMD_ESC_FLAG = { 0x1b, 0x21, 0x00 };

	private static final byte[] CMD_SAVE_LOGO = { 0x08, 0x4c, 0x4C };
	private static final byte[] CMD_PRINT_LOGO = { 0x08, 0x4c, 0x52 };
	private static final byte[] CMD_LOAD_LOGO = { 0x08, 0x4c, 0x41 };

	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothDevice remoteDevice = null;

	private BluetoothSocket bluetoothSocket = null;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;

	private Socket wifiSocket = null;

	private boolean connected = false;

	/**
	 * Accumulates bytes across reads in ConnectedThread.run; when the next read would pass its
	 * 3074-byte end, the bytes gathered so far are dropped and storing restarts at index 0. The
	 * same array is handed to UsbConnection.
	 */
	private byte[] recvBuffer = new byte[3074];
	/**
	 * Holds a single read of at most 1024 bytes before it is copied into recvBuffer.
	 */
	private byte[] readBuffer = new byte[1024];

	/**
	 * Its length, 4096, is the chunk size write2 uses for models other than 2; each full chunk is
	 * copied into it before being written.
	 */
	private byte[] sendBuffer = new byte[4096];
	/**
	 * Chunk buffer of 256 bytes used by write2 only when printerModel is 2.
	 */
	private byte[] sendBuffer1 = new byte[256];

	private String lastAddress = new String();
	private int lastPort = 0;
	private int timeoutMillis = 600;
	private int pendingCount = 0;
	private int retryCount = 0;
	private boolean verbose = true;
	private int connectionType = 0;
	/**
	 * Set in the constructor from the device model string; 2 selects 256-byte chunks with 50 or 60
	 * ms pauses, 3 keeps 4096-byte chunks but pauses 400 ms between them, and 1 uses 4096 bytes
	 * with 20 ms pauses.
	 */
	private int printerModel = 1;
	private int errorCount = 0;
	/**
	 * Payload areas filled by parseStatusPacket; each matching hasStatus flag is 1 only when the
	 * last accepted packet carried data for that buffer.
	 */
	private byte[] statusBuf0 = new byte[200];
	private byte[] statusBuf1 = new byte[200];
	private byte[] statusBuf2 = new byte[200];
	private int hasStatus0 = 0;
	private int hasStatus1 = 0;
	private int hasStatus2 = 0;
	private byte[] msgBuf = null;
	private byte[] msgBuf2 = null;
	private int msgLength = 0;
	private int msgOffset = 0;
	private byte[] assembleBuf = null;
	private int assembleCount = 0;
	private int assembleTarget = 0;
	private ByteBuffer byteBuffer = null;
	/**
	 * Milliseconds getStatus passes to disconnect as the wait before closing.
	 */
	private int statusTimeout = 3000;
	/**
	 * Loop condition of ConnectedThread.run; set true before a reader is closed and back to false
	 * before a new one starts, so a stale reader leaves its loop at its next check.
	 */
	private boolean stopRequested = false;
	private int idleCount = 0;
	/**
	 * Connect timeout for the TCP socket; stored so reconnect reopens with the same value.
	 */
	private int wifiTimeout = 3000;

	private final boolean flagA = false;
	private final boolean flagB = false;
	private final boolean flagC = false;
	private Handler handler;
	private Activity activity;
	private UsbManager usbManager;
	private int modelCode = 0;
	private UsbConnection usbConnection;
	private StatusParser statusParser = new StatusParser();
	private boolean keepAlive = false;
	/**
	 * Shared with the reader thread: it first holds the count of the latest read, and once a reply
	 * is complete it holds the total length assembled, which pollers compare against the length
	 * they expect.
	 */
	private int bytesRead;
	/**
	 * Tells the reader when a reply is complete: 0 waits for 1 byte, 1 for 4, 3 for 5, 11 for 11
	 * (then falls back to 1), and 2 waits for a framed status packet that is parsed in place
	 * without setting messageReady.
	 */
	private int messageType;

	/**
	 * Charset name picked from the default locale at construction by detectEncoding.
	 */
	private String encoding;

	public PrinterService() {
		String model;

		PrinterLog.log("BXLSERVICE", "ON Contructor_BxlService");

		model = Build.MODEL;

		PrinterLog.log("BXLSERVICE", Build.MODEL + " " + model);

		// A model string starting with "IM-" selects printerModel 3, one exact model string
		// selects 2, and any other keeps the default 1.
		if (model.startsWith("IM-")) {
			printerModel = 3;
		} else if (model.equals("HTC Desire")) {
			printerModel = 2;
		}

		encoding = detectEncoding();
	}

	// Posts one handler message per error bit set in the three status bytes
	static boolean sendStatusMessages(byte[] status, Handler caller,
			Activity activity) {
		// ret starts true and ends false only when the status[2] mask 0xC is not fully set and no
		// earlier check matched; for example {0x24, 0, 0} posts 608 and 601 and returns true. The
		// array needs at least three elements.
		boolean found = false;
		boolean ret = true;

		try {
			if ((status[0] & 0x4) == 4) {
				caller.sendMessage(Message.obtain(caller, 608, activity));
				found = true;
			}

			// Unlike the checks around it, this one compares the whole byte, so it matches only
			// when status[0] is exactly 16.
			if (status[0] == 16) {
				caller.sendMessage(Message.obtain(caller, 607, activity));
				found = true;
			}

			if ((status[0] & 0x20) == 32) {
				caller.sendMessage(Message.obtain(caller, 601, activity));
				found = true;
			}

			if ((status[1] & 0x4) == 4) {
				caller.sendMessage(Message.obtain(caller, 609, activity));
				found = true;
			}

			if ((status[1] & 0x8) == 8) {
				caller.sendMessage(Message.obtain(caller, 610, activity));
				found = true;
			}

			if ((status[1] & 0x20) == 32) {
				caller.sendMessage(Message.obtain(caller, 606, activity));
				found = true;
			}

			if ((status[2] & 0x3) == 3) {
				caller.sendMessage(Message.obtain(caller, 611, activity));
				found = true;
			}

			// When both bits of mask 0xC are set the message is posted and ret stays true without
			// setting found.
			if ((status[2] & 0xC) == 12) {
				caller.sendMessage(Message.obtain(caller, 612, activity));
			} else {
				ret = found;
			}
		} catch (NullPointerException e) {
			PrinterLog.log("BXLSERVICE",
					"transmitLastStatusBack: " + e.toString());
		}

		return ret;
	}

	/**
	 * Synchronized because full chunks are staged in the shared sendBuffer and sendBuffer1 arrays.
	 * Socket links need connectedThread set by a successful connect; returns 0 on success, 402 on
	 * a failed USB write, or the first non-zero result of write3.
	 */
	public synchronized int write2(byte[] out) {
		int ret = 0;

		// USB success means every byte was accepted; a short write closes and drops the USB
		// connection, so the next call fails until connectUsb runs again.
		if (connectionType == 3)
			if (usbConnection != null && usbConnection.write(out) == out.length) {
				ret = 0;
			} else {
				if (usbConnection != null) {
					usbConnection.close();
					usbConnection = null;
				}
				connected = false;
				ret = 402;
			}
		else {
			PrinterLog.log("BXLSERVICE", "write out.length " + out.length);

			if (printerModel == 2) {

				// Example for model 2: 600 bytes give 600 / 256 = 2 full chunks and a 88-byte
				// remainder, sent as 256, 256 and 88 with a 60 ms pause after each.
				final int Packagectnumber = out.length / sendBuffer1.length;
				final int PackagectnumberRemind = out.length % sendBuffer1.length;

				// Data that fits in one chunk is written directly and returns here, so the closing
				// log below is skipped.
				if (out.length <= sendBuffer1.length) {
					PrinterLog
							.log("BXLSERVICE",
									"write(outSize<=PackagectsendBuffer1Size)");
					ret = connectedThread.write3(out);
					SystemClock.sleep(50);
					return ret;

				} else {
					PrinterLog
							.log("BXLSERVICE",
									"write(outSize>PackagectsendBuffer1Size)");

					for (int ct = 0; ct < Packagectnumber; ct++) {

						for (int j = 0; j < sendBuffer1.length; j++) {
							sendBuffer1[j] = out[sendBuffer1.length * ct + j];
						}

						PrinterLog
								.log("BXLSERVICE",
										"write(outSize<=PackagectsendBuffer1Size) :"
												+ ct + " " + Packagectnumber);

						// A failed full chunk stops the loop at once; the remainder's result is
						// returned through ret at the end instead.
						ret = connectedThread.write3(sendBuffer1);
						if (ret != 0) {
							return ret;
						}
						SystemClock.sleep(60);

					}

					if (PackagectnumberRemind != 0) {
						byte[] RemainderOfPackage1 = new byte[PackagectnumberRemind];

						PrinterLog
								.log("BXLSERVICE",
										"write(outSize<=PackagectsendBuffer1Size) :"
												+ PackagectnumberRemind);

						for (int i = 0; i < PackagectnumberRemind; i++) {
							RemainderOfPackage1[i] = out[sendBuffer1.length
									* Packagectnumber + i];
						}

						PrinterLog
								.log("BXLSERVICE",
										"remind : "
												+ PackagectnumberRemind
												+ " write(RemainderOfPackage1):"
												+ RemainderOfPackage1.length);
						ret = connectedThread.write3(RemainderOfPackage1);
						SystemClock.sleep(60);
					}
				}

			}
			else {
				// Example for model 1: 10000 bytes give 10000 / 4096 = 2 full chunks and a
				// 1808-byte remainder, written as 4096, 4096 and 1808 with 20 ms after each.
				final int Packagectnumber = out.length / sendBuffer.length;
				final int PackagectnumberRemind = out.length % sendBuffer.length;

				if (out.length <= sendBuffer.length) {
					PrinterLog
							.log("BXLSERVICE",
									"write(outSize<=PackagectsendBufferSize):"
											+ out.length);
					ret = connectedThread.write3(out);
					SystemClock.sleep(20);
					return ret;
				} else {
					int sendDelay = 20;
					if (printerModel == 3) {
						sendDelay = 400;
					}
					for (int ct = 0; ct < Packagectnumber; ct++) {
						for (int j = 0; j < sendBuffer.length; j++) {
							sendBuffer[j] = out[sendBuffer.length * ct + j];
						}
						ret = connectedThread.write3(sendBuffer);
						PrinterLog.log("BXLSERVICE",
								"write(outSize>PackagectsendBufferSize):"
										+ sendBuffer.length);
						if (ret != 0) {
							return ret;
						}
						SystemClock.sleep(sendDelay);
					}

					if (PackagectnumberRemind != 0) {
						byte[] RemainderOfPackage = new byte[PackagectnumberRemind];

						for (int i = 0; i < PackagectnumberRemind; i++) {
							RemainderOfPackage[i] = out[sendBuffer.length
									* Packagectnumber + i];
						}
						ret = connectedThread.write3(RemainderOfPackage);
						PrinterLog
								.log("BXLSERVICE",
										"remind : "
												+ PackagectnumberRemind
												+ " write(RemainderOfPackage):"
												+ RemainderOfPackage.length);
						SystemClock.sleep(sendDelay);
					}

				}
			}

			if (verbose) {
				PrinterLog.log("BXLSERVICE", "write out.length  "
						+ out.length + "ended..................");
			}
		}
		return ret;
	}

	/**
	 * Tries only the first bonded device whose address starts with one of three listed prefixes,
	 * ignoring any others; returns 0 once the socket connects and a reader thread runs, otherwise
	 * 401. Refused while a TCP link is marked open.
	 */
	public synchronized int connectBluetooth() {
		boolean pairOK = false;

		SdkConfig.setup(null, 4);
		PrinterLog.log("BXLSERVICE", "Bluetooth connect");

		if (connectionType == 2) {
			PrinterLog.log("BXLSERVICE",
					"fail : Opened Connection of the WiFi_TCP ");
			return 401;
		}

		if (connectThread != null) {
			connectThread.closeSocket();
			connectThread = null;
		}

		// The reader is interrupted and flagged to stop, then given 100 ms before its streams and
		// socket are closed.
		if (connectedThread != null) {
			connectedThread.interrupt();
			stopRequested = true;

			SystemClock.sleep(100);
			connectedThread.closeConnection();
			connectedThread = null;
		}

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter == null) {
			PrinterLog.log("BXLSERVICE", "Device does not support Bluetooth");

			connectionType = 0;
			return 401;
		}

		if (!bluetoothAdapter.isEnabled()) {
			PrinterLog
					.log("BXLSERVICE", "Bluetooth is disable...trun on bluetooth.");
			connectionType = 0;
			return 401;
		} else {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();

			if (pairedDevices.size() > 0) {
				Iterator<BluetoothDevice> capturedValue = pairedDevices
						.iterator();

				while (capturedValue.hasNext()) {
					BluetoothDevice device = capturedValue.next();
					// Only paired devices with known printer address prefixes are tried
					if (device.getAddress().startsWith("00:06")
							|| device.getAddress().startsWith("00:19")
							|| device.getAddress().startsWith("74:F0")) {
						pairOK = true;

						PrinterLog
								.log("BXLSERVICE",
										"Bluetooth ConnectThread new ConnectThread(device)...");

						connectThread = new ConnectThread(device);
						connectThread.setDaemon(true);
						connectThread.start();

						// Polls every 10 ms for up to 499 rounds, about 5 s. ConnectThread.run
						// nulls bluetoothSocket when connect fails, so a finished thread with a
						// non-null socket means success and a finished thread with a null socket
						// means failure.
						for (int i = 1; i < 500; i++) {
							SystemClock.sleep(10);

							if (!connectThread.isAlive()
									&& bluetoothSocket != null) {
								break;
							}

							if (!connectThread.isAlive()
									&& bluetoothSocket == null) {
								PrinterLog.log("BXLSERVICE",
										"Bluetooth connect exception");
								return 401;
							}

							if (verbose) {
								PrinterLog.log("BXLSERVICE",
										"Bluetooth connect waiting...." + i * 10
												+ "msec");

							}

							if (i == 499) {
								PrinterLog.log("BXLSERVICE",
										"Bluetooth connect timeout");

								if (connectThread != null) {
									connectThread.closeSocket();
									connectThread = null;
								}
								closePendingBluetoothSocket();

								return 401;
							}
						}
						// Leaves the device loop after the first matching device, whether it
						// connected or not.
						break;
					}
				}
			} else {
				PrinterLog.log("BXLSERVICE", "Bluetooth does not exist");
				return 401;
			}
		}

		// pairOK stays false when no bonded device matched a prefix, giving 401.
		if (pairOK) {
			PrinterLog.log("BXLSERVICE", "Bluetooth connect success");

			bytesRead = 0;

			stopRequested = false;

			connectedThread = new ConnectedThread(bluetoothSocket);
			connectedThread.setDaemon(true);
			connectedThread.start();

			connected = true;

			connectionType = 1;

			return 0;
		} else {
			PrinterLog.log("BXLSERVICE", "Bluetooth does not exist");

			return 401;
		}
	}

	/**
	 * Connects to the given address, sends CMD_STATUS_QUERY_C and accepts the device only if it
	 * answers with exactly 4 bytes starting 0x37, 0x80 and ending 0x00; byte 2 may be anything, so
	 * 0x37, 0x80, 'A', 0x00 and 0x37, 0x80, 'Z', 0x00 both return 0.
	 */
	public synchronized int connectBluetoothChecked(String BtAddr) {
		int retval = 0;

		SdkConfig.setup(null, 4);

		int[] retry = new int[1];
		retry[0] = 0;

		if (connectionType != 2) {
			retry[0] = connectBluetoothDevice(BtAddr);

			if (retry[0] == 0) {

				// messageType 1 makes the reader flag the reply once 4 bytes are gathered.
				messageType = 1;

				bytesRead = 0;

				// Cleared before sending so a reply flagged earlier is not taken for this one.
				messageReady = false;

				retry[0] = this.write2(CMD_STATUS_QUERY_C);

				if (retry[0] != 402) {

					// Checks 11 times with 100 ms sleeps, roughly 1.1 s. If five bytes arrive in
					// one read, the reader reports bytesRead 5 and the length test below returns
					// 403.
					for (int mail = 0; mail <= 10; mail++) {

						if (messageReady && bytesRead != 0) {

							if (bytesRead == 4) {

								if ((recvBuffer[0] == 0x37)
										&& (recvBuffer[1] == (byte) 0x80)
										&& (recvBuffer[3] == 0x00)) {
									if (recvBuffer[2] == 'A') {
										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else if (recvBuffer[2] == 'B') {
										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else if (recvBuffer[2] == 'C') {

										bytesRead = 0;
										connectionType = 1;
										return retval;

									} else if (recvBuffer[2] == 'D') {

										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else if (recvBuffer[2] == 'E') {

										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else if (recvBuffer[2] == 'F') {

										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else if (recvBuffer[2] == 'G') {

										bytesRead = 0;
										connectionType = 1;
										return retval;
									} else {

										bytesRead = 0;
										connectionType = 1;
										return retval;
									}
								} else {
									// A wrong reply returns 403 but leaves the link open with
									// connectionType 1.
									bytesRead = 0;
									connectionType = 1;
									return 403;
								}
							} else {
								bytesRead = 0;
								connectionType = 1;
								return 403;
							}
						}

						SystemClock.sleep(100);
					}

					// No reply arrived in time: messageReady is restored to true and both threads
					// are closed before returning 403.
					connected = false;
					messageReady = true;
					bytesRead = 0;
					if (connectThread != null) {
						connectThread.closeSocket();
						connectThread = null;
					}
					if (connectedThread != null) {
						connectedThread.interrupt();
						stopRequested = true;
						SystemClock.sleep(100);
						connectedThread.closeConnection();
						connectedThread = null;
					}
					PrinterLog
							.log(tag,
									"Unable to read; close the socket and get out");
					return 403;
				} else {
					// A failed write returns its code but leaves the link and threads in place.
					PrinterLog.log(tag, "GetStatus_write_ERROR");

					retval = retry[0];
				}

			} else {
				retval = retry[0];
			}
		} else {
			PrinterLog
					.log(tag, "fail : Opened Connection of the WiFi_TCP ");
			retval = 401;
		}
		return retval;
	}

	/**
	 * Opens RFCOMM to one address and starts the reader; polls once a second for five seconds.
	 * Unlike connectBluetooth it does not check for an open TCP link and does not stop early when
	 * ConnectThread ends with a null socket, so such a failure is reported only when the five
	 * seconds run out, as 401.
	 */
	public synchronized int connectBluetoothDevice(String BtAddr) {

		PrinterLog.log("BXLSERVICE", "Bluetooth connect");

		PrinterLog.log("jdoe", ".....01.....mConnectThread   :  " + connectThread);
		if (connectThread != null) {
			connectThread.closeSocket();
			connectThread = null;
			PrinterLog.log("jdoe", ".....02.....mConnectThread   :  " + connectThread);
		}

		if (connectedThread != null) {
			connectedThread.interrupt();
			stopRequested = true;

			SystemClock.sleep(100);
			connectedThread.closeConnection();
			connectedThread = null;
		}

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			PrinterLog.log("BXLSERVICE", "Device does not support Bluetooth");
		} else {
			remoteDevice = bluetoothAdapter.getRemoteDevice(BtAddr);
			if (remoteDevice != null) {
				connectThread = new ConnectThread(remoteDevice);
				connectThread.setDaemon(true);
				connectThread.start();

				PrinterLog.log("jdoe", ".....03.....mConnectThread  :   " + connectThread);

				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					PrinterLog.log("jdoe", "mConnectThread :  " + connectThread.isAlive() + "    mSocket : " + bluetoothSocket);

					if (!connectThread.isAlive() && bluetoothSocket != null) {
						break;
					}

					PrinterLog.log("jdoe", "timeout........... fail " + i);

					if (i == 4) {
						PrinterLog.log("BXLSERVICE", "Bluetooth connect timeout");
						if (connectThread != null) {
							connectThread.closeSocket();
							connectThread = null;
						}
						closePendingBluetoothSocket();
						return 401;
					}
				}

				PrinterLog.log("BXLSERVICE", "Bluetooth connect success");

				bytesRead = 0;

				stopRequested = false;

				connectedThread = new ConnectedThread(bluetoothSocket);
				connectedThread.setDaemon(true);

				connectedThread.start();

				connected = true;

				connectionType = 1;

				return 0;
			} else {
				PrinterLog.log("BXLSERVICE", "Device does not support Bluetooth");
			}
		}
		return 401;
	}

	/**
	 * Refused with 401 while connectionType is 1. On success connectionType becomes 2 and the
	 * address, port and timeout are kept for reconnect.
	 */
	public synchronized int connectWifi(String ip, int port, int timeout) {
		SdkConfig.setup(null, 4);

		PrinterLog.log("BXLSERVICE", "Wifi connect");

		// This check runs before the old threads are closed.
		if (connectionType == 1) {
			PrinterLog.log("BXLSERVICE",
					"fail : Opened Connection of the BlueTooth ");
			return 401;
		}

		if (connectThread != null) {
			connectThread.closeSocket();
			connectThread = null;
		}

		// Unlike the Bluetooth paths, the reader is closed here without a 100 ms pause.
		if (connectedThread != null) {
			connectedThread.interrupt();
			stopRequested = true;
			connectedThread.closeConnection();
			connectedThread = null;
		}

		wifiTimeout = timeout;
		// The ConnectThread constructor for an address resolves and connects the socket itself,
		// blocking for up to wifiTimeout milliseconds; the thread is not started, so wifiSocket is
		// already connected or not when the next check runs. A timeout of 0 waits without limit,
		// as in java.net.Socket.
		connectThread = new ConnectThread(ip, port);
		connectThread.setDaemon(true);

		if (wifiSocket == null || !wifiSocket.isConnected()) {
			PrinterLog.log("BXLSERVICE",
					"WiFi Connetion Error_Connect(String BtAddr)");
			return 401; // Error
		}

		PrinterLog.log("BXLSERVICE", "WiFi connect success");

		bytesRead = 0;

		stopRequested = false;

		connectedThread = new ConnectedThread(wifiSocket);
		connectedThread.setDaemon(true);
		stopRequested = false;

		connectedThread.start();

		try {
			// Thread.setDaemon throws IllegalThreadStateException on a started thread that is
			// still alive; the catch then logs the thread's state.
			connectedThread.setDaemon(true);
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
			PrinterLog
					.log(tag, connectedThread.getState().toString());
		}

		connected = true;

		connectionType = 2;

		lastAddress = ip;

		lastPort = port;

		return 0;
	}

	/**
	 * Not synchronized, unlike the other connect methods. Stores the manager, activity and handler
	 * so reconnect can call it again; returns 0 when UsbConnection.open succeeds and 401
	 * otherwise.
	 */
	public int connectUsb(UsbManager usbManager2, Activity parent,
			Handler parentHandler) {
		int ret = 0;

		SdkConfig.setup(parent, 5);
		usbManager = usbManager2;
		activity = parent;
		handler = parentHandler;
		usbConnection = new UsbConnection(usbManager2, activity, handler,
				recvBuffer);

		if (usbConnection.open()) {
			connectionType = 3;
			connected = true;
			ret = 0;
		} else {
			usbConnection = null;
			ret = 401;
		}
		return ret;
	}

	/**
	 * Closes the Bluetooth socket a timed-out connect leaves behind; closeSocket chooses its socket
	 * by connectionType, which is not yet 1 then.
	 */
	private void closePendingBluetoothSocket() {
		BluetoothSocket pending = bluetoothSocket;
		if (pending != null) {
			try {
				pending.close();
			} catch (IOException e) {
				PrinterLog.log(tag, "Bluetooth close exception: " + e.toString());
			}
			bluetoothSocket = null;
		}
	}

	/**
	 * Reopens the link for the current connectionType using the stored parameters. For Bluetooth
	 * this calls connectBluetooth, which picks the first prefix-matching bonded device rather than
	 * an address given earlier; with connectionType 0 it does nothing and returns 0.
	 */
	public synchronized int reconnect() {
		int[] retry = new int[1];
		retry[0] = 0;

		PrinterLog.log(tag, "ReConnect");

		if (connectionType == 1) {
			retry[0] = connectBluetooth();
		} else if (connectionType == 2) {
			retry[0] = connectWifi(lastAddress, lastPort, wifiTimeout);
		} else if (connectionType == 3) {
			retry[0] = connectUsb(usbManager, activity, handler);
		}
		return retry[0];
	}

	/**
	 * For USB it closes the connection and returns 0. For TCP it reconnects when needed, sends a
	 * 3-byte sequence and then calls disconnect; Bluetooth goes straight to disconnect, whose
	 * result is returned.
	 */
	public synchronized int getStatus() {
		int ret = 0;

		if (connectionType == 3) {
			if (usbConnection != null) {
				usbConnection.close();
				usbConnection = null;
			}
			connected = false;
		} else {
			if (connectionType == 2) {

				if (connected || (0 == reconnect())) {

					byte[] buff = new byte[3];
					buff[0] = 0x1d;
					buff[1] = 0x61;

					// messageReady is set only when the write succeeded.
					if (0 == write2(buff)) {
						messageReady = true;
					}

				} else {
					if (timeoutMillis == 604) {
						messageReady = false;

						messageType = 2;
					}

					PrinterLog
							.log(tag, "GetStatus_Bluetooth reconnect fail");

					return 401;
				}
			}

			ret = disconnect(statusTimeout);
		}

		return ret;
	}

	/**
	 * Stops the reader, waits intervalTime ms (only when positive), then closes reader and connect
	 * threads; Bluetooth links get extra 100 ms pauses between steps. USB returns 103 without
	 * closing anything. Returns 0 for socket links.
	 */
	public synchronized int disconnect(int intervalTime) {

		int ret = 0;

		PrinterLog.log(tag, "Bluetooth disconnect");
		// Set first so the reader loop ends when its blocked read returns or fails after the
		// streams close.
		stopRequested = true;
		keepAlive = false;

		if (connectionType == 3) {
			ret = 103;
			return ret;
		} else {
			PrinterLog.log(tag,
					"Bluetooth disconnect : sleep= " + intervalTime);
			if (connectionType == 1) {
				waitMillis(100);
			}

			try {
				if (intervalTime > 0) {
					Thread.sleep(intervalTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				PrinterLog.log(tag, e.getMessage());
			}

			if (connectedThread != null) {
				connectedThread.interrupt();
				stopRequested = true;
				if (connectionType == 1) {
					waitMillis(100);
				}
				connectedThread.closeConnection();
				connectedThread = null;
			}

			if (connectThread != null) {
				connectThread.interrupt();
				if (connectionType == 1) {
					waitMillis(100);
				}
				connectThread.closeSocket();
				connectThread = null;
			}

			if (connectionType == 1) {
				waitMillis(100);
			}

			// wifi return Not changing connecter type
			if (connectionType != 2) {
				// TCP keeps connectionType 2 so reconnect can reopen it with lastAddress and
				// lastPort; every other link drops to 0.
				connectionType = 0;
			}
		}
		return ret;
	}

	/**
	 * Maps the default locale's language to a charset name: ko gives EUC_KR, ja SHIFT_JIS, zh with
	 * country CN EUC_CN and any other zh BIG5, th ISO-8859-11, anything else Cp437; for example
	 * zh_TW gives BIG5. The name is only returned, not checked against available charsets.
	 */
	public String detectEncoding() {
		Locale le = Locale.getDefault();
		String language = le.getLanguage();
		String country = le.getCountry();
		PrinterLog.log(tag, "Current language :" + language + ", country :"
				+ country);

		String enc;
		// Comparing against a Locale's getLanguage keeps the check on the same normalized code the
		// default locale reports.
		if (language.equals(new Locale("ko", "", "").getLanguage())) {
			enc = "EUC_KR";
		} else if (language.equals(new Locale("ja", "", "").getLanguage())) {
			enc = "SHIFT_JIS";
		} else if (language.equals(new Locale("zh", "", "").getLanguage())) {
			if (country.equals("CN")) {
				enc = "EUC_CN";
			} else {
				enc = "BIG5";
			}
		} else if (language.equals(new Locale("th", "", "").getLanguage())) {
			enc = "ISO-8859-11";
		} else {
			enc = "Cp437";
		}
		return enc;
	}

	/**
	 * Validates one status packet and copies its payload fields into statusBuf0..2. All buffers
	 * and flags are cleared first, so a rejected packet leaves no status from an earlier one.
	 */
	private void parseStatusPacket(byte[] buff, int len) {
		for (int i = 0; i < statusBuf0.length; i++) {
			statusBuf0[i] = 0;
		}
		hasStatus0 = 0;

		for (int j = 0; j < statusBuf1.length; j++) {
			statusBuf1[j] = 0;
		}

		hasStatus1 = 0;

		for (int k = 0; k < statusBuf2.length; k++) {
			statusBuf2[k] = 0;
		}

		hasStatus2 = 0;

		if (len < 3) {
			return;
		}

		if (buff[0] != 2) {
			return;
		}

		// The type byte must lie between 65 and 70; the reader thread also passes 71, which is
		// rejected here.
		if ((buff[1] < 65) || (buff[1] > 70)) {
			return;
		}

		if (buff[2] != 49) {
			return;
		}

		if ((buff[len - 3] != PACKET_TERMINATOR[0])
				|| (buff[len - 2] != PACKET_TERMINATOR[1])
				|| (buff[len - 1] != PACKET_TERMINATOR[2])) {
			return;
		}

		if (buff[1] <= 65) {
			// Single-field types take bytes from index 5 up to the terminator; for len 12 that is
			// 12 - 3 - 5 = 4 bytes, indices 5 to 8. For len 8 or less nothing is copied, yet the
			// flag is still set.
			for (int i = 0; i < Math.min(len - 3 - 5, statusBuf0.length); i++) {
				statusBuf0[i] = buff[5 + i];
			}
			hasStatus0 = 1;
		} else if (buff[1] <= 66) {
			for (int i = 0; i < Math.min(len - 3 - 5, statusBuf1.length); i++) {
				statusBuf1[i] = buff[5 + i];
			}
			hasStatus1 = 1;
		} else if (buff[1] <= 67) {
			int i = 1;
			int j = 0;
			int k = 0;
			int l = 0;

			// Two-field types start at index 6 and split at the first byte equal to 28. Example:
			// len 15 with 28 at index 9 copies indices 6 to 8 into the first buffer and 10 to 11
			// into the second; with no 28 both lengths stay 0 but both flags are set.
			presetGS: for (i = 6; i < len; i++) {
				if (buff[i] == 28) {
					j = i - 6;
					k = i + 1;
					l = len - 3 - k;
					break presetGS;
				}

			}

			for (int m = 0; m < Math.min(j, statusBuf0.length); m++) {
				statusBuf0[m] = buff[6 + m];
			}
			hasStatus0 = 1;

			for (int m = 0; m < Math.min(l, statusBuf1.length); m++) {
				statusBuf1[m] = buff[k + m];
			}
			hasStatus1 = 1;
		} else if (buff[1] <= 68) {
			for (int i = 0; i < Math.min(len - 3 - 5, statusBuf2.length); i++) {
				statusBuf2[i] = buff[5 + i];
			}
			hasStatus2 = 1;
		} else if (buff[1] <= 69) {
			int i = 1;
			int j = 0;
			int k = 0;
			int l = 0;

			presetGS: for (i = 6; i < len; i++) {
				if (buff[i] == 28) {
					j = i - 6;
					k = i + 1;
					l = len - 3 - k;
					break presetGS;
				}

			}

			for (int m = 0; m < Math.min(j, statusBuf1.length); m++) {
				statusBuf1[m] = buff[6 + m];
			}
			hasStatus1 = 1;

			for (int m = 0; m < Math.min(l, statusBuf2.length); m++) {
				statusBuf2[m] = buff[k + m];
			}
			hasStatus2 = 1;
		} else if (buff[1] <= 70) {
			int i = 1;
			int j = 0;
			int k = 0;
			int l = 0;
			int N = 0;

			// Three-field type: the first 28 ends field one, the next 28 after it ends field two,
			// and the rest up to the terminator is field three.
			presetGS: for (i = 6; i < len; i++) {
				if (buff[i] == 28) {
					j = i - 6;
					k = i + 1;
					break presetGS;
				}
			}

			int idx = k;
			presetGS1: for (i = k; i < len; i++) {
				if (buff[i] == 28) {
					l = i - k;
					idx = i + 1;
					N = len - 3 - idx;
					break presetGS1;
				}
			}

			// Here an out-of-range copy throws ArrayIndexOutOfBoundsException, which is caught and
			// clears all three flags; buffers may still hold partly copied bytes.
			try {
				for (int m = 0; m < j; m++) {
					statusBuf0[m] = buff[6 + m];
				}
				hasStatus0 = 1;

				for (int m = 0; m < l; m++) {
					statusBuf1[m] = buff[k + m];
				}
				hasStatus1 = 1;

				for (int m = 0; m < N; m++) {
					statusBuf2[m] = buff[idx + m];
				}
				hasStatus2 = 1;
			} catch (ArrayIndexOutOfBoundsException e) {
				PrinterLog.log(tag,
						e.toString());
				hasStatus0 = 0;
				hasStatus1 = 0;
				hasStatus2 = 0;
			}
		}
	}

	/**
	 * Writes two lowercase hex digits into hex[0] and hex[1], so hex needs at least two elements.
	 * Masking with 0xFF turns negative bytes into 128 to 255; (byte) 0xA7 gives 167, split as 10
	 * and 7, producing 'a' and '7'.
	 */
	public void toHex(byte data, char[] hex) {
		byte bytes = 0;
		byte bytes2 = 0;

		bytes = (byte) ((data & 0xFF) / 16);
		bytes2 = (byte) ((data & 0xFF) % 16);

		if (bytes < 10) {
			hex[0] = (char) (bytes + '0');
		} else {
			hex[0] = (char) (bytes - 10 + 'a');
		}

		if (bytes2 < 10) {
			hex[1] = (char) (bytes2 + '0');
		} else {
			hex[1] = (char) (bytes2 - 10 + 'a');
		}
	}

	/**
	 * Pauses by waiting on the Runtime object's monitor for the given time, ending early on a
	 * notify on that object; interruption is swallowed. Every caller passes 100, so the zero case,
	 * which would wait without limit, does not arise here.
	 */
	private static void waitMillis(int millis) {
		Runtime object = Runtime.getRuntime();
		synchronized (object) {
			long l = millis;
			try {
				object.wait(l);
			} catch (InterruptedException e) {
			}
			return;
		}
	}

	/**
	 * Its Bluetooth constructor only builds the socket and run performs the blocking connect; its
	 * TCP constructor connects immediately and run is not used for TCP. Results go into the outer
	 * fields bluetoothSocket, wifiSocket and connected.
	 */
	private class ConnectThread extends Thread {

		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			PrinterLog.log(tag, "Bluetooth ConnectThread ..");

			remoteDevice = device;

			try {
				// SDK 8 and below use createRfcommSocketToServiceRecord with SPP_UUID; newer
				// versions call createInsecureRfcommSocket through reflection, passing 1 as its
				// int argument.
				if (Build.VERSION.SDK_INT <= 8) {
					tmp = remoteDevice
							.createRfcommSocketToServiceRecord(SPP_UUID);
				} else {
					Method method;
					try {
						method = remoteDevice.getClass().getMethod(
								"createInsecureRfcommSocket",
								new Class[] { int.class });
						PrinterLog.log(tag,
								"BluetoothDevice.getMethod(createInsecureRfcommSocket): "
										+ method.toString());
					} catch (NoSuchMethodException nsme) {
						PrinterLog.log(tag,
								"getMethod: " + nsme.toString());
						// With the method missing, the constructor returns early and
						// bluetoothSocket stays null, so run fails on its null socket.
						bluetoothSocket = null;
						return;
					}

					// If invoke fails, tmp stays null and bluetoothSocket is set to null; run then
					// hits a NullPointerException, which it catches, and the thread ends with a
					// null socket, which the connect loops read as failure.
					try {
						tmp = (BluetoothSocket) method.invoke(device,
								new Object[] { 1 });
					} catch (IllegalArgumentException iare) {
						PrinterLog.log(tag,
								"Method.invoke: " + iare.toString());
					} catch (IllegalAccessException iace) {
						PrinterLog.log(tag,
								"Method.invoke: " + iace.toString());
					} catch (InvocationTargetException ite) {
						PrinterLog.log(tag,
								"Method.invoke: " + ite.toString());
					}
				}

			} catch (IOException e) {
				PrinterLog
						.log(tag,
								"ConnectThread createRfcommSocketToServiceRecord "
										+ e.toString());

				connected = false;
			}

			bluetoothSocket = tmp;
		}

		public ConnectThread(String ip, int port) {
			wifiSocket = null;

			InetAddress addr = null;
			try {
				addr = InetAddress.getByName(ip);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				connected = false;
				return;
			}
			InetSocketAddress sockaddr = new InetSocketAddress(addr, port);

			wifiSocket = new Socket();

			try {
				wifiSocket.connect(sockaddr, wifiTimeout);

			} catch (IOException e) {
				e.printStackTrace();
				connected = false;
			}
		}

		@Override
		public void run() {
			// bluetoothAdapter must already be set by the connect method that starts this thread;
			// any running discovery is cancelled before connecting.
			if (bluetoothAdapter.isDiscovering()) {
				PrinterLog
						.log("BXLSERVICE",
								".BluetoothAdapter.cancelDiscovery(): "
										+ bluetoothAdapter.cancelDiscovery());
			}
			try {// Bluetooth
				PrinterLog
						.log(tag, "BXLSERVICE connect thread try connect bluetooth socket");
				bluetoothSocket.connect();
			} catch (IOException e) {
				PrinterLog.log(tag,
						"ConnectThread.run() connect exception: " + e.toString());

				PrinterLog.log(tag,
						"BluetoothDevice.getBondState(): "
								+ remoteDevice.getBondState());

				// On failure the socket is closed and nulled; that null is the signal the connect
				// methods poll for.
				connected = false;

				try {
					if (bluetoothSocket != null) {
						bluetoothSocket.close();
						bluetoothSocket = null;
					}
				} catch (IOException e1) {
					PrinterLog.log(tag,
							"ConnectThread.run() close exception: "
									+ e1.toString());
				}

				PrinterLog
						.log(tag,
								"BXLSERVICE connection errors");

				return;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				PrinterLog.log(tag, npe.toString());
			}
			PrinterLog
					.log(tag,
							"BXLSERVICE connection : mConnectThread connection complete..");

		}

		/**
		 * Picks the socket by connectionType, 1 for Bluetooth and anything else for TCP; connected
		 * is cleared even when there is nothing to close.
		 */
		public void closeSocket() {

			try {
				PrinterLog.log(tag, "ConnectThread close socket");
				connected = false;

				if (connectionType == 1) {
					if (bluetoothSocket != null) {
						bluetoothSocket.close();
						bluetoothSocket = null;
					}
				} else {
					if (wifiSocket != null) {
						wifiSocket.close();
						wifiSocket = null;
					}
				}
			} catch (IOException e) {
				PrinterLog.log(tag, "ConnectThread.cancel() "
						+ e.toString());
			}
		}
	}

	/**
	 * Owns the read loop and writes for an open socket; its constructors put the socket's streams
	 * into the outer inputStream and outputStream fields, so only the latest reader's streams are
	 * reachable.
	 */
	private class ConnectedThread extends Thread {

		char[] hex = new char[2];

		public ConnectedThread(BluetoothSocket Socket) {
			PrinterLog.log(tag, "ConnectedThread_Start");
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = Socket.getInputStream();
				tmpOut = Socket.getOutputStream();

			} catch (IOException e) {
				e.printStackTrace();
				connected = false;
			}

			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		public ConnectedThread(Socket socket) {
			PrinterLog.log(tag, "ConnectedThread_Start");

			try {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();

			} catch (IOException e) {
				PrinterLog.log(tag,
						"ConnectedThread exception: " + e.toString());
				connected = false;
			}
		}

		/**
		 * Blocks on each read; -1 or an IOException, as when closeConnection closes the streams,
		 * ends the loop and clears connected.
		 */
		@Override
		public void run() {

			int dataRead = 0;

			PrinterLog
					.log("BXLSERVICE", "ConnectedThread Run Starated");

			try {
				while (!stopRequested) {

					PrinterLog.log(
							"BXLSERVICE",
							"ConnectedThread(StandBYGet_message)");

					bytesRead = inputStream.read(
							readBuffer, 0, readBuffer.length);

					if (bytesRead < 0) {
						connected = false;
						break;
					}

					PrinterLog.log("BXLSERVICE",
							"ConnectedThread(Get_throw away message)");

					// Only logs; the new bytes are still appended below.
					if (messageReady) {
						PrinterLog.log("BXLSERVICE",
								"throw away message");
					}

					// Example: with 3000 bytes gathered and a 100-byte read, 3000 + 100 exceeds
					// 3074, so the 3000 are dropped and the 100 bytes are stored from index 0.
					if (bytesRead > 0
							&& dataRead + bytesRead > recvBuffer.length) {
						PrinterLog.log("BXLSERVICE",
								"receive buffer full, discarding " + dataRead
										+ " bytes");
						dataRead = 0;
					}

					for (int i = 0; i < bytesRead; i++) {
						recvBuffer[dataRead + i] = readBuffer[i];
					}

					dataRead += bytesRead;

					if (verbose) {
						PrinterLog.log("BXLSERVICE", "Recv Ok : "
								+ bytesRead + " " + dataRead);
						for (int ibx = 0; ibx < dataRead; ibx++) {
							toHex(recvBuffer[ibx], hex);
							PrinterLog.log("BXLSERVICE",
									" recvBuffer[" + ibx + "] = Dec: "
											+ recvBuffer[ibx] + " ,Hex :0x"
											+ hex[0] + hex[1]);
						}
					}

					if (messageType == 0) {

						if (verbose) {
							PrinterLog.log("BXLSERVICE",
									"MsgType == 0");
						}

						if (dataRead >= 1) {

							PrinterLog.log("BXLSERVICE",
									"asembly message ok");

							bytesRead = dataRead;

							dataRead = 0;
							messageReady = true;
						}
					}

					if (messageType == 1) {

						if (verbose) {
							PrinterLog.log("BXLSERVICE",
									"MsgType == 1");
						}

						// Bytes may arrive over several reads; for example reads of 2 and then 3
						// bytes give dataRead 2, no flag, then 5, flagged with bytesRead 5.
						if (dataRead >= 4) {
							PrinterLog.log("BXLSERVICE",
									"asembly message ok");
							bytesRead = dataRead;
							dataRead = 0;
							messageReady = true;
						}
					}

					if (messageType == 2) {

						if (verbose) {
							PrinterLog.log("BXLSERVICE",
									"MsgType == 2");
						}

						// Status packets are recognized by the same framing parseStatusPacket
						// checks; a match is parsed and cleared without setting messageReady,
						// while unmatched bytes keep accumulating until the overflow reset above.
						if (dataRead >= 3) {
							if ((recvBuffer[dataRead - 3] == 3)
									&& (recvBuffer[dataRead - 2] == 13)
									&& (recvBuffer[dataRead - 1] == 10)
									&& (recvBuffer[0] == 2)
									&& (recvBuffer[2] == 49)) {
								if ((recvBuffer[1] == 65)
										|| (recvBuffer[1] == 66)
										|| (recvBuffer[1] == 67)
										|| (recvBuffer[1] == 68)
										|| (recvBuffer[1] == 69)
										|| (recvBuffer[1] == 70)
										|| (recvBuffer[1] == 71)) {

									bytesRead = dataRead;
									parseStatusPacket(recvBuffer, bytesRead);

									bytesRead = 0;
									dataRead = 0;
								}

							}

						}
					}
					if (messageType == 3) {

						if (verbose) {
							PrinterLog.log("BXLSERVICE",
									"MsgType == 3");
						}

						if (dataRead >= 5) {
							PrinterLog.log("BXLSERVICE",
									"asembly message ok");
							bytesRead = dataRead;
							dataRead = 0;
							messageReady = true;
						}
					}

					if (messageType == 11) {

						if (verbose) {
							PrinterLog.log("BXLSERVICE",
									"MsgType == 11");
						}

						if (dataRead >= 11) {
							PrinterLog.log("BXLSERVICE",
									"asembly message ok");

							bytesRead = dataRead;
							dataRead = 0;
							messageReady = true;
							// Falls back to type 1, so the next reply is treated as complete at 4
							// bytes.
							messageType = 1;
						}
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				PrinterLog.log("BXLSERVICE",
						"ConnectedThread IOException.." + e.toString());
				connected = false;
			}
		}

		/**
		 * Writes the whole array and flushes; returns 0, or 402 with connected cleared when either
		 * step throws an IOException.
		 */
		public int write3(byte[] buffer) {
			int retval = 0;

			try {

				outputStream.write(buffer);

				outputStream.flush();
			} catch (IOException e) {

				e.printStackTrace();
				connected = false;
				PrinterLog.log("BXLSERVICE",
						"Data Write IOException..");

				retval = 402;
			}
			return retval;
		}

		/**
		 * Closes the streams, which makes a blocked read in run return or throw, then closes the
		 * socket chosen by connectionType: 1 for Bluetooth, otherwise TCP.
		 */
		public void closeConnection() {
			try {
				PrinterLog.log("BXLSERVICE",
						"ConnectedThread close socket");
				connected = false;

				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (outputStream != null) {
					outputStream.close();
					inputStream = null;
				}

				if (connectionType == 1) {
					if (bluetoothSocket != null) {
						PrinterLog
								.log("BXLSERVICE", "BluetoothSocket close");
						bluetoothSocket.close();
						bluetoothSocket = null;
					}
				} else {
					if (wifiSocket != null) {
						wifiSocket.close();
						wifiSocket = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				PrinterLog.log("BXLSERVICE",
						"ConnectedThread.cancel(): close exception: "
								+ e.toString());
			}
		}
	}

}
