/*
 * Supplies device-related values to the SDK; the id is the text form of the UUID that
 * DeviceUuidFactory produces for this context.
 */
package com.zaldelio.sdk.utils;

import android.content.Context;

import com.zaldelio.sdk.assistants.DeviceUuidFactory;

/**
 * 给sdk提供 与手机相关的参数的帮助类
 */
public class DeviceUtils {
    /**
     * 获取设备ID static String
     */
    public static String getId(Context context) {
        String id = "";
        // A null context gives an empty id instead of a UUID.
        if(context != null){
            id= new DeviceUuidFactory(context).getDeviceUuid().toString();
        }
        return id;
    }
}
