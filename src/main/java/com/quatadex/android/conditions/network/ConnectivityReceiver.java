package com.quatadex.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.bluetooth.BluetoothCondition;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectivityReceiver extends BroadcastReceiver {
    final ConnectivityHook hook;

    ConnectivityReceiver(ConnectivityHook hook) {
        this.hook = hook;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            JSONObject param = new JSONObject();
            Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                ClientLog.debug(ConnectivityHook.TAG, "Detected no connectivity.");
                JSONObject networking = new JSONObject();
                JsonUtils.safePut(networking, "active-interface", "none");
                JsonUtils.safePut(param, "networking", networking);
            } else {
                NetworkCondition networkCondition = new NetworkCondition(context);
                networkCondition.acquire(context);

                JsonUtils.safePut(param, "networking", networkCondition.toJson());

                NetworkInfo network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (network != null && network.isConnected()) {
                    Thread t = new NetworkConnectionThread(this);
                    t.start();
                }
            }

            QuataDex.client.putCondition(param, Configuration.ConditionType.NETWORK);

        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // signal strength changes are not reported
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            BluetoothCondition bluetoothCondition = new BluetoothCondition(BluetoothAdapter.getDefaultAdapter());
            bluetoothCondition.acquire(context);
            JSONObject param1 = new JSONObject();
            JSONObject bluetooth = new JSONObject();
            JsonUtils.safePut(bluetooth, "bluetooth", bluetoothCondition.toJson());
            try {
                JsonUtils.safePut(bluetooth, "bluetooth", new JSONObject("bluetooth"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject networking = new JSONObject();
            JsonUtils.safePut(networking, "interfaces", bluetooth);
            JsonUtils.safePut(param1, "networking", networking);
            QuataDex.client.putCondition(param1, Configuration.ConditionType.NETWORK);
        }
    }
}
