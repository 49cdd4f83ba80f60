/*
 * Callbacks for a job reporting start, position-of-length progress, errors and finish.
 */
package com.belvanex.service.listener;

public interface OnProgressListener {
    void onProgress(int postion, int length);

    void onError(Exception e);

    void onStart();

    void onFinish();
}
