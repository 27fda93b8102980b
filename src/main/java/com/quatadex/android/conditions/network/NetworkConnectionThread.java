package com.quatadex.android.conditions.network;

import com.quatadex.android.QuataDex;

class NetworkConnectionThread extends Thread {
    final ConnectivityReceiver receiver;

    NetworkConnectionThread(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        QuataDex.client.onNetworkConnection();
    }
}
