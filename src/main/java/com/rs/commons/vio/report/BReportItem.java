/*
 * Serializable data holder for one report: its ids, header and comment, type, status, instance id
 * and name, coordinates, report number, and optional lists of attached files and status history.
 * It has no logic: values come in through one of three constructors or the setters and go out
 * through getters, with no checks or copies. The constructors fill different subsets of the
 * fields. Only the largest sets every field; the others leave the lists, the published value or
 * the report number at their Java defaults of null or 0.
 */
package com.rs.commons.vio.report;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BReportItem implements Serializable{

    /**
     * Fixed stream id: changing it makes instances serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7023648268003663110L;
    private String header;
    private String comment;
    private long userId;
    private long reportId;
    private long reportTypeId;
    private String reportTypeName;
    private Date date;
    private long statusId;
    private String status;
    /**
     * Serializing an item also writes this list and its elements, so the runtime List and each
     * element must be Serializable for writeObject to succeed; a null list is written as null.
     */
    private List<BReportFileItem> listReportFileId;
    private List<BReportHistoryItem> reportHistory;
    private long instanceId;
    private String instanceName;
    private String reportTypeCode;
    /**
     * Held as a long, not a boolean; the no-arg constructor and the first two constructors leave
     * it 0.
     */
    private long published;
	/**
	 * Coordinates are kept as the strings given, with no parsing or range check, so malformed
	 * values pass through unchanged.
	 */
	private String lon;
	private String lat;
	private String reportNumber;
    /**
     * Fills the scalar fields and reportNumber but leaves both lists null and published 0, so code
     * that iterates getListReportFileId or getReportHistory on such an item must handle null.
     */
    public BReportItem(long reportId, long userId, long reportTypeId, String header, String comment, Date date, String reportTypeName,
                       String status, long statusId, long instanceId , String instanceName, String reportTypeCode, String lon, String lat, String reportNumber) {
        this.comment=comment;
        this.userId=userId;
        this.reportId=reportId;
        this.date=date;
        this.reportTypeId=reportTypeId;
        this.reportTypeName=reportTypeName;
        this.header=header;
        this.status=status;
        this.statusId=statusId;
        this.instanceId=instanceId;
        this.instanceName=instanceName;
        this.reportTypeCode=reportTypeCode;
        this.lon = lon;
        this.lat = lat;
        this.reportNumber = reportNumber;
    }
    
    /**
     * Takes the file list but no report number, history or published value, so these stay null,
     * null and 0; the list reference is stored as passed, so later changes the caller makes to it
     * show up in this item.
     */
    public BReportItem(long reportId, long userId, long reportTypeId, String header, String comment, Date date, String reportTypeName,
    		List<BReportFileItem> imgIdLst, String status, long statusId, long instanceId , String instanceName, String reportTypeCode, String lon, String lat) {
        this.comment=comment;
        this.userId=userId;
        this.reportId=reportId;
        this.date=date;
        this.reportTypeId=reportTypeId;
        this.reportTypeName=reportTypeName;
        this.header=header;
        this.listReportFileId = imgIdLst;
        this.status=status;
        this.statusId=statusId;
        this.instanceId=instanceId;
        this.instanceName=instanceName;
        this.reportTypeCode=reportTypeCode;
        this.lon = lon;
        this.lat = lat;
    }    
    
    /**
     * The only constructor that sets all eighteen fields. Its parameter order differs from the
     * others: reportTypeCode comes right after reportTypeName, and statusId comes after published.
     * Because published and statusId are both long, swapping them compiles without error.
     */
    public BReportItem(long reportId, long userId, long reportTypeId, String header, String comment, Date date, String reportTypeName, String reportTypeCode,
    		List<BReportFileItem> imgIdLst, String status, List<BReportHistoryItem> reportHistory, long instanceId , String instanceName, long published, long statusId, String lon, String lat, String reportNumber) {
        this.comment=comment;
        this.userId=userId;
        this.reportId=reportId;
        this.date=date;
        this.reportTypeId=reportTypeId;
        this.reportTypeName=reportTypeName;
        this.header=header;
        this.listReportFileId = imgIdLst;
        this.reportHistory=reportHistory;
        this.status=status;
        this.instanceId=instanceId;
        this.instanceName=instanceName;
        this.reportTypeCode=reportTypeCode;
        this.published=published;
        this.statusId=statusId;
        this.lon = lon;
        this.lat = lat;
        this.reportNumber = reportNumber;
    }

    public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public String getReportNumber() {
		return reportNumber;
	}
	
	public void setReportNumber(String reportNumber) {
		this.reportNumber = reportNumber;
	}

	/**
	 * Leaves every object field null and every long 0, so the item is filled through setters.
	 */
	public BReportItem(){
        
    }
    
    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public String getReportTypeCode() {
        return reportTypeCode;
    }

    public void setReportTypeCode(String reportTypeCode) {
        this.reportTypeCode = reportTypeCode;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this item.
     */
    public List<BReportHistoryItem> getReportHistory(){
        return reportHistory;
    }
    
    public void setReportHistory(List<BReportHistoryItem> reportHistory){
        this.reportHistory = reportHistory;
    }
    
    public String getStatus(){
        return status;
    }
    
    public void setStatus(String status){
        this.status = status;
    }
    
    /**
     * Returns the stored reference, not a copy; it is null unless a list-taking constructor or the
     * setter supplied one.
     */
    public List<BReportFileItem> getListReportFileId(){
        return listReportFileId;
    }
    
    public void setListReportFileId(List<BReportFileItem> listReportFileId){
        this.listReportFileId = listReportFileId;
    }
    
    public String getHeader(){
        return header;
    }
    
    public void setHeader(String header){
        this.header = header;
    }
    
    public String getReportTypeName(){
        return reportTypeName;
    }
    
    public void setReportTypeName(String reportTypeName){
        this.reportTypeName=reportTypeName;
    }
    
    public long getReportTypeId(){
        return reportTypeId;
    }
    
    public void setReportTypeId(long reportTypeId){
        this.reportTypeId=reportTypeId;
    }
    
    public Date getDate(){
        return date;
    }
    
    public void setDate(Date date){
        this.date=date;
    }
    
    public String getComment(){
        return comment;
    }
    
    public void setComment(String comment){
        this.comment=comment;
    }
    
    public long getUserId(){
        return userId;
    }

    public void setUserId(long userId){
        this.userId=userId;
    }
    
    public long getReportId(){
        return reportId;
    }

    public void setReportId(long reportId){
        this.reportId=reportId;
    }
    

    
}
