/*
 * Contract for creating mobile user accounts and fetching items for a language, including their
 * notification schedules.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.util.List;

public interface IBMobile {

  abstract public BMobileItem getNewUserId(long userType) throws BMobileException;

  abstract public List<BMobileItem> getItemList(long userId, String langCode)
      throws BMobileException;

  abstract public List<BMobileItem> getItems(long userId, String langCode, String itemIdList)
      throws BMobileException;
}
