package com.rs.commons.vio.report;

import java.util.List;

public interface IBReport {
    public List<BReportStatusItem> getReportStatuses() throws BReportException;
    public List<BInstanceItem> getInstances() throws BReportException;
    public List<BReportItem> getAdminReportList(long instanceId, long userId) throws BReportException;
    public List<BReportItem> getAdminReportListAll(long instanceId, long userId) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus(long instanceId, long status, long userId) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus(long status) throws BReportException;
    public List<BReportItem> getAdminReportListAllByStatus() throws BReportException;
    public List<BReportItem> getReportList(long userId, long instanceId) throws BReportException;    
    public List<BReportItem> getReportList(String userId, long limit, long offset) throws BReportException;
    public List<BReportItem> getReportList(String userId, String status, String phoneNumber, long limit, long offset) throws BReportException;
    public List<BReportItem> getMonthReportList(String userId, String month, long limit, long offset) throws BReportException;
    public List<BReportItem> getMonthReportList(String userId, String month) throws BReportException;
    public List<BReportItem> getReportList() throws BReportException;
    public void rejectReport(long reportId, long instanceId, String comment) throws BReportException;
    public List<BReportItem> getUserReportList(long reportId, long instanceId, long status) throws BReportException;
    
    public BReportItem getReport(long reportId) throws BReportException;
    public void changeReportStatus(long reportId, long userId, long statusId, String comment, String reportType, String lon) throws BReportException;
    public void changeReportStatus(long reportId, long userId, long statusId, String comment, String reportType, long instanceId, byte[]  image, String imgExt, boolean isTry, String lon, String lat) throws BReportException;
    public void publishReport(long reportId)  throws BReportException;
    public void deleteImage(long imageId, long reportId)  throws BReportException;
    public long getReportCount() throws BReportException;
    public long getAllReportCount() throws BReportException;
    public long getAllWaitingReportCount() throws BReportException;
    public long getReportCountByType(String reportTypeCode) throws BReportException;
    public long getReportCountByMonth(String userId, String month) throws BReportException;
    public long getReportCountByMonthType(String userId, String month, String reportTypeCode) throws BReportException;
}
