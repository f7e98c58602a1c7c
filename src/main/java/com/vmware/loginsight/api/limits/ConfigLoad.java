/*
 * Marks a controller class or method so that ConfigLoadAction first loads the configuration
 * section of the given class and attaches it to the request, where later actions and the
 * controller can read it.
 */
package com.vmware.loginsight.api.limits;

import com.vmware.loginsight.lib.CustomLogger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.logging.log4j.Logger;

import play.mvc.With;

/**
 * Annotation used to specify which Java class representing a configuration should be loaded from
 * the configuration store.
 * Annotation is parametrized with 'configClass' param which represents Java class that should be loaded from
 * configuration store and will be available as a request attribute for controller methods.
 * Class that needs to be loaded must implement IConfigSectionHandler interface.
 *
 * @see IConfigSectionHandler
 */
@With(ConfigLoadAction.class)
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigLoad {
    // Fields of an interface are implicitly public static final, so this logger is a constant
    // shared by the annotation type.
    Logger logger = CustomLogger.getLogger(ConfigLoad.class);

    /**
     * Java class representing configuration that should be loaded
     *
     * @return the configuration class to load
     */
    Class configClass();
}
