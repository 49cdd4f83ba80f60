/*
 * Lifecycle callbacks: begin, each received T result, any error, finish.
 */
package com.belvanex.service.listener;

public interface OnReceiveListener<T> {

    void onBegin();

    void onReceive(T receiveResult);

    void onError(Exception e);

    void onFinish();
}
