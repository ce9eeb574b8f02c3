/*
 * Contract for the item service. It reads lists of items, languages, item types, statuses and
 * notifications, and writes items, language variants, articles, notifications and push-ups. Each
 * failure surfaces as BItemException. List methods return BItemInfo, except
 * getDayNotificationList, which returns BPushUpItem and takes year, month and day as separate
 * numbers.
 */
package com.pelnetra.commons.beans.satori.item;

import java.util.List;

public interface IBItem {

	/**
	 * Overloaded by argument type, so a String reaches this variant and any long or int argument
	 * reaches the next one.
	 */
	public List<BItemInfo> getItemList(String userFIOLogin) throws BItemException;
	
	public List<BItemInfo> getItemList(long itemTypeId) throws BItemException;

	public List<BItemInfo> getOneGroupItemList(long typeId) throws BItemException;
	
	public List<BItemInfo> getLanguageList() throws BItemException;
	
	public List<BItemInfo> getNotifications(long userId, long langId) throws BItemException;

	public List<BItemInfo> getItemTypes() throws BItemException;
	
	public List<BPushUpItem> getDayNotificationList(long year, long month, long day) throws BItemException;
	
	public BItemInfo getItem(long itemId, long userId) throws BItemException;

	public BItemInfo getArticle(long articleId, long itemId) throws BItemException;
	
	public BItemInfo getNotification(long langId, long notificationId) throws BItemException;
	
	public List<BItemInfo> getStatuses() throws BItemException;
	
	/**
	 * The date travels as a String; this interface fixes no format for it.
	 */
	public void addNewPushUp(String file, long userId, long langId, long pushUpId, String pushUpDate) throws BItemException;
	
	public void addNewItem(String itemName, long langId, long typeId)  throws BItemException;
	
	public void addNewLangItem(long parentItemId, String file, long userId, long langId, long typeId) throws BItemException;
	
	public void addNewArticle(String article, long itemId, long langId, long langItemId) throws BItemException;
	
	public void changeArticle(long articleId, String article, long langItemId) throws BItemException;
	
	public void changeNotification(long itemId, String body, long langId, String date) throws BItemException;
	
	/**
	 * Four of the six parameters are long ids, so swapped arguments still compile; keep the order
	 * exactly as declared.
	 */
	public void updateItem(long itemId, long accountId, long itemVersionId, long statusId, String text, long typeId) throws BItemException;
	
	public void moveItemToTrash(long statusId, long itemId) throws BItemException;

	public void deleteFile(long itemId, long fileId) throws BItemException;
	
	public void deleteArticle(long articleId, long langId) throws BItemException;
	
	public void deletePushUp(long pushUpId) throws BItemException;
}
