/*
 * Fetches a train's live running status and shows it. onCreate reads the "mess" extra into message
 * and starts a PostTask. The task shows a progress dialog and sends message through stringConvert
 * on a background thread. It then parses the reply with Jsoup, switches to the result layout,
 * loads a banner and copies each two-cell row of the ResTab table into its TextView. A parse or
 * lookup failure opens the retry dialog: Retry starts a new PostTask with the same message, and
 * Cancel ends the activity. postTask holds the latest task, and the progress dialog's cancel
 * listener stops that task.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QuoreLiveTrainResult extends AppCompatActivity {
    /**
     * Every PostTask sends through this one instance, and the cancel listener calls its
     * closeConnect, so the whole activity shares it.
     */
    QuoreStringConvert stringConvert = new QuoreStringConvert();
    /**
     * Reassigned on every start (onCreate, getRefresh, Retry), so the cancel listener reaches the
     * most recent task. An AsyncTask can execute only once, which is why a new one is built each
     * time.
     */
    PostTask postTask;
    /**
     * Request payload taken from the "mess" extra and reused unchanged by refresh and retry. It is
     * null when the extra is missing, and that null is passed on as args[0].
     */
    String message = "";

    /**
     * Takes a View so it can serve as a click handler. It re-sends the same message with a new
     * task, so a new progress dialog appears and a successful reply inflates the layout again.
     */
    public void getRefresh(View view) {
        postTask = new PostTask(QuoreLiveTrainResult.this);
        postTask.execute(message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        message = intent.getStringExtra("mess");
        // No layout is set here; the content view is first set in onPostExecute, so nothing of the
        // result screen shows until a reply parses.
        postTask = new PostTask(this);
        postTask.execute(message);
    }

    /**
     * Called from onPostExecute on any failure. Retry repeats the request with the unchanged
     * message, and Cancel shows a toast and finishes the activity.
     */
    public void reTry() {
        new AlertDialog.Builder(this).setTitle("Attention").setMessage("Server Busy. Please retry after some time").

                setIcon(android.R.drawable.ic_dialog_alert).

                setPositiveButton("Retry", new RetryOnClickListener(QuoreLiveTrainResult.this)).

                setNegativeButton("Cancel", new TryAgainOnClickListener(QuoreLiveTrainResult.this)).show();

    }

    /**
     * Runs one request. onPreExecute shows the dialog on the UI thread, doInBackground makes the
     * call off that thread, and onPostExecute fills the views back on the UI thread.
     */
    public class PostTask extends AsyncTask<String, Void, String> {
        /**
         * The activity that built the task; all views and shared state are reached through it.
         */
        QuoreLiveTrainResult activity;

        /**
         * Created with the task, so each task owns its own dialog, which onPostExecute dismisses
         * before anything else.
         */
        public ProgressDialog progressDialog = new ProgressDialog(QuoreLiveTrainResult.this);

        public PostTask(QuoreLiveTrainResult activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... args) {

            // The fragment stored under "url" in the "liveURL" preferences goes between the fixed
            // base and the query suffix. When nothing is stored, the built-in fragment below is
            // used.
            SharedPreferences settings = activity.getSharedPreferences("liveURL", MODE_PRIVATE);
            String url = settings.getString("url", null);
            if (url == null) {
                url = "q?opt";
            }
            // args[0] is the message. Whatever string this call returns is handed unchanged to
            // onPostExecute.
            return activity.stringConvert.funSendGETHTTPS("https://enquiry.indianrail.gov.in/mntes/" + url + "=TrainRunning&subOpt=ShowRunC", args[0], "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=FindStationList");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Any failure here opens the retry dialog, such as a null result or a page without
            // "ResTab" (resTab is then null).
            try {

                Document doc = Jsoup.parse(result);
                Element resTab = doc.getElementById("ResTab");
                Elements rows = resTab.select("tr");

                // The layout is inflated only after the table is found, so a failed reply never
                // replaces the current screen. Each success inflates it again, giving a fresh bnr
                // container for a new banner.
                activity.setContentView(R.layout.quore_live_train_result);
                RelativeLayout Ad_Layout = findViewById(R.id.bnr);
                Banner(Ad_Layout, QuoreLiveTrainResult.this);
                // Only rows with exactly two td cells are read, as a label followed by its value;
                // header rows and wider rows are skipped.
                for (int i = 0; i < rows.size(); i++) {
                    Elements cells = rows.get(i).select("td");

                    if (cells.size() == 2) {
                        String colour = null;
                        TextView text = null;

                        // Labels must match exactly. An unknown label changes nothing, and
                        // colour stays null.
                        if (cells.get(0).text().equals("Delay Arrival")) {
                            // Delay rows also colour their value: red when the text contains
                            // "Delayed", green otherwise. For example, "Delayed by 12 min" gives
                            // red and "On time" gives green.
                            text = activity.findViewById(R.id.tadel);
                            text.setText(cells.get(1).text());
                            if (cells.get(1).text().contains("Delayed")) {
                                colour = "#FF0000";
                            } else {
                                colour = "#088a08";
                            }
                        } else if (cells.get(0).text().equals("Scheduled Departure")) {
                            text = activity.findViewById(R.id.tsdep);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Actual Departure")) {

                            // Actual Departure and Expected Departure both write tedep, so
                            // whichever row comes later in the table wins. Actual Arrival and
                            // Expected Arrival share tearr in the same way.
                            text = activity.findViewById(R.id.tedep);
                            text.setText(cells.get(1).text());

                        } else if (cells.get(0).text().equals("Delay Departure")) {
                            text = activity.findViewById(R.id.tddel);
                            text.setText(cells.get(1).text());
                            if (cells.get(1).text().contains("Delayed")) {
                                // Color.parseColor reads an eight-digit value as alpha followed by
                                // RGB, so this is the same opaque red as in the arrival case.
                                colour = "#ffff0000";
                            } else {
                                colour = "#088a08";
                            }
                        } else if (cells.get(0).text().equals("Exp. Platform No.")) {

                            text = activity.findViewById(R.id.txttpf);
                            // The value gets a prefix: a cell holding 3 shows as "PF. 3".
                            text.setText("PF. " + cells.get(1).text());
                        } else if (cells.get(0).text().equals("Last Location")) {

                            text = activity.findViewById(R.id.tupdt);
                            text.setText(cells.get(1).text());
                            // Returning here ends the loop, so rows after Last Location are never
                            // read and their views keep what the layout gave them.
                            return;
                        } else if (cells.get(0).text().equals("Train Name")) {

                            text = activity.findViewById(R.id.tna);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Journey Station")) {

                            text = activity.findViewById(R.id.tstn);
                            text.setText("Journey Station- " + cells.get(1).text());
                        } else if (cells.get(0).text().equals("Journey Date")) {

                            text = activity.findViewById(R.id.tdt);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Scheduled Arrival")) {

                            text = activity.findViewById(R.id.tsarr);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Expected Arrival")) {

                            text = activity.findViewById(R.id.tearr);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Expected Departure")) {

                            text = activity.findViewById(R.id.tedep);
                            text.setText(cells.get(1).text());
                        } else if (cells.get(0).text().equals("Actual Arrival")) {

                            text = activity.findViewById(R.id.tearr);
                            text.setText(cells.get(1).text());
                        }


                        // only the delay rows carry a highlight colour
                        if (colour != null) {
                            // colour is set only in branches that also set text, so text is
                            // non-null here.
                            text.setBackgroundColor(Color.parseColor(colour));
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception from parsing through the view updates ends here. That includes a
                // view id missing from the new layout, where text is null and setText throws.
                activity.reTry();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading Live Status...");
            // Cancelling the dialog, for example with the back key, ends both the request and the
            // activity.
            progressDialog.setOnCancelListener(new PostTaskCancelListener(this));
            progressDialog.show();
        }

        /**
         * Holds the task only to reach its activity.
         */
        class PostTaskCancelListener implements DialogInterface.OnCancelListener {

            private PostTask task;

            PostTaskCancelListener(PostTask postTask) {
                task = postTask;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
                // onPostExecute, so no retry dialog follows the cancel.
                task.activity.postTask.cancel(true);
                task.activity.stringConvert.closeConnect();
                task.activity.finish();
            }

        }

    }

     /**
      * Retry button of reTry. It starts a new request with the unchanged message, which shows a
      * new progress dialog.
      */
     class RetryOnClickListener implements DialogInterface.OnClickListener
    {
        private QuoreLiveTrainResult activity;

        RetryOnClickListener(QuoreLiveTrainResult activity)
        {
            this.activity=activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            activity.postTask = new PostTask(activity);
            activity.postTask.execute(activity.message);

        }

    }


     /**
      * Close button of the shMess dialog; it finishes the activity.
      */
     class CloseOnClickListener implements DialogInterface.OnClickListener
    {
        private QuoreLiveTrainResult activity;

        CloseOnClickListener(QuoreLiveTrainResult activity)
        {
            this.activity=activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            activity.finish();

        }
    }


     /**
      * Cancel button of reTry. It tells the user to try later and finishes the activity.
      */
     class TryAgainOnClickListener implements DialogInterface.OnClickListener
     {
        private  QuoreLiveTrainResult activity;

        TryAgainOnClickListener(QuoreLiveTrainResult activity)
        {
            this.activity=activity;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(activity, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            activity.finish();

        }
    }
    /**
     * Shows the given text in a dialog whose one button, Close, finishes the activity.
     */
    public void shMess(String message ) {
        new AlertDialog.Builder(QuoreLiveTrainResult.this).setTitle("Attention").setMessage(message)

                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Close", new CloseOnClickListener(QuoreLiveTrainResult.this)).show();

    }
    /**
     * Loads a Google smart banner. If it fails, fb_baner is tried, and that one's error calls
     * Banner again once, so the two alternate for at most two tries each. Each attempt adds another
     * AdView to the layout, and the layout is made visible only on a successful load.
     */
    public void Banner(RelativeLayout Ad_Layout, Context context) {

        final RelativeLayout Ad_Layout_Banner = Ad_Layout;

        final AdView adView = new AdView(context);

        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId(getString(R.string.ads_bnr));

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        adView.loadAd(adRequest);

        // The view is added before its load completes. From then on the container's child count
        // works as the attempt counter that fb_baner checks.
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
     * Fallback for Banner. From an empty container, the count is 1 after the first Google view and
     * 2 after this view. It is then 3 after the second Google view and 4 after the second
     * fallback, whose error fails the < 4 check and ends the chain.
     */
    public void fb_baner(RelativeLayout ad_layout, Context context) {

        try {

            // Exceptions from building or loading this view are caught and ignored, so ad setup
            // cannot end the result screen.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
