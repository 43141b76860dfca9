/*
 * Menu screen with four tiles, each of which starts one train-info screen and then finishes this
 * activity. Back, whether it comes from the hardware key or the on-screen arrow, finishes this
 * screen and starts QuoreMaintwo. onCreate first hands the bnr container to Banner, which switches
 * between Google and Facebook banners through fb_baner until one fills. The two interstitial
 * helpers load an ad and show it the moment it loads, and the Google one falls back to Facebook.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class QuoreLiveTrainAllstatus extends AppCompatActivity {
    /**
     * Menu tiles, bound in onCreate to funLive, btnbtnfndTrain, btnTrainSchadule and test. Each
     * one opens a different screen.
     */
    private LinearLayout liveTrainButton;
    private LinearLayout betweenStationsButton;
    private LinearLayout scheduleButton;
    private LinearLayout newsButton;
    private ImageView backButton;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the main menu is then started as a new
        // activity rather than returned to.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), QuoreMaintwo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_live_train_allstatus);
        // The result of findViewById is taken as a RelativeLayout here, so the bnr view in this
        // layout must be one or the cast fails at start-up.
        Banner(findViewById(R.id.bnr), QuoreLiveTrainAllstatus.this);
        backButton = findViewById(R.id.fback);
        backButton.setOnClickListener(new BackClickListener(this));
        liveTrainButton = findViewById(R.id.funLive);
        betweenStationsButton = findViewById(R.id.btnbtnfndTrain);
        scheduleButton = findViewById(R.id.btnTrainSchadule);
        newsButton = findViewById(R.id.test);
        // Each listener holds this activity. On click it starts its screen and then finishes this
        // one, so the menu is not left beneath it.
        liveTrainButton.setOnClickListener(new LiveTrainClickListener(this));
        betweenStationsButton.setOnClickListener(new BetweenStationsClickListener(this));
        scheduleButton.setOnClickListener(new ScheduleClickListener(this));
        newsButton.setOnClickListener(new NewsClickListener(this));
    }

    /**
     * Sends the on-screen back arrow through onBackPressed, so it lands on the same screen as the
     * hardware key.
     */
    class BackClickListener implements View.OnClickListener {
        private QuoreLiveTrainAllstatus activity;

        BackClickListener(QuoreLiveTrainAllstatus activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    class LiveTrainClickListener implements View.OnClickListener {
        private QuoreLiveTrainAllstatus activity;

        LiveTrainClickListener(QuoreLiveTrainAllstatus activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // startActivity goes through the stored activity and finish through the enclosing
            // instance. These are the same object, because onCreate passes this.
            activity.startActivity(new Intent(activity, QuoreLiveTrainMain.class));
            QuoreLiveTrainAllstatus.this.finish();
        }
    }

    class BetweenStationsClickListener implements View.OnClickListener {
        private QuoreLiveTrainAllstatus activity;

        BetweenStationsClickListener(QuoreLiveTrainAllstatus activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.startActivity(new Intent(activity, QuoreTrainBtwStatio.class));
            QuoreLiveTrainAllstatus.this.finish();
        }
    }

    class ScheduleClickListener implements View.OnClickListener {
        private QuoreLiveTrainAllstatus activity;

        ScheduleClickListener(QuoreLiveTrainAllstatus activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.startActivity(new Intent(activity, QuoreSchadule.class));
            QuoreLiveTrainAllstatus.this.finish();
        }
    }

    class NewsClickListener implements View.OnClickListener {
        private QuoreLiveTrainAllstatus activity;

        NewsClickListener(QuoreLiveTrainAllstatus activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.startActivity(new Intent(activity, QuoreNews.class));
            QuoreLiveTrainAllstatus.this.finish();
        }
    }

    /**
     * Loads a Google large banner into Ad_Layout, and the container is made visible only once an
     * ad loads. On failure it falls back to fb_baner, whose error calls Banner again once. The two
     * networks alternate for at most two tries each, and each attempt adds a new view to the same
     * layout.
     */
    public void Banner(final RelativeLayout Ad_Layout, final Context context) {
        final AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(getString(R.string.ads_bnr));
        mAdView.loadAd(new AdRequest.Builder().build());
        Ad_Layout.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Ad_Layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Any Google failure hands over to Facebook with the same layout and context. The
                // error code is not looked at.
                fb_baner(Ad_Layout, context);
            }
        });
    }

    /*=================================================FB BANAR===========================================================*/
    public void fb_baner(final RelativeLayout ad_layout, final Context context) {
        // An exception while creating or loading the Facebook view is swallowed, and no further
        // try follows, so the alternation ends there.
        try {
            com.facebook.ads.AdView fb_adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            ad_layout.addView(fb_adView);
            fb_adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Google gets one more try at most: two tries per network with no fill.
                    if (ad_layout.getChildCount() < 4) {
                        Banner(ad_layout, context);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // A Facebook fill makes the container visible just as a Google fill does. The
                    // failed views added earlier stay in it.
                    ad_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Loading starts only after the listener is attached, so both onError and onAdLoaded
            // can be delivered.
            fb_adView.loadAd();
        } catch (Exception e) {
        }
    }


    /*==================================================================FB_ITRETIAL_Ads==========================================================*/

    public void fb_interstal(final Context context) {
        // Builds a Facebook interstitial and shows it from onAdLoaded, so it appears as soon as it
        // is ready with no separate trigger. Errors and dismissals are ignored, and any exception
        // while building it is swallowed.
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context, getString(R.string.fb_inter));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {

        }
    }

    /*==========================================GOOGLE_ITRESETIAL_ADS==================================================================*/
    public void Google_Itrestial_Ads(final Context context, String itrestial_unit_id) {
        // Requests a Google interstitial for the given unit id and shows it as soon as it loads.
        // On a load failure it makes one Facebook attempt through fb_interstal, which has no
        // fallback of its own.
        try {
            AdRequest request = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd interstitialAds = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAds.setAdUnitId(itrestial_unit_id);
            interstitialAds.loadAd(request);
            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAds.show();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    fb_interstal(context);
                }
            });
        } catch (Exception e) {

        }
    }
}
