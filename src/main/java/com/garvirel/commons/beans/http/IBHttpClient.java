package com.garvirel.commons.beans.http;

/**
 * HTTP клиент
 */
public interface IBHttpClient {

    /**
     * Выполнить запрос
     *
     * @param url
     */
    String execute(String url) throws Exception;

    /**
     * Выполнить запросы
     *
     * @param url
     */
    String[] execute(String[] url) throws Exception;
}
