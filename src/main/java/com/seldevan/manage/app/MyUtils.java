/*
 * Adds app-level static helpers on top of the shared MyUtils base. They format dates and times in
 * the default time zone and give the start and end of a day in epoch milliseconds. They convert
 * between decimal money text and integer hundredths, and find a file name for a content or file
 * Uri. clickOpenFunction shows a contact dialog for a locked feature and logs the current user
 * from MainDO.
 */
package com.seldevan.manage.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MyUtils extends com.seldevan.common.util.MyUtils {

    /**
     * 不带时分秒
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormatDateNoTime(long date) {
        // A new formatter is built on each call, so callers on different threads never share one
        // SimpleDateFormat.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(date));
    }

    public static String getFormatDateNoYear(long date) {
        // Same pattern as getFormatDateNoYearSingleLine: month-day and 24-hour time, with the year
        // left out.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return simpleDateFormat.format(new Date(date));
    }

    public static String getFormatTime(Time time) {
        // Null input gives null, not an empty string.
        String s = null;
        if (time != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            s = simpleDateFormat.format(time);
        }
        return s;

    }

    public static String getFormatTime(long time) {
        return getFormatTime(new Time(time));
    }

    public static String getFormatDateNoYearSingleLine(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return simpleDateFormat.format(new Date(date));
    }

    public static String getTimeText(Calendar cld) {
        StringBuilder sb = new StringBuilder().append(cld.get(Calendar.YEAR)).append("-");
        // Calendar months count from 0, hence the +1; each number is written through the inherited
        // appendNumTime.
        appendNumTime(sb, cld.get(Calendar.MONTH) + 1);
        sb.append("-");
        appendNumTime(sb, cld.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        appendNumTime(sb, cld.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        appendNumTime(sb, cld.get(Calendar.MINUTE));
        return sb.toString();
    }

    public static long getTodayBegin() {
        // Midnight at the start of the current day in the default time zone.
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, 0);
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        calender.set(Calendar.MILLISECOND, 0);
        return calender.getTimeInMillis();
    }

    public static long getTimeDayBegin(int day) {
        return getTimeDayBegin(getCalendar(day));
    }

    public static long getTimeDayEnd(int day) {
        // Adds 86399999 ms, one day less one millisecond, so the result is the last millisecond of
        // the same day.
        return getTimeDayBegin(getCalendar(day)) + 86399999L;
    }

    /**
     * Changes the Calendar it is given; both public overloads pass in the result of getCalendar.
     */
    private static long getTimeDayBegin(Calendar cld) {
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld.getTimeInMillis();
    }

    public static boolean unempty(String str) {
        // False for null and for the empty string; a string of spaces counts as non-empty.
        return str != null && str.length() > 0;
    }

    /**
     * 提示联系开通功能，并记录点击信息
     */
    public static void clickOpenFunction(final Class classSource, View view) {
        final Context context = view.getContext();
        // The view must be a TextView, because its text becomes the dialog title and the start of
        // the log entry.
        final CharSequence title = ((TextView) view).getText();
        // Cancel only closes the dialog; the positive button dials and the neutral one copies the
        // number named in the message.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("如需开通该功能，请联系示例商城！" +
                        "王经理：13000000000（同微信）")
                .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                .setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(context, "13000000000");
                    }
                })
                .setNeutralButton(R.string.dt_copy_tel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copy(context, "13000000000");
                    }
                })
                .create()
                .show();
        MainDO main = MainDO.getIns();
        // Logged as the dialog opens, not when a button is pressed. The entry holds the title and
        // the current user's name, phone and organisation from MainDO.
        addBugInfo(classSource, 1,
                new StringBuilder(title).append("-name=").append(main.getMyName()).append("-tel=").
                        append(main.getMyTel()).append("-org=").append(main.getName()));
    }

    public static String getProdDayUnit(byte unit) {
        String string;
        // Unit codes 5, 2 and 1 map to day, month and year; any other code gives an empty string.
        switch (unit) {
            case 5:
                string = getString(R.string.day);
                break;
            case 2:
                string = getString(R.string.month);
                break;
            case 1:
                string = getString(R.string.year);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    public static String getFileNameFromUri(Context mContext, Uri uri) {
        String result = null;
        // For content Uris the provider's DISPLAY_NAME column is used, and the cursor is closed in
        // finally even if reading fails.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Without a content row, the last path segment is used: /docs/a/report.pdf gives
        // report.pdf, and a path with no slash is kept whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public static Integer getIntMoney(EditText et) {
        String s = et.getText().toString().trim();
        return getIntMoney(s);
    }

    public static Integer getIntMoney(String tmp) {
        // Empty text gives null. Otherwise the amount is scaled to hundredths and rounded, so 12.5
        // gives 1250 and 3.456 gives 346. Non-numeric text throws NumberFormatException from
        // Float.parseFloat.
        return tmp.equals("") ? null : Math.round(Float.parseFloat(tmp) * 100);
    }

    /**
     * Formats hundredths as a decimal string and drops trailing zeros: 5 gives 0.05, 100 gives 1
     * and 105 gives 1.05. A negative value recurses on its absolute value and gains a leading
     * minus, so -1541 gives -15.41.
     */
    public static String getRealValue(int value) {
        final String s;
        if (value == 0) {
            s = "0";
        } else if (value < 0) {
            s = "-" + getRealValue(0 - value);
        } else {
            if (value < 10) {
                s = "0.0" + value;
            } else if (value < 100) {
                // 12 -> 0.12  || 10 -> 0.1
                s = value % 10 == 0 ? "0." + value / 10 : "0." + value;
            } else {
                // From 100 up the string has at least three digits, so cutting the last two always
                // leaves the whole part.
                String rs = Integer.toString(value);
                if (rs.endsWith("00")) {
                    // 1500 -> 15
                    s = rs.substring(0, rs.length() - 2);
                } else if (rs.endsWith("0")) {
                    // 1540 -> 15.4
                    s = new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").
                            append(rs.substring(rs.length() - 2, rs.length() - 1)).toString();
                } else {
                    // 1541 -> 15.41
                    s = new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").
                            append(rs.substring(rs.length() - 2)).toString();
                }
            }
        }
        return s;
    }

    public static String getRealValue(Integer value) {
        String s;
        // Unlike the int overload, a negative value here gives an empty string, and so does null.
        if (value == null || value < 0) {
            s = "";
        } else {
            s = getRealValue(value.intValue());
        }
        return s;
    }
}
