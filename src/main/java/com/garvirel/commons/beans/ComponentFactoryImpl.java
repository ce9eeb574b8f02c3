/*
 * Keeps one process-wide component factory that wraps an ISpringFactory and returns typed service
 * beans by looking up a named bean and casting it. The getInstance overloads that take a resource
 * name build the instance on the first call. The no-argument getInstance only returns an existing
 * instance, so a loading overload must run first. Later calls ignore their arguments and return
 * the instance already built. All lookup and lifecycle methods delegate to the wrapped factory,
 * and the typed getters cast whatever bean the name maps to.
 */
package com.garvirel.commons.beans;

import com.pelnetra.commons.beans.satori.dict.IBDict;
import com.pelnetra.commons.beans.satori.item.IBItem;
import com.pelnetra.commons.beans.satori.mobile.IBMobile;
import com.rs.commons.beans.login.IBLogin;
import com.rs.commons.vio.report.IBReport;
import com.rs.commons.vio.user.IBUser;
import com.garvirel.commons.beans.file.IBFile;
import com.garvirel.commons.beans.mail.IBMail;
import com.garvirel.commons.beans.messenger.IBMessenger;
import com.garvirel.utils.GarvirelException;
import com.garvirel.utils.formatter.FormatterFactory;
import com.garvirel.utils.spring.ISpringFactory;
import com.garvirel.utils.spring.SpringFactoryImpl;

import gov.ns.k1.dict.IBK1Dict;
import gov.ns.k1.operator.IBK1Operator;
import gov.ns.k1.tactical.IBTactical;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class ComponentFactoryImpl implements IComponentFactory
{
	private static Logger log = Logger.getLogger(ComponentFactoryImpl.class);

    /**
     * Set by the resource-name constructors from SpringFactoryImpl; every delegating method below
     * dereferences it.
     */
    protected ISpringFactory factory = null;
    /**
     * Shared static state: null until a loading getInstance call completes its constructor without
     * throwing.
     */
    private static IComponentFactory instance = null;

    /**
     * The mode argument is never read, and the resource name is used only on the first call. For
     * example, getInstance("a.xml", m) followed by getInstance("b.xml", n) returns the factory
     * built from a.xml.
     */
    public static IComponentFactory getInstance(String beanResourceName, String mode) throws URISyntaxException, CommonsBeansException, GarvirelException
    {
        if(instance == null)
        {
            // If the constructor throws, instance stays null, so a later call tries again.
            instance = new ComponentFactoryImpl(beanResourceName);
        }
        return instance;
    }

    public static IComponentFactory getInstance(URI beanResourceName, String mode) throws CommonsBeansException, GarvirelException
    {
        if(instance == null)
        {
            instance = new ComponentFactoryImpl(beanResourceName);
        }
        return instance;
    }

    /**
     * Throws instead of building, because there is no resource name to load from.
     */
    public static IComponentFactory getInstance() throws CommonsBeansException
    {
        if(instance == null)
        {
            throw new CommonsBeansException("ERR_SYSTEM", "ApplicationResources",
                    "component-manager.instantiation.error", null, "Instance had not been already initialized");
        }
        return instance;
    }

    private ComponentFactoryImpl(String beanResourceName) throws URISyntaxException, CommonsBeansException, GarvirelException
    {
        // getInstance calls this only while instance is null, so the else branch fires only for
        // construction that bypasses that check.
        if(instance == null)
        {
            factory = SpringFactoryImpl.getInstance(beanResourceName);
        }
        else
        {
            throw new CommonsBeansException("ERR_SYSTEM", "ApplicationResources",
                                            "component-manager.instantiation.error", null,
                                            "Instance has been already initialized");
        }
    }

    private ComponentFactoryImpl(){}

    private ComponentFactoryImpl(URI beanResourceName ) throws CommonsBeansException, GarvirelException
    {
        if(instance == null)
        {
            factory = SpringFactoryImpl.getInstance(beanResourceName);
        }
        else
        {
            throw new CommonsBeansException("ERR_SYSTEM", "ApplicationResources",
                    "component-manager.instantiation.error", null,
                    "Instance has been already initialized");
        }
    }

    public Object getBean(String name)
    {
        return factory.getBean(name);
    }

    public boolean containsBean(String name)
    {
        return factory.containsBean(name);
    }

    public void initialize()
    {
        factory.initialize();
    }

    public void dispose()
    {
        factory.dispose();
    }

    public void destroyBean(String name, Object bean)
    {
        factory.destroyBean(name, bean);
    }

    public void destroy()
    {
        factory.destroy();
    }
    
	/**
	 * The typed getters cast the bean stored under a fixed name. A bean of another type under that
	 * name raises ClassCastException.
	 */
	public IBMail getMail() throws CommonsBeansException {
		return (IBMail) factory.getBean(MAIL);
	}
	
	public IBMessenger getMessenger() throws CommonsBeansException{
		return (IBMessenger) factory.getBean(MESSENGER);
	}
	
	public FormatterFactory getFormatter() throws CommonsBeansException{
		return (FormatterFactory) factory.getBean(FORMATTER);
	}
    
	public IBFile getFile() throws CommonsBeansException{
		return (IBFile) factory.getBean(FILE);
	}
	
	public IBUser getUser() throws CommonsBeansException {
		return (IBUser) factory.getBean(USER);
	}
	
	public IBReport getReport() throws CommonsBeansException {
		return (IBReport) factory.getBean(REPORT);
	}
	
	public IBLogin getLogin() throws CommonsBeansException {
		return (IBLogin) factory.getBean(LOGIN);
	}
	
	/**
	 * Uses the same LOGIN name as getLogin, so both casts succeed only if that one bean implements
	 * both IBLogin interfaces.
	 */
	public com.pelnetra.commons.beans.satori.login.IBLogin getSatoriLogin() throws CommonsBeansException {
		return (com.pelnetra.commons.beans.satori.login.IBLogin) factory.getBean(LOGIN);
	}
	
	public IBItem getItem() throws CommonsBeansException {
		return (IBItem) factory.getBean(ITEM);
	}
	
	public IBDict getDict() throws CommonsBeansException {
		return (IBDict) factory.getBean(DICT);
	}
	
	/**
	 * Looks up the USER bean, the same one getUser returns, so it must also implement IBMobile.
	 */
	public IBMobile getMobile() throws CommonsBeansException {
		return (IBMobile) factory.getBean(USER);
	}
	
	/**
	 * DICT is shared with getDict and getK1Dict, so that single bean is cast to three different
	 * dictionary interfaces.
	 */
	public com.pelnetra.commons.beans.vio.dict.IBDict getVioDict() throws CommonsBeansException {
		return (com.pelnetra.commons.beans.vio.dict.IBDict) factory.getBean(DICT);
	}

	public IBK1Dict getK1Dict() throws CommonsBeansException {
		return (IBK1Dict) factory.getBean(DICT);
	}

	public IBK1Operator getOperator() throws CommonsBeansException {
		return (IBK1Operator) factory.getBean(OPERATOR);
	}

	public IBTactical getTactical() throws CommonsBeansException {
		
		// Looks up the bean stored under TACTICAL and casts it to IBTactical.
		return (IBTactical) factory.getBean(TACTICAL);
	}
}
