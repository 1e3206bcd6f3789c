package com.jay.sdk.hm.base;

/** The fields of WeChat's SendAuth.Resp that the SDK reads. */
public class WXBaseRespEntity {
	public String code;
	public String url;

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}
}
