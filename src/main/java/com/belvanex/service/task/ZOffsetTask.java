/*
 * Moves or reads the printer's Z offset: an optional up, down or set command is sent first, then
 * the offset is always queried and returned as a string divided by 100.
 */
package com.belvanex.service.task;

import android.support.annotation.IntRange;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.listener.OnReceiveListener;

import org.jetbrains.annotations.NotNull;

public class ZOffsetTask extends Task<Integer, String> {
    public static final TaskTag tag = TaskTag.Z_OFFSET_TASK;

    private final static long INTERVAL_TIME = 3000;

    public enum Command {
        UP,
        DOWN,
        SET,
        GET
    }

    private Command mCommand;
    private int mValue;
    private TcpClient mTcpClient;

    public ZOffsetTask(TcpClient tcpClient, OnReceiveListener<String> receiveListener,
        @NotNull Command command) {
        super(tcpClient, tag);
        mTcpClient = tcpClient;
        setReceiveListener(receiveListener);
        mCommand = command;
    }

    /**
     * Always builds a SET task with the given value; the other constructor takes an explicit
     * command.
     */
    public ZOffsetTask(TcpClient tcpClient, OnReceiveListener<String> receiveListener,
        @IntRange(from = 0) int value) {
        super(tcpClient, tag);
        mTcpClient = tcpClient;
        setReceiveListener(receiveListener);
        mCommand = Command.SET;
        mValue = value;
    }

    @Override
    public String doInWork() throws Exception {
        String command = null;
        switch (mCommand) {
            case UP:
                command = PrinterCommand.Z_OFFSET_UP.toString();
                break;
            case DOWN:
                command = PrinterCommand.Z_OFFSET_DOWN.toString();
                break;
            case SET:
                command = String.format(PrinterCommand.Z_OFFSET_SET.toString(), mValue);
                break;
        }

        // GET leaves command null, so only the read below runs; the three-second sleep gives the
        // printer time before the offset is read.
        if (command != null) {
            mTcpClient.send(command);
            sleep(INTERVAL_TIME);
        }

        command = PrinterCommand.Z_OFFSET_GET.toString();
        mTcpClient.send(command);
        String value = mTcpClient.receive("z:");
        // Strips the "z:" prefix, "$" and newlines; for example a reply of z:150$ followed by a
        // newline becomes "150" and is returned as "1.5". A non-numeric remainder makes
        // Integer.valueOf throw NumberFormatException.
        String zOffset = value.replace("z:", "").replace("$", "").replace("\n", "").trim();

        return String.valueOf(Integer.valueOf(zOffset) / 100f);
    }
}
