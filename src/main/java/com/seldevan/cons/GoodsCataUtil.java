/*
 * Converts a goods-category bit field into a readable list of localized category names joined by
 * the '、' separator. format tests the value against each single-bit mask in a fixed sequence
 * through append. append adds each matched name, putting a separator before every name after the
 * first. Zero, or a value that matches none of the masks, yields the unset label.
 */
package com.seldevan.cons;

import android.content.Context;

import com.seldevan.common.util.MyUtils;
import com.vellerix.manage.R;

public final class GoodsCataUtil {
    private GoodsCataUtil() {
    }

    public static String format(Context context, int ctg) {
        String res;

        // Zero goes straight to the unset label without testing any mask.
        if (ctg == 0) {
            res = context.getString(R.string.cer_ctg_unset);
        } else {
            StringBuilder sb = new StringBuilder();

            // Output order follows these calls, not bit value: fruit (4194304) is listed right
            // after vegetable (1), and other (512) comes last.
            append(sb, context, ctg, 1, R.string.vegetable);
            append(sb, context, ctg, 4194304, R.string.fruit);
            append(sb, context, ctg, 8, R.string.fresh_pork);
            append(sb, context, ctg, 8388608, R.string.fresh_beef_mutton);
            append(sb, context, ctg, 32, R.string.aquatic_products);
            append(sb, context, ctg, 16777216, R.string.fresh_meat_other);
            append(sb, context, ctg, 16, R.string.frozen_meat);
            append(sb, context, ctg, 2, R.string.staple_food);
            append(sb, context, ctg, 4, R.string.non_staple_food);
            append(sb, context, ctg, 64, R.string.bean_products);
            append(sb, context, ctg, 2097152, R.string.food_half);
            append(sb, context, ctg, 128, R.string.noodle);
            append(sb, context, ctg, 256, R.string.tableware);
            append(sb, context, ctg, 2048, R.string.seasoning);
            append(sb, context, ctg, 1024, R.string.beverage);
            append(sb, context, ctg, 4096, R.string.oil);
            append(sb, context, ctg, 8192, R.string.egg);
            append(sb, context, ctg, 16384, R.string.milk);
            append(sb, context, ctg, 32768, R.string.sauce);
            append(sb, context, ctg, 65536, R.string.imm_food);
            append(sb, context, ctg, 524288, R.string.food_additive);
            append(sb, context, ctg, 131072, R.string.pickles);
            append(sb, context, ctg, 262144, R.string.pre_made_dishes);
            append(sb, context, ctg, 1048576, R.string.other_ingredient);
            append(sb, context, ctg, 512, R.string.other);

            // If no mask matched, the builder is still empty and the unset label is used instead.
            if (sb.length() > 0) {
                res = sb.toString();
            } else {
                res = context.getString(R.string.cer_ctg_unset);
            }
        }

        return res;
    }

    private static void append(StringBuilder sb, Context context, int ctg, int mask, int strRes) {
        if (MyUtils.and(ctg, mask)) {
            // The separator goes before every name except the first, so no trailing separator is
            // left.
            if (sb.length() > 0) {
                sb.append('、');
            }

            sb.append(context.getString(strRes));
        }
    }
}
