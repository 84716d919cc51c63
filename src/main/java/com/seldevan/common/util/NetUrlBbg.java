package com.seldevan.common.util;

/**
 * Base of the app's URL constants: paths relative to the server address given to NetBbg.init.
 */
public class NetUrlBbg {
    protected NetUrlBbg() {
    }
}
