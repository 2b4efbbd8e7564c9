/*
 * Request body for the push engagement call: how a push reaches this device, plus device, network
 * and general facts under device_info. Gson writes each field under its own name, so the JSON uses
 * snake_case at the top level and mostly camelCase inside the device parts. Gson leaves null
 * fields out by default, so any string or part that is never set is absent from the body.
 */
package com.cyvovia.normetec.common.http.api.requestbody;

/**
 * Body of POST push/engagement/android (Gson): how to reach this device and the device's facts.
 */
public class UserEngagementRequestBody {
    private String target;
    private String push_type;
    private String notification_bar_type;
    private String notify_type;
    private String notification_bar_priority;
    private String remind;
    private String app_key;
    private String open_url;
    private String notification_channel;
    private String open_type;
    private String popup_activity;
    private String activity;
    private String user_id;
    private String target_value;
    /**
     * Starts null, and getDevice_info returns null until setDevice_info runs, so the parts must be
     * set before a getter is used to fill them in.
     */
    private DeviceInfoBean device_info;

    public void setTarget(String target) { this.target = target; }

    public void setPush_type(String push_type) { this.push_type = push_type; }

    public void setNotification_bar_type(String notification_bar_type) { this.notification_bar_type = notification_bar_type; }

    public void setNotify_type(String notify_type) { this.notify_type = notify_type; }

    public void setNotification_bar_priority(String notification_bar_priority) { this.notification_bar_priority = notification_bar_priority; }

    public void setRemind(String remind) { this.remind = remind; }

    public void setApp_key(String app_key) { this.app_key = app_key; }

    public void setOpen_url(String open_url) { this.open_url = open_url; }

    public void setNotification_channel(String notification_channel) { this.notification_channel = notification_channel; }

    public void setOpen_type(String open_type) { this.open_type = open_type; }

    public void setPopup_activity(String popup_activity) { this.popup_activity = popup_activity; }

    public void setActivity(String activity) { this.activity = activity; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public void setTarget_value(String target_value) { this.target_value = target_value; }

    public DeviceInfoBean getDevice_info() { return device_info; }

    public void setDevice_info(DeviceInfoBean device_info) { this.device_info = device_info; }

    /**
     * Groups three parts, each with its own getter and setter, so a caller can attach a part and
     * later fetch it to fill it in.
     */
    public static class DeviceInfoBean {
        private DeviceBean device;
        private NetworkBean network;
        private GeneralBean general;

        public DeviceBean getDevice() { return device; }

        public void setDevice(DeviceBean device) { this.device = device; }

        public NetworkBean getNetwork() { return network; }

        public void setNetwork(NetworkBean network) { this.network = network; }

        public GeneralBean getGeneral() { return general; }

        public void setGeneral(GeneralBean general) { this.general = general; }

        public static class DeviceBean {
            /**
             * Two ints that are set by callers; if left unset they are sent as 0, not omitted.
             */
            private int deviceType;
            private int osType;
            private String osVersion;
            private String model;
            private String vendor;
            /**
             * Nested objects that stay null, and so are left out of the JSON, until they are set.
             */
            private ScreenSizeBean screenSize;
            private UdidBean udid;

            public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

            public void setOsType(int osType) { this.osType = osType; }

            public void setOsVersion(String osVersion) { this.osVersion = osVersion; }

            public void setModel(String model) { this.model = model; }

            public void setVendor(String vendor) { this.vendor = vendor; }

            public ScreenSizeBean getScreenSize() { return screenSize; }

            public void setScreenSize(ScreenSizeBean screenSize) { this.screenSize = screenSize; }

            public UdidBean getUdid() { return udid; }

            public void setUdid(UdidBean udid) { this.udid = udid; }

            /**
             * Width and height are ints; if left unset they are sent as 0.
             */
            public static class ScreenSizeBean {
                private int width;
                private int height;

                public void setWidth(int width) { this.width = width; }

                public void setHeight(int height) { this.height = height; }
            }

            /**
             * Three string ids; any id left unset is omitted from the JSON.
             */
            public static class UdidBean {
                private String androidId;
                private String imei;
                /**
                 * A separate field from imei, so both the raw value and the hash are sent when
                 * both are set.
                 */
                private String imeiMd5;

                public void setAndroidId(String androidId) { this.androidId = androidId; }

                public void setImei(String imei) { this.imei = imei; }

                public void setImeiMd5(String imeiMd5) { this.imeiMd5 = imeiMd5; }
            }
        }

        /**
         * connectionType and operatorType are ints taken as set by callers, and ipv4 is a string.
         */
        public static class NetworkBean {
            private int connectionType;
            private int operatorType;
            private String ipv4;

            public void setConnectionType(int connectionType) { this.connectionType = connectionType; }

            public void setOperatorType(int operatorType) { this.operatorType = operatorType; }

            public void setIpv4(String ipv4) { this.ipv4 = ipv4; }
        }

        public static class GeneralBean {
            /**
             * The only snake_case key inside device_info.
             */
            private String device_id;

            public void setDevice_id(String device_id) { this.device_id = device_id; }
        }
    }
}
