/*
 * Checks that WechatShareManager shares a PNG to the WeChat timeline scaled up with a
 * 40-pixel-wide thumbnail and asks for storage-write permission. It also checks that a file that
 * does not exist sends nothing. WeChat's API is swapped, through reflection, for a proxy that
 * records each sendReq argument, so the test reads the built request directly.
 */
package com.jay.sdk.hm.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WechatShareManagerTest {
	@Test
	public void imageIsSharedWithAThumb() throws Exception {
		// A 200×100 image; the shared copy is expected at 1920×960, the same 2:1 ratio.
		File png = File.createTempFile("share", ".png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		// GetInstance is first called with an activity that is then destroyed, so the share below
		// runs with a live activity after that earlier call.
		ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
		WechatShareManager.GetInstance(closed.get());
		closed.destroy();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WechatShareManager manager = WechatShareManager.GetInstance(activity);
		List<Object> sent = new ArrayList<>();
		// The field is set on null, so it is static. The proxy answers every call with a boolean,
		// true only for sendReq after recording its request.
		Field api = WechatShareManager.class.getDeclaredField("mWXApi");
		api.setAccessible(true);
		api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> method.getName().equals("sendReq") && sent.add(args[0])));

		manager.shareByWebchat(png.getPath(), WechatShareManager.WECHAT_SHARE_TYPE_FRENDS);

		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
		Bitmap shared = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(1920, shared.getWidth());
		assertEquals(960, shared.getHeight());
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(40, thumb.getWidth());
		// The manager is expected to have requested storage-write permission from the live
		// activity.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// After this, Robolectric's BitmapFactory gives no bitmap for unreadable data, so the
		// missing file yields no image and the send count stays 1.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		manager.shareByWebchat(png.getPath() + ".gone", WechatShareManager.WECHAT_SHARE_TYPE_TALK);
		assertEquals(1, sent.size());
	}
}
