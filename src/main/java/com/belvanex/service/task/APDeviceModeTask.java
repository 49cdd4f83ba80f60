/*
 * Builds a device-mode command from the SSID, password and mode, sends it once, then waits three
 * seconds and returns null without reading a reply.
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;

public class APDeviceModeTask extends Task<Integer, Task> {
    public static final TaskTag tag = TaskTag.SET_DEVICE_TASK;

    private TcpClient mTcpClient;
    private String command;


    public APDeviceModeTask(TcpClient tcpClient,String ssid,String password, int mode) {
        super(tcpClient, tag);
        // Formatted once here, so every doInWork call resends the same text.
        command = String.format(PrinterCommand.DVICE_MODE.toString(), ssid, password, mode);
        mTcpClient = tcpClient;
    }

    @Override
    public Task doInWork() throws Exception {
        mTcpClient.send(command);
        sleep(3 * 1000);
        return null;
    }
}
