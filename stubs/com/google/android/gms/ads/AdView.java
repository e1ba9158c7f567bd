/*
 * Stand-in for the ad library's banner view (an ad service, not rebuilt here). It loads no ad and
 * shows a blank area; the layout gives it the banner's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
