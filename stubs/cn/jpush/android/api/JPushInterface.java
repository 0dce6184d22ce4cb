// Stand-in for the JPush push service API: keeps the push time window in the
// shared preferences file "jpush" (keys "days" = the weekdays joined by commas in ascending order,
// "start" and "end" = the hours).
package cn.jpush.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;
import java.util.TreeSet;

public class JPushInterface {
    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("days", TextUtils.join(",", new TreeSet<>(days)))
                .putInt("start", startHour)
                .putInt("end", endHour)
                .apply();
    }
}
