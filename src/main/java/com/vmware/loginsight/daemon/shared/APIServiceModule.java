/*
 * Guice module (enabled in conf/application.conf) making APIServiceController start with the application.
 */
package com.vmware.loginsight.daemon.shared;

import com.google.inject.AbstractModule;

public class APIServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(APIServiceController.class).asEagerSingleton();
    }
}
