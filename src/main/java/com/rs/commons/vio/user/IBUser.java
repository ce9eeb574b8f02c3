package com.rs.commons.vio.user;

public interface IBUser {
    public BUserItem getNewUserId() throws BUserException;
    public long newToReportTable(long userId, String header, String comment, long statudId, String reportType) throws BUserException;
    public long newToReportTable(long userId, String header, String comment, long statudId, String lon, String lat, String reportType, long firstInsctaneId) throws BUserException;
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String lon, String lat, String reportType) throws BUserException ;
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String reportType) throws BUserException;
}
