/*
 * Asks the printer for its status and parses the reply into a QueryResult. The base execute() then
 * posts that result to the listener given in the constructor. Each attempt sends the query command
 * and reads until the EOF marker. A failed send, receive or parse starts the next attempt on the
 * same connection.
 */
package com.belvanex.service.task;

import android.util.Log;

import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;

public class QueryTask extends Task<Integer, QueryResult> {

  public static final TaskTag tag = TaskTag.QUERY_TASK;
  private TcpClient mTcpClient;
  private QueryResult mQueryResult;

  public QueryTask(TcpClient tcpClient, OnReceiveListener onReceiveListener) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    setReceiveListener(onReceiveListener);
  }

  @Override public QueryResult doInWork() throws Exception {

    // Up to five attempts; the last failure is rethrown
    for(int i = 1; i <= 5; i++) {
      Log.i(tag.name(),"The number of time which query printer status: " + String.valueOf(i));
      try {
        mTcpClient.send(PrinterCommand.QUERY_PRINTER_STATE.toString());
        // QueryResult.create parses the text received up to the EOF command string. Any exception
        // it throws counts as a failed attempt.
        mQueryResult = QueryResult.create(mTcpClient.receive(PrinterCommand.EOF.toString()));
        return mQueryResult;
      } catch (Exception ex) {
        if(i >= 5){
          throw ex;
        }
      }
    }
    return mQueryResult;
  }

} // end class QueryTask
