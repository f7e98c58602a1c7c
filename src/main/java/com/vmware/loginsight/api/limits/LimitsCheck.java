/*
 * Marks a controller class or method so that LimitsCheckAction parses the body into requestClass
 * and checks it against limit before the controller runs.
 */
package com.vmware.loginsight.api.limits;

import com.vmware.loginsight.config.Limit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import play.mvc.With;

@With(LimitsCheckAction.class)
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LimitsCheck {
    /**
     * Class the request body is parsed into; it must implement Limitable.
     *
     * @return which class should be used to parse the request body
     */
    Class requestClass();

    // The limit to check, passed unchanged to checkLimit.
    Limit limit();

}
