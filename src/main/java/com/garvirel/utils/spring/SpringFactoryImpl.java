/*
 * Each getInstance call builds and fully refreshes a new XML application context, so the returned
 * factory can hand out beans at once and no two instances share a context. initialize and dispose
 * start and stop the context's lifecycle beans. destroy closes the context, after which it can
 * serve no more beans.
 */
package com.garvirel.utils.spring;

import com.garvirel.utils.GarvirelException;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.BeansException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * A Spring XML bean file, loaded from a URI (file:, jar:, http: or classpath:), backs every call.
 */
public class SpringFactoryImpl implements ISpringFactory {

    private GenericXmlApplicationContext context;

    private SpringFactoryImpl(URI beanResource) throws GarvirelException {
        try {
            context = new GenericXmlApplicationContext();
            // The URI is turned back into a string so DefaultResourceLoader can resolve a
            // classpath: prefix as well as URL forms.
            context.load(new DefaultResourceLoader().getResource(beanResource.toString()));
            // refresh parses the definitions and creates the singletons; any BeansException here
            // becomes a GarvirelException with code ERR_SYSTEM.
            context.refresh();
        } catch (BeansException e) {
            throw new GarvirelException("ERR_SYSTEM", "spring-factory.load.error", e.getMessage(), e);
        }
    }

    public static ISpringFactory getInstance(String beanResource) throws URISyntaxException, GarvirelException {
        // A malformed string fails here with URISyntaxException, before any loading starts.
        return getInstance(new URI(beanResource));
    }

    public static ISpringFactory getInstance(URI beanResource) throws GarvirelException {
        return new SpringFactoryImpl(beanResource);
    }

    public Object getBean(String name) {
        return context.getBean(name);
    }

    public boolean containsBean(String name) {
        return context.containsBean(name);
    }

    public void initialize() {
        context.start();
    }

    public void dispose() {
        context.stop();
    }

    public void destroyBean(String name, Object bean) {
        // Runs the destruction callbacks on an instance the context does not manage itself, such
        // as a prototype bean it handed out.
        context.getBeanFactory().destroyBean(name, bean);
    }

    public void destroy() {
        context.close();
    }
}
