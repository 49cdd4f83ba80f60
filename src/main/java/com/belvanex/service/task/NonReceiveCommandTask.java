/*
 * Sends one command without reading a reply, then waits 3 s. The base execute() connects before
 * the send and closes afterwards.
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.TcpClient;

public class NonReceiveCommandTask extends Task<Integer, Void> {

  public static final TaskTag tag = TaskTag.NON_RECEIVE_COMMAND_TASK;
  private TcpClient mTcpClient;
  private String mCommand;

  public NonReceiveCommandTask(TcpClient tcpClient, String command){
    super(tcpClient,tag);
    mTcpClient = tcpClient;
    mCommand = command;
  }

  @Override public Void doInWork() throws Exception {
    mTcpClient.send(mCommand);
    sleep(3000);
    return null;
  }
}
