package com.garvirel.commons.beans.file;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Бизнес интерфейс для работы с Файлами
 */
public interface IBFile {
    /**
     * Добавить файл в БД
     *
     * @param name
     * @param data
     * @return fileId
     */
    long insertFile(String name, long size, byte[] data, String contentType, boolean authorizationRequired) throws BFileException;


    /**
     * Связываем файл и его содержимое с заявкой
     *
     * @return fileId
     */
    long addFileToReport(long fileId, long reportId) throws BFileException;

    /**
     * Связываем файл и его содержимое с заявкой
     *
     * @return fileId
     */
    long addFileToReport(long fileId, long reportId, long scan, long deleted) throws BFileException;

    /**
     * Изменить содержимое файла и название
     *
     * @return fileId
     */
    long changeImage(String name, long size,byte[] data, String contentType,boolean authorizationRequired, long articleId, long oldFileId) throws BFileException;

    /**
     * Изменить содержимое файла и название
     *
     */
    void updateFile(long fileId, String name, boolean isAuthorizationRequired) throws BFileException;

    /**
     * Изменить содержимое
     *
     */
    void updateImage(long fileId, byte[] content) throws BFileException;

    /**
     * Удалить файл
     *
     * @param fileId
     */
    void deleteFile(long fileId) throws BFileException;

    /**
     * Вернуть файл
     *
     * @param fileId
     * @return BFileItem
     */
    BFileItem getFile(long fileId) throws BFileException;

    /**
     * @param id
     * @return
     */
    List<BFileItem> getFileList(Long id) throws BFileException;

    /**
     * @param width
     * @param height
     * @return
     */
    BufferedImage getSizedImage(long fileId, int width, int height);

    /**
     * @param fileItem
     * @param width
     * @param height
     * @return
     */
    BufferedImage getSizedImage(BFileItem fileItem, int width, int height);

    /**
     * @param fileId
     */
    void deleteSizedImages(long fileId);
}
