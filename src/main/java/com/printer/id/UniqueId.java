/*
 * Builds a per-instance identifier from a 10-byte buffer holding the current time, a process-wide
 * counter and the process id, followed by a prefix of the device id from IdManager. The
 * constructor fills the buffer in a fixed order: timestamp into bytes 0–5, sequence into 6–7 and
 * pid into 8–9. It then encodes the buffer and the device id and formats them into four
 * dash-separated upper-case groups, which toString returns.
 */
package com.printer.id;

import android.os.Process;

import external.sdk.core.services.common.util.Hex;
import external.sdk.core.services.common.util.IdManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class UniqueId {

    /**
     * Each instance keeps its own id, and toString returns it.
     */
    private final String id;

    /**
     * Shared by all instances in the process, so incrementAndGet gives each construction a new
     * value. Only its low 16 bits reach the id, so the stored sequence wraps after 65536 ids.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    /**
     * id format is {timestamp}-{sequence}-{process id}-{device id}
     */
    public UniqueId(IdManager idManager) {
        byte[] data = new byte[10];

        fillTimestamp(data);
        fillSequence(data);
        fillProcessId(data);

        String mac = Hex.encode(idManager.getDeviceId());
        String identify = Hex.encode(data);

        // The cuts at 12, 16 and 20 characters line up with the 6-, 2- and 2-byte fields when each
        // byte encodes as two characters. Only the first 12 characters of the device id are kept.
        id = String.format(Locale.US, "%s-%s-%s-%s",
                identify.substring(0, 12),
                identify.substring(12, 16),
                identify.subSequence(16, 20),
                mac.substring(0, 12)).toUpperCase(Locale.US);
    }

    private void fillTimestamp(byte[] data) {
        Date date = new Date();
        long timestamp = date.getTime();

        // Example: 5123 ms splits into 5 seconds, which go into 4 bytes, and 123 ms, which fits in
        // 2 bytes because the remainder is always 0–999.
        long seconds = timestamp / 1000;
        long milliSeconds = timestamp % 1000;

        byte[] seconds_bytes = intToBytes(seconds);
        byte[] milliSeconds_bytes = shortToBytes(milliSeconds);

        data[0] = seconds_bytes[0];
        data[1] = seconds_bytes[1];
        data[2] = seconds_bytes[2];
        data[3] = seconds_bytes[3];

        data[4] = milliSeconds_bytes[0];
        data[5] = milliSeconds_bytes[1];
    }

    private void fillSequence(byte[] data) {
        long one = sequence.incrementAndGet();

        byte[] sequences = shortToBytes(one);

        data[6] = sequences[0];
        data[7] = sequences[1];
    }

    private void fillProcessId(byte[] data) {
        int pid = Process.myPid();

        // Only the low 16 bits of the pid are kept.
        byte[] bytes = shortToBytes(((Integer)pid).shortValue());
        data[8] = bytes[0];
        data[9] = bytes[1];
    }

    private static byte[] intToBytes(long i) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // putInt writes in the ByteBuffer default big-endian order, so the most significant byte
        // lands at index 0. The order call after it doesn't change bytes already written.
        buffer.putInt((int)i);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.position(0);

        return buffer.array();
    }

    private static byte[] shortToBytes(long s) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short)s);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.position(0);

        return buffer.array();
    }

    @Override
    public String toString() {
        return id;
    }
}
