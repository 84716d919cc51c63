/*
 * Seller screen built on BaseActLv; its init hook only sets the title text from the seller_title
 * string.
 */
package com.vellerix.store;

import com.seldevan.common.activity.BaseActLv;

public final class ActSeller extends BaseActLv {
    public final static String INTENT_NAME_ID = "a";

    @Override
    protected void init() {
        wtb.setText(R.string.seller_title);
    }
}
