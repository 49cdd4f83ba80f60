/*
 * One slicing session in the slicing log: the host it ran on, its times and the model sliced.
 */
package com.belvanex.service.upload_log.slice_log;

public class SliceRootLog {

    /**
     * All three parts start as empty objects, so a newly built session can have its fields set at
     * once without null checks.
     */
    public SliceHostLog sliceHostLog = new SliceHostLog();
    public SliceTime sliceTime = new SliceTime();
    public SliceModel slice_model = new SliceModel();

    /**
     * These are plain holders with public fields and no methods, and every String field starts
     * null until it is set.
     */
    public static class SliceHostLog {
        public String host;
        public String hostModel;
        public String hostVersion;
        public String softwareVersion;
        public String sw_type;
        public String Universally_Unique_Identifier;
    }

    public static class SliceTime {
        public String Slicing_start;
        public String Slicing_finish;
        public String slicing_cancel;
        public String send_job_finish;
    }

    /**
     * The numeric fields start at zero. file_size and gcode_size are ints, so they range up to
     * Integer.MAX_VALUE.
     */
    public static class SliceModel {
        public float layer;
        public int gcode_size;
        public long member_id;
        public long model_id;
        public String category_id;
        public String file_name;
        public int file_size;
    }
}
