/*
 * Base for outgoing printer commands, serialized by Gson with the numeric command code that each
 * subclass fixes at construction.
 */
package com.belvanex.service.exector.protocolV2.command;

import com.google.gson.annotations.SerializedName;

public abstract class BaseBelvaNexCommand {

    @SerializedName("command")
    public int command;

    protected BaseBelvaNexCommand(int command) {
        this.command = command;
    }
}
