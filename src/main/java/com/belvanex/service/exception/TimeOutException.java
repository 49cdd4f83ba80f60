/*
 * Thrown by TcpClient.receive when the end token has not arrived within the socket timeout.
 */
package com.belvanex.service.exception;

public class TimeOutException extends Exception {

    public TimeOutException(String exception){
        super(exception);
    }

}
