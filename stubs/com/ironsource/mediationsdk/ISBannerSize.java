// Stand-in for ironSource LevelPlay's ISBannerSize: only the standard BANNER size, which the adapter is handed
// and passes on without reading its dimensions.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
