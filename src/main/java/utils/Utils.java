package utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class Utils {

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * @param month 0-based, as Calendar and DatePicker give it
     * @return the Unix time (seconds) of the start of that day
     */
    public static long getUnixTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / 1000;
    }
}
