package com.seldevan.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the app: days, money, phoning, copying, toasts and dialogs.
 *
 * <p>A day is packed as one int: (year - 2000) * 10000 + month0 * 100 + dayOfMonth, month0 being
 * 0 for January; e.g. 2024-03-05 is 240205. Money is an int of cents.
 */
public class MyUtils {
    private static final String TAG = "MyUtils";

    private static Application app;

    protected MyUtils() {
    }

    public static void init(Application application, BbgConfigCommon config) {
        app = application;
    }

    static Application getApp() {
        return app;
    }

    /**
     * A string of the Application's resources.
     */
    public static String getString(int resId) {
        return app.getString(resId);
    }

    // ------------------------------------------------------------------------------- days

    /**
     * Appends num with at least two digits, e.g. 5 as "05".
     */
    public static void appendNumTime(StringBuilder sb, int num) {
        if (num < 10) {
            sb.append('0');
        }
        sb.append(num);
    }

    /**
     * The packed day of the calendar's date.
     */
    public static int getDay(Calendar cld) {
        return (cld.get(Calendar.YEAR) - 2000) * 10000 + cld.get(Calendar.MONTH) * 100 + cld.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The start (00:00:00.000, local time) of the packed day.
     */
    public static Calendar getCalendar(int day) {
        Calendar cld = Calendar.getInstance();
        cld.clear();
        cld.set(2000 + day / 10000, day / 100 % 100, day % 100);
        return cld;
    }

    /**
     * "yyyy-MM-dd" of the packed day.
     */
    public static StringBuilder getDayFull(int day) {
        return new StringBuilder(getDayText(2000 + day / 10000, day / 100 % 100, day % 100));
    }

    /**
     * "MM-dd" of the packed day.
     */
    public static String getDayNoYear(int day) {
        StringBuilder sb = new StringBuilder();
        appendNumTime(sb, day / 100 % 100 + 1);
        sb.append('-');
        appendNumTime(sb, day % 100);
        return sb.toString();
    }

    /**
     * "yyyy-MM-dd" of the date; month0 is 0 for January.
     */
    public static String getDayText(int year, int month0, int dayOfMonth) {
        StringBuilder sb = new StringBuilder().append(year).append('-');
        appendNumTime(sb, month0 + 1);
        sb.append('-');
        appendNumTime(sb, dayOfMonth);
        return sb.toString();
    }

    /**
     * "yyyy-MM-dd HH:mm" of the time in ms.
     */
    public static String getFormatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    // ------------------------------------------------------------------------------- money

    /**
     * The cents as a decimal number without trailing zeros, e.g. 1230 as "12.3", 1200 as "12".
     */
    public static String getMoneyNum(int cents) {
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * The cents with the currency sign, e.g. 1230 as "¥12.3".
     */
    public static String getMoneyWithLabel(int cents) {
        return "¥" + getMoneyNum(cents);
    }

    /**
     * The same for an amount that may be missing: null shows as 0.
     */
    public static String getMoneyWithLabel(Integer cents) {
        return getMoneyWithLabel(cents == null ? 0 : cents.intValue());
    }

    /**
     * Whether value has any bit of mask.
     */
    public static boolean and(int value, int mask) {
        return (value & mask) != 0;
    }

    // ------------------------------------------------------------------------------- input

    /**
     * The text of a phone or account input without any whitespace.
     */
    public static String getTextTelAndAccountInput(EditText et) {
        return et.getText().toString().replaceAll("\\s", "");
    }

    /**
     * Whether tel is a mobile number: 11 digits starting with 1.
     */
    public static boolean isPhonenum(Context context, String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    // ------------------------------------------------------------------------------- actions

    /**
     * Opens the dialer with the number.
     */
    public static void dial(Context context, String tel) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /**
     * Calls the number when the app may place calls, else opens the dialer with it.
     */
    public static void call(Context context, String tel) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
        } else {
            dial(context, tel);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard and says so.
     */
    public static void copy(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.util_t_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the app again from its sign-in screen, closing the activity.
     */
    public static void restart(Activity act) {
        Intent intent = new Intent(act, BbgConfigCommon.getIns().getActLogin());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Records an unexpected state in the log (tag "BbgBug"); nothing is uploaded.
     */
    public static void addBugInfo(Class<?> cls, int code, CharSequence info) {
        Log.w("BbgBug", cls.getName() + " code=" + code + " " + info);
    }

    /**
     * The directory dirs[0]/dirs[1]/... under the app's external files directory (created when
     * missing), ending with "/".
     */
    public static String getExternalFilesDir(Context context, String[] dirs) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = base;
        for (String d : dirs) {
            dir = new File(dir, d);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The same directory for the Application's context.
     */
    public static String getExternalFilesDir(String[] dirs) {
        return getExternalFilesDir(app, dirs);
    }

    // ------------------------------------------------------------------------------- toasts, dialogs

    /**
     * Says that the field named by fieldName must be filled in.
     */
    public static void showToastNull(Context context, int fieldName) {
        Toast.makeText(context, context.getString(fieldName) + context.getString(R.string.t_null), Toast.LENGTH_SHORT).show();
    }

    /**
     * Says that the user lacks the permission named by permName.
     */
    public static void showDialogNoPerm(Context context, int permName) {
        showDialogKnown(context, context.getString(R.string.util_dm_no_perm, context.getString(permName)));
    }

    /**
     * Shows the msg of a reply that the caller handles by no code of its own.
     */
    public static void showDialogRsNoCodeBbg(Context context, JSONObject jo) {
        showDialogKnown(context, BbgJSONUtil.getString(jo, "msg"));
    }

    /**
     * Shows the text in a dialog.
     */
    public static void showDialogRsNoCodeBbg(Context context, CharSequence text) {
        showDialogKnown(context, text);
    }

    private static void showDialogKnown(Context context, CharSequence msg) {
        new AlertDialog.Builder(context).setTitle(R.string.dialog_alert).setMessage(msg)
                .setPositiveButton(R.string.known, null).create().show();
    }

    /**
     * Says that the server could not be reached; retry runs when the user asks to try again.
     */
    public static void showDialogNoNet(Context context, DialogInterface.OnClickListener retry) {
        new AlertDialog.Builder(context).setTitle(R.string.dialog_alert).setMessage(R.string.t_no_net)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.util_dbt_retry, retry).create().show();
    }

    /**
     * Tells that the account was added and how its user signs in (the app appName on the server
     * serverName), followed by remark; the user may copy the text, and continueAdd is called when
     * the user goes on adding.
     */
    public static void showDialogAddSuc(final Context context, String account, String appName, String serverName,
                                        String remark, final CallbackBbg continueAdd) {
        final String msg = context.getString(R.string.util_dm_add_suc, account, appName, serverName) + remark;
        new AlertDialog.Builder(context).setTitle(R.string.dialog_alert).setMessage(msg)
                .setNegativeButton(R.string.known, null)
                .setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copy(context, msg);
                    }
                })
                .setPositiveButton(R.string.util_dbt_add_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        continueAdd.suc(null);
                    }
                }).create().show();
    }
}
