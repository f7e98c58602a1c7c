/*
 * Timer task that refreshes the content pack fields of a ContentPackFieldProvider.
 */
package com.vmware.loginsight.api.providers.events.simple_query;

import com.vmware.loginsight.lib.CustomLogger;

import java.util.TimerTask;

import org.apache.logging.log4j.Logger;

public class ContentPackFieldUpdater extends TimerTask {
    private static final Logger logger = CustomLogger.getLogger(ContentPackFieldUpdater.class);

    private final ContentPackFieldProvider provider;

    public ContentPackFieldUpdater(ContentPackFieldProvider provider) {
        this.provider = provider;
    }

    /** A failed refresh is logged and tried again at the next run; it never stops the timer. */
    @Override
    public void run() {
        try {
            provider.update();
        } catch (Exception e) {
            logger.warn("Unable to refresh the content pack fields: " + e.getMessage());
        }
    }
}
