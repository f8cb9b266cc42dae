/*
 * Serializable bundle of order and user data passed between screens as an Intent extra; its uid
 * must match the stored user before payment.
 */
package com.zaldelio.sdk.models;

import java.io.Serializable;

/**
 * <P>
 * 描述:传参javabean
 */
public class TBLTransferParams implements Serializable{

	private static final long serialVersionUID = 3L;
	public String frm;
	public String fdata, uid, gameName, goodsItem, ordernum, cp_param;
	public int goodsId, gold, sid, pay_amount;
}
