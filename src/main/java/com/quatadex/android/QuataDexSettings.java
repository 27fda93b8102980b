package com.quatadex.android;

/**
 * Settings name under which the requests read the mode; its Mode is Sdk.Mode.
 */
public class QuataDexSettings extends Sdk {
}
