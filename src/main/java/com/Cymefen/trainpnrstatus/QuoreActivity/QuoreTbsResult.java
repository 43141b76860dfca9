/*
 * Shows the trains running between two stations, parsed from a '^'-separated string in the extra
 * "mess". The first record fills the header, and each later record is a '~'-separated list of
 * fields that builds one TBS. The rows are sorted by their getArr values and drawn by
 * MyListAdapter, which decodes the run-day and class flag strings. Tapping a row records the train
 * number, run days, first running date and one class, then offers a choice dialog that opens
 * either the schedule screen or the live status screen for that train.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Cymefen.trainpnrstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuoreTbsResult extends AppCompatActivity {
    class TrainItemClickListener implements ListView.OnItemClickListener {
        private QuoreTbsResult activity;

        TrainItemClickListener(QuoreTbsResult _a){
            activity=_a;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes myTBS directly, which works because the adapter is backed by that
            // same list in the same order.
            TBS tbs=activity.myTBS.get(position);
            activity.trainNo=tbs.getTrNo();
            activity.runDays=activity.getRunDays(tbs.getRunon().toString());
            // The unqualified runDate and dayName are the outer fields, the same ones reached
            // through activity, since activity is the instance that created this listener.
            runDate=activity.travelDate;
            // "EEE" in English gives the day abbreviation that must match the Mon..Sun names from
            // getRunDays for the contains() check to succeed.
            CharSequence s  = new SimpleDateFormat("EEE", Locale.ENGLISH).format(activity.runDate);
            dayName=s;
            // advance to the first day of the week the train runs on
            for (int i=0;i<6;i++){
                if(activity.runDays.contains(activity.dayName))break;
                else{
                    runDate=new Date(runDate.getTime()+DateUtils.DAY_IN_MILLIS);
                    s  = new SimpleDateFormat("EEE", Locale.ENGLISH).format(activity.runDate);
                    activity.dayName=s;
                }
            }
            // The first match wins, in the order SL, 3A, CC, 2S, 3E. "2A 3A SL " becomes "SL",
            // while "1A 2A " matches none and keeps the full string.
            activity.trainClass =activity.getTrClass(tbs.getTrClass());
            if(activity.trainClass.contains("SL"))activity.trainClass="SL";
            else if(activity.trainClass.contains("3A"))activity.trainClass="3A";
            else if(activity.trainClass.contains("CC"))activity.trainClass="CC";
            else if(activity.trainClass.contains("2S"))activity.trainClass="2S";
            else if(activity.trainClass.contains("3E"))activity.trainClass="3E";
            activity.showPOP();

        }
    }

    /**
     * Orders rows by the natural compareTo of their getArr values. The stored activity is never
     * read by compare.
     */
    class ArrivalTimeComparator implements Comparator<TBS> {

        private QuoreTbsResult activity;

        ArrivalTimeComparator( QuoreTbsResult _a){
            activity=_a;
        }
        @Override
        public int compare(TBS f1, TBS f2) {
            return f1.getArr().compareTo((f2.getArr()));
        }
    }
    private CharSequence dayName;
    private String runDays;
    Date runDate,travelDate=null;
    /**
     * A space is put ahead of the flags, so elements 1 to 7 of the split are the flags for Mon to
     * Sun, and "1" means the train runs. Flags 1,0,1,0,1,0,0 give "Mon Wed Fri ". The space is left
     * off only after Sun, so all seven give exactly "Mon Tue Wed Thu Fri Sat Sun".
     */
    private String getRunDays(String rundt) {
        // Reading rn[7] requires at least seven flag characters, and a shorter string throws
        // ArrayIndexOutOfBoundsException.
        String rundate = "";
        String[] rn = (" " + rundt).split("");
        if (rn[1].equals("1"))
            rundate = rundate + "Mon ";
        if (rn[2].equals("1"))
            rundate = rundate + "Tue ";
        if (rn[3].equals("1"))
            rundate = rundate + "Wed ";
        if (rn[4].equals("1"))
            rundate = rundate + "Thu ";
        if (rn[5].equals("1"))
            rundate = rundate + "Fri ";
        if (rn[6].equals("1"))
            rundate = rundate + "Sat ";
        if (rn[7].equals("1"))
            rundate = rundate + "Sun";
        return rundate;
    }
    /**
     * With the same leading space, elements 1 to 8 are class flags. Element 5 is never read. Every
     * name except 3E gets a trailing space.
     */
    private String getTrClass(String runcl) {
        // Needs at least eight flag characters. For example, "00100100" sets elements 3 and 6 and
        // gives "3A SL ".
        String cl="";
        String[] rn = (" " + runcl).split("");
        if (rn[1].equals("1"))cl = cl + "1A ";
        if (rn[2].equals("1"))cl = cl + "2A ";
        if (rn[3].equals("1"))cl = cl + "3A ";
        if (rn[4].equals("1"))cl = cl + "CC ";
        if (rn[6].equals("1"))cl = cl + "SL ";
        if (rn[7].equals("1"))cl = cl + "2S ";
        if (rn[8].equals("1"))cl = cl + "3E";
        return cl;
    }
    String trainNo="",trainClass="";
    /**
     * which is the tapped index in entries_list_preference_Search. 0 opens the schedule, 1 opens
     * live status, and any other index only closes the dialog, which is dismissed in every case.
     */
    class SearchChoiceListener implements DialogInterface.OnClickListener{
        private QuoreTbsResult activity;

        SearchChoiceListener( QuoreTbsResult _a){
            activity=_a;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which==0){
                showTrainDetail(activity.trainNo);
            }else if(which==1){
                activity.showRun();
            }
            dialog.dismiss();
        }
    }
    public void showPOP(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Search For");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this , android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.entries_list_preference_Search));
        // Item 0 starts checked, but tapping it still fires the listener and opens the schedule.
        builder.setSingleChoiceItems(adapter, 0, new SearchChoiceListener(this));
        builder.create().show();
    }
    public void showRun(){
        // Uses the same "mess" extra key as showTrainDetail, carrying the train number chosen in
        // the click listener.
        Intent _int=new Intent(this,QuoreLiveTrainMain.class);
        _int.putExtra("mess",trainNo);
        startActivity(_int);
    }
    public void showTrainDetail(String trainNo)

    {
        Intent _int=new Intent(this,QuoreTrainSchadule.class);
        _int.putExtra("mess",trainNo);
        startActivity(_int);
    }

    class MyListAdapter extends ArrayAdapter<TBS> {
        private QuoreTbsResult activity;

        public MyListAdapter(QuoreTbsResult _activity) {
            // Backed by the outer myTBS list, so adapter positions and list indices always agree.
            super(_activity, R.layout.tbs_result,myTBS);
            activity = _activity;
        }
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            View itemView = convertView;
            // A recycled convertView is reused as is, and a new row is inflated only when none is
            // given.
            if (itemView == null) {
                LayoutInflater in = activity.getLayoutInflater();
                itemView = in.inflate(R.layout.tbs_result, parent, false);
            }
            // Only odd rows get the tint. Even rows are cleared, as a recycled view may carry it.
            if (position % 2 != 0)
                itemView.setBackgroundColor(Color.rgb(243,234,243));
            else
                itemView.setBackgroundColor(Color.TRANSPARENT);
            TBS tbs = myTBS.get(position);
            TextView itemval = itemView.findViewById(R.id.tvtnum);
            itemval.setText(tbs.getTrNo().toString());
            itemval = itemView.findViewById(R.id.tvtname);
            itemval.setText(tbs.getTrName().toString()+"- " +getTrClass(tbs.getTrClass()));
            itemval = itemView.findViewById(R.id.tvttype);
            itemval.setText(tbs.getTrType().toString());
            itemval = itemView.findViewById(R.id.tvtdor);
            String s=getRunDays(tbs.getRunon().toString());
            // The day field shows "Run Daily" for an all-seven train.
            if(s.equals("Mon Tue Wed Thu Fri Sat Sun")) s="Run Daily";
            itemval.setText(s);
            itemval = itemView.findViewById(R.id.tvtfrm);
            // Each station is shown as its name, then "- ", then its code.
            itemval.setText(tbs.getStNameF().toString()+"- "+tbs.getStCodeF().toString());
            itemval = itemView.findViewById(R.id.tvtdepf);
            itemval.setText(tbs.getArr().toString());
            itemval = itemView.findViewById(R.id.tvtto);
            itemval.setText(tbs.getStNameT().toString()+"- "+tbs.getStCodeT().toString());
            itemval = itemView.findViewById(R.id.tvtarrt);
            itemval.setText(tbs.getDep().toString());
            itemval = itemView.findViewById(R.id.tvtjtime);
            itemval.setText(tbs.getTravalTime().toString());
            itemval = itemView.findViewById(R.id.tvtsrc);
            itemval.setText(tbs.getSource().toString());
            itemval = itemView.findViewById(R.id.tvtdstn);
            itemval.setText(tbs.getDes().toString());
            return itemView;
        }
    }
    private void registerClickCallback() {
        ListView list = findViewById(R.id.TBS_list);
        // Must run after populateListView, because the listener indexes the list that the adapter
        // shows.
        list.setOnItemClickListener(new QuoreTbsResult.TrainItemClickListener(this));
    }

    private void populateListView() {
        ListView list = findViewById(R.id.TBS_list);

        ArrayAdapter<TBS> adapter = new QuoreTbsResult.MyListAdapter(this);
        list.setAdapter(adapter);
    }
    /**
     * Filled in onCreate and sorted in place before the adapter is attached.
     */
    private List<TBS> myTBS=new ArrayList<>();
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_tbs_result);
        Intent in=getIntent();
        // Parses dates in the form day/month/year, where day and month may have one or two digits.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d/M/yyyy");

        String s="";
        String tnum;
        s=in.getStringExtra("mess");
        try {
            // A missing or unparsable "date" extra is swallowed here, leaving travelDate null.
            tnum=in.getStringExtra("date").toString();
            travelDate = dateFormatter.parse(tnum);
        }catch (Exception e){}
        // At least two records are needed, a header and one train. A response with no '^' gives
        // one element, so the screen shows an error toast and closes.
        String[] x=s.split("\\^");

        if(x.length>1) {
            for (int i = 0; i < x.length; i++) {
                String[] out = x[i].split("~");
                if (i == 0) {
                    TextView txt = findViewById(R.id.header);
                    // Header fields are read as name then code for each end: out[2]- out[1] to
                    // out[4]- out[3].
                    txt.setText("Trains Between Station " + out[2]+"- "+ out[1] + " to " + out[4]+"- "+out[3]);
                } else {
                    // Each train record must have at least 33 '~' fields, because out[32] is read.
                    myTBS.add(new TBS(out[0],out[1],out[32],out[13],out[6],out[7],out[10],out[8],out[9],out[11],out[12],out[2]+"- "+out[3],out[4]+"- "+out[5],out[21]));
                }
            }

           // Sorting before the adapter is attached means the list is drawn already in getArr
           // order.
           Collections.sort(myTBS,new ArrivalTimeComparator(this));
            populateListView();
            registerClickCallback();

            Toast.makeText(QuoreTbsResult.this, "Click on Train to get more details", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(QuoreTbsResult.this, "Error- plz try after some time", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
