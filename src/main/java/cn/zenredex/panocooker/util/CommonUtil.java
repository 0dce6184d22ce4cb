/*
 * Stateless helpers used from screens: unit and size lookups, input checks on phone numbers and
 * dates, a connectivity probe, and the two halves of picking an image, which are launching the
 * system crop and turning a content Uri into a file path. No method keeps state, so they can be
 * called in any order.
 */
package cn.zenredex.panocooker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5 px rather than the truncated 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The dimension is looked up by name in the platform's own resources. When it is missing
        // the id is 0 and the method returns 0 px rather than throwing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String mobile) {
        // Matches exactly eleven digits whose first is 1 and whose second is 3 to 9. So
        // 13800000099 passes, and 12345678901 fails on its second digit.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 比较两个日期（yyyy-MM-dd）：开始晚于结束返回 1，早于返回 -1，相同返回 0
     */
    public static int compare_date(String start, String end) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = df.parse(start);
            Date d2 = df.parse(end);
            if (d1.getTime() > d2.getTime()) {
                return 1;
            } else if (d1.getTime() < d2.getTime()) {
                return -1;
            }
        } catch (ParseException e) {
            // A string that does not parse lands here and the method returns 0, the same value it
            // gives for equal dates.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 调用系统裁剪，returnData 为 true 时裁剪后的图片以 "data" 返回
     */
    public static void startPhotoZoom(Activity activity, Uri uri, int requestCode, boolean returnData) {
        // Asks for a square 1:1 crop scaled to 300 x 300 px. The outcome comes back to the
        // activity's onActivityResult under requestCode, with the bitmap in the "data" extra when
        // returnData is true.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", returnData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 所选图片的文件路径（DATA 列），读不到时返回 null
     */
    public static String getImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor or an empty result gives null. Otherwise the path comes from the DATA
        // column of the first row.
        String path = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.Media.DATA)) : null;
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }
}
