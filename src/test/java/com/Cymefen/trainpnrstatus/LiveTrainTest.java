/*
 * Checks the live running-status flow. A train number fills the station list; the chosen station
 * and day give a days-of-run dialog, and the result screen when the train runs that day. Other
 * tests cover the length check, an unknown number, a day the train skips, and English dates under
 * a German locale. They also cover the converter's reply for an http address, cancelling a loading
 * dialog, and a moved path read after a 404. Tests that set the prefix property leave its cleanup
 * to servePathAgain.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreLiveTrainMain;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreLiveTrainResult;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreStringConvert;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveTrainTest extends AppTest {

    /**
     * Clearing the prefix after each test means a moved path set in one test doesn't reach the
     * next.
     */
    @After
    public void servePathAgain() {
        System.clearProperty("stub.mntes.prefix");
    }

    /** Types the number and chooses the station; day 1 is Today. */
    private static QuoreLiveTrainMain choose(String trainNo, int station, int day) {
        QuoreLiveTrainMain main = open(QuoreLiveTrainMain.class);
        // Typing the number by itself loads the station list, so the spinners can be set right
        // after.
        type(main, R.id.tvTrno, trainNo);
        ((Spinner) main.findViewById(R.id.ddlST)).setSelection(station);
        ((Spinner) main.findViewById(R.id.ddlDate)).setSelection(day);
        return main;
    }

    @Test
    public void trainNumberListsStationsAndTheButtonShowsRunningStatus() {
        QuoreLiveTrainMain main = choose("12951", 1, 1);
        Spinner stations = main.findViewById(R.id.ddlST);
        assertEquals(5, stations.getCount());
        assertEquals("Vadodara Jn -BRC", stations.getSelectedItem().toString());
        click(main, "Get Live Status");
        // The days-of-run message is shown even when the result screen opens.
        assertEquals("Train touches given station on : Daily", dialogMessage());

        QuoreLiveTrainResult result = next(main, QuoreLiveTrainResult.class);
        assertEquals("12951 Mumbai Rajdhani", text(result, R.id.tna));
        assertEquals("Journey Station- Vadodara Jn", text(result, R.id.tstn));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(result, R.id.tdt));
        // Only the start of the text is checked, because more follows the time.
        assertTrue(text(result, R.id.tsarr).startsWith("21:40"));
        assertTrue(text(result, R.id.tearr).startsWith("22:05"));
        assertEquals("Delayed by 00:25", text(result, R.id.tadel));
        // A delay is shown on a red background.
        assertEquals(Color.RED, ((ColorDrawable) result.findViewById(R.id.tadel).getBackground()).getColor());
        assertEquals("PF. 2", text(result, R.id.txttpf));
        // The twelfth row of the table, after its heading.
        assertTrue(text(result, R.id.tupdt).matches("(Yet to start from|Departed from|Arrived at) .+"));

        TextView before = result.findViewById(R.id.tna);
        click(result, "Refresh");
        // Refresh rebuilds the views, so the TextView found afterwards is a different object with
        // the same text.
        assertNotSame(before, result.findViewById(R.id.tna));
        assertEquals("12951 Mumbai Rajdhani", text(result, R.id.tna));
    }

    @Test
    public void numberThatIsNot5CharactersGetsAFieldError() {
        QuoreLiveTrainMain main = open(QuoreLiveTrainMain.class);
        type(main, R.id.tvTrno, "1295");
        click(main, "Get Live Status");
        assertEquals("Enter Valid 5 digit Train No", ((TextView) main.findViewById(R.id.tvTrno)).getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unknownTrainIsInvalid() {
        QuoreLiveTrainMain main = open(QuoreLiveTrainMain.class);
        type(main, R.id.tvTrno, "99999");
        assertEquals("Invalid Train No !!", dialogMessage());
    }

    @Test
    public void dayTheTrainIsNotAtTheStationOpensNoResult() {
        // 19019 leaves on Mon Wed Fri and is at Kota (the fourth stop) on its second day.
        String[] days = {"Yesterday", "Today", "Tomorrow"};
        int day = 0;
        // Steps from Yesterday (0) until that date is not a Tue, Thu or Sat. If yesterday was a
        // Tuesday, day becomes 1 (Today, a Wednesday). No three days in a row are all in that
        // list, so day stays 0 to 2.
        while ("Tue Thu Sat".contains(new SimpleDateFormat("EEE").format(new Date(System.currentTimeMillis() + (day - 1) * 86400000L)))) {
            day++;
        }
        QuoreLiveTrainMain main = choose("19019", 3, day);
        assertEquals(days[day], ((Spinner) main.findViewById(R.id.ddlDate)).getSelectedItem());
        click(main, "Get Live Status");
        assertEquals("Train touches given station on : Tue Thu Sat", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deviceInAnotherLanguageStillAsksWithEnglishDayAndMonth() {
        Locale before = Locale.getDefault();
        // The default locale is shared by every later test, so finally always restores it.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 19019 is at Kota on Tue Thu Sat, and one of three days in a row is one of them.
            int day = 0;
            // Starts at yesterday (day 0) and moves one day at a time until the English day name
            // is Tue, Thu or Sat. Any three days in a row include one of them, so day ends at 0, 1
            // or 2.
            Date date = new Date(System.currentTimeMillis() - 86400000L);
            while (!"Tue Thu Sat".contains(new SimpleDateFormat("EEE", Locale.ENGLISH).format(date))) {
                day++;
                date = new Date(date.getTime() + 86400000L);
            }
            QuoreLiveTrainMain main = choose("19019", 3, day);
            click(main, "Get Live Status");
            QuoreLiveTrainResult result = next(main, QuoreLiveTrainResult.class);
            // The shown date must use English month names, e.g. "05-Jan-2027", even though the
            // default locale is German.
            assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(date), text(result, R.id.tdt));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void postOverHttpsToAPlainAddressGivesAnEmptyReply() {
        // An http address given to this method yields an empty string, not an exception.
        assertEquals("", new QuoreStringConvert().funSendGETHTTPS("http://enquiry.indianrail.gov.in/mntes/", "trainNo=12951", ""));
    }

    /**
     * Runs the oldest held task's background work, then idles so its result is delivered.
     */
    private static void runNext(List<Runnable> waiting) {
        waiting.remove(0).run();
        idle();
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheLookupItShows() {
        System.setProperty("stub.mntes.prefix", "mv");
        List<Runnable> waiting = new ArrayList<>();
        // Tasks are queued instead of run, so the test decides when each lookup finishes and can
        // cancel a dialog in between.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);

        // The lookup of the moved path, started when the station list gets 404.
        QuoreLiveTrainMain main = open(QuoreLiveTrainMain.class);
        type(main, R.id.tvTrno, "12951");
        // Runs the station-list request. Its 404 starts the moved-path lookup and shows that
        // lookup's loading dialog.
        runNext(waiting);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // The lookup runs only after its dialog was cancelled. The screen ends up finishing, and
        // no path is saved.
        runNext(waiting);
        assertTrue(main.isFinishing());
        assertNull(main.getSharedPreferences("liveURL", 0).getString("url", null));

        // A station list asked for again from the retry dialog.
        main = open(QuoreLiveTrainMain.class);
        type(main, R.id.tvTrno, "12951");
        // The first task gets the 404 and the second reads the moved path. The positive button
        // then asks for the station list again under a new loading dialog.
        runNext(waiting);
        runNext(waiting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Running that request after its dialog was cancelled leaves the station spinner empty and
        // the screen finishing.
        runNext(waiting);
        assertTrue(main.isFinishing());
        assertEquals(0, ((Spinner) main.findViewById(R.id.ddlST)).getCount());
    }

    @Test
    public void movedPathIsReadFromTheMainPageAndRetryUsesIt() {
        System.setProperty("stub.mntes.prefix", "mv");
        QuoreLiveTrainMain main = open(QuoreLiveTrainMain.class);
        type(main, R.id.tvTrno, "12951");
        // Without a held executor both requests have already run, so the retry dialog is showing.
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server Busy. Please retry after some time", dialogMessage());
        // The path read from the main page is saved under "url" in the liveURL preferences before
        // retry is offered.
        assertEquals("mv?opt", main.getSharedPreferences("liveURL", 0).getString("url", null));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Retry uses the saved path and now fills the five stations.
        assertEquals(5, ((Spinner) main.findViewById(R.id.ddlST)).getCount());

        click(main, "Get Live Status");
        QuoreLiveTrainResult result = next(main, QuoreLiveTrainResult.class);
        // No station was chosen, so the first in the list is used.
        assertEquals("Journey Station- Mumbai Central", text(result, R.id.tstn));
    }
}
