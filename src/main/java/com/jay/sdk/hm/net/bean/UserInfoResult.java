/*
 * User-info result type carrying only LoginResult's fields.
 */
package com.jay.sdk.hm.net.bean;

public class UserInfoResult extends LoginResult {
}
