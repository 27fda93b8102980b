/*
 * Turns an Android BluetoothClass into two readable labels: a major category and a more specific
 * device kind. The constructor rejects null and resolves both labels once, so the getters only
 * return stored text and never null. Both lookups are plain switches with an "unknown" default.
 * For example, a headphones class yields "audio/video" and "headphones".
 */
package com.quatadex.android.device;

import android.bluetooth.BluetoothClass;

public class BluetoothDeviceClass {

    /**
     * Used only by the two resolve steps that the constructor runs.
     */
    private BluetoothClass bluetoothClass;
    /**
     * One of the fixed major labels, or "unknown" for a major code with no case.
     */
    private String majorClass;
    /**
     * Label taken from the full device class. The word "uncategorized" appears under several
     * majors, so read it together with majorClass.
     */
    private String minorClass;

    /**
     * Throws IllegalArgumentException on null instead of failing later inside the switches.
     */
    public BluetoothDeviceClass(BluetoothClass bluetoothClass) {
        if (bluetoothClass == null) {
            throw new IllegalArgumentException("Bluetooth class must not be null");
        }

        this.bluetoothClass = bluetoothClass;
        // Order does not matter: each resolve step reads only bluetoothClass and writes its own
        // field.
        resolveMajorClass();
        resolveMinorClass();

    }

    /**
     * getMajorDeviceClass keeps only the major bits, so every device in a category, such as a
     * laptop or a server, maps to the same label, here "computer".
     */
    private void resolveMajorClass() {
        switch (bluetoothClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                majorClass = "audio/video";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                majorClass = "computer";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                majorClass = "health";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                majorClass = "imaging";
                break;
            case BluetoothClass.Device.Major.MISC:
                majorClass = "miscellaneous";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                majorClass = "networking";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                majorClass = "peripheral";
                break;
            case BluetoothClass.Device.Major.PHONE:
                majorClass = "phone";
                break;
            case BluetoothClass.Device.Major.TOY:
                majorClass = "toy";
                break;
            // The uncategorized major gets its own label, distinct from "unknown", which covers
            // codes with no case.
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                majorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                majorClass = "wearable";
                break;
            // Major codes outside the eleven listed cases fall here.
            default:
                majorClass = "unknown";
        }
    }

    /**
     * getDeviceClass returns major and minor bits together, so each constant belongs to one major
     * and the cases cannot collide. The grouping comments only mirror those majors.
     */
    private void resolveMinorClass() {
        switch (bluetoothClass.getDeviceClass()) {
            // AUDIO_VIDEO
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                minorClass = "camcorder";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                minorClass = "car audio";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                minorClass = "hands-free";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                minorClass = "headphones";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                // Unlike most labels, this one, "VCR", "ISDN" and the PDA labels are not all
                // lowercase, which matters for exact string matches.
                minorClass = "Hi-Fi audio";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                minorClass = "loudspeaker";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                minorClass = "microphone";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                minorClass = "portable audio";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                // The "(?)" is part of the stored label, so anything matching on this text must
                // include it.
                minorClass = "set top box (?)";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                // Here "uncategorized" means an audio/video device with no further kind, unlike
                // the same text set by the computer, phone, wearable, toy and health cases.
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                minorClass = "VCR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                minorClass = "video camera";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                minorClass = "video conferencing";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                minorClass = "video display & loudspeaker";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                minorClass = "video gaming toy";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                minorClass = "video monitor";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                minorClass = "wearable headset";
                break;
            // COMPUTER
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                minorClass = "desktop";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                minorClass = "handheld PC (PDA)";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                minorClass = "laptop";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                minorClass = "palm-size PC (PDA)";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                minorClass = "server";
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            // COMPUTER_WEARABLE gives "wearable" as its minor label, the same word as the wearable
            // major label, so the two fields must be read apart.
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                minorClass = "wearable";
                break;
            // PHONE
            case BluetoothClass.Device.PHONE_CELLULAR:
                minorClass = "cellular";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                minorClass = "cordless";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                minorClass = "ISDN";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                minorClass = "modem/gateway";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                minorClass = "smartphone";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            // WEARABLE
            case BluetoothClass.Device.WEARABLE_GLASSES:
                minorClass = "glasses";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                minorClass = "helmet";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                minorClass = "jacket";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                minorClass = "pager";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                minorClass = "wrist watch";
                break;
            // TOY
            case BluetoothClass.Device.TOY_CONTROLLER:
                minorClass = "controller";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                minorClass = "doll action figure";
                break;
            case BluetoothClass.Device.TOY_GAME:
                minorClass = "game";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                minorClass = "robot";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                minorClass = "vehicle";
                break;
            // HEALTH
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                minorClass = "blood pressure";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                minorClass = "data display";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                minorClass = "glucose";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                minorClass = "pulse oximeter";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                minorClass = "pulse rate";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                minorClass = "thermometer";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                minorClass = "weighing";
                break;
            // Only audio/video, computer, phone, wearable, toy and health devices have cases.
            // Devices under the imaging, networking, peripheral, miscellaneous or uncategorized
            // majors, and any code not listed, get "unknown" here.
            default:
                minorClass = "unknown";
        }
    }

    /**
     * Never null after construction: one of the labels above, or "unknown".
     */
    public String getMajorClass() {
        return majorClass;
    }

    /**
     * Pair with getMajorClass when the label is "uncategorized", which occurs in several groups.
     */
    public String getMinorClass() {
        return minorClass;
    }
}
