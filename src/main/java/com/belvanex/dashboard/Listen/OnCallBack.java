/*
 * Three notifications: a plain message, a deletion, and an error with its exception.
 */
package com.belvanex.dashboard.Listen;

public interface OnCallBack {
    void onMessage();
    void onDelete();
    void onError(Exception e);
}
