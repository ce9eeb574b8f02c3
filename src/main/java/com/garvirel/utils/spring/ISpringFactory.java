package com.garvirel.utils.spring;

/**
 * The bean container behind the component factory.
 */
public interface ISpringFactory {

    public Object getBean(String name);

    public boolean containsBean(String name);

    /**
     * initialize and dispose start and stop the container, and destroy ends it for good.
     */
    public void initialize();

    public void dispose();

    public void destroyBean(String name, Object bean);

    public void destroy();
}
