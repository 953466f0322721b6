package com.inmobi.ads;

/**
 * Stand-in for InMobi's InMobiAdRequestStatus: the reason a load failed. The stand-in
 * interstitial always reports NO_FILL.
 */
public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }
}
