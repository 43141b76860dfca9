/*
 * Looks up one PNR and fills the screen from the reply. getPnrStatus checks the typed length and
 * starts a PostTask. The task shows a progress dialog, fetches the reply on a worker thread and
 * hands it to fillData on the main thread. fillData then does one of three things: shows the
 * server's error text, fills the train, journey and passenger views, or opens the retry dialog
 * when the reply can't be read. The last accepted number stays in pnrNo, so the retry listener can
 * resend it without reading the field again.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.QuoreView.ClearableEditText;
import com.Cymefen.trainpnrstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PNR status screen: a 10-digit PNR is looked up and its train, journey and passengers are shown.
 */
public class Quore_PNR extends AppCompatActivity {
    /**
     * Holds the most recent lookup; it is replaced on every request and on every retry.
     */
    PostTask postTask;
    /**
     * Shared by every PostTask, which calls it in doInBackground.
     */
    QuoreStringConvert converter = new QuoreStringConvert();
    /**
     * Written only when a 10-character number is accepted, and read again by PnrRetryListener.
     */
    private String pnrNo = "";

    /**
     * Text that isn't 10 characters only gets a field error and sends no request.
     */
    public void getPnrStatus(View view) {
        ClearableEditText pnr = findViewById(R.id.txtPnr);
        // Only the length is checked here: "812345679" (9 characters) gets the error and no task
        // starts.
        if (pnr.getText().toString().length() != 10) {
            pnr.setError("Enter valid 10 digit PNR no");
        } else {
            this.pnrNo = pnr.getText().toString();
            // A new task is built each time because an AsyncTask instance can be executed only
            // once.
            this.postTask = new PostTask(this);
            this.postTask.execute(this.pnrNo);
        }
    }

    /**
     * A reply with "error" shows its text. Any other reply that doesn't read as a PNR offers a retry.
     */
    public void fillData(String data) {
        try {
            // Any exception from here on ends in reTry: non-JSON text, a missing key, or
            // passengers that isn't an array. Views set before the failure keep their new text.
            JSONObject root = new JSONObject(data);
            // An error reply returns before any view is touched, so the train and journey fields
            // keep what they showed before.
            if (root.has("error")) {
                shMess(root.getString("error"));
                return;
            }
            ((TextView) findViewById(R.id.tvPnrTrain)).setText(root.get("trainno").toString() + "- " + root.get("trainname").toString());
            ((TextView) findViewById(R.id.tvPnrDoj)).setText("Journey Date- " + root.get("doj").toString());
            ((TextView) findViewById(R.id.tvPnrFrom)).setText("From- " + root.get("fromcode").toString());
            ((TextView) findViewById(R.id.tvPnrTo)).setText("To- " + root.get("tocode").toString());
            ((TextView) findViewById(R.id.tvPnrClass)).setText("Class- " + root.get("class").toString());
            ((TextView) findViewById(R.id.tvPnrChart)).setText(root.get("chart").toString());
            JSONArray passengers = root.getJSONArray("passengers");
            // One row per passenger, numbered from 1. Booking "RAC 12" with current "RAC 3"
            // becomes "Passenger 1: RAC 12 / RAC 3".
            String[] rows = new String[passengers.length()];
            for (int i = 0; i < passengers.length(); i++) {
                JSONObject p = passengers.getJSONObject(i);
                rows[i] = "Passenger " + (i + 1) + ": " + p.get("booking").toString() + " / " + p.get("current").toString();
            }
            ((ListView) findViewById(R.id.lvPassengers)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        } catch (Exception e) {
            reTry();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // QuoreMaintwo finished itself when it opened this screen, so it is started again here.
        startActivity(new Intent(getApplicationContext(), QuoreMaintwo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_pnr);
    }

    /**
     * Shown when a reply can't be read. Retry runs the lookup again with the stored pnrNo; Cancel
     * shows a toast and closes the screen.
     */
    public void reTry() {
        new AlertDialog.Builder(this).setTitle("Attention").setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Retry", new PnrRetryListener(this)).setNegativeButton("Cancel", new PnrCancelClickListener(this)).show();
    }

    /**
     * The Close button has no listener, so it only dismisses the dialog and the screen stays open
     * for another number.
     */
    public void shMess(String mess) {
        new AlertDialog.Builder(this).setTitle("Attention").setMessage(mess).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Close", null).show();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread; params[0] is the PNR.
     */
    public class PostTask extends AsyncTask<String, Void, String> {
        /**
         * Bound to the outer activity, shown before the request and dismissed before the result
         * reaches fillData.
         */
        public ProgressDialog progressDialog = new ProgressDialog(Quore_PNR.this);
        Quore_PNR activity;

        public PostTask(Quore_PNR activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... params) {
            // The PNR is appended to the query as typed. Whatever text comes back goes to fillData
            // unchanged.
            return this.activity.converter.funSendGETHTTPS("https://railenquiry.in/enquiry/pnr.php?pnrno=" + params[0], "http://railenquiry.in");
        }

        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            this.progressDialog.dismiss();
            this.activity.fillData(param);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading ...");
            this.progressDialog.show();
        }
    }

    class PnrRetryListener implements DialogInterface.OnClickListener {
        private Quore_PNR activity;

        PnrRetryListener(Quore_PNR activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // A fresh task for the same pnrNo, because the earlier one has already run.
            this.activity.postTask = new PostTask(this.activity);
            this.activity.postTask.execute(this.activity.pnrNo);
        }
    }

    class PnrCancelClickListener implements DialogInterface.OnClickListener {
        private Quore_PNR activity;

        PnrCancelClickListener(Quore_PNR activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(this.activity, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            // finish() here doesn't go through onBackPressed, so QuoreMaintwo is not started
            // again.
            this.activity.finish();
        }
    }
}
