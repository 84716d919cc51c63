/*
 * Message type codes for text, picture and telephone messages.
 */
package com.seldevan.cons;

public interface MsgType {
    byte MSG_TYPE_TEXT = 0;
    byte MSG_TYPE_PIC = 1;
    byte MSG_TYPE_TEL = 32;
}
