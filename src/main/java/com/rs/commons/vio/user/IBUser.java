/*
 * Contract for creating a user account and for inserting or rewriting reports along with a history
 * row; the overloads differ by whether coordinates are supplied, and every failure is a
 * BUserException.
 */
package com.rs.commons.vio.user;

public interface IBUser {
    public BUserItem getNewUserId() throws BUserException;
    public long newToReportTable(long userId, String header, String comment, long statusId, String reportType) throws BUserException;
    public long newToReportTable(long userId, String header, String comment, long statusId, String lon, String lat, String reportType, long firstInstanceId) throws BUserException;
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String lon, String lat, String reportType) throws BUserException ;
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String reportType) throws BUserException;
}
