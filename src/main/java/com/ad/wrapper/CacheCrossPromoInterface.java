/*
 * Methods an engine calls on the cross-promo ads: whether each kind is cached, showing or fetching
 * each kind with its size, and moving each kind on to its next ad.
 */
package com.ad.wrapper;

import android.view.View;

public interface CacheCrossPromoInterface {

    boolean hasCachedBanner();

    boolean hasCachedInterstitial();

    boolean hasCachedVideo();

    void ShowVideoBanner();

    int GetVideoWidth();

    int GetVideoHeight();

    void ShowInterstitial();

    View GetBanner();

    int GetBannerWidth();

    int GetBannerHeight();

    void changeVideo();

    void changeInterstitial();

    void changeBanner();
}
