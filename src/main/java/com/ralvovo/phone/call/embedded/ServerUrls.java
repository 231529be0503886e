/*
 * Holds two endpoint lists, each with a primary host followed by an alternate on a second domain.
 */
package com.ralvovo.phone.call.embedded;

public final class ServerUrls {
    public static final String[] alogUrls = {"http://alog.umeng.com/app_logs", "http://alog.umeng.co/app_logs"};
    public static final String[] configUrls = {"http://oc.umeng.com/check_config_update", "http://oc.umeng.co/check_config_update"};
}
