/*
 * Stand-in for the ad service's banner sizes: the ad service is not rebuilt here. The smart
 * banner fills the width and is 50dp high.
 */
package com.google.ads;

public class AdSize {
    /**
     * Always 50dp here, while the ad service sizes smart banners by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
