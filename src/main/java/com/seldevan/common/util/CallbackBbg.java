package com.seldevan.common.util;

/**
 * Called on the UI thread with the result of a request; what rs holds is documented by each
 * method that takes the callback.
 */
public interface CallbackBbg {
    void suc(Object rs);
}
