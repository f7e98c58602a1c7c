/*
 * Timer task that refreshes the content pack fields of a ContentPackFieldProvider.
 */
package com.vmware.loginsight.api.providers.events.simple_query;

import java.util.TimerTask;

public class ContentPackFieldUpdater extends TimerTask {
    private final ContentPackFieldProvider provider;

    public ContentPackFieldUpdater(ContentPackFieldProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
