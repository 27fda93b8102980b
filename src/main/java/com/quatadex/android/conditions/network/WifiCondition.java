package com.quatadex.android.conditions.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.quatadex.android.conditions.Condition;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.net.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiCondition implements Condition {
    ConnectivityManager connectivityManager;
    WifiManager wifiManager;
    JSONObject json = new JSONObject();
    JSONObject wirelessInfo = new JSONObject();

    public WifiCondition(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        json = new JSONObject();
        collectConnection();
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();

        if (configList != null) {
            for (WifiConfiguration config : configList) {
                if (
                        (config.SSID.equals(ssid))
                                || (config.SSID.equals("\"" + ssid + "\""))
                        ) {
                    return config;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private String describeSecurity(String[] auth, String[] proto, String[] keyMan) {
        List<String> desc = new ArrayList<>();
        desc.add(StringUtils.join(auth, "/"));
        desc.add(StringUtils.join(proto, "/"));


        if (keyMan.length > 0) {
            desc.add("(" + StringUtils.join(keyMan, " or ") + ")");
        }

        return StringUtils.join(desc, " ");
    }

    private void collectConnection() {
        WifiInfo info = wifiManager.getConnectionInfo();
        addMac(info);
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
            addNetwork(info);
    }

    private void addSecurity(WifiConfiguration config) {
        String[] auth = authAlgorithms(config);
        String[] proto = protocols(config);
        String[] keyMan = keyManagements(config);

        String security = describeSecurity(auth, proto, keyMan);
        if (!StringUtils.isEmptyString(security)) {
            JsonUtils.safePut(json, "medium", wirelessInfo);
            JsonUtils.safePut(wirelessInfo, "security", security);
        }
    }

    private void addMac(WifiInfo info) {
        JsonUtils.safePut(json, "mac", info.getMacAddress());
    }

    private void addDhcpInfo() {
        DhcpInfo connectionInfo = wifiManager.getDhcpInfo();

        JsonUtils.safePut(json, "ip", Formatter.formatIpAddress(connectionInfo.ipAddress));
        JsonUtils.safePut(json, "netmask", Formatter.formatIpAddress(connectionInfo.netmask));
        JsonUtils.safePut(json, "gateway", Formatter.formatIpAddress(connectionInfo.gateway));
    }

    private void addNetwork(WifiInfo info) {
        addDhcpInfo();

        String ssid = addConnectionInfo(info);
        WifiConfiguration config = findConfiguration(ssid);

        if (config != null) {
            addSecurity(config);
        }
    }

    private String[] authAlgorithms(WifiConfiguration config) {
        List<String> auth = new ArrayList<>();

        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN))
            auth.add("OPEN");
        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED))
            auth.add("SHARED");
        if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP))
            auth.add("LEAP");
        return auth.toArray(new String[auth.size()]);
    }

    private String addConnectionInfo(WifiInfo info) {
        String ssid = info.getSSID();
        String dataRate = Integer.toString(info.getLinkSpeed()) + "Mbps";

        JsonUtils.safePut(json, "medium", wirelessInfo);
        JsonUtils.safePut(wirelessInfo, "ssid", ssid);
        JsonUtils.safePut(wirelessInfo, "bssid", info.getBSSID());
        JsonUtils.safePut(wirelessInfo, "hidden", info.getHiddenSSID());
        JsonUtils.safePut(wirelessInfo, "signal-level", info.getRssi());
        JsonUtils.safePut(wirelessInfo, "data-rate", dataRate);
        return ssid;
    }

    private String[] protocols(WifiConfiguration config) {
        List<String> proto = new ArrayList<>();
        if (config.allowedProtocols.get(WifiConfiguration.Protocol.WPA))
            proto.add("WPA");
        if (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN))
            proto.add("WPA2");
        return proto.toArray(new String[proto.size()]);
    }

    private String[] keyManagements(WifiConfiguration config) {
        List<String> keyMan = new ArrayList<>();
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
            keyMan.add("WPA-EAP");
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            keyMan.add("WPA-PSK");
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            keyMan.add("IEEE 802.1X");
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
            keyMan.add("no key man.");

        return keyMan.toArray(new String[keyMan.size()]);
    }

    @Override
    public void acquire(Context context) {
        collectConnection();
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
