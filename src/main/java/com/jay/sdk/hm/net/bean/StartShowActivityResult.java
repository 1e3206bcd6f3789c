/*
 * Config answer; SetNumberToStatic copies it into Config, keeping ServerType when app_server_type
 * is null and always overwriting IsToast.
 */
package com.jay.sdk.hm.net.bean;

import com.jay.sdk.hm.constant.Config;

public class StartShowActivityResult {
	public int error;
	public String app_server_type;
	public boolean is_toast;

	public void SetNumberToStatic(StartShowActivityResult result) {
		if (result.app_server_type != null) {
			Config.ServerType = result.app_server_type;
		}
		Config.IsToast = result.is_toast;
	}
}
