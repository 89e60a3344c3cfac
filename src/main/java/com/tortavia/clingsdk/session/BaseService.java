package com.tortavia.clingsdk.session;

import android.app.Service;

/**
 * Base of the SDK's services.
 */
public abstract class BaseService extends Service {

    /**
     * Blocks the calling thread; an interrupt only ends the wait early.
     */
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
