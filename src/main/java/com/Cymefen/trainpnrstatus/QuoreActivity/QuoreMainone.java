/*
 * Home screen. It goes fullscreen, shows a medium-rectangle ad and wires buttons that open the
 * next menu screen, a store listing of more apps, this app's store page and a privacy page. The
 * start image opens QuoreMaintwo and finishes this activity; QuoreMaintwo's back handling starts
 * this screen again. Back here asks for confirmation and, on Yes, kills the whole process. pref is
 * assigned in onCreate, so saveSplashTime must not run before then.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.QuorePref.PreferencesUtils;
import com.Cymefen.trainpnrstatus.QuoreUtils.QuoreGlob;
import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QuoreMainone extends AppCompatActivity {

    /**
     * iv_rate blinks from the start and opens this app's own store page.
     */
    private ImageView iv_rate;
    private ImageView iv_start;
    private ImageView iv_creation;
    Button privacy;


    /**
     * Assigned in onCreate from PreferencesUtils.getInstance and null before that.
     */
    private PreferencesUtils pref;


    /**
     * Stores the current local time as text under "time_of_get_app_splash" in the dd-MM-yyyy
     * HH:mm:ss pattern, with a 24-hour clock. Uses pref, so it needs onCreate to have run.
     */
    final void saveSplashTime() {
        pref.setPrefString(
                "time_of_get_app_splash",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(Calendar.getInstance().getTime())
        );
    }


    /**
     * Builds a market: link to this app's package. When no installed app handles that link, the
     * user gets a toast instead of a crash.
     */
    public void gotoStore() {
        String marketUri = "market://details?id=" + getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * getActiveNetworkInfo gives null when no network is active, which counts as offline. A link
     * that is still connecting already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }




    @Override
    public void onBackPressed() {
        // setCancelable(false) makes the dialog close only through its two buttons, not by back or
        // an outside touch.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuoreMainone.this);
        alertDialogBuilder.setTitle("Exit Application?");
        alertDialogBuilder
                .setMessage("Click yes to exit!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes moves the task to the back and then kills this process, so the whole
                        // app ends, not just this screen.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quore_mainone);
        RelativeLayout Ad_Layout=findViewById(R.id.bnr);
        // The ad goes into the bnr container of the layout just set, so this must follow
        // setContentView.
        Banner(Ad_Layout,QuoreMainone.this);

        privacy=findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QuoreGlob.privacy_link)));
            }
        });
        iv_start=findViewById(R.id.iv_start);
        iv_creation =findViewById(R.id.iv_creation);
        iv_rate=findViewById(R.id.iv_rate);
        Animation anim = AnimationUtils.loadAnimation(QuoreMainone.this,R.anim.blink);
        iv_rate.startAnimation(anim);
        iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen from the stack. Getting back to it depends on
                // QuoreMaintwo starting it again from its back handler.
                startActivity(new Intent(QuoreMainone.this,QuoreMaintwo.class));
                QuoreMainone.this.finish();
            }
        });
          pref = PreferencesUtils.getInstance(this);

            iv_creation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGetMore();
                }
            });

            iv_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  gotoStore();
                }
            });
    }

    /**
     * Opens a store listing by URL. If no app can view it, the ActivityNotFoundException is turned
     * into a toast.
     */
    private void loadGetMore(){
        String store="https://play.google.com/store/apps/developer?id=Example+Developer";
        Intent store_gp=new Intent(Intent.ACTION_VIEW,Uri.parse(store));
            try{
                startActivity(store_gp);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(this, "you_don_t_have_google_play_installed_or_internet_connection", Toast.LENGTH_LONG).show();}
    }





    /**
     * Medium-rectangle version of the ad loader. On failure it alternates with the 250-high
     * Facebook rectangle for at most two tries each, and each attempt adds a view to the layout.
     */
    public void Banner(RelativeLayout Ad_Layout, Context context) {

        final RelativeLayout Ad_Layout_Banner = Ad_Layout;

        final AdView adView = new AdView(context);

        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdUnitId(getString(R.string.ads_bnr));

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        adView.loadAd(adRequest);

        // Added before loading finishes. Each Banner and fb_baner call adds one view, and fb_baner
        // reads that count to stop after two rounds.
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

    /**
     * Fallback for a failed medium rectangle: a 250-high Facebook rectangle, which keeps the same
     * height as the Google medium rectangle.
     */
    public void fb_baner(RelativeLayout ad_layout, Context context) {

        try {

            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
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
