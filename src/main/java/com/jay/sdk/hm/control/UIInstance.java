package com.jay.sdk.hm.control;

/** The screens that WeChat's answer goes back to. */
public class UIInstance {
	public static LoginFragment loginFrag;
	public static BindFragment bindFrag;
}
