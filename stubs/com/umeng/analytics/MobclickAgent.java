// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent); see UMConfigure for why
// the served AAR is not used. Nothing is collected.
package com.umeng.analytics;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public enum PageMode {
        AUTO
    }
}
