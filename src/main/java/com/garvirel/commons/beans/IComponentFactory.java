package com.garvirel.commons.beans;

import com.pelnetra.commons.beans.satori.item.IBItem;
import com.pelnetra.commons.beans.satori.login.IBLogin;
import com.pelnetra.commons.beans.satori.mobile.IBMobile;
import com.pelnetra.commons.beans.vio.dict.IBDict;
import com.rs.commons.vio.report.IBReport;
import com.rs.commons.vio.user.IBUser;
import com.garvirel.commons.beans.file.IBFile;
import com.garvirel.commons.beans.mail.IBMail;
import com.garvirel.commons.beans.messenger.IBMessenger;
import com.garvirel.utils.formatter.FormatterFactory;

import gov.ns.k1.dict.IBK1Dict;
import gov.ns.k1.operator.IBK1Operator;
import gov.ns.k1.tactical.IBTactical;

/**
 * Интерфейс для фабрики компонентов
 */
public interface IComponentFactory {

    /**
     * Mode names; they are not bean codes and are not used by getBean or containsBean here.
     */
    public final static String BILLING_MODE = "billing";

    public final static String ROUTE_MODE = "router";

    /**
     * Бин для отсылки Email-ов
     */
    public final static String MAIL = "mail";

    /**
     * Бин для отсылки сообщений типа - ICQ, JABBER и т.д.
     */
    public final static String MESSENGER = "messenger";

    /**
     * Бин для форматирования параметров в зависимости от локали
     */
    public final static String FORMATTER = "formatter";

    /**
     * Бин для работы с файлами
     */
    public final static String FILE = "file";

    /**
     * Бин для работы с пользователями
     */
    public final static String USER = "user";

    /**
     * Бин для работы с отчетами
     */
    public final static String REPORT = "report";

    /**
     * Бин для логина
     */
    public final static String LOGIN = "login";

    /**
     * Бин для найденной заявки
     */
    public final static String ITEM = "item";

    /**
     * Бин для справочника
     */
    public final static String DICT = "dict";

    /**
     * Bean codes are plain strings, so a typo in a caller fails at lookup rather than at compile
     * time.
     */
    public final static String OPERATOR = "operator";

    public final static String TACTICAL = "tactical";

    /**
     * Typed getters declare CommonsBeansException, so a missing or broken bean surfaces as a
     * checked error instead of a cast failure.
     */
    public IBLogin getSatoriLogin() throws CommonsBeansException;

    public IBItem getItem() throws CommonsBeansException;

    public IBMobile getMobile() throws CommonsBeansException;

    public IBDict getVioDict() throws CommonsBeansException;

    public IBK1Operator getOperator() throws CommonsBeansException;

    public IBK1Dict getK1Dict() throws CommonsBeansException;

    /**
     * Two login types share the simple name IBLogin, so this one is fully qualified to avoid a
     * clash with the satori import.
     */
    public com.rs.commons.beans.login.IBLogin getLogin() throws CommonsBeansException;

    public IBReport getReport() throws CommonsBeansException;

    public IBMail getMail() throws CommonsBeansException;

    public IBMessenger getMessenger() throws CommonsBeansException;

    public IBFile getFile() throws CommonsBeansException;

    public IBUser getUser() throws CommonsBeansException;

    /**
     * Fully qualified for the same reason: IBDict is already imported from the vio package for
     * getVioDict.
     */
    public com.pelnetra.commons.beans.satori.dict.IBDict getDict() throws CommonsBeansException;

    public IBTactical getTactical() throws CommonsBeansException;

    public FormatterFactory getFormatter() throws CommonsBeansException;

    /**
     * Проинициализировать компоненты, поднять соединения
     */
    public void initialize();

    /**
     * Вернуть бин
     */
    public Object getBean(String beanCode);

    /**
     * Проверить - существует ли бин
     */
    public boolean containsBean(String beanCode);

    /**
     * Release methods; which of dispose, destroyBean and destroy a container calls is decided by
     * the implementation.
     */
    public void dispose();

    public void destroyBean(String beanName, Object bean);

    public void destroy();



}
