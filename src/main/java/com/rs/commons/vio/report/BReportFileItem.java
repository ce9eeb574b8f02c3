/*
 * Links a stored file to a report through the two ids, with scan and deleted markers, as a
 * serializable get/set bean.
 */
package com.rs.commons.vio.report;

import java.io.Serializable;

/**
 * A file linked to a report; scan and deleted are 0/1 flags.
 */
public class BReportFileItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    /**
     * reportId and fileId are plain numbers; nothing here checks that either row exists.
     */
    private long reportId;
    private long fileId;
    /**
     * Both markers are longs, not booleans, and they default to 0 until set; this class does not
     * hold them to 0 or 1.
     */
    private long scan;
    private long deleted;

    public BReportFileItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getScan() {
        return scan;
    }

    public void setScan(long scan) {
        this.scan = scan;
    }

    public long getDeleted() {
        return deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
    }
}
