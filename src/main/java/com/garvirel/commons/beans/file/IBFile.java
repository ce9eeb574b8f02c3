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
     * @param content
     * @return fileId
     */
    long insertFile(String name, long reportId, byte[] content, String typeName, boolean isImage) throws BFileException;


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
    long addFileToReport(long fileId, long reportId, long userId, long typeId) throws BFileException;

    /**
     * Изменить содержимое файла и название
     *
     * @return fileId
     */
    long changeImage(String name, long fileId,byte[] content, String typeName,boolean isImage, long reportId, long typeId) throws BFileException;

    /**
     * Изменить содержимое файла и название
     *
     */
    void updateFile(long fileId, String name, boolean isImage) throws BFileException;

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
     * @param reportId
     * @return
     */
    List<BFileItem> getFileList(Long reportId) throws BFileException;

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
