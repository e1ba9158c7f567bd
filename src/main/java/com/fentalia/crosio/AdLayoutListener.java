package com.fentalia.crosio;

import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdView;
import com.fentalia.crosio.util.DateUtils;

/**
 * レイアウト完了時に広告Viewの高さを記録し、リスナーを解除する
 *
 */
class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CalendarActivity activity;
    private final AdView adView;

    AdLayoutListener(CalendarActivity cal, AdView ad) {
        activity = cal;
        adView = ad;
    }

    @Override
    public void onGlobalLayout() {
        // The ad view's height goes into adHeight; the listener then removes itself from the ad
        // view.
        activity.adHeight = adView.getHeight();
        DateUtils.removeLayoutListener(adView, this);
        activity.showPagerIfReady();
    }
}
