/*
 * Holds the SDK's start-up settings: app identity, channel and version, user, device and region
 * values, a token, debug and offline flags, a log tag, a site id and several strings named as ad
 * code ids. Callers fill a Builder and call build. build copies each builder field into a new
 * instance through the private constructor, and the outer class exposes only getters.
 */
package unnamed;

/**
 * Read-only once built. Only the Builder sets the fields, the constructor is private, and there
 * are no setters.
 */
public class PangolinConfig {
    /**
     * These four have no builder default and stay null unless their setters are called.
     */
    private String appId;
    private String appName;
    private String channel;
    private String version;
    /**
     * The value is not checked here. An unset value is 0.
     */
    private int sdkType;

    /**
     * debug模式
     */
    private boolean debuggable;

    /**
     * Like debuggable, this is false unless the builder sets it.
     */
    private boolean offline;

    /**
     * Copied from the builder, whose default here is "" rather than null.
     */
    private String userId;

    private String deviceId;

    private String region;

    private String token;

    /**
     * 额外的内容
     */
    private String extra;

    /**
     * No builder default, so getLogTag returns null when setLogTag was never called.
     */
    private String logTag;

    /**
     * The site id and every ad code id start as "" in the builder, not null.
     */
    private String siteId;
    private String preAdCodeId;
    private String midAdCodeId;
    private String excitingAdCodeId;
    private String interstitialCodeId;
    private String bannerAdCodeId;

    /**
     * Getters return exactly what build copied. No getter replaces a null or fills in a default.
     */
    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns 0 when setSdkType was never called.
     */
    public int getSdkType() {
        return sdkType;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isOffline() {
        return offline;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public String getExtra() {
        return extra;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getPreAdCodeId() {
        return preAdCodeId;
    }

    public String getMidAdCodeId() {
        return midAdCodeId;
    }

    public String getExcitingAdCodeId() {
        return excitingAdCodeId;
    }

    public String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public String getBannerAdCodeId() {
        return bannerAdCodeId;
    }

    private PangolinConfig() {
    }

    /**
     * Defaults for unset fields: debuggable and offline are false, userId, extra and the ad
     * code ids are empty strings, sdkType is 0, and every other string is null. No field is required, so build never
     * fails on missing values.
     */
    public static class Builder {
        private String appId;
        private String channel;
        /**
         * No initializer, so Java's int default of 0 applies until setSdkType runs.
         */
        private int sdkType;
        private String version;
        private String appName;

        /**
         * The explicit false equals Java's default, so an unset flag always builds as false.
         */
        private boolean debuggable = false;
        private boolean offline = false;
        /**
         * Starts as an empty string rather than null, so readers of getUserId see "" when no id
         * was given.
         */
        private String userId = "";
        /**
         * deviceId, region and token have no initializer and stay null until set.
         */
        private String deviceId;
        private String region;
        private String token;
        private String extra = "";
        private String logTag;
        /**
         * Like the ad code ids, siteId starts as "", so an unset site id is built as "".
         */
        private String siteId = "";
        private String preAdCodeId = "";
        private String midAdCodeId = "";
        private String excitingAdCodeId = "";
        private String interstitialCodeId = "";
        private String bannerAdCodeId = "";

        /**
         * Every setter stores its argument unchecked and returns this for chaining. Calling the
         * same setter twice keeps only the last value.
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setSdkType(int sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        /**
         * Accepts null, which replaces the "" default, so getUserId can still return null.
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * A null argument replaces the "" default in the same way, and getExtra then returns null.
         */
        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setPreAdCodeId(String preAdCodeId) {
            this.preAdCodeId = preAdCodeId;
            return this;
        }

        public Builder setMidAdCodeId(String midAdCodeId) {
            this.midAdCodeId = midAdCodeId;
            return this;
        }

        public Builder setExcitingAdCodeId(String excitingAdCodeId) {
            this.excitingAdCodeId = excitingAdCodeId;
            return this;
        }

        public Builder setInterstitialCodeId(String interstitialCodeId) {
            this.interstitialCodeId = interstitialCodeId;
            return this;
        }

        public Builder setBannerAdCodeId(String bannerAdCodeId) {
            this.bannerAdCodeId = bannerAdCodeId;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values. Setter calls made
         * later affect only configs built after them, so one builder can produce several configs.
         */
        public PangolinConfig build() {
            // Writing the private fields directly works because a nested class shares its outer
            // class's private access.
            PangolinConfig initPara2 = new PangolinConfig();
            initPara2.appId = this.appId;
            initPara2.channel = this.channel;
            initPara2.sdkType = this.sdkType;
            initPara2.version = this.version;
            initPara2.appName = this.appName;
            initPara2.debuggable = this.debuggable;
            initPara2.offline = this.offline;
            initPara2.userId = this.userId;
            initPara2.deviceId = this.deviceId;
            initPara2.region = this.region;
            initPara2.token = this.token;
            initPara2.extra = this.extra;
            initPara2.logTag = this.logTag;
            initPara2.siteId = this.siteId;
            initPara2.preAdCodeId = this.preAdCodeId;
            initPara2.midAdCodeId = this.midAdCodeId;
            initPara2.excitingAdCodeId = this.excitingAdCodeId;
            initPara2.interstitialCodeId = this.interstitialCodeId;
            initPara2.bannerAdCodeId = this.bannerAdCodeId;
            // Only references are copied. Strings cannot change, so configs built from one builder
            // never affect each other through shared values.
            return initPara2;
        }
    }
}
