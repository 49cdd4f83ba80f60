/*
 * Binds OnReceiveListener to QueryResult, redeclaring each callback so implementers see the
 * concrete result type.
 */
package com.belvanex.service.listener;

import com.belvanex.service.exector.result.QueryResult;

public interface OnQueryListener extends OnReceiveListener<QueryResult>{

    @Override
    void onReceive(QueryResult queryChainResult);

    @Override
    void onError(Exception e);

    @Override
    void onBegin();

    @Override
    void onFinish();
}
