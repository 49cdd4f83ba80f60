/*
 * Root of the slicing log file: the list of slicing sessions, read and written with Gson.
 */
package com.belvanex.service.upload_log.slice_log;

import java.util.ArrayList;
import java.util.List;

public class SliceLogBase {
    public List<SliceRootLog> rootLogList = new ArrayList<>();
}
