package com.quatadex.android.conditions.network;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quatadex.android.Sdk;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.conditions.PermissionUtils;
import com.quatadex.android.conditions.bluetooth.BluetoothCondition;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

import java.util.Locale;

public class NetworkCondition implements Condition {
    private static final String TAG = NetworkCondition.class.getSimpleName();
    JSONObject json = new JSONObject();

    private Context context;

    JSONObject interfaces = new JSONObject();

    public NetworkCondition(Context context) {
        this.context = context;
    }

    void addWifiState() {
        boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        hasPermission = hasPermission && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);

        if (hasPermission) {
            if (QuataDex.config.mode == Sdk.Mode.QA) {
                JsonUtils.safePut(interfaces, "wifi", new WifiCondition(context).toJson());
            } else {
                JsonUtils.safePut(interfaces, "wifi", true);
            }
        } else {
            ClientLog.warning(TAG, "Permission denied for reading network state (ACCESS_WIFI_STATE)");
        }
    }

    @Override
    public void acquire(Context context) {
        addWifiState();
        addBluetoothState();
        addActiveInterface();

        JsonUtils.safePut(json, "interfaces", interfaces);
    }

    void addBluetoothState() {
        if (PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            if (QuataDex.config.mode == Sdk.Mode.QA) {
                BluetoothCondition bluetoothCondition = new BluetoothCondition(BluetoothAdapter.getDefaultAdapter());
                bluetoothCondition.acquire(context);
                JsonUtils.safePut(interfaces, "bluetooth", bluetoothCondition.toJson());
            } else {
                JsonUtils.safePut(interfaces, "bluetooth", true);
            }
        } else {
            ClientLog.warning(TAG, "Permission denied for reading Bluetooth (BLUETOOTH)");
        }
    }

    void addActiveInterface() {
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                if (activeNetwork != null)
                    JsonUtils.safePut(json, "active-interface", activeNetwork.getTypeName().toLowerCase(Locale.ROOT));
            }
        }
    }


    @Override
    public JSONObject toJson() {
        return json;
    }
}
