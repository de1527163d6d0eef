// Stand-in for the Pangle/CSJ ad SDK config (com.bytedance.sdk.openadsdk.TTAdConfig): keeps what the app sets.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    String appId;
    String data;

    /** The personalisation JSON, e.g. [{"name":"personal_ads_type","value":"1"}]. */
    public String getData() {
        return data;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * This and every other setter except appId and data drop their values here, while the
         * SDK's builder keeps them in the config.
         */
        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
