package com.seldevan.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message. It shows itself when built; the caller dismisses it
 * when its work ends.
 */
public final class DialogProgressBbg extends ProgressDialog {

    public DialogProgressBbg(Context context, int residMsg) {
        super(context);
        setMessage(context.getString(residMsg));
        setCanceledOnTouchOutside(false);
        show();
    }
}
