/*
 * Carries one account's login data as a serializable bean with a no-argument constructor and one
 * get/set pair per field. It holds identity, credentials, account type, client address, first and
 * last name, a phone identifier, two timestamps and a blocked marker. Nothing is checked or
 * derived, so each getter returns exactly what its setter last stored. Unset strings and dates
 * read as null, and unset longs read as 0.
 */
package com.rs.commons.beans.login;

import java.io.Serializable;
import java.util.Date;

/**
 * An account row as the login reads it.
 */
public class BLoginInfo implements Serializable {

    /**
     * Kept at 1 so that serialization uses this fixed value rather than one computed from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String login;
    private String password;
    private long accountTypeId;
    private String accountTypeName;
    private String ipAddress;
    private String fname;
    private String lname;
    private String phoneIdentifier;
    /**
     * These dates are mutable java.util.Date objects held by reference, so changing a returned
     * date changes the bean too.
     */
    private Date sysDate;
    private Date lastLoginDate;
    /**
     * A long rather than a boolean; no range is enforced here.
     */
    private long isBlocked;

    public BLoginInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(long accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getPhoneIdentifier() {
        return phoneIdentifier;
    }

    public void setPhoneIdentifier(String phoneIdentifier) {
        this.phoneIdentifier = phoneIdentifier;
    }

    public Date getSysDate() {
        return sysDate;
    }

    public void setSysDate(Date sysDate) {
        this.sysDate = sysDate;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public long getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(long isBlocked) {
        this.isBlocked = isBlocked;
    }
}
