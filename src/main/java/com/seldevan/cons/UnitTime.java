/*
 * Time unit codes for year, month and day; the values skip from 2 to 5.
 */
package com.seldevan.cons;

public interface UnitTime {
    final byte YEAR = 1;
    final byte MONTH = 2;

    final byte DAY = 5;
}
