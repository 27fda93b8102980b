package com.quatadex.android.conditions.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.quatadex.android.Sdk;
import com.quatadex.android.QuataDex;
import com.quatadex.android.device.DeviceInfo;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

public class CellCondition implements Condition {
    private static final String TAG = CellCondition.class.getSimpleName();
    private JSONObject json = new JSONObject();
    private TelephonyManager telephony;
    private CellLocation cellLocation;

    public CellCondition(Context context) {
        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public CellCondition(CellLocation location) {
        this.cellLocation = location;
    }

    @SuppressLint("NewApi")
    private void addCellInfo(CellLocation cellLocation) {
        if (cellLocation != null) {
            JSONObject cellJson = new JSONObject();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cellLocation;
                JsonUtils.safePut(cellJson, "type", "gsm");
                JsonUtils.safePut(cellJson, "cell-id", gsm.getCid());
                JsonUtils.safePut(cellJson, "location-area-code", gsm.getLac());

                if (DeviceInfo.supportsApiVersion(9))
                    JsonUtils.safePut(cellJson, "primary-scrambling-code", gsm.getPsc());
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
                JsonUtils.safePut(cellJson, "type", "cdma");
                JsonUtils.safePut(cellJson, "base-station-id", cdma.getBaseStationId());
                JsonUtils.safePut(cellJson, "base-station-lat", cdma.getBaseStationLatitude());
                JsonUtils.safePut(cellJson, "base-station-lng", cdma.getBaseStationLongitude());
                JsonUtils.safePut(cellJson, "network-id", cdma.getNetworkId());
                JsonUtils.safePut(cellJson, "system-id", cdma.getSystemId());
            }

            if (QuataDex.config.mode == Sdk.Mode.QA) {
                JsonUtils.safePut(json, "cell", cellJson);
            }
        }
    }

    CellLocation fetchCellLocation() {
        CellLocation cellLocation = null;

        try {
            cellLocation = telephony.getCellLocation();
        } catch (SecurityException e) {
            ClientLog.warning(TAG, "Permission denied for fetching last know cell location (ACCESS_COARSE_LOCATION)");
        }

        return cellLocation;
    }

    @Override
    public void acquire(Context context) {
        if (cellLocation == null) {
            cellLocation = fetchCellLocation();
        }

        addCellInfo(cellLocation);
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
