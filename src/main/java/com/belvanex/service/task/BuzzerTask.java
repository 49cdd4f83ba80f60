/*
 * Switches the printer buzzer by sending the command text held by the chosen Buzzer constant. A
 * null buzzer means nothing is sent.
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;

public class BuzzerTask extends Task<Integer, Void> {
    public static final TaskTag tag = TaskTag.BUZZER_TASK;
    private TcpClient mTcpClient;

    private Buzzer mBuzzer;


    public BuzzerTask(TcpClient client, Buzzer buzzer) {
        super(client, tag);
        mTcpClient = client;
        mBuzzer = buzzer;
    }

    @Override
    public Void doInWork() throws Exception {
        if (mBuzzer != null) mTcpClient.send(mBuzzer.toString());

        return null;
    }

    public enum Buzzer {
        ON(PrinterCommand.BUZZER_ON.toString()),
        OFF(PrinterCommand.BUZZER_OFF.toString());

        private final String value;

        Buzzer(String value) {
            this.value = value;
        }

        /**
         * Returning the raw command rather than the constant name is what lets doInWork send
         * toString() directly.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }
}
