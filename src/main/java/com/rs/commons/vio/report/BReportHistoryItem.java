/*
 * Records one change of a report as before/after pairs, one pair for status and one for instance,
 * with each value given both as an id and as a display name. It also holds the date of the change
 * and a comment. It is a serializable bean with a no-argument constructor and get/set pairs only.
 * Nothing keeps an id and its name in agreement, so whoever fills the item must set both.
 */
package com.rs.commons.vio.report;

import java.io.Serializable;
import java.util.Date;

/**
 * One status change of a report.
 */
public class BReportHistoryItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private long reportId;
    /**
     * Each old or new value is set as an id and a name separately; an id left unset reads 0, and a
     * name left unset reads null.
     */
    private long oldStatusId;
    private String oldStatus;
    private long newStatusId;
    private String newStatus;
    /**
     * A mutable java.util.Date held by reference, so a caller that changes the returned object
     * changes this record.
     */
    private Date date;
    private String comment;
    /**
     * The instance pair is independent of the status pair, and either one may be left unset.
     */
    private long oldInstanceId;
    private String oldInstance;
    private long newInstanceId;
    private String newInstance;

    public BReportHistoryItem() {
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

    public long getOldStatusId() {
        return oldStatusId;
    }

    public void setOldStatusId(long oldStatusId) {
        this.oldStatusId = oldStatusId;
    }

    public String getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(String oldStatus) {
        this.oldStatus = oldStatus;
    }

    public long getNewStatusId() {
        return newStatusId;
    }

    public void setNewStatusId(long newStatusId) {
        this.newStatusId = newStatusId;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getOldInstanceId() {
        return oldInstanceId;
    }

    public void setOldInstanceId(long oldInstanceId) {
        this.oldInstanceId = oldInstanceId;
    }

    public String getOldInstance() {
        return oldInstance;
    }

    public void setOldInstance(String oldInstance) {
        this.oldInstance = oldInstance;
    }

    public long getNewInstanceId() {
        return newInstanceId;
    }

    public void setNewInstanceId(long newInstanceId) {
        this.newInstanceId = newInstanceId;
    }

    public String getNewInstance() {
        return newInstance;
    }

    public void setNewInstance(String newInstance) {
        this.newInstance = newInstance;
    }
}
