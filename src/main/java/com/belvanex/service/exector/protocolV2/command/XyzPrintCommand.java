/*
 * Command with code 1 that announces a file to print, carrying its name and length as the Gson
 * fields fileName and fileLen.
 */
package com.belvanex.service.exector.protocolV2.command;

import com.google.gson.annotations.SerializedName;

public class XyzPrintCommand extends BaseBelvaNexCommand {

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("fileLen")
    public int fileLength;

    public XyzPrintCommand(String fileName, int fileLength) {
        super(1);
        this.fileName = fileName;
        this.fileLength = fileLength;
    }
}
