/*
 * Checks the PNR screen end to end. lookUp reaches it from the menu, types the number and clicks
 * the button, and the reply is already handled when it returns. The tests cover a full reply, and
 * a number field that is numeric even when only a hint is set. They also cover the length check
 * sending nothing, and an error reply shown as a dialog with the fields left empty.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreMaintwo;
import com.Cymefen.trainpnrstatus.QuoreActivity.Quore_PNR;
import com.Cymefen.trainpnrstatus.QuoreView.ClearableEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PnrTest extends AppTest {

    private static Quore_PNR lookUp(String pnr) {
        QuoreMaintwo menu = open(QuoreMaintwo.class);
        menu.findViewById(R.id.img2).performClick();
        Quore_PNR screen = next(menu, Quore_PNR.class);
        type(screen, R.id.txtPnr, pnr);
        click(screen, "Get PNR Status");
        return screen;
    }

    @Test
    public void pnrShowsTrainJourneyAndPassengers() {
        Quore_PNR screen = lookUp("8123456790");
        TextView field = screen.findViewById(R.id.txtPnr).findViewById(R.id.clearable_edit);
        // The inner edit view must accept numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        assertEquals("19019- Dehradun Express", text(screen, R.id.tvPnrTrain));
        assertEquals("From- BRC", text(screen, R.id.tvPnrFrom));
        assertEquals("To- KOTA", text(screen, R.id.tvPnrTo));
        assertEquals("Class- SL", text(screen, R.id.tvPnrClass));
        assertEquals("Chart Not Prepared", text(screen, R.id.tvPnrChart));
        ListView passengers = screen.findViewById(R.id.lvPassengers);
        assertEquals(2, passengers.getCount());
        // Each row joins the booking and current status in passenger order.
        assertEquals("Passenger 1: RAC 12 / RAC 3", passengers.getItemAtPosition(0));
        assertEquals("Passenger 2: WL 20 / WL 7", passengers.getItemAtPosition(1));
    }

    @Test
    public void pnrFieldWithOnlyItsHintIsStillNumeric() {
        Quore_PNR screen = open(Quore_PNR.class);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.hint, "Enter 10 digit PNR no").build();
        // Built from a hint-only attribute set, outside any layout, so the numeric input type
        // can't come from the layout.
        TextView field = new ClearableEditText(screen, attrs).findViewById(R.id.clearable_edit);
        assertEquals("Enter 10 digit PNR no", field.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
    }

    @Test
    public void pnrThatIsNot10DigitsSendsNothing() {
        Quore_PNR screen = lookUp("812345679");
        assertEquals("Enter valid 10 digit PNR no", error(screen, R.id.txtPnr));
        // No dialog at all means no loading dialog either, so no task was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownPnrIsSaid() {
        Quore_PNR screen = lookUp("1111111111");
        assertEquals("Invalid PNR No", dialogMessage());
        // The error reply returns before any view is set, so the train line stays empty.
        assertEquals("", text(screen, R.id.tvPnrTrain));
    }
}
