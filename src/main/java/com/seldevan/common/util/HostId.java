package com.seldevan.common.util;

/**
 * The id of the server installation the app talks to; rows and requests that mix data of several
 * servers carry it.
 */
public interface HostId {
    short getHostId();
}
