/*
 * Lets the user open the schedule screen for a train number, either typed into the field or tapped
 * from a stored search history. The history is read from the "TSA" preferences under the key held
 * in id, split on '^' and shown in a list, and clearing it wipes every key in that preferences
 * file. onCreate sets the layout, starts the banner ad chain and fills the history, in that order.
 * Banner and fb_baner fall back to each other on failure, and fb_interstal and
 * Google_Itrestial_Ads do the same.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreView.ClearableEditText;
import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class QuoreSchadule extends AppCompatActivity {
    private String TAG="abcd";
    private String id;
    private ListView listView;
    /**
     * Clears the whole "TSA" file, not only the history key. getInfo then finds no value, so it
     * hides the clear button and blanks the header before the list loses its adapter.
     */
    public void funClear(View view) {

        getSharedPreferences("TSA",MODE_PRIVATE).edit().clear().commit();
        getInfo();
        listView.setAdapter(null);

    }

    /**
     * With a stored value such as "12951^12002" the list shows two rows, "12951" and "12002", and
     * the clear button appears. With no value the button becomes INVISIBLE, so it keeps its space,
     * and the header is blanked, but the list is not touched here.
     */
    public void getInfo() {
        String s= getSharedPreferences("TSA", MODE_PRIVATE).getString(id,null);
        ArrayAdapter<String> _aryHist;
        Button _btn=findViewById(R.id.btnClear);
        TextView _txt=findViewById(R.id.fHead);
        if(s!=null) {
            String[] _strShare = s.split("\\^");
            _btn.setVisibility(View.VISIBLE);
            _txt.setText("Search History");
            //---Loading Into list view---
             _aryHist = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, _strShare);
            listView = findViewById(R.id.Trn_list);
            listView.setAdapter(_aryHist);
            listView.setOnItemClickListener(new HistoryItemClickListener(this));

        }
        else{
            _btn.setVisibility(View.INVISIBLE);
            _txt.setText("");
        }
    }
    /**
     * Passes the number under the extra key "mess", the same key QuoreTbsResult uses when it opens
     * this same target screen.
     */
    public void getSh(String trainNo)
    {
        Intent _int=new Intent(this,QuoreTrainSchadule.class);
        _int.putExtra("mess",trainNo);
        this.startActivity(_int);
    }
    public void getTrainSchedule(View view) {
        ClearableEditText trainNo=findViewById(R.id.txtTrainno);
        // Only the length is checked. "1295" or "129510" puts an error on the field and opens
        // nothing, while any five characters pass.
        if(trainNo.getText().toString().length()!=5)trainNo.setError("Invalid Train no");
        else {
            getSh(trainNo.getText().toString());
        }
    }
    /**
     * Returns false when there is no active network, and true while the active one is connected or
     * still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        // The default handling runs first, then QuoreLiveTrainAllstatus is started, so leaving
        // this screen with back always opens that screen.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), QuoreLiveTrainAllstatus.class));
    }
    /**
     * Reads the tapped row's text from the activity's list and opens the schedule for it, so each
     * history entry must be a bare train number.
     */
    class HistoryItemClickListener implements ListView.OnItemClickListener{
        private QuoreSchadule activity;

        HistoryItemClickListener(QuoreSchadule _act) {
            activity=_act;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemValue = (String) activity.listView.getItemAtPosition(position);
            getSh(itemValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the banner container and the history views can be looked
        // up.
        setContentView(R.layout.quore_schadule);
        RelativeLayout ad_layout=findViewById(R.id.bnr);
        Banner(ad_layout,this);
        getInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The banner layout becomes visible only once an ad loads. On failure it falls back to the
     * Facebook banner, whose failure calls back here once, so the two alternate for at most two
     * tries each. Each attempt adds a new AdView to the same layout.
     */
    public void Banner(final RelativeLayout Ad_Layout, final Context context){
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ads_bnr));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Ad_Layout.addView(adView);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Ad_Layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                fb_baner(Ad_Layout,context);

            }
        });
    }
    public void fb_baner(final RelativeLayout ad_layout, final Context context){
        try {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // The view is added before loading, so it counts in the child check in onError. After
            // one Google view and one Facebook view the layout holds 2 children and Google
            // retries. After the second Facebook view it holds 4 and the chain stops.
            ad_layout.addView(adView);
            adView.setAdListener(new com.facebook.ads.AdListener(){

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Google gets one more try at most: two tries per network with no fill.
                    if (ad_layout.getChildCount() < 4) {
                        Banner(ad_layout,context);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    ad_layout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        }catch (Exception e){}

    }
    /**
     * Loads a Facebook interstitial and shows it as soon as it loads. On error, Google is tried
     * with ads_inter. This pair has no counter like the banner's child check, so each failure
     * hands over to the other network again.
     */
    public void fb_interstal(final Context context){
        try {
            final InterstitialAd interstitialAds = new InterstitialAd(context, getString(R.string.fb_inter));
            interstitialAds.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Google_Itrestial_Ads(context,getString(R.string.ads_inter));

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAds.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAds.loadAd();
        }catch ( Exception e){
        }
    }
    public void Google_Itrestial_Ads(final Context context, String ads_id){
        try {
            AdRequest adr = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd interstitialAds = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAds.setAdUnitId(ads_id);
            // The load starts before the listener is set. A success shows the ad at once, and a
            // failure goes back to fb_interstal.
            interstitialAds.loadAd(adr);
            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAds.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    fb_interstal(context);
                }

                @Override
                public void onAdClosed() {
                }
            });
        }catch ( Exception e){}
    }
}
