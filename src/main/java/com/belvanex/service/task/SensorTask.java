/*
 * Sends the auto-level setting and then the buzzer setting, each only when it is non-null. After
 * the auto-level command the task waits 2 s before anything further is sent. The nested enums map
 * ON and OFF to the matching PrinterCommand text through toString().
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;

public class SensorTask extends Task<Integer, Void> {

  public static final TaskTag tag = TaskTag.SENSOR_TASK;
  private TcpClient mTcpClient;
  private Buzzer mBuzzer;
  private AutoLevel mAutoLevel;

  public SensorTask(TcpClient tcpClient, AutoLevel autoLevel, Buzzer buzzer) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    mAutoLevel = autoLevel;
    mBuzzer = buzzer;
  }

  @Override public Void doInWork() throws Exception {
    if(mAutoLevel != null) {
      mTcpClient.send(mAutoLevel.toString());
      sleep(2000);
    }
    if(mBuzzer != null) {
      mTcpClient.send(mBuzzer.toString());
    }
    return null;
  }

  public enum AutoLevel {
    ON(PrinterCommand.AUTO_LEVEL_ON.toString()),
    OFF(PrinterCommand.AUTO_LEVEL_OFF.toString());

    private final String value;

    AutoLevel(String value) {
      this.value = value;
    }

    @Override public String toString() {
      return value;
    }
  }

  public enum Buzzer {
    ON(PrinterCommand.BUZZER_ON.toString()),
    OFF(PrinterCommand.BUZZER_OFF.toString());

    private final String value;

    Buzzer(String value) {
      this.value = value;
    }

    @Override public String toString() {
      return value;
    }
  }
}
