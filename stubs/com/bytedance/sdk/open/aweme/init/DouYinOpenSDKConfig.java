/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the SDK's
 * global settings, kept by DouYinOpenApiFactory.initConfig. The network, image, ticket and tracker
 * settings are kept but not used: the stand-in reaches no server. See DouYinOpenApi for how the
 * stand-in works.
 */
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;
import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;

public final class DouYinOpenSDKConfig {
    public final Context context;
    public final String clientKey;
    public final OpenLogService logService;
    public final OpenNetworkOkHttpServiceImpl networkService;
    public final PicassoOpenImageServiceImpl imageService;
    public final OpenHostInfoService hostInfoService;
    public final boolean useClientTicket;
    public final boolean autoStartTracker;

    private DouYinOpenSDKConfig(Builder b) {
        context = b.context;
        clientKey = b.clientKey;
        logService = b.logService;
        networkService = b.networkService;
        imageService = b.imageService;
        hostInfoService = b.hostInfoService;
        useClientTicket = b.useClientTicket;
        autoStartTracker = b.autoStartTracker;
    }

    public static final class Builder {
        private Context context;
        private String clientKey;
        private OpenLogService logService;
        private OpenNetworkOkHttpServiceImpl networkService;
        private PicassoOpenImageServiceImpl imageService;
        private OpenHostInfoService hostInfoService;
        private boolean useClientTicket;
        private boolean autoStartTracker;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder logService(OpenLogService logService) {
            this.logService = logService;
            return this;
        }

        public Builder networkService(OpenNetworkOkHttpServiceImpl networkService) {
            this.networkService = networkService;
            return this;
        }

        public Builder imageService(PicassoOpenImageServiceImpl imageService) {
            this.imageService = imageService;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService hostInfoService) {
            this.hostInfoService = hostInfoService;
            return this;
        }

        public Builder useClientTicket(boolean useClientTicket) {
            this.useClientTicket = useClientTicket;
            return this;
        }

        public Builder autoStartTracker(boolean autoStartTracker) {
            this.autoStartTracker = autoStartTracker;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
