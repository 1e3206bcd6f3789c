/*
 * Shares a local image file to a WeChat chat or timeline through a process-wide singleton.
 * ShareWeChat is the core: it first asks for storage permission. It then tries three decoders in
 * turn until one yields a bitmap, and rescales the result to 1920 pixels wide. It builds a 40×40
 * thumbnail and sends the request through the static API. That API is created once, with the first
 * context passed in, while the instance's context is replaced on every GetInstance call.
 */
package com.jay.sdk.hm.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.jay.sdk.hm.auth.Util;
import com.jay.sdk.hm.constant.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WechatShareManager {
    /**
     * Values for the shareType argument. TALK targets a chat session and FRENDS the timeline.
     */
    public static final int WECHAT_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;
    public static final int WECHAT_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;

    private static WechatShareManager mInstance = null;
    private static IWXAPI mWXApi = null;

    private Context mContext;

    private WechatShareManager(Context context){
        this.mContext = context;
    }


    public static WechatShareManager GetInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new WechatShareManager(context);
        // Overwritten on every call, so decodeStream and requestWritePermission use the most
        // recent caller's context.
        mInstance.mContext = context;

        if (mWXApi == null)
        {
            mWXApi = WXAPIFactory.createWXAPI(context, Config.WECHAT_APP_ID, true);
            mWXApi.registerApp(Config.WECHAT_APP_ID);
        }

        return mInstance;
    }
    public void shareByWebchat(String imagePath,int shareType){
        Log.i("分享 _ shareByWebchat",""+imagePath);
        ShareWeChat(imagePath,shareType);
    }

    public void ShareWeChat(String imagePath, int shareType) {
        Log.i("分享 _ imagePath",""+imagePath);
        Uri uriToImage = Uri.fromFile(new File(imagePath));
        Log.i("分享 _ uriToImage",""+uriToImage);

       // The request is only issued, never awaited, so decoding goes ahead whether or not the user
       // grants it.
       requestWritePermission();
         {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
             Log.i("分享 _ shareType",""+shareType);
             Log.i("分享 _ bmp",""+bmp);

             // Fallbacks run in order: BitmapFactory.decodeFile, then a content-resolver stream
             // for the file URI, then the subsampled decodeFile. IOExceptions are swallowed, so a
             // failure simply moves to the next decoder.
             if (bmp == null) {
                 try {
                     bmp = decodeStream(uriToImage);
                 } catch (IOException e) {

                 }
             }

             if (bmp == null) {
                 try {
                     bmp = decodeFile(imagePath);
                 } catch (IOException e) {

                 }

             }
             // If all three decoders give null, nothing is sent and the caller gets no signal
             // beyond the log.
             if (bmp == null) {
                 Log.i("分享 _ bmp","没有取出数据 " + imagePath);
                 return;
             }
             bmp = changeBitmapSize(bmp);
             Log.i("分享 _ bmp",""+bmp);
            WXImageObject imgObj = new WXImageObject(bmp);
             Log.i("分享 _ imgObj",""+imgObj);
            WXMediaMessage msg = new WXMediaMessage();
            Log.i("分享 _ msg",""+msg);
            msg.mediaObject = imgObj;

            // The thumbnail is forced to 40×40 whatever the aspect ratio, so non-square images
            // appear stretched in it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 40, 40, true);
            Log.i("分享 _ thumbBmp",""+thumbBmp);

            bmp.recycle();
             Log.i("分享 _ bmp.recycle",""+bmp);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
             Log.i("分享 _ msg",""+msg);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
             Log.i("分享 _ req",""+req);
            req.transaction = buildTransaction("img");
             Log.i("分享 _ buildTransaction",""+req);
            req.message = msg;
            req.scene = shareType;
            req.transaction = Config.WECHAT_APP_ID;
             Log.i("分享 _ req",""+req);

            mWXApi.sendReq(req);
             Log.i("分享 _ Over",""+req);
        }
    }

    /**
     * Builds the type prefix followed by the current epoch milliseconds, e.g. "img" becomes "img"
     * plus a 13-digit count. A null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static final int WRITE_PERMISSION = 1;

    /**
     * try-with-resources closes the stream even when decoding throws.
     */
    public  Bitmap decodeStream(Uri filePath) throws IOException {
        try (InputStream in = mContext.getContentResolver().openInputStream(filePath)) {
            return BitmapFactory.decodeStream(in);
        }
    }
    /**
     * Decodes in two passes. The first reads only the dimensions. The second decodes at a
     * power-of-two subsample, so the longer side lands near 600 pixels.
     */
    public static Bitmap decodeFile(String filePath) throws IOException {
        Bitmap bm = null;
        int IMAGE_MAX_SIZE = 600;
        // Decode image size
        File f = new File(filePath);
        if(f==null){
            Log.i("分享 __ File","没有取出数据");
            return  null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Log.i("分享 __ Options","Options 取出数据");
        FileInputStream fis = new FileInputStream(f);
        Log.i("分享 __ FileInputStream","fis 取出数据");
        if(fis==null){
            Log.i("分享 __ FileInputStream","FileInputStream 没有取出数据");
            return  null;
        }
        Log.i("分享 __ FileInputStream",""+fis.toString());
        BitmapFactory.decodeStream(fis, null, options);
        fis.close();

        int scale = 1;
        if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {
            // Takes the power of two nearest, in log terms, to max/600. For 2400×1200, 600/2400 =
            // 0.25, log(0.25)/log(0.5) = 2, so scale = 4 and the decode is 600×300. For a
            // 1000-pixel side, the ratio is 0.6, giving about 0.74, which rounds to 1, so scale =
            // 2 and the side becomes 500. Images of 600 or less keep scale 1.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        fis = new FileInputStream(f);
        bm = BitmapFactory.decodeStream(fis, null, o2);
        fis.close();

        return bm;
    }
    /**
     * On API 23 and above, with the permission missing, mContext must be an Activity or the cast
     * throws ClassCastException.
     */
    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_PERMISSION);}
        }
    }
    /**
     * Scales to a fixed 1920-pixel width and keeps the aspect ratio, which enlarges small images
     * as well as shrinking large ones. For 800×400 the ratio is 2.0, so newHeight = 960 and both
     * scale factors are 2.4. A zero height would make the ratio infinite.
     */
    private Bitmap changeBitmapSize(Bitmap bitmap) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.e("width","width:"+width);
        Log.e("height","height:"+height);

        // 设置想要的大小
        float aspectRatio = (float) width / height;
        int newWidth = 1920;
        int newHeight = (int) (newWidth / aspectRatio);


        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.e("newWidth", "newWidth" + newbm.getWidth());
        Log.e("newHeight", "newHeight" + newbm.getHeight());

        return newbm;
    }
}
