/*
 * Runs each delivered intent through IncomePushServiceHelper.processPush on the IntentService
 * worker thread. The intent's string extras are exposed as the key lookup that the helper reads.
 */
package com.sylevio.gooder.android.app.services;

import android.app.IntentService;
import android.content.Intent;

public class GooderNotifiedPushService extends IntentService {
    public static final String INTENT_FILTER = "GooderNotifiedPushService";
    
    public static final String TITLE = "title";
    public static final String BODY = "body";
    
    /**
     * The name given to the superclass names the IntentService worker thread.
     */
    public GooderNotifiedPushService() {
        super(GooderNotifiedPushService.INTENT_FILTER);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // The anonymous adapter reads straight from the intent, so a key that is absent comes back
        // as null rather than throwing.
        IncomePushServiceHelper.processPush(getApplication(), new IncomePushServiceHelper.MapAdapter() {
            @Override
            public String getString(String key) {
                return intent.getStringExtra(key);
            }
        });
    }
}
