/*
 * Stand-in for the ad service's request: the ad service is not rebuilt here, so a request asks
 * for nothing.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
