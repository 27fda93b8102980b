package com.quatadex.android;

/**
 * Holds the SDK's mode. QA reports everything; MARKET (sent as "MARKET_MODE") coarsens location
 * and reduces network details.
 */
public class Sdk {

    public enum Mode {
        QA,
        MARKET
    }
}
