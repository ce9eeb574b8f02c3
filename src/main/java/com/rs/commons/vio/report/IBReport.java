/*
 * Contract for reading and changing reports: lists of BReportItem, counts, status and instance
 * lookups, rejection, publishing, image deletion and status changes, with every failure reported
 * as a BReportException. Many overloads differ only in their filters, which are report type code,
 * month and year, status id or user id, with or without a paging pair.
 */
package com.rs.commons.vio.report;

import java.util.List;

public interface IBReport {
    public List<BReportStatusItem> getReportStatuses() throws BReportException;
    public List<BInstanceItem> getInstances() throws BReportException;
    /**
     * The paging pair is named startPos/endPos here but start/count in getMonthReportList and
     * startPos/count in getUserReportList; the signatures alone don't fix whether the second value
     * is an end position or a count.
     */
    public List<BReportItem> getAdminReportList(long startPos, long endPos) throws BReportException;
    public List<BReportItem> getAdminReportListAll(long startPos, long endPos) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus(long startPos, long endPos, long statusId) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus(long statusId) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus() throws BReportException;
    public List<BReportItem> getReportList(long startPos, long endPos) throws BReportException;    
    public List<BReportItem> getReportList(String typeCode, long startPos, long endPos) throws BReportException;
    /**
     * Month and year are passed as strings, not numbers, so their format is set by the
     * implementation.
     */
    public List<BReportItem> getReportList(String typeCode, String month, String year, long startPos, long endPos) throws BReportException;
    public List<BReportItem> getMonthReportList(String month, String year, long start, long count) throws BReportException;
    public List<BReportItem> getMonthReportList(String month, String year) throws BReportException;
    public List<BReportItem> getReportList() throws BReportException;
    public void rejectReport(long reportId, long statusId, String comment) throws BReportException;
    public List<BReportItem> getUserReportList(long userId, long startPos, long count) throws BReportException;
    
    public BReportItem getReport(long reportId) throws BReportException;
    /**
     * Moves a report to newStatusId and records the instance, report number and two separate
     * comment texts.
     */
    public void changeReportStatus(long reportId, long newStatusId, long instanceId, String reportNumber, String comment, String statusComment) throws BReportException;
    /**
     * Same as the shorter overload plus one file to attach, given as name, size, bytes, content
     * type and an authorizationRequired flag; nothing in the signature ties size to data.length.
     */
    public void changeReportStatus(long reportId, long newStatusId, long instanceId, String reportNumber, String name, long size, byte[]  data, String contentType, boolean authorizationRequired, String comment, String statusComment) throws BReportException;
    public void publishReport(long reportId)  throws BReportException;
    public void deleteImage(long reportId, long fileId)  throws BReportException;
    public long getReportCount() throws BReportException;
    public long getAllReportCount() throws BReportException;
    public long getAllWaitingReportCount() throws BReportException;
    public long getReportCountByType(String reportTypeCode) throws BReportException;
    public long getReportCountByMonth(String month, String year) throws BReportException;
    public long getReportCountByMonthType(String typeCode, String month, String year) throws BReportException;
}
