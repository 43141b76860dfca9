/*
 * Lets the user pick two stations and a travel date, then fetches the trains running between them
 * and acts on the reply. onCreate builds the banner, the station autocomplete and the date label,
 * and can start a search at once from intent extras. fireButton checks both fields, stores the
 * request address in url and runs a PostTask. Its onPostExecute then does one of three things:
 * shows a message, opens QuoreTbsResult with the raw reply and the date label, or offers a retry
 * that resends the same url.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreView.ClearableEditText;
import com.Cymefen.trainpnrstatus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class QuoreTrainBtwStatio extends AppCompatActivity {
    TextView dateView;
    PostTask postTask;
    QuoreStringConvert converter = new QuoreStringConvert();
    /**
     * Kept after each search so the retry dialog can resend the last request unchanged; it stays
     * empty until fireButton passes its checks.
     */
    String url = "";
    /**
     * Intent extra keys that onCreate reads when the activity is opened with the auto extra set to
     * "1".
     */
    private String toStationExtra = "toStation", fromStationExtra = "fromStation";

    /**
     * Both station fields share one adapter over the station_codes array, so they offer the same
     * suggestions.
     */
    public void bindAutofill() {
        ClearableEditText from = findViewById(R.id.stnCodeF),
                till = findViewById(R.id.stnCodeT);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.station_codes));
        from.setAdapter(adapter);
        till.setAdapter(adapter);
    }

    public void fireButton() {
        ClearableEditText from = findViewById(R.id.stnCodeF),
                till = findViewById(R.id.stnCodeT);
        // The fields are checked in order, and only the first short one gets an error. Any text of
        // two or more characters passes, so the server decides whether the station exists.
        if (from.getText().toString().length() < 2) {
            from.setError("Enter valid Station");
        } else if (till.getText().toString().length() < 2) {
            till.setError("Enter valid Station");
        } else {
            // Each field is split on "-". With exactly two parts the second part is sent,
            // otherwise the first, and the result is trimmed either way. For example, "Foo - ABC"
            // sends ABC, a bare "ABC" sends ABC, and "A-B-C" (three parts) sends A.
            url = "https://erail.in/rail/getTrains.aspx?Station_From=" + ((from.getText().toString().split("-").length == 2) ? from.getText().toString().split("-")[1] : from.getText().toString().split("-")[0]).trim() + "&Station_To=" + ((till.getText().toString().split("-").length == 2) ? till.getText().toString().split("-")[1] : till.getText().toString().split("-")[0]).trim() + "&DataSource=0&Language=0&Cache=true";
            Log.e("stringurl",""+url);
            // A new task is made each time because an AsyncTask instance runs only once. postTask
            // is kept so the cancel listener can stop it.
            this.postTask = new PostTask(this);
            this.postTask.execute(this.url);
        }
    }

    public void funSetDate() {
        final Calendar cal = Calendar.getInstance();
        this.dateView = findViewById(R.id.tvDate);

        // The label starts at today's date as day/month/year. Calendar months count from zero,
        // hence the +1, so month 0 shows as 1.
        QuoreTrainBtwStatio.this.dateView.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        this.dateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picking a date never changes cal, so the picker always opens on today rather
                // than on the last chosen date. Only the label text holds the choice.
                new DatePickerDialog(QuoreTrainBtwStatio.this, new DateSetListener(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            class DateSetListener implements DatePickerDialog.OnDateSetListener {
                DateSetListener() {
                }

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // This label text is what openResult passes on as the date extra.
                    QuoreTrainBtwStatio.this.dateView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                }
            }
        });
    }

    public void getTrainsBtwStn(View v) {
        fireButton();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen first, then QuoreLiveTrainAllstatus is started as a new
        // screen, so Back always leads there.
        startActivity(new Intent(getApplicationContext(), QuoreLiveTrainAllstatus.class));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_train_btw_station);
        // bnr is the RelativeLayout that receives the ad views.
        Banner(findViewById(R.id.bnr),this);
        bindAutofill();
        funSetDate();
        Intent intent = getIntent();
        try {
            // Only an auto extra of exactly "1" fills in the stations and searches at once. Any
            // exception here is swallowed, which leaves the form for manual entry.
            if (intent.getStringExtra("auto") != null && intent.getStringExtra("auto").equals("1")) {
                ClearableEditText ca = findViewById(R.id.stnCodeF),
                        cb = findViewById(R.id.stnCodeT);

                ca.setText(intent.getStringExtra(this.fromStationExtra));
                cb.setText(intent.getStringExtra(this.toStationExtra));
                // This runs the same checks as a tap, so an empty or one-character extra shows a
                // field error instead of sending a request.
                fireButton();
            }
        } catch (Exception e) {
        }
    }

    public void openResult(String mess) {
        Intent gtTrainInBtw = new Intent(this, QuoreTbsResult.class);
        gtTrainInBtw.putExtra("mess", mess);
        this.dateView = findViewById(R.id.tvDate);
        // The date is the label's current text, sent as a CharSequence; the reply string goes
        // through unparsed.
        gtTrainInBtw.putExtra("date", this.dateView.getText());
        startActivity(gtTrainInBtw);
    }

    /**
     * Retry resends url through RetryClickListener.
     */
    public void reTry() {
        new AlertDialog.Builder(this).setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new RetryClickListener(this)).show();
    }

    public void shMess(String mess) {
        new AlertDialog.Builder(this).setTitle("Attention").setMessage(mess).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Close", new CloseClickListener()).show();
    }
    /**
     * Requests a large Google banner into Ad_Layout and makes the layout visible only once an ad
     * loads. A failed request falls back to fb_baner.
     */
    public void Banner( final RelativeLayout Ad_Layout, final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(getString(R.string.ads_bnr));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Ad_Layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Ad_Layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                fb_baner(Ad_Layout, context);
            }

        });
    }
    /**
     * An error here calls Banner again once, so while both networks fail each is tried twice, and
     * each attempt adds another view to the layout.
     */
    public void fb_baner(final RelativeLayout ad_layout, final Context context){
        try{
            // The whole fallback sits in a try block, so an exception while building or loading
            // this view is dropped and no further attempt follows.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            ad_layout.addView(adView);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // Google gets one more try at most: two tries per network with no fill.
                    if (ad_layout.getChildCount() < 4) {
                        Banner(ad_layout, context);
                    }
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    ad_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            adView.loadAd();
        }catch(Exception e){
        }
    }

    public class PostTask extends AsyncTask<String, Void, String> {
        /**
         * Created together with the task, so every search gets its own dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(QuoreTrainBtwStatio.this);
        QuoreTrainBtwStatio activity;

        public PostTask(QuoreTrainBtwStatio activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... params) {
            Log.e("doinback",""+params[0]);
            // Runs off the main thread and returns the reply text as-is for onPostExecute to
            // classify.
            return QuoreTrainBtwStatio.this.converter.funSendGET(params[0],"http://erail.in");
        }

        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            // The checks run in this order, so a reply holding both phrases is treated as "no
            // direct trains".
            if (!isCancelled()) {
                this.progressDialog.dismiss();
                if (param.contains("No direct trains found")) {
                    this.activity.shMess("No direct trains found");
                } else if (param.contains("station not found")) {
                    // The server's own text is shown with every "~" removed.
                    this.activity.shMess(param.replace("~", ""));
                } else if (param.split("\\^").length > 1) {
                    this.activity.openResult(param);
                } else {
                    this.activity.reTry();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading ...");
            // Cancelling the dialog, for instance with Back, goes to TrainBtwPostCancelListener.
            this.progressDialog.setOnCancelListener(new TrainBtwPostCancelListener(this));
            this.progressDialog.show();
        }

        class TrainBtwPostCancelListener implements DialogInterface.OnCancelListener {
            private PostTask owner;

            TrainBtwPostCancelListener(PostTask owner) {
                this.owner = owner;
            }

            public void onCancel(DialogInterface dialog) {
                // The converter connection is closed and the activity's current task is cancelled.
                // The screen stays open for another search.
                this.owner.activity.converter.closeConnect();
                this.owner.activity.postTask.cancel(true);
            }
        }
    }

    /**
     * Close only dismisses the dialog.
     */
    class CloseClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        private QuoreTrainBtwStatio statio;

        RetryClickListener(QuoreTrainBtwStatio activity) {
            this.statio = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Every retry needs a fresh PostTask because an AsyncTask runs only once.
            this.statio.postTask = new PostTask(this.statio);
            this.statio.postTask.execute(this.statio.url);
        }
    }
}
