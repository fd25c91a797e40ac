// Stand-in for ironSource LevelPlay's BaseBanner: the banner class a custom adapter's network provides.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseBanner<T extends BaseAdapter> {
    public abstract void loadAd(AdData adData, Activity activity, ISBannerSize bannerSize, BannerAdListener listener);

    public abstract void destroyAd(AdData adData);
}
