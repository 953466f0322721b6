package com.inmobi.sdk;

import android.content.Context;

/**
 * Stand-in for the InMobi SDK entry point: init() only remembers the account id; no network.
 */
public final class InMobiSdk {
    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
