/*
 * Checks the train schedule screens. schedule() searches a number and follows to the result
 * screen. The tests cover the route header and stop rows, and the search history that saves each
 * looked-up train and reopens it without a request. They also cover the length check, an unknown
 * number offering retry, and Clear emptying the history both on screen and on the next open.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreSchadule;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreTrainSchadule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScheduleTest extends AppTest {

    private static QuoreTrainSchadule schedule(String trainNo) {
        QuoreSchadule search = open(QuoreSchadule.class);
        type(search, R.id.txtTrainno, trainNo);
        click(search, "Get Schedule");
        return next(search, QuoreTrainSchadule.class);
    }

    @Test
    public void routeIsShownSavedAndReopenedFromHistory() {
        QuoreTrainSchadule route = schedule("19019");
        assertEquals("19019", text(route, R.id.tvtnum));
        assertEquals("Dehradun Express", text(route, R.id.tvtname));
        assertEquals("Mumbai Central- MMCT", text(route, R.id.tvtsrc));
        assertEquals("New Delhi- NDLS", text(route, R.id.tvtdstn));
        assertEquals("MAIL EXPRESS", text(route, R.id.tvttype));
        assertEquals("Mon Wen Fri ", text(route, R.id.tvtdor));
        ListView stops = route.findViewById(R.id.stn_list);
        assertEquals(5, stops.getCount());
        // The row is built through the adapter for position 1. That is the second stop, so its
        // serial reads 2.
        View stop = stops.getAdapter().getView(1, null, stops);
        assertEquals("2", ((TextView) stop.findViewById(R.id.tvSr)).getText().toString());
        assertEquals("BRC", ((TextView) stop.findViewById(R.id.tvStnCode)).getText().toString());
        assertEquals("05:10", ((TextView) stop.findViewById(R.id.tvDep)).getText().toString());
        assertEquals("392", ((TextView) stop.findViewById(R.id.tvDistance)).getText().toString());

        // Opening the search again shows the history saved by the lookup above.
        QuoreSchadule search = open(QuoreSchadule.class);
        assertEquals("Search History", text(search, R.id.fHead));
        ListView history = search.findViewById(R.id.Trn_list);
        assertEquals("19019- Dehradun Express", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        // Cleared after the click and before next() builds the schedule screen, so any dialog
        // found afterwards could only come from that screen.
        ShadowDialog.reset();
        QuoreTrainSchadule saved = next(search, QuoreTrainSchadule.class);
        // Reopened from the saved copy: no request, so no loading dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Dehradun Express", text(saved, R.id.tvtname));
        assertEquals(5, ((ListView) saved.findViewById(R.id.stn_list)).getCount());
    }

    @Test
    public void numberThatIsNot5CharactersOpensNothing() {
        QuoreSchadule search = open(QuoreSchadule.class);
        type(search, R.id.txtTrainno, "1901");
        click(search, "Get Schedule");
        assertEquals("Invalid Train no", error(search, R.id.txtTrainno));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void unknownTrainOffersRetry() {
        // The result screen still opens for an unknown number; its failed load is what offers
        // retry.
        schedule("99999");
        assertEquals("Server Busy. Please retry after some time", dialogMessage());
    }

    @Test
    public void clearEmptiesTheHistory() {
        schedule("12951");
        QuoreSchadule search = open(QuoreSchadule.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnClear).getVisibility());
        click(search, "Clear");
        // Clear hides itself, empties the heading and removes the list adapter.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btnClear).getVisibility());
        assertEquals("", text(search, R.id.fHead));
        assertNull(((ListView) search.findViewById(R.id.Trn_list)).getAdapter());
        // A freshly opened screen also shows no heading, so the saved history itself was removed.
        assertEquals("", text(open(QuoreSchadule.class), R.id.fHead));
    }
}
