/*
 * Plain serializable holder, filled through setters after the empty constructor. Fields a producer
 * leaves unset keep their defaults: 0 for id and null for the rest.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.pelnetra.commons.beans.satori.login.BLoginInfo;
import java.io.Serializable;

/**
 * A dictionary row: a language (id, name, code) or a user with its account.
 */
public class BDictInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String code;
    private BLoginInfo loginInfo;

    public BDictInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BLoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * The login object is stored by reference, not copied.
     */
    public void setLoginInfo(BLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
