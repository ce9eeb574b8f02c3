package com.garvirel.commons.beans.messenger;

/**
 * Бизнес интерфейс для отсылки сообщений
 */
public interface IBMessenger {

    /**
     * Послать сообщение
     *
     * @param address
     * @param addressTypeId
     * @param subject
     * @param text
     */
    void sendMessage(String address, int addressTypeId, String subject, String text) throws BMessengerException;
}
