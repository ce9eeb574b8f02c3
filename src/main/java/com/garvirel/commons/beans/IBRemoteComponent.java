package com.garvirel.commons.beans;

/**
 * Contract for a component that talks to a remote host; ping lets callers check that host before
 * real calls.
 */
public interface IBRemoteComponent {


    /**
     * Установить хост
     * @param remoteHost
     */
    public void setRemoteHost(String remoteHost);

    /**
     * Получить адрес хоста
     * @return
     */
    public String getRemoteHost();

    /**
     * Пинг
     * @return
     */
    public String ping() throws CommonsBeansException;

}
