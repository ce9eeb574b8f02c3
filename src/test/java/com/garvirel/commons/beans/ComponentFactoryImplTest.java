/*
 * Checks that the component factory is built once from a bean file and then reused: later calls,
 * with or without a location, return the same object.
 */
package com.garvirel.commons.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvirel.utils.formatter.FormatterFactory;
import com.rs.commons.vio.report.IBReport;

import org.junit.jupiter.api.Test;

class ComponentFactoryImplTest {

    @Test
    void factoryIsBuiltOnceFromTheBeanFileUri() throws Exception {
        // Expects the no-argument call to fail while no factory exists, so this test must run
        // before anything in the same JVM builds one.
        assertThrows(CommonsBeansException.class, ComponentFactoryImpl::getInstance);
        TestDb.reset("vio");

        IComponentFactory factory = ComponentFactoryImpl.getInstance(
                getClass().getResource("/vio-beans.xml").toURI(), null);

        assertEquals(6, factory.getReport().getReportStatuses().size());
        assertSame(factory, ComponentFactoryImpl.getInstance());
        // Once the factory exists, a different location is ignored.
        assertSame(factory, ComponentFactoryImpl.getInstance("file:/nowhere.xml", null));
        assertTrue(factory.containsBean("report"));
        assertFalse(factory.containsBean("nothing"));
        assertTrue(factory.getBean("report") instanceof IBReport);
        assertTrue(factory.getFormatter() instanceof FormatterFactory);
        // The lifecycle calls are only required not to throw.
        factory.initialize();
        factory.dispose();
        factory.destroy();
    }
}
