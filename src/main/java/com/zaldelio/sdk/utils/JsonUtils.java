/*
 * Converts server JSON into SDK model objects. One method maps a response envelope of code, msg
 * and data, and the other parses a raw string into a user record. Both use the opt getters, so a
 * missing key becomes 0 or an empty string instead of throwing.
 */
package com.zaldelio.sdk.utils;

import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义json和model转换工具类
 */
public class JsonUtils {

    /**
     * 将包含response返回json对象转换为TBLResponseModel
     *
     * @param jsonObj
     * @return TBLResponseModel
     */
    public static TBLResponseModel json2ResponseModel(JSONObject jsonObj) {
        TBLResponseModel model = new TBLResponseModel();
        model.code = jsonObj.optInt("code");
        model.msg = jsonObj.optString("msg");
        // data is read as a string, so a nested object or array arrives as its JSON text for the
        // caller to parse again.
        model.data = jsonObj.optString("data");
        return model;
    }

    /**
     * 将平台登陆方式返回的json数据转化为bean类
     */
    public static TBLUserModel qkJson2UserModel(String result) {
        TBLUserModel model = new TBLUserModel();
        try {
            JSONObject jsonObj = new JSONObject(result);
            model.uid = jsonObj.optString("uid");
            model.mutk = jsonObj.optString("mutk");
            model.type = jsonObj.optString("type");
            model.pp = jsonObj.optString("pp");
            model.access_token=jsonObj.optString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
