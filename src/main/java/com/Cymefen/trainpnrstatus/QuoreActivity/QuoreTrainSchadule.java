/*
 * Shows a train's route as a list of stops, taken either from a saved copy or fetched by train
 * number. onCreate reads the mess extra. Text containing "-" is treated as a saved train ID, and
 * its JSON is loaded from the TSA preferences; any other text is sent by a PostTask as the train
 * number in an HTTPS route request. fillData parses the JSON into myTrain, builds the screen and
 * hands the data to putInfo, which saves it under the ID so later opens skip the network. Any
 * parse failure shows a retry dialog, and its Retry reruns the request with pID.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoreTrainSchadule extends AppCompatActivity {
    PostTask postTask;
    QuoreStringConvert converter = new QuoreStringConvert();
    /**
     * Backing list shared with MyListAdapter, which reads its rows from it by position.
     */
    private List<QuoreTrainDetail> myTrain = new ArrayList<>();
    private String id;
    /**
     * Holds the train number that Retry resends. On the saved-copy path it is overwritten with the
     * loaded JSON.
     */
    private String pID = "";

    private void populateListView() {
        ((ListView) findViewById(R.id.stn_list)).setAdapter(new MyListAdapter(this));
    }

    public void fillData(String data) {
        try {
            // A reply that is not a JSON object fails here and reaches the outer catch. Every
            // later failure reaches the inner catch, and both show the same retry dialog.
            JSONObject root = new JSONObject(data);
            try {
                JSONArray stations = root.getJSONArray("stations");
                // Stations kept from an earlier failed parse are dropped first.
                this.myTrain.clear();
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject sdata = stations.getJSONObject(i);
                    // Each value goes through toString, so JSON numbers and strings are both
                    // accepted. A dayno or distance that is not an integer throws
                    // NumberFormatException and aborts the whole fill.
                    this.myTrain.add(new QuoreTrainDetail(sdata.get("stcode").toString(), sdata.get("stname").toString(), sdata.get("arrival").toString(), sdata.get("departure").toString(), Integer.parseInt(sdata.get("dayno").toString()), Integer.parseInt(sdata.get("distance").toString())));
                }
                // The layout is set only after every stop parses, so a bad row leaves the previous
                // screen in place. Each fresh layout gets its own banner.
                setContentView(R.layout.quore_train_schadule);
                Banner(findViewById(R.id.bnr),this);
                populateListView();
                ((TextView) findViewById(R.id.tvtnum)).setText(root.get("trainno").toString());
                ((TextView) findViewById(R.id.tvtname)).setText(root.get("trainname").toString());
                // IDs are saved in this "number- name" form. The "-" in it is what onCreate later
                // tests to recognise a saved ID.
                String trainID = root.get("trainno").toString() + "- " + root.get("trainname").toString();
                ((TextView) findViewById(R.id.tvtsrc)).setText(root.get("fromname").toString() + "- " + root.get("fromcode"));
                ((TextView) findViewById(R.id.tvtdstn)).setText(root.get("toname").toString() + "- " + root.get("tocode"));
                JSONObject jsonObject = root.getJSONObject("traininfo");
                ((TextView) findViewById(R.id.tvttype)).setText(jsonObject.get("traintype").toString().toUpperCase());
                // Days flagged "1" are appended in weekday order, each followed by a space except
                // Sunday. With mon, wed and sun set, the label reads "Mon Wen Sun".
                String daysOfRunning = "";
                if (jsonObject.get("mon").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Mon ";
                }
                if (jsonObject.get("tue").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Tu ";
                }
                if (jsonObject.get("wed").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Wen ";
                }
                if (jsonObject.get("thr").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Th ";
                }
                if (jsonObject.get("fri").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Fri ";
                }
                if (jsonObject.get("sat").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Sat ";
                }
                if (jsonObject.get("sun").toString().equals("1")) {
                    daysOfRunning = daysOfRunning + "Sun";
                }
                ((TextView) findViewById(R.id.tvtdor)).setText(daysOfRunning);
                // Saving comes last, so only data that filled the whole screen is stored.
                putInfo(data, trainID);
            } catch (Exception e) {
                reTry();
            }
        } catch (Exception e2) {
            reTry();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mess = getIntent().getStringExtra("mess");
        this.pID = mess;
        // A value containing "-" is a saved ID. If nothing is stored under ID + "_data", the
        // method returns without a layout or a request.
        if (mess.contains("-")) {
            this.pID = getSharedPreferences("TSA", MODE_PRIVATE).getString(mess + "_data", null);
            if (this.pID != null) {
                // Cached JSON goes through the same fillData path as a network reply.
                fillData(this.pID);
                return;
            }
            return;
        }
        // Otherwise mess is the train number, and it is fetched.
        this.postTask = new PostTask(this);
        this.postTask.execute(mess);
    }

    public void putInfo(String data, String trainID) {
        // The saved list is one string of IDs joined by "^", newest first.
        String gText = getSharedPreferences("TSA", MODE_PRIVATE).getString(this.id, null);

        if (gText == null) {
            gText = trainID;
        } else if (!gText.contains(trainID)) {
            gText = trainID + "^" + gText;
        }
        SharedPreferences.Editor editor = getSharedPreferences("TSA", MODE_PRIVATE).edit();
        editor.putString(this.id, gText);
        editor.putString(trainID + "_data", data);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }

    public void reTry() {
        // Retry refetches pID through ScheduleRetryListener, and Cancel leaves the screen through
        // ScheduleCancelClickListener.
        new AlertDialog.Builder(this).setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new ScheduleRetryListener(this)).setNegativeButton("Cancel", new ScheduleCancelClickListener(this)).show();
    }
    /**
     * Requests a smart-size Google banner into Ad_Layout. The layout is made visible when an ad
     * loads, and a failure falls back to fb_baner, whose onError can call back here.
     */
    public void Banner( final RelativeLayout Ad_Layout, final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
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
    public void fb_baner(final RelativeLayout ad_layout, final Context context){
        // Any exception while building or loading the fallback view is dropped, which ends the
        // chain without further attempts.
        try{
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, getString(R.string.fb_bnr), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
        public ProgressDialog progressDialog = new ProgressDialog(QuoreTrainSchadule.this);
        QuoreTrainSchadule activity;

        public PostTask(QuoreTrainSchadule activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... params) {
            // The train number is appended to the route query, and the reply is returned as text
            // for fillData.
            return this.activity.converter.funSendGETHTTPS("https://railenquiry.in/enquiry/route.php?trainno=" + params[0],"http://railenquiry.in");
        }

        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            this.progressDialog.dismiss();
            // Every reply goes to fillData, which either builds the route screen or shows the
            // retry dialog.
            this.activity.fillData(param);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading ...");
            // Cancelling the loading dialog goes to ScheduleCancelListener.
            this.progressDialog.setOnCancelListener(new ScheduleCancelListener(this));
            this.progressDialog.show();
        }

        class ScheduleCancelListener implements DialogInterface.OnCancelListener {
            private PostTask owner;

            ScheduleCancelListener(PostTask owner) {
                this.owner = owner;
            }

            /**
             * Unlike the station search, cancelling here closes the screen: the task is cancelled,
             * the connection is closed and the activity finishes.
             */
            public void onCancel(DialogInterface dialog) {
                this.owner.activity.postTask.cancel(true);
                this.owner.activity.converter.closeConnect();
                this.owner.activity.finish();
            }
        }
    }

    class MyListAdapter extends ArrayAdapter<QuoreTrainDetail> {
        private QuoreTrainSchadule activity;

        public MyListAdapter(QuoreTrainSchadule activity) {
            // The adapter wraps myTrain itself, so the rows show whatever fillData last put into
            // that list.
            super(activity, R.layout.tsd, activity.myTrain);
            this.activity = activity;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so each call sets every field and the background again.
            if (view == null) {
                view = this.activity.getLayoutInflater().inflate(R.layout.tsd, parent, false);
            }
            // Odd positions get a light tint and even ones are made transparent again, since a
            // recycled view may still carry the other colour.
            if (position % 2 != 0) {
                view.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // The serial number shown is 1-based: position 0 shows 1.
            QuoreTrainDetail currentTrain = this.activity.myTrain.get(position);
            ((TextView) view.findViewById(R.id.tvSr)).setText((position + 1) + "");
            ((TextView) view.findViewById(R.id.tvStnName)).setText(currentTrain.getStName());
            ((TextView) view.findViewById(R.id.tvStnCode)).setText(currentTrain.getStCode());
            ((TextView) view.findViewById(R.id.tvArr)).setText(currentTrain.getArr());
            ((TextView) view.findViewById(R.id.tvDep)).setText(currentTrain.getDep());
            ((TextView) view.findViewById(R.id.tvDay)).setText(currentTrain.getDay().toString());
            ((TextView) view.findViewById(R.id.tvDistance)).setText(currentTrain.getDis().toString());
            return view;
        }
    }

    class ScheduleRetryListener implements DialogInterface.OnClickListener {
        private QuoreTrainSchadule activity;

        ScheduleRetryListener(QuoreTrainSchadule activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // A new PostTask per retry, since an AsyncTask runs once; it resends pID.
            this.activity.postTask = new PostTask(this.activity);
            this.activity.postTask.execute(this.activity.pID);
        }
    }

    class ScheduleCancelClickListener implements DialogInterface.OnClickListener {
        private QuoreTrainSchadule activity;

        ScheduleCancelClickListener(QuoreTrainSchadule activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Declining a retry shows a short toast and closes the screen.
            Toast.makeText(this.activity, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            this.activity.finish();
        }
    }
}
