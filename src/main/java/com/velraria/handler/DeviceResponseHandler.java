/*
 * Turns raw byte frames and connection events delivered to this Handler into result messages for
 * replyHandler, each tagged with the listener's channel as its obj. Byte frames go first to
 * parseHeader, which reports changes in a 4-byte status header. A frame that is not such a header
 * is offered to the FrameParser and, if that fails, handed to processData. processData reads the
 * reply according to the state field, which is set through setState or by processData itself, and
 * returns it to 0 once a reply is accepted. Some states answer by sending more packets or
 * parameters through the listener and moving to a follow-up state, so one request can span several
 * replies.
 */
package com.velraria.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.page.codec.CodePages;
import com.page.codec.FrameParser;
import com.page.codec.ModeCodec;
import com.printer.asset.AssetReader;
import com.printer.asset.CommandBytes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class DeviceResponseHandler extends Handler {
	/**
	 * Sends commands and packets, and supplies the channel, model, code-page setting, mode and
	 * density that replies are checked against or written back.
	 */
	private PrinterCommander listener;
	private Context context;
	/**
	 * Receives every result produced here; this handler never consumes its own output.
	 */
	private Handler replyHandler;
	/**
	 * Baseline copied into lastHeader by the constructors and reset, so a first status header
	 * equal to it is not reported.
	 */
	private final byte[] initialState = new byte[] { (byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x0F };
	/**
	 * Selects how processData reads the next reply; 0 means no reply is expected, and the default
	 * branch ignores it.
	 */
	private int state;
	private FrameParser trackParser;
	/**
	 * Last status header seen; parseHeader reports a header only when it differs from this one.
	 */
	private byte[] lastHeader = new byte[4];
	/**
	 * Bits collected across the two single-byte replies of states 3 and 4, then cleared once they
	 * are reported.
	 */
	private int statusFlags;
	/**
	 * 8-byte value taken from a state-27 reply and written back in the state-28 packet.
	 */
	private byte[] pendingKey;

	public DeviceResponseHandler(PrinterCommander listener, Context context, Handler replyHandler) {
		super();
		this.listener = listener;
		this.context = context;
		this.replyHandler = replyHandler;
		this.state = 0;
		trackParser = new FrameParser();
		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = initialState[i];
	}

	/**
	 * Same setup as the other constructor, but messages are handled on the given looper instead of
	 * the calling thread's.
	 */
	public DeviceResponseHandler(PrinterCommander listener, Context context, Handler replyHandler, Looper looper) {
		super(looper);
		this.listener = listener;
		this.context = context;
		this.replyHandler = replyHandler;
		this.state = 0;
		trackParser = new FrameParser();
		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = initialState[i];
	}

	void setState(int s) {
		this.state = s;
	}

	/**
	 * Puts back the state and header baseline from construction, so the next status header is
	 * judged against initialState again.
	 */
	void reset() {
		state = 0;
		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = initialState[i];
	}

	@Override
	public void handleMessage(Message msg) {
		byte[] data;
		boolean nextState;
		switch (msg.what) {
		case 1:
			// For code 1 with arg1 2, the event is not forwarded yet; processData state 22 later
			// sends code 1 with arg1 2 once the reply has been parsed with parseModel.
			if (msg.arg1 == 2) {
				// no answer yet: ask for the model information
				listener.sendCommand(22, CommandBytes.MODEL_INFO_REQUEST);
				break;
			}
			// Any other code-1 event is passed on with its args unchanged and the channel as obj.
			this.replyHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, listener.getChannel()).sendToTarget();
			break;
		case 2: {
			data = (byte[]) msg.obj;
			// arg1 is the count of valid bytes in obj; only that prefix is passed on to
			// processData.
			nextState = parseHeader(data, msg.arg1);
			// A status header of exactly 4 bytes is fully consumed; any bytes after it are a
			// command reply.
			if (nextState && msg.arg1 > 4)
				processData(Arrays.copyOfRange(data, 4, msg.arg1));
			if (!nextState) {
				// The parser sees the whole array, not just the first arg1 bytes; on success the
				// three sections go out under code 2 / arg1 23 and processData is skipped.
				if (trackParser.parse(data)) {
					Message trackMsg = this.obtainMessage(2, 23, -1, listener.getChannel());
					Bundle bundle = new Bundle();
					byte[][] section = trackParser.getSections();
					bundle.putByteArray("msr_track1", section[0]);
					bundle.putByteArray("msr_track2", section[1]);
					bundle.putByteArray("msr_track3", section[2]);
					trackMsg.setData(bundle);
					replyHandler.sendMessage(trackMsg);
					break;
				}
				processData(Arrays.copyOfRange(data, 0, msg.arg1));
			}
			break;
		}
		case 3:
			// Only state 21 turns this event into a reply; in every other state it is dropped.
			if (state == 21) {
				this.state = 0;
				this.replyHandler.obtainMessage(3, 21, -1, this.listener.getChannel()).sendToTarget();
			}
			break;
		case 4: {
			// The string is copied into a fresh bundle so the outgoing message carries the channel
			// as obj.
			String deviceName = msg.getData().getString("device_name");
			Message message = this.obtainMessage(4, this.listener.getChannel());
			Bundle bundle = new Bundle();
			bundle.putString("device_name", deviceName);
			message.setData(bundle);
			replyHandler.sendMessage(message);
			break;
		}
		case 5: {
			String message_str = msg.getData().getString("toast");
			Message msgI = this.obtainMessage(5, this.listener.getChannel());
			Bundle bundleI = new Bundle();
			bundleI.putString("toast", message_str);
			msgI.setData(bundleI);
			replyHandler.sendMessage(msgI);
			break;
		}
		case 7:
		case 10:
		case 11:
		case 12:
			// Forwarded with the same code and obj; arg1 and arg2 are dropped.
			replyHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			break;
		default:
			break;
		}
	}

	// A 4-byte automatic status header; a changed header is reported as status flags.
	private boolean parseHeader(byte[] data, int len) {
		// A frame counts as a status header only when byte 1 has no bits set other than 0x20 and
		// 0x40, and byte 3 is 0x0F; only a header that differs from the last one is reported.
		if (len >= 4 && (data[1] & 0x9F) == 0x00 && data[3] == (byte) 0x0F) {
			// Kept as a new array rather than copied into lastHeader, so the reference changes on
			// each reported header.
			byte[] nextHeader = Arrays.copyOfRange(data, 0, 4);
			if (!Arrays.equals(nextHeader, lastHeader)) {
				lastHeader = nextHeader;
				// Example: header 18 20 0C 0F passes the mask test; byte 0 gives 0x08, byte 1 bit
				// 0x20 gives 0x02, byte 2 gives 0x0C, so flags is 0x0E, sent as arg2 with code 2 /
				// arg1 6.
				int flags = 0;
				if ((lastHeader[0] & 0x08) == 0x08)
					flags |= 0x08;
				if ((lastHeader[0] & 0x20) == 0x20)
					flags |= 0x20;
				if ((lastHeader[0] & 0x40) == 0x40)
					flags |= 0x40;

				if ((lastHeader[1] & 0x20) == 0x20)
					flags |= 0x02;
				if ((lastHeader[1] & 0x40) == 0x40)
					flags |= 0x04;

				// Both 0x04 and 0x08 must be set in byte 2; one bit alone adds nothing.
				if ((lastHeader[2] & 0x0C) == 0x0C)
					flags |= 0x0C;

				replyHandler.obtainMessage(2, 6, flags, listener.getChannel()).sendToTarget();
			}
			// A matching header returns true even when unchanged, so repeated headers are
			// swallowed silently.
			return true;
		}
		return false;
	}

	// Handles the answer to the command that was last sent, according to the current state.
	public void processData(byte[] data) {
		byte[] _data;
		byte[] _send_data;
		ByteBuffer buffer;

		switch (state) {
		// Any reply at all completes state 1, whatever its content.
		case 1:
			this.state = 0;
			this.replyHandler.obtainMessage(8, this.listener.getChannel()).sendToTarget();
			break;
		case 3:
			// Replies of any other length are ignored and the state stays 3.
			if (data.length == 1) {
				if ((data[0] & 0x04) == 0x04)
					statusFlags |= 0x04;
				if ((data[0] & 0x08) == 0x08)
					statusFlags |= 0x08;
				if ((data[0] & 0x20) == 0x20)
					statusFlags |= 0x20;
				if ((data[0] & 0x40) == 0x40)
					statusFlags |= 0x40;

				// The first byte's bits are kept in statusFlags; state 4 sends a second request
				// and combines its answer with them.
				state = 4;
				this.listener.sendParameter(state, 0);
			}
			break;
		case 4:
			if (data.length == 1) {
				// Example: 0x0C in state 3 and then 0x60 here give statusFlags 0x6C, sent as arg2
				// with code 2 / arg1 2.
				if ((data[0] & 0x60) == 0x60)
					statusFlags |= 0x60;

				state = 0;
				this.replyHandler.obtainMessage(2, 2, statusFlags, this.listener.getChannel()).sendToTarget();
				statusFlags = 0;
			}
			break;
		case 5:
			// Accepts a '_'-led, zero-ended reply; the copy stops at the first zero byte, and trim
			// drops the unused zero bytes at the end of _data.
			if (data.length > 1 && data[0] == (byte) '_' && data[data.length - 1] == 0x00) {
				state = 0;
				_data = new byte[data.length - 1];
				for (int idx = 1; idx < data.length && data[idx] != 0; idx++) {
					_data[idx - 1] = data[idx];
				}
				String printerId = new String(_data).trim();

				Message message = this.replyHandler.obtainMessage(2, 5, -1, this.listener.getChannel());
				Bundle bundle = new Bundle();
				bundle.putString("printer_id", printerId);
				message.setData(bundle);
				replyHandler.sendMessage(message);
			}
			break;
		case 7:
			if (data.length == 1) {
				// Only bit 0x04 of the single byte is reported; states 8 and 25 do the same with
				// 0x40 and 0x20.
				int status = (data[0] & 0x04) == 0x04 ? 0x04 : 0;
				state = 0;
				this.replyHandler.obtainMessage(2, 7, status, this.listener.getChannel()).sendToTarget();
			}
			break;
		case 8:
			if (data.length == 1) {
				int status = (data[0] & 0x40) == 0x40 ? 0x40 : 0;
				state = 0;
				this.replyHandler.obtainMessage(2, 8, status, this.listener.getChannel()).sendToTarget();
			}
			break;
		// The raw reply goes out unchecked under key "direct_io".
		case 9: {
			state = 0;
			Message message = this.replyHandler.obtainMessage(2, 9, -1, this.listener.getChannel());
			Bundle bundle = new Bundle();
			bundle.putByteArray("direct_io", data);
			message.setData(bundle);
			replyHandler.sendMessage(message);
			break;
		}
		case 10:
			if (data.length >= 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x20 && data[2] == (byte) 0x00) {
				// Buffer length is taken from CODE_PAGE_ENTRY, so the array from pageCodeFor must
				// not be longer, or put throws BufferOverflowException.
				buffer = ByteBuffer.allocate(CommandBytes.SETTING_PREFIX.length + CommandBytes.CODE_PAGE_ENTRY.length
						+ CommandBytes.SETTING_PREFIX.length + CommandBytes.CHARSET_ENTRY.length
						+ CommandBytes.SETTING_SAVE.length + CommandBytes.SETTING_SUFFIX.length);
				buffer.put(CommandBytes.SETTING_PREFIX);
				buffer.put(CodePages.pageCodeFor(listener.getSetting(), false));
				buffer.put(CommandBytes.SETTING_PREFIX);
				buffer.put(CommandBytes.CHARSET_ENTRY);
				buffer.put(CommandBytes.SETTING_SAVE);
				buffer.put(CommandBytes.SETTING_SUFFIX);
				_send_data = buffer.array();
				// State 12 then reads the code page back and reports it.
				this.listener.sendPacket(_send_data, false);
				state = 12;
				this.listener.sendParameter(state, 0);
			}
			break;
		case 11:
			if (data.length >= 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x20 && data[2] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(CommandBytes.SETTING_PREFIX.length
						+ CommandBytes.DEFAULT_CODE_PAGE_ENTRY.length + CommandBytes.SETTING_PREFIX.length
						+ CommandBytes.KANJI_CODE_PAGE_ENTRY.length + CommandBytes.SETTING_SAVE.length
						+ CommandBytes.SETTING_SUFFIX.length);
				buffer.put(CommandBytes.SETTING_PREFIX);
				buffer.put(CommandBytes.DEFAULT_CODE_PAGE_ENTRY);
				buffer.put(CommandBytes.SETTING_PREFIX);
				buffer.put(CodePages.pageCodeFor(listener.getSetting(), true));
				buffer.put(CommandBytes.SETTING_SAVE);
				buffer.put(CommandBytes.SETTING_SUFFIX);
				_send_data = buffer.array();
				this.listener.sendPacket(_send_data, false);

				// font folder of the printer model
				String folder = null;
				// Chooses the asset folder for the font tables from the model number; models not
				// listed leave folder null.
				switch (listener.getModel()) {
				case 100:
				case 110:
					folder = "bpp_spp_100";
					break;
				case 310:
				case 312:
					folder = "srp_f31x";
					break;
				case 330:
				case 350:
				case 352:
					folder = "srp_3xx";
					break;
				default:
					break;
				}
				// font table of the selected code page
				switch (listener.getSetting()) {
				case 124:
					listener.sendPacket(AssetReader.read(context, folder + "/kor.bin"), false);
					break;
				case 125:
					listener.sendPacket(AssetReader.read(context, folder + "/big5.bin"), false);
					break;
				case 126:
					listener.sendPacket(AssetReader.read(context, folder + "/gb2312.bin"), false);
					break;
				case 127:
					listener.sendPacket(AssetReader.read(context, folder + "/jap.bin"), false);
					break;
				default:
					break;
				}
				state = 13;
				this.listener.sendParameter(state, 0);
			}
			break;
		case 12:
			// State is cleared before the check, so a reply that does not match still ends the
			// request, with nothing reported.
			state = 0;
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(8);
				// Bytes 2 to 9 of a 0x37 0x21 reply hold the 8-byte value; byte 10 must be the
				// zero terminator.
				buffer.put(data, 2, 8);
				String pageName = CodePages.pageName(buffer.array());

				Message message = this.replyHandler.obtainMessage(3, 10, -1, listener.getChannel());
				Bundle bundle = new Bundle();
				bundle.putString("code_page", pageName);
				message.setData(bundle);
				replyHandler.sendMessage(message);
			}
			break;
		case 13:
			if (data.length > 0 && data[0] == (byte) 0x5F && data[data.length - 1] == 0x00) {
				state = 0;
				this.replyHandler.obtainMessage(3, 11, -1, this.listener.getChannel()).sendToTarget();
			}
			break;
		case 14:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(8);
				buffer.put(data, 2, 8);
				this.replyHandler.obtainMessage(2, 14, ModeCodec.parseDensity(buffer.array()),
						this.listener.getChannel()).sendToTarget();
			}
			// As in state 12, any reply ends state 14, but only a well-formed one is reported.
			state = 0;
			break;
		case 15:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(8);
				buffer.put(data, 2, 8);
				// The state stays 15 after this branch, so the next 0x37 0x20 0x00 acknowledgment
				// is handled by the branch below.
				listener.setMode(ModeCodec.parseMode(buffer.array()));
				_send_data = CommandBytes.SETTING_MODE_REQUEST;
				this.listener.sendPacket(_send_data, false);
				break;
			}
			// This ack must be exactly 3 bytes here, while state 17 accepts 3 or more.
			if (data.length == 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x20 && data[2] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(CommandBytes.SETTING_PREFIX.length + 9 + CommandBytes.SETTING_SUFFIX.length);
				buffer.put(CommandBytes.SETTING_PREFIX);
				// Stored mode and current density are joined into one 9-byte setting between the
				// shared prefix and suffix.
				buffer.put(ModeCodec.buildSetting(1, this.listener.getDensity(), listener.getMode()));
				buffer.put(CommandBytes.SETTING_SUFFIX);
				_send_data = buffer.array();
				this.listener.sendPacket(_send_data, false);
				state = 0;
			}
			break;
		case 16:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				state = 0;
				buffer = ByteBuffer.allocate(8);
				buffer.put(data, 2, 8);
				this.replyHandler.obtainMessage(2, 16, ModeCodec.parseMode(buffer.array()),
						this.listener.getChannel()).sendToTarget();
			}
			break;
		case 17:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(8);
				buffer.put(data, 2, 8);
				// Mirrors state 15 with density stored first; the mode comes from the listener
				// when the packet is built.
				listener.setDensity(ModeCodec.parseDensity(buffer.array()));
				_send_data = CommandBytes.SETTING_MODE_REQUEST;
				this.listener.sendPacket(_send_data, false);
				break;
			}
			if (data.length >= 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x20 && data[2] == (byte) 0x00) {
				buffer = ByteBuffer.allocate(CommandBytes.SETTING_PREFIX.length + 9 + CommandBytes.SETTING_SUFFIX.length);
				buffer.put(CommandBytes.SETTING_PREFIX);
				buffer.put(ModeCodec.buildSetting(1, this.listener.getDensity(), listener.getMode()));
				buffer.put(CommandBytes.SETTING_SUFFIX);
				_send_data = buffer.array();
				this.listener.sendPacket(_send_data, false);
				state = 0;
			}
			break;
		case 18:
			if (data.length >= 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x72 && data[2] == 0x40) {
				state = 0;
				_send_data = new byte[1];
				// The 0x06 byte is sent back before the key list is parsed.
				_send_data[0] = 0x06;
				this.listener.sendPacket(_send_data, false);

				// key codes are sent as pairs of decimal digits
				ArrayList<Integer> idata = new ArrayList<Integer>();
				int idx = 3;
				// Each key is two ASCII digits; parsing stops at a zero byte or when fewer than
				// two bytes remain. Example: '0','3','1','2',0 after the 3-byte prefix gives keys
				// 3 and 12.
				while (idx < data.length - 1) {
					if (data[idx] == 0)
						break;
					int imagekey = (data[idx] - '0') * 10 + (data[idx + 1] - '0');
					idata.add(imagekey);
					idx += 2;
				}

				Message message = this.replyHandler.obtainMessage(2, 18, -1, this.listener.getChannel());
				// With no keys the message is still sent, just without a bundle.
				if (idata.size() > 0) {
					int keys[] = new int[idata.size()];
					for (idx = 0; idx < keys.length; idx++) {
						keys[idx] = idata.get(idx);
					}
					Arrays.sort(keys);
					Bundle bundle = new Bundle();
					bundle.putIntArray("nv_image_key_codes", keys);
					message.setData(bundle);
				}
				replyHandler.sendMessage(message);
			}
			break;
		case 19:
			state = 0;
			this.replyHandler.obtainMessage(3, 19, -1, this.listener.getChannel()).sendToTarget();
			break;
		case 20:
			state = 0;
			this.replyHandler.obtainMessage(3, 20, -1, this.listener.getChannel()).sendToTarget();
			break;
		case 22: {
			String message_str = new String(data).trim();

			// Java groups && before ||, so the reply is taken either when it is '_'-led and
			// zero-ended, or when its text contains "300".
			if (data.length > 0 && data[0] == (byte) '_' && data[data.length - 1] == 0x00 || message_str.indexOf("300") >= 0) {
				this.listener.parseModel(message_str);
				state = 0;
				this.replyHandler.obtainMessage(1, 2, -1, this.listener.getChannel()).sendToTarget();
			}
			break;
		}
		case 24:
			if (data.length >= 4 && data[0] == (byte) 0x5F && data[3] == (byte) 0x00) {
				state = 0;
				// Byte 2 is read unsigned and only when byte 1 is 1; otherwise 0 is reported.
				int langsets = data[1] == 1 ? data[2] & 0xFF : 0;
				this.replyHandler.obtainMessage(2, 24, langsets, this.listener.getChannel()).sendToTarget();
			}
			break;
		case 25:
			if (data.length == 1) {
				int status = (data[0] & 0x20) == 0x20 ? 0x20 : 0;
				state = 0;
				this.replyHandler.obtainMessage(2, 25, status, this.listener.getChannel()).sendToTarget();
			}
			break;
		case 26:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				state = 0;
				String pageName = CodePages.pageName(Arrays.copyOfRange(data, 2, 10));

				Message message = this.replyHandler.obtainMessage(2, 26, -1, listener.getChannel());
				Bundle bundle = new Bundle();
				bundle.putString("code_page", pageName);
				message.setData(bundle);
				replyHandler.sendMessage(message);
			}
			break;
		case 27:
			if (data.length >= 11 && data[0] == (byte) 0x37 && data[1] == (byte) 0x21 && data[10] == (byte) 0x00) {
				// Saved for state 28, which waits for the ack before writing it back.
				this.pendingKey = Arrays.copyOfRange(data, 2, 10);
				state = 28;
				this.listener.sendParameter(state, 0);
			}
			break;
		case 28:
			if (data.length >= 3 && data[0] == (byte) 0x37 && data[1] == (byte) 0x20 && data[2] == (byte) 0x00) {
				byte[] encoding = CodePages.pageCodeFor(listener.getSetting(), false);
				// The first byte of the page code is dropped; only the rest goes between the write
				// prefix and the key.
				byte[] encodingTail = Arrays.copyOfRange(encoding, 1, encoding.length);
				buffer = ByteBuffer.allocate(CommandBytes.CODE_PAGE_WRITE_PREFIX.length + encodingTail.length
						+ this.pendingKey.length + CommandBytes.CODE_PAGE_WRITE_SUFFIX.length);
				buffer.put(CommandBytes.CODE_PAGE_WRITE_PREFIX);
				buffer.put(encodingTail);
				buffer.put(this.pendingKey);
				buffer.put(CommandBytes.CODE_PAGE_WRITE_SUFFIX);
				_send_data = buffer.array();
				// Set before sending, so the next 0x37 0x21 reply is read by state 27, and the two
				// states alternate.
				this.state = 27;
				listener.sendPacket(_send_data, false);
			}
			break;
		case 29:
			if ((data.length == 4) && (data[0] == (byte) 0x37 && data[1] == (byte) 0x45 && data[3] == (byte) 0x00)) {
				// Passed as signed arg2, so a byte of 0x80 arrives as -128; state 30 does the
				// same.
				byte status = data[2];
				state = 0;
				this.replyHandler.obtainMessage(2, 29, status, listener.getChannel()).sendToTarget();
			}
			break;
		case 30:
			if (data.length >= 4 && data[0] == (byte) 0x37 && (data[1] & 0xFF) == 0x80 && data[3] == (byte) 0x00) {
				state = 0;
				this.replyHandler.obtainMessage(2, 30, data[2], listener.getChannel()).sendToTarget();
			}
			break;
		case 31:
			if (data.length == 2) {
				int major = data[0] & 0xFF;
				// Byte 1 becomes the high byte and byte 0 the low byte; example: 02 01 gives
				// 0x0102, reported as 258.
				int version = ((data[1] & 0xFF) << 8) | major;
				state = 0;
				this.replyHandler.obtainMessage(2, 31, version, listener.getChannel()).sendToTarget();
			}
			break;
		default:
			break;
		}
	}
}
