/*
 * Screen where the user enters a five-character train number, picks a station and a day, and is
 * sent to QuoreLiveTrainResult with a query for that train's running status. Once the number field
 * holds five characters, gotoRun starts PostTask, which fetches the train's station page, fills
 * the station spinner and records each option's run-days title in runDays. If the response carries
 * a FileNotFoundException, FallbackTask reads a new path prefix from the site's entry page into
 * the liveURL preferences and offers a retry. getLiveTR1 checks the chosen day against runDays
 * before starting the result screen. trainQuery is shared: gotoRun and getLiveTR1 write it, and
 * retries resend whatever it holds.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QuoreLiveTrainMain extends AppCompatActivity {
    private ArrayAdapter stationAdapter;
    private ImageView backButton;
    private ArrayAdapter dayAdapter;
    private AutoCompleteTextView trainNoInput;
    /**
     * Latest station-list task, replaced on each lookup or retry. PostTask's cancel listener
     * cancels whichever task this holds.
     */
    PostTask stationTask;
    /**
     * Set only when PostTask sees the FileNotFoundException text. Its dialog's cancel listener
     * cancels the task held here.
     */
    FallbackTask fallbackTask;
    QuoreStringConvert stringConverter = new QuoreStringConvert();
    /**
     * Query of the latest request. gotoRun and getLiveTR1 overwrite it, and the Retry button
     * resends it as it stands.
     */
    String trainQuery = "";
    /**
     * Titles of every option on the fetched station page, including the placeholder, so it runs
     * one index ahead of the station spinner. Each successful PostTask clears and refills it.
     */
    ArrayList<String> runDays = new ArrayList<>();

    public void bind() {
        Spinner spinner = findViewById(R.id.ddlDate);
        // Day choices come from a string array resource. getLiveTR1 treats "Yesterday" and
        // "Tomorrow" as one-day offsets, and any other entry as today.
        this.dayAdapter = ArrayAdapter.createFromResource(this, R.array.entries_list_preference_Run, R.layout.spinner);
        this.dayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(this.dayAdapter);
    }

    /**
     * Puts a fresh adapter over the given labels, each built by PostTask as the option text, " -",
     * and the option value up to its first '#'.
     */
    public void bindST(ArrayList stationList) {
        Spinner spinner = findViewById(R.id.ddlST);
        this.stationAdapter = new ArrayAdapter(this, R.layout.spinner, stationList);
        this.stationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(this.stationAdapter);
    }

    public void getLiveTR1(View v) {
        Spinner ddlST = findViewById(R.id.ddlST);
        Spinner ddl = findViewById(R.id.ddlDate);
        Date dt = new Date();
        // Only the length of the text is checked, so any five characters pass this step.
        if (this.trainNoInput.getText().toString().length() != 5) {
            this.trainNoInput.setError("Enter Valid 5 digit Train No");
        } else if (ddlST.getSelectedItem() == null) {
            shMess("Invalid Train No");
        } else {
            if (ddl.getSelectedItem().toString().equals("Yesterday")) {
                // The date moves back or forward by one day.
                dt = new Date(dt.getTime() - DateUtils.DAY_IN_MILLIS);
            } else if (ddl.getSelectedItem().toString().equals("Tomorrow")) {
                dt = new Date(dt.getTime() + DateUtils.DAY_IN_MILLIS);
            }
            // Abbreviated English day name, for example "Mon", whatever the device's locale. It is
            // matched by substring against the run-days text.
            String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(dt);
            // Spinner position p reads runDays[p+1], because the placeholder option is in runDays
            // but not in the spinner. For example, with options [Select, A, B], choosing B
            // (position 1) reads B's title at index 2. The day passes if that title contains
            // "Daily" or the day name.
            if (this.runDays.get(ddlST.getSelectedItemPosition() + 1).contains("Daily") || this.runDays.get(ddlST.getSelectedItemPosition() + 1).contains(day)) {
                String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(dt);
                // The part of the label after the first '-' becomes jStation, so "STATION -ABC"
                // gives "ABC". "%23" is the URL-encoded '#', so the value sent is ABC#false. The
                // same date string goes out as both jDate and jDateMap.
                this.trainQuery = "trainNo=" + this.trainNoInput.getText().toString() + "&jStation=" + ddlST.getSelectedItem().toString().split("-")[1] + "%23false" + "&arrDepFlag=A" + "&jDate=" + date + "&jDateMap=" + date + "&jDateDay=" + day;
                Intent intent = new Intent(this, QuoreLiveTrainResult.class);
                intent.putExtra("mess", this.trainQuery);
                startActivity(intent);
            }
            // This dialog appears on both paths: after the result screen is started, and on its
            // own when the day is not a run day. Its Close button finishes this activity.
            shMess("Train touches given station on : " + this.runDays.get(ddlST.getSelectedItemPosition() + 1));
        }
    }

    public void gotoRun() {
        hideKey();
        Date dt = new Date();
        String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(dt);
        // Station lookup query: jStation is left empty, and today's date and English day name are
        // used whatever the day spinner shows.
        this.trainQuery = "trainNo=" + this.trainNoInput.getText().toString() + "&jStation=" + "&jDate=" + date + "&jDateMap=" + date + "&jDateDay=" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(dt);
        this.stationTask = new PostTask(this);
        // A new PostTask is made on each call, because an AsyncTask instance can be executed only
        // once.
        this.stationTask.execute(this.trainQuery);
    }

    public void hideKey() {
        // Asks for the keyboard to be hidden through the window's soft-input mode. This is done at
        // start-up and again before each station lookup.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void onBackPressed() {
        // Closes this screen and starts the menu afresh, because the menu finished itself when it
        // opened this screen.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), QuoreLiveTrainAllstatus.class));
    }

    public void bindTrainNo() {
        this.trainNoInput = findViewById(R.id.tvTrno);
        // Every text change is checked, so a lookup runs each time the text becomes five
        // characters long, including when onCreate sets it.
        this.trainNoInput.addTextChangedListener(new TrainNumberWatcher(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_live_train_main);
        Banner(findViewById(R.id.bnr), QuoreLiveTrainMain.this);
        hideKey();
        bind();
        bindTrainNo();
        // A train number passed in by the caller under "mess". The same key carries the full query
        // on to the result screen.
        String message = getIntent().getStringExtra("mess");
        if (message != null) {
            ((AutoCompleteTextView) findViewById(R.id.tvTrno)).setText(message);
            // For a five-character number the text watcher has already started the lookup.
            if (message.length() != 5) {
                gotoRun();
            }
        }
        backButton = findViewById(R.id.back1);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The on-screen arrow only finishes this screen, whereas the back key also starts
                // the menu.
                QuoreLiveTrainMain.this.finish();
            }
        });
    }

    class TrainNumberWatcher implements TextWatcher {
        private QuoreLiveTrainMain activity;

        TrainNumberWatcher(QuoreLiveTrainMain activity) {
            this.activity = activity;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole current text, so reaching exactly five characters by typing or
            // pasting triggers a lookup. Typing a sixth character does not, and deleting back to
            // five triggers it again.
            if (s.length() == 5) {
                activity.gotoRun();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable e) {
        }
    }

    protected void onResume() {
        super.onResume();
    }

    public void reTry() {
        // Retry starts a new PostTask with the stored trainQuery. Cancel only shows a toast and
        // leaves the screen open.
        new AlertDialog.Builder(this).setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new RetryDialogListener(this)).setNegativeButton("Cancel", new CancelRetryListener(this)).show();
    }

    class RetryDialogListener implements DialogInterface.OnClickListener {
        private QuoreLiveTrainMain activity;

        RetryDialogListener(QuoreLiveTrainMain activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            activity.stationTask = new PostTask(activity);
            activity.stationTask.execute(activity.trainQuery);
        }
    }

    class CancelRetryListener implements DialogInterface.OnClickListener {
        private QuoreLiveTrainMain activity;

        CancelRetryListener(QuoreLiveTrainMain activity) {
            this.activity = activity;
        }
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(activity, "Try again after some time :(",Toast.LENGTH_SHORT ).show();
        }
    }

    public void shMess(String mess) {
        // The Close button of any message shown here finishes the whole activity, not just the
        // dialog.
        new AlertDialog.Builder(this).setTitle("Attention").setMessage(mess).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Close", new CloseDialogListener(this)).show();
    }

    class CloseDialogListener implements DialogInterface.OnClickListener {
        private QuoreLiveTrainMain activity;

        CloseDialogListener(QuoreLiveTrainMain activity) {
            this.activity = activity;
        }
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    public class PostTask extends AsyncTask<String, Void, String> {
        /**
         * Created with the task on the UI thread. It is shown in onPreExecute and dismissed first
         * thing in onPostExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(QuoreLiveTrainMain.this);
        QuoreLiveTrainMain activity;

        public PostTask(QuoreLiveTrainMain activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... data) {
            // Path prefix saved by FallbackTask, with the default used until one is stored. It is
            // joined to "=TrainRunning", so it must end with the parameter name, as the default
            // does.
            String url = activity.getSharedPreferences("liveURL", MODE_PRIVATE).getString("url", null);
            if (url == null) {
                url = "q?opt";
            }
            // Both addresses are built from the same prefix. data[0] is the query from gotoRun, or
            // the trainQuery that a retry resends.
            return activity.stringConverter.funSendGET("https://enquiry.indianrail.gov.in/mntes/" + url + "=TrainRunning&subOpt=FindStationList", data[0], "http://enquiry.indianrail.gov.in/mntes/" + url + "?opt=MainMenu&subOpt=spotTrain&excpType=");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // Checks run in order on the raw response text: first the invalid-number message, then
            // the exception text that sends control to FallbackTask for a new prefix, and only
            // then parsing.
            if (result.contains("Invalid Train No")) {
                activity.shMess("Invalid Train No !!");
            } else if (result.contains("java.io.FileNotFoundException:")) {
                activity.fallbackTask = new FallbackTask(activity);
                activity.fallbackTask.execute(activity.trainQuery);
            } else {
                ArrayList stationList;
                try {
                    stationList = new ArrayList();
                    // Options of the select with id jStation. If the page has no such element,
                    // this chain throws, the exception lands in the catch, and a retry is offered.
                    Elements stList = Jsoup.parse(result).getElementById("jStation").select("select > option");
                    activity.runDays.clear();
                    for (Element ele : stList) {
                        // A placeholder whose text contains "Select" is left out of the spinner
                        // only. Its title is still added to runDays below.
                        if (!ele.text().contains("Select")) {
                            stationList.add(ele.text() + " -" + ele.val().split("#")[0]);
                        }
                        activity.runDays.add(ele.attr("title"));
                    }
                    activity.bindST(stationList);
                } catch (Exception e) {
                    Log.e("error", "=" + e);
                    e.printStackTrace();
                    activity.reTry();
                }
            }
        }

        class PostTaskCancelListener implements DialogInterface.OnCancelListener {
            private PostTask task;

            PostTaskCancelListener(PostTask task) {
                this.task = task;
            }

            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the stored task, closes the converter's connection
                // and finishes the screen.
                task.activity.stationTask.cancel(true);
                task.activity.stringConverter.closeConnect();
                task.activity.finish();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Wait Loading Station Detail...");
            this.progressDialog.setOnCancelListener(new PostTaskCancelListener(this));
            this.progressDialog.show();
        }
    }

    public class FallbackTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog;
        QuoreLiveTrainMain activity;

        public FallbackTask(QuoreLiveTrainMain activity) {
            this.activity = activity;
            this.progressDialog = new ProgressDialog(this.activity);
        }

        protected String doInBackground(String... data) {
            // Ignores data and fetches the service's entry page, where the current path prefix is
            // looked up.
            return activity.stringConverter.funSendGET("http://enquiry.indianrail.gov.in/mntes/", "http://www.indianrail.gov.in");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            try {
                // Searches the anchors for one whose text is exactly "Hindi" and keeps its href up
                // to the first '=' as the new prefix, which PostTask later joins to
                // "=TrainRunning".
                Elements allA = Jsoup.parse(result).getElementsByTag("A");
                int i = 0;
                while (i < allA.size()) {
                    if (allA.get(i).text().equals("Hindi")) {
                        String url = allA.get(i).attr("href").split("=")[0];
                        SharedPreferences.Editor editor = activity.getSharedPreferences("liveURL", MODE_PRIVATE).edit();
                        editor.putString("url", url);
                        // commit writes synchronously, so the new prefix is stored before the
                        // retry dialog can start a PostTask.
                        editor.commit();
                        activity.reTry();
                        // Only the first matching link is used. If no anchor matches, the loop
                        // ends with the dialog dismissed and nothing more shown.
                        return;
                    }
                    i++;
                }
            } catch (Exception e) {
                // Reached when parsing throws, for instance on a response that cannot be parsed.
                // The Close button then finishes the screen.
                activity.shMess("Error- Please try aftre some time !!");
            }
        }

        class FallbackTaskCancelListener implements DialogInterface.OnCancelListener {
            private FallbackTask task;

            FallbackTaskCancelListener(FallbackTask task) {
                this.task = task;
            }

            public void onCancel(DialogInterface dialog) {
                // Cancels the stored fallbackTask, closes the connection and finishes the screen,
                // as PostTask's listener does.
                task.activity.fallbackTask.cancel(true);
                task.activity.stringConverter.closeConnect();
                task.activity.finish();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading Station Detail...");
            this.progressDialog.setOnCancelListener(new FallbackTaskCancelListener(this));
            this.progressDialog.show();
        }
    }

    /**
     * Requests a Google large banner into Ad_Layout and shows the container once it fills. On
     * failure it hands the same layout to fb_baner, whose onError may call back here.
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
                fb_baner(Ad_Layout, context);
            }
        });
    }

    /*=================================================FB BANAR===========================================================*/
    public void fb_baner(final RelativeLayout ad_layout, final Context context) {
        try {
            com.facebook.ads.AdView fb_adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            // Each added view raises the child count that onError compares with 4. Starting from
            // an empty layout, the count goes Google 1, Facebook 2, Google 3, Facebook 4, after
            // which a failure makes no more tries.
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

                    ad_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // An exception anywhere in this block is swallowed and ends the chain with no retry.
            fb_adView.loadAd();
        } catch (Exception e) {
        }
    }


}
