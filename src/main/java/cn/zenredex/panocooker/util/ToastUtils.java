/*
 * Shows a short toast centred on the screen instead of at its default position.
 */
package cn.zenredex.panocooker.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Toast提示(short时间)
     *
     * @param context
     * @param message
     *         是要显示的提示内容
     */
    public static void toast(Context context, String message) {
        Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
        // Zero x and y offsets keep it exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
