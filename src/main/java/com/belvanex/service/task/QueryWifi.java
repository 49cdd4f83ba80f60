/*
 * Sends the Wi-Fi list query and returns the raw reply string, which the base execute() posts to
 * the listener. It shares the QUERY_TASK tag with QueryTask.
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.listener.OnReceiveListener;

public class QueryWifi extends Task<Integer, String> {

  public static final TaskTag tag = TaskTag.QUERY_TASK;

  private TcpClient mTcpClient;

  public QueryWifi(TcpClient tcpClient, OnReceiveListener onReceiveListener) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    setReceiveListener(onReceiveListener);
  }

  @Override public String doInWork() throws Exception {
    try {
      mTcpClient.send(PrinterCommand.QUERY_WIFI_LIST.toString());
      String receiveStr = mTcpClient.receive("");
      return receiveStr;
    } catch (Exception ex){
      throw ex;
    }
  }
}
