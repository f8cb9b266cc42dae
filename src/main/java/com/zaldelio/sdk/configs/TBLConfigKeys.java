/*
 * Parameter names used as keys in TBLParamsMap; the constructor and setBaseParams each put some of
 * them into a request.
 */
package com.zaldelio.sdk.configs;

public class TBLConfigKeys {
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_ID = "device_id";
	public static final String G_ID = "gid";
	public static final String SUPPLIER_ID = "supplier_id";
	public static final String SDK_VER = "sdk_ver";
	public static final String FDATA = "fdata";
	public static final String FRM = "frm";
}
