package com.seldevan.common.util;

/**
 * Base of the app's bug codes (the int code passed to MyUtils.addBugInfo).
 */
public class BugCode {
    protected BugCode() {
    }
}
