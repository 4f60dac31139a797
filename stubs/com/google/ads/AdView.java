/*
 * Stand-in for the ad service's banner: the ad service is not rebuilt here. AdView is a plain
 * placeholder banner; loadAd fetches nothing. Tapping the banner tells the listener
 * onPresentScreen and then onLeaveApplication, as leaving the app through an ad would.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private AdListener listener;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.heightDp * activity.getResources().getDisplayMetrics().density)));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPresentScreen(AdView.this);
                    listener.onLeaveApplication(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This method is empty here, so onReceiveAd and onFailedToReceiveAd never fire, while the real
     * banner requests an ad and reports the result.
     */
    public void loadAd(AdRequest request) {
    }
}
