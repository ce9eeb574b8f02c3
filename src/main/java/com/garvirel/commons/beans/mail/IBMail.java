package com.garvirel.commons.beans.mail;

import java.io.File;

/**
 * Mailer интерфейс
 */
public interface IBMail {
    /**
     * Послать email
     *
     * @param to
     * @param subject
     * @param text
     */
    void sendMail(String to, String subject, String text)
            throws BMailException;

    /**
     * Послать email
     *
     * @param to
     * @param attachment
     * @param subject
     * @param text
     */
    void sendMail(String to, File attachment, String subject, String text)
            throws BMailException;

    /**
     * Послать email с html вложением
     *
     * @param to
     * @param html
     * @param subject
     */
    void sendHtmlMail(String to, String html, String subject)
            throws BMailException;


    /**
     * @param subject
     * @param text
     */
    void sendMail(long userId, String subject, String text)
                throws BMailException;

}
