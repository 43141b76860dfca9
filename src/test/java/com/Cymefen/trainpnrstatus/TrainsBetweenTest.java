/*
 * Checks the trains-between-stations search. search() fills both station fields and clicks Find
 * Trains. The tests cover the station suggestions, today's date and the date picker, and the
 * result list sorted by departure. A row opens the schedule or live status through a chooser
 * dialog. The tests also cover the auto extra that searches on open, the short-field check, and
 * the no-trains and unknown-station messages.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreLiveTrainMain;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreTbsResult;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreTrainBtwStatio;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreTrainSchadule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class TrainsBetweenTest extends AppTest {

    private static QuoreTrainBtwStatio search(String from, String to) {
        QuoreTrainBtwStatio screen = open(QuoreTrainBtwStatio.class);
        type(screen, R.id.stnCodeF, from);
        type(screen, R.id.stnCodeT, to);
        click(screen, "Find Trains");
        return screen;
    }

    /**
     * Builds the row view for a position through the adapter, so no laid-out children are needed.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stationsListTrainsSortedByDepartureAndATrainOpensItsSchedule() {
        QuoreTrainBtwStatio screen = open(QuoreTrainBtwStatio.class);
        AutoCompleteTextView from = screen.findViewById(R.id.stnCodeF).findViewById(R.id.clearable_edit);
        assertEquals("Mumbai Central - MMCT", from.getAdapter().getItem(0));
        Calendar today = Calendar.getInstance();
        // Day and month have no leading zeros and the month counts from 1, e.g. 5/1/2027 for 5
        // January 2027.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), text(screen, R.id.tvDate));
        screen.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the field must then read 5/1/2027.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5/1/2027", text(screen, R.id.tvDate));

        type(screen, R.id.stnCodeF, "Mumbai Central - MMCT");
        type(screen, R.id.stnCodeT, "Vadodara Jn - BRC");
        click(screen, "Find Trains");
        QuoreTbsResult result = next(screen, QuoreTbsResult.class);
        // The chosen date is passed to the result screen as the "date" extra.
        assertEquals("5/1/2027", result.getIntent().getStringExtra("date"));
        assertEquals("Trains Between Station Mumbai Central- MMCT to Vadodara Jn- BRC", text(result, R.id.header));
        ListView list = result.findViewById(R.id.TBS_list);
        assertEquals(3, list.getCount());
        // The rows must come in departure order, which these three asserts fix.
        assertEquals("12009", row(list, 0, R.id.tvtnum));
        assertEquals("12951", row(list, 1, R.id.tvtnum));
        assertEquals("19019", row(list, 2, R.id.tvtnum));
        assertEquals("17.00", row(list, 1, R.id.tvtdepf));
        assertEquals("21.40", row(list, 1, R.id.tvtarrt));
        assertEquals("Run Daily", row(list, 1, R.id.tvtdor));

        // A row click offers a choice: item 0 opens the train's schedule, item 1 its live status.
        list.performItemClick(null, 0, 0);
        AlertDialog searchFor = (AlertDialog) ShadowDialog.getLatestDialog();
        searchFor.getListView().performItemClick(null, 0, 0);
        QuoreTrainSchadule schedule = next(result, QuoreTrainSchadule.class);
        assertEquals("Ahmedabad Shatabdi", text(schedule, R.id.tvtname));
    }

    @Test
    public void trainOnSomeDaysShowsItsDaysAndClassesAndOpensLiveStatus() {
        QuoreTbsResult result = next(search("Vadodara Jn - BRC", "NDLS"), QuoreTbsResult.class);
        ListView list = result.findViewById(R.id.TBS_list);
        assertEquals("19019", row(list, 0, R.id.tvtnum));
        // It leaves Mumbai on Mon Wed Fri and Vadodara a day later.
        assertEquals("Tue Thu Sat ", row(list, 0, R.id.tvtdor));
        // The name line appends the train's classes, each followed by a space.
        assertEquals("Dehradun Express- 2A 3A SL 2S ", row(list, 0, R.id.tvtname));
        assertEquals("Mumbai Rajdhani- 1A 2A 3A ", row(list, 1, R.id.tvtname));

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        QuoreLiveTrainMain live = next(result, QuoreLiveTrainMain.class);
        assertEquals("19019", text(live, R.id.tvTrno));
        // The live screen gets the number already filled in, and that alone loads its five
        // stations.
        assertEquals(5, ((Spinner) live.findViewById(R.id.ddlST)).getCount());
    }

    @Test
    public void autoExtraFillsBothStationsAndSearchesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoreTrainBtwStatio.class)
                .putExtra("auto", "1").putExtra("fromStation", "Mumbai Central - MMCT").putExtra("toStation", "BRC");
        QuoreTrainBtwStatio screen = Robolectric.buildActivity(QuoreTrainBtwStatio.class, intent).setup().get();
        QuoreTbsResult result = next(screen, QuoreTbsResult.class);
        assertEquals(3, ((ListView) result.findViewById(R.id.TBS_list)).getCount());
    }

    @Test
    public void shortFieldGetsAnErrorAndSendsNothing() {
        // A one-character station fails the check before any request, so neither a dialog nor a
        // result screen follows.
        QuoreTrainBtwStatio screen = search("M", "Vadodara Jn - BRC");
        assertEquals("Enter valid Station", error(screen, R.id.stnCodeF));
        assertNull(ShadowDialog.getLatestDialog());
        screen = search("MMCT", "B");
        assertEquals("Enter valid Station", error(screen, R.id.stnCodeT));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noTrainsAndUnknownStationAreSaid() {
        // Both replies are shown as dialogs on the search screen itself, so no result screen is
        // followed.
        search("Ahmedabad Jn - ADI", "New Delhi - NDLS");
        assertEquals("No direct trains found", dialogMessage());
        search("XYZ", "NDLS");
        assertEquals("XYZ station not found", dialogMessage());
    }
}
