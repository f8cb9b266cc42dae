/*
 * Holds string request parameters that start with a timestamp and the Android device type and can
 * be given the shared base fields. setSign signs them with the same sorted, URL-encoded key=value
 * scheme as ParamsMap and logs them at info level.
 */
package com.zaldelio.sdk.assistants;

import android.content.Context;
import android.text.TextUtils;

import com.zaldelio.sdk.configs.TBLConfigKeys;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.utils.DeviceUtils;
import com.zaldelio.sdk.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TBLParamsMap<K,V> extends HashMap<String,String> {
	private static final long serialVersionUID = 1L;

	public TBLParamsMap() {
		super();
		// Seconds since the epoch as a decimal string, taken when the map is built, so
		// 1700000000123 ms becomes "1700000000".
		put("t", System.currentTimeMillis() / 1000 + "");
		put(TBLConfigKeys.DEVICE_TYPE, TBLConstants.DEVICE_TYPE_ANDROID);
	}
	
	/**
	 * Writes into the params argument rather than into this map. The device id comes from
	 * DeviceUtils and the SDK version from TBLConstants.
	 */
	public void setBaseParams(Context context, TBLParamsMap<String,String> params,String gId,String supplierId,
			String frm,String fdata) {
		params.put(TBLConfigKeys.DEVICE_ID, DeviceUtils.getId(context));
		params.put(TBLConfigKeys.G_ID, gId);
		params.put(TBLConfigKeys.SUPPLIER_ID, supplierId);
		params.put(TBLConfigKeys.SDK_VER, TBLConstants.SDK_VER);
		params.put(TBLConfigKeys.FRM, frm);
		params.put(TBLConfigKeys.FDATA, fdata);
	}

	/**
	 * When hm is a TBLParamsMap, the t and device type entries put by the constructor are among
	 * the sorted keys, so the signature covers them.
	 */
	public void setSign(HashMap<String, String> hm, String signKey)
	{
		
		List<String> list = new ArrayList<String>(hm.keySet());
		Collections.sort(list);
		StringBuilder sb = new StringBuilder(); 
		Iterator<String> iter = list.iterator();
		try {
			while(iter.hasNext()) {
				String key = iter.next();
				
				if(TextUtils.isEmpty(sb)){
					boolean isValueNULL = TextUtils.isEmpty(hm.get(key));
					sb.append(URLEncoder.encode(key, "utf-8")+"="+(isValueNULL?"":URLEncoder.encode(hm.get(key),"utf-8")));
					continue;
				}
				boolean isValueNULL =TextUtils.isEmpty(hm.get(key));
				
				sb.append("&"+URLEncoder.encode(key, "utf-8")+"="+(isValueNULL?"":URLEncoder.encode(hm.get(key),"utf-8")));
		        
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// parameters without the signing key, for logging
		String params = sb.toString();
		sb.append(signKey);

		hm.put("sign", MD5.encode(sb.toString()));
		LogUtils.i("调用接口请求参数"+params);
		
	}

	
}
