/*
 * Turns numeric command codes into printer byte packets and sends them through a PacketSender,
 * while setting a code on a DeviceResponseHandler that records which request was last sent. In
 * most paths setState runs before the send; the handler and sender are built together in the
 * constructor and both cleared by reset. Model, density, mode and a pending setting value are kept
 * here. parseModel fills in the model from a device name, and sendParameter branches on that model
 * for setting and bitmap commands. Some requests are answered through the Android Handler instead
 * of being sent.
 */
package com.velraria.handler;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.google.common.io.Closeables;
import com.printer.asset.CommandBytes;
import com.usb.service.PacketSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class PrinterCommander {
    /**
     * Passed as the obj of messages posted to handler, so the receiver can tell which commander
     * posted them.
     */
    private final int channel;

    private Context context;

    private Handler handler;

    /**
     * Constructed with a back-reference to this commander and handed to the sender, so both share
     * one response handler.
     */
    private DeviceResponseHandler commandHandler;
    private PacketSender sender;

    private int model;
    /**
     * -1 means no setting value is pending. reset restores it, and sendParameter codes 10, 11 and
     * 27 overwrite it with arg.
     */
    private int value = -1;
    private int density;
    private int mode;

    public PrinterCommander(int channel, Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
        this.channel = channel;

        // A null looper selects the handler constructor without one; otherwise the handler is
        // given that looper.
        if (looper == null) {
            commandHandler = new DeviceResponseHandler(this, this.context, this.handler);
        }
        else {
            commandHandler = new DeviceResponseHandler(this, this.context, this.handler, looper);
        }

        // Created after commandHandler because the sender is given that handler.
        sender = new PacketSender(this.context, commandHandler);
    }

    int getChannel() {
        return this.channel;
    }

    public void sendText(String text) {
        sender.sendText(text);
    }

    public void reset() {
        // Clears the pending setting before resetting the response handler and the sender. Model,
        // density and mode keep their values.
        value = -1;

        commandHandler.reset();
        this.sender.reset();
    }

    /**
     * @return printer model
     */
    public int getModel() {
        return model;
    }

    /**
     * parse printer model
     *
     * @param name name of printer model
     */
    void parseModel(String name) {

        // Substring tests run in this order and the first hit wins, e.g. "SPP-R300 xyz" gives 300.
        // "SPP-100" maps to 110, apart from "BPP-100" at 100. A name matching none leaves model
        // unchanged (0 before any match), and a null name throws.
        if (name.indexOf("SPP-R200") >= 0)
            this.model = 200;
        else if (name.indexOf("SPP-R300") >= 0)
            this.model = 300;
        else if (name.indexOf("SPP-R400") >= 0)
            this.model = 400;
        else if (name.indexOf("BPP-100") >= 0)
            this.model = 100;
        else if (name.indexOf("SRP-350") >= 0)
            this.model = 350;
        else if (name.indexOf("SRP-352") >= 0)
            this.model = 352;
        else if (name.indexOf("SRP-F310") >= 0)
            this.model = 310;
        else if (name.indexOf("SRP-F312") >= 0)
            this.model = 312;
        else if (name.indexOf("SRP-330") >= 0)
            this.model = 330;
        else if (name.indexOf("SPP-100") >= 0)
            this.model = 110;
        else if (name.indexOf("SRP-275") >= 0)
            this.model = 275;
        else if (name.indexOf("SRP-150") >= 0)
            this.model = 150;
    }

    /**
     * @return printer setting
     */
    public int getSetting() {
        return value;
    }

    /**
     * @return printer density
     */
    int getDensity() {
        return density;
    }

    /**
     * set printer density
     *
     * @param level density level
     */
    void setDensity(int level) {
        this.density = level;
    }

    /**
     * @return printer mode
     */
    int getMode() {
        return mode;
    }

    /**
     * set printer mode
     *
     * @param mode printer mode
     */
    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * send packet to printer
     *
     * @param packet command packet
     * @param checking if true, check request ACK
     */
    public void sendPacket(byte[] packet, boolean checking) {
        if (packet != null) {
            // Arrays.equals compares contents, so any array equal to READ_ALL sets state 0, not
            // only the constant itself.
            if (Arrays.equals(packet, CommandBytes.READ_ALL))
                commandHandler.setState(0);

            this.sender.send(packet);

            // request ACK
            if (checking) {
                // State 1 is set after the packet has gone out, so it is the state in place when
                // REQUEST_ACK is sent.
                commandHandler.setState(1);
                this.sender.send(CommandBytes.REQUEST_ACK);
            }
        }
    }

    /**
     * send command to printer
     *
     * @param what type
     * @param arg extra
     */
    public void sendCommand(int what, byte[] arg)
    {
        // Codes other than 9, 19, 20, 21 and 22 fall through with no state change and nothing
        // sent.
        switch (what) {
            case 9:
                commandHandler.setState(what);
                this.sender.send(arg);
                break;
            case 19:
                commandHandler.setState(what);

                this.sender.send(arg);
                // Codes 19 and 20 differ only in the state code; both follow the payload with an
                // ACK request.
                this.sender.send(CommandBytes.REQUEST_ACK);
                break;
            case 20:
                commandHandler.setState(what);

                this.sender.send(arg);
                this.sender.send(CommandBytes.REQUEST_ACK);
                break;
            case 21: {
                // arg holds a file name, decoded with the platform default charset and resolved
                // under the app's external files directory.
                File fileName = new File(this.context.getExternalFilesDir(null), new String(arg));

                InputStream in = null;
                try {
                    in = new FileInputStream(fileName);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();

                    // A failure to open, size or read the file leaves the switch without sending
                    // anything or changing the state.
                    break;
                }

                int size = 0;
                try {
                    size = in.available();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Closeables.closeQuietly(in);

                    break;
                }

                // The buffer size comes from available(), and a single read() fills it. The whole
                // buffer is sent, and state 21 is set only after that send.
                byte[] buffer = new byte[size];

                try {
                    in.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();

                    break;
                } finally {
                    Closeables.closeQuietly(in);
                }

                this.sender.send(buffer);

                commandHandler.setState(21);
            }
                break;
            case 22:
                commandHandler.setState(what);
                this.sender.send(arg);
                break;
        }
    }

    /**
     * send command to printer
     *
     * @param what type
     * @param arg extra
     */
    public void sendParameter(int what, int arg)
    {
        // Unknown codes match no case and have no effect.
        switch (what) {
            case 15:
                // Density and mode are only stored here. The packet for 15 and 17 is
                // PARAMETER_PREFIX followed by the constant byte 1, not the level; code 12 uses
                // byte 2, and codes 14 and 16 use byte 1.
                this.setDensity(arg);

                commandHandler.setState(what);
                ByteBuffer densityBuf = ByteBuffer.allocate(CommandBytes.PARAMETER_PREFIX.length + 1);
                densityBuf.put(CommandBytes.PARAMETER_PREFIX);
                densityBuf.put((byte) 1);

                this.sender.send(densityBuf.array());
                break;
            case 17:
                this.setMode(arg);

                commandHandler.setState(what);
                ByteBuffer modeBuf = ByteBuffer.allocate(CommandBytes.PARAMETER_PREFIX.length + 1);
                modeBuf.put(CommandBytes.PARAMETER_PREFIX);
                modeBuf.put((byte) 1);

                this.sender.send(modeBuf.array());
                break;
            case 12: {
                commandHandler.setState(what);
                ByteBuffer parameterBuf = ByteBuffer.allocate(CommandBytes.PARAMETER_PREFIX.length + 1);
                parameterBuf.put(CommandBytes.PARAMETER_PREFIX);
                parameterBuf.put((byte) 2);

                this.sender.send(parameterBuf.array());
            }
            break;
            case 14:
            case 16: {
                commandHandler.setState(what);
                ByteBuffer parameterBuf = ByteBuffer.allocate(CommandBytes.PARAMETER_PREFIX.length + 1);
                parameterBuf.put(CommandBytes.PARAMETER_PREFIX);
                parameterBuf.put((byte) 1);

                this.sender.send(parameterBuf.array());
            }
            break;
            case 10:
            {
                switch (model) {
                    case 200:
                    case 300:
                    case 400:
                    {
                        value = arg;

                        // these models take the setting value directly, without a response state
                        ByteBuffer command = ByteBuffer.allocate(CommandBytes.SETTING_PREFIX.length + 1);
                        command.put(CommandBytes.SETTING_PREFIX);
                        // The byte cast keeps only the low 8 bits of arg, e.g. 300 is sent as 44.
                        command.put((byte) value);

                        this.sender.send(command.array());
                    }
                        break;
                    default: {
                        // Other models keep arg as the pending value and send only
                        // SETTING_REQUEST; the value itself isn't in that packet.
                        value = arg;

                        commandHandler.setState(what);

                        this.sender.send(CommandBytes.SETTING_REQUEST);
                    }
                    break;
                }
            }
                break;
            case 7:
            case 8:
            case 25:
                commandHandler.setState(what);
                // Codes 7, 8 and 25 all send PRINTER_RESET and differ only in the state code set.
                this.sender.send(CommandBytes.PRINTER_RESET);
                break;
            case 13:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.BEEP);
                break;
            case 3:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.BOLD);
                break;
            case 4:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.UNDERLINE);
                break;
            case 5: {
                // Any arg not listed below leaves this zero-filled buffer, sized like
                // CHARACTER_SET_1, as the packet. arg 66 sends REQUEST_ACK and 69 sends BEEP
                // instead of a character set.
                ByteBuffer byteBuffer = ByteBuffer.allocate(CommandBytes.CHARACTER_SET_1.length);
                switch (arg) {
                    case 1:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.CHARACTER_SET_1);
                        break;
                    case 2:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.CHARACTER_SET_2);
                        break;
                    case 3:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.CHARACTER_SET_3);
                        break;
                    case 65:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.CHARACTER_SET_65);
                        break;
                    case 66:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.REQUEST_ACK);
                        break;
                    case 67:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.CHARACTER_SET_67);
                        break;
                    case 69:
                        byteBuffer = ByteBuffer.wrap(CommandBytes.BEEP);
                        break;
                }

                commandHandler.setState(what);
                this.sender.send(byteBuffer.array());
            }
                break;
            case 30:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.REVERSE);
                break;
            case 31:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.ALIGN);
                break;
            case 29:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.TEXT_SIZE);
                break;
            case 18:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.NV_REFER);
                break;
            case 24:
                commandHandler.setState(what);
                this.sender.send(CommandBytes.PAPER_CUTTING);
                break;
            case 26: {
                // Bitmap mode and density go only to model 275. For any other model, 26 and 27 do
                // nothing, and 27 also leaves value untouched.
                if (this.getModel() == 275) {
                    commandHandler.setState(what);

                    this.sender.send(CommandBytes.BMP_MODE);
                }
            }
            break;
            case 27: {
                if (this.getModel() == 275) {
                    value = arg;

                    commandHandler.setState(what);

                    this.sender.send(CommandBytes.BMP_DENSITY);
                }
            }
            break;
            case 28: {
                commandHandler.setState(what);

                this.sender.send(CommandBytes.BMP_DIMENSION);
            }
            break;
            case 11: {
                // For the listed models the request is sent only when the "bpp_spp_100" asset
                // folder has entries. The break inside the try leaves the model switch and skips
                // the message below.
                switch (this.getModel()) {
                    case 100:
                    case 110:
                    case 310:
                    case 312:
                    case 330:
                    case 350:
                    case 352:
                        AssetManager assetManager = this.context.getAssets();
                        String[] fileList;
                        try {
                            fileList = assetManager.list("bpp_spp_100");
                            if (fileList.length > 0) {
                                this.value = arg;

                                commandHandler.setState(what);

                                this.sender.send(CommandBytes.SETTING_REQUEST);
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached when the folder is empty or listing fails. Message 3 carries the
                        // code as arg1, -1 as arg2 and the channel as obj, the same message sent
                        // for every model not listed.
                        handler.obtainMessage(3, what, -1, this.getChannel()).sendToTarget();
                        break;
                    default:
                        handler.obtainMessage(3, what, -1, this.getChannel()).sendToTarget();
                        break;
                }
            }
            break;
        }
    }
}
