package com.quatadex.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.device.BluetoothDeviceClass;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bluetooth adapter state and bonded devices. A null adapter (no Bluetooth) gives
 * {"available": false}.
 */
public class BluetoothCondition implements Condition {
    private final BluetoothAdapter adapter;
    private final JSONObject json = new JSONObject();

    public BluetoothCondition(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void acquire(Context context) {
        JsonUtils.safePut(json, "available", adapter != null);
        if (adapter == null) {
            return;
        }
        JsonUtils.safePut(json, "enabled", adapter.isEnabled());
        try {
            JSONArray devices = new JSONArray();
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                JSONObject deviceJson = new JSONObject();
                JsonUtils.safePut(deviceJson, "name", device.getName());
                JsonUtils.safePut(deviceJson, "address", device.getAddress());
                if (device.getBluetoothClass() != null) {
                    BluetoothDeviceClass deviceClass = new BluetoothDeviceClass(device.getBluetoothClass());
                    JsonUtils.safePut(deviceJson, "major-class", deviceClass.getMajorClass());
                    JsonUtils.safePut(deviceJson, "minor-class", deviceClass.getMinorClass());
                }
                JsonUtils.safePut(devices, deviceJson);
            }
            JsonUtils.safePut(json, "bonded-devices", devices);
        } catch (SecurityException e) {
            // no permission to list devices
        }
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
