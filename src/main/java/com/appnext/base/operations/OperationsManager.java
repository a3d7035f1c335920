/*
 * Process-wide singleton the scheduler calls when an item is cancelled; its only effect is
 * removing the item's "<key>_lastupdate" entry, which the alarm receiver and job service write.
 */
package com.appnext.base.operations;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.utils.PrefsStore;

/**
 * Ends an item's operation when it is cancelled.
 */
public class OperationsManager {

    private static final OperationsManager instance = new OperationsManager();

    public static OperationsManager getInstance() {
        return instance;
    }

    /**
     * Drops the operation's last-run time, so when the item is scheduled again it starts afresh
     * instead of resuming one interval after its last run. The last two arguments are unused here
     * (the scheduler passes null).
     */
    public void stopOperation(String key, ScheduleItem item, Object arg1, Object arg2) {
        // PrefsStore.init must have run first, since its preferences field starts null.
        PrefsStore.getInstance().remove(key + "_lastupdate");
    }
}
