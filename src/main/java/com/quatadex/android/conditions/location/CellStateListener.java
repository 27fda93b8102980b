package com.quatadex.android.conditions.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.quatadex.android.conditions.Condition;

class CellStateListener extends PhoneStateListener {
    final LocationMonitor monitor;

    CellStateListener(LocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (location == null) {
            return;
        }
        Condition condition = new CellCondition(location);
        condition.acquire(null);
        monitor.publish(condition);
    }
}
