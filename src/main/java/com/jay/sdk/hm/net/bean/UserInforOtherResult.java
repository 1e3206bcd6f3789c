/*
 * Result type of userInfoOtherSuccess, carrying only LoginResult's fields.
 */
package com.jay.sdk.hm.net.bean;

public class UserInforOtherResult extends LoginResult {
}
