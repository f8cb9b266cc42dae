/*
 * Signs request parameters: setSign sorts the map's keys, URL-encodes each key and value as UTF-8,
 * joins them as key=value pairs with '&', appends the signing key, and stores MD5.encode of that
 * string back in the map under "sign". Apart from this method the class is a plain HashMap.
 */
package com.zaldelio.sdk.assistants;

import android.text.TextUtils;

import com.zaldelio.sdk.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ParamsMap<K,V> extends HashMap<K,V> {
	private static final long serialVersionUID = 1L;

	public void setSign(HashMap<String ,String>  hm, String signKey)
	{
		
		List<String> list = new ArrayList<String>(hm.keySet());
		Collections.sort(list);
		StringBuilder sb = new StringBuilder(); 
		Iterator<String> iter = list.iterator();
		try {
			while(iter.hasNext()) {
				String key = iter.next();
				
				// The first pair gets no leading '&'. An empty or null value is written as key=
				// with nothing after it, so {b=2, a=""} gives "a=&b=2".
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
		LogUtils.d("调用接口请求参数"+params);
		
	}
}
