/*
 * Intent extra keys for passing an id and a position.
 */
package com.seldevan.cons;

public interface IntentName {
    String ID = "B";
    String POSI = "A";
}
