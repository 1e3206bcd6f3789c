/*
 * Answer of user/other and user/bind, with LoginResult's fields.
 */
package com.jay.sdk.hm.net.bean;

public class OtherResult extends LoginResult {
}
