/*
 * Second menu screen with a large banner and three image buttons. One opens the live train screen
 * and one the PNR screen, and both finish this activity; the third only finishes it. The system
 * back key also finishes it, but then starts QuoreMainone again, because QuoreMainone finished
 * itself when it opened this screen.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class QuoreMaintwo extends AppCompatActivity {

    private ImageView liveButton;
    private ImageView pnrButton;
    private ImageView back;



    /**
     * Must run after setContentView, because the ids are looked up in the quore_maintwo layout. A
     * missing id leaves a field null, and setting its listener then throws.
     */
    private void bindView() {
        liveButton=findViewById(R.id.img1);
        pnrButton=findViewById(R.id.img2);
        back=findViewById(R.id.back);

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QuoreMaintwo.this,QuoreLiveTrainAllstatus.class));
                QuoreMaintwo.this.finish();
            }
        });
        pnrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QuoreMaintwo.this,Quore_PNR.class));
                QuoreMaintwo.this.finish();
            }
        });
        // Unlike the system back key, this finishes without reopening QuoreMainone.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoreMaintwo.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, and then a new QuoreMainone is started from the
        // application context.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),QuoreMainone.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_maintwo);
        RelativeLayout Ad_Layout=findViewById(R.id.bnr);
        Banner(Ad_Layout,QuoreMaintwo.this);
        bindView();
    }


    /**
     * Large banner, alternating with the 90-high Facebook banner on failure, at most two tries
     * each. Each attempt adds another view to the layout.
     */
    public void Banner(RelativeLayout Ad_Layout, Context context) {

        final RelativeLayout Ad_Layout_Banner = Ad_Layout;

        final AdView adView = new AdView(context);

        adView.setAdSize(AdSize.LARGE_BANNER);

        adView.setAdUnitId(getString(R.string.ads_bnr));

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        adView.loadAd(adRequest);

        // Each attempt adds a view, and fb_baner uses the child count to end the alternation with
        // the Facebook banner.
        Ad_Layout_Banner.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {


                Ad_Layout_Banner.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                fb_baner(Ad_Layout_Banner,context);

            }
        });
    }

    public void fb_baner(RelativeLayout ad_layout, Context context) {

        try {

            // The fallback is a 90-high Facebook banner, tried after the large Google banner
            // fails.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            final RelativeLayout Ad_Layout_Banner = ad_layout;

            Ad_Layout_Banner.addView(adView);

            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    // Google gets one more try at most: two tries per network with no fill.
                    if (Ad_Layout_Banner.getChildCount() < 4) {
                        Banner(Ad_Layout_Banner, context);
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Ad_Layout_Banner.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Request an ad
            adView.loadAd();

        } catch (Exception ex) {

        }

    }
}
