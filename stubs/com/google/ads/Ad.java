/*
 * Stand-in for the ad service's Ad type: the ad service is not rebuilt here. An Ad is what the
 * banner passes to its listener.
 */
package com.google.ads;

public interface Ad {
}
