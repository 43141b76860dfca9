/*
 * Checks how the screens lead to each other. It covers the start screen through both menus to
 * every feature screen, and the news page's link handling. It also covers the start screen's store
 * and privacy links, with their toasts when no app can open them, the exit confirmation, and which
 * screen each back press starts again. Each step clicks a view and then calls next(), which
 * asserts the class of the started screen.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreLiveTrainAllstatus;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreLiveTrainMain;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreMainone;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreMaintwo;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreNews;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreSchadule;
import com.Cymefen.trainpnrstatus.QuoreActivity.QuoreTrainBtwStatio;
import com.Cymefen.trainpnrstatus.QuoreActivity.Quore_PNR;
import com.Cymefen.trainpnrstatus.QuoreUtils.QuoreNewsGlob;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {

    @Test
    public void startScreenLeadsThroughBothMenusToEveryScreen() {
        QuoreMainone start = open(QuoreMainone.class);
        start.findViewById(R.id.iv_start).performClick();
        // The start screen finishes itself when it opens the menu.
        assertTrue(start.isFinishing());
        QuoreMaintwo menu = next(start, QuoreMaintwo.class);
        menu.findViewById(R.id.img2).performClick();
        next(menu, Quore_PNR.class);
        // The same menu instance is still used after opening the PNR screen, so it can open the
        // live-status menu too.
        menu.findViewById(R.id.img1).performClick();
        QuoreLiveTrainAllstatus live = next(menu, QuoreLiveTrainAllstatus.class);

        // Each button is paired by index with the screen it must open.
        int[] entries = {R.id.funLive, R.id.btnbtnfndTrain, R.id.btnTrainSchadule, R.id.test};
        Class<?>[] screens = {QuoreLiveTrainMain.class, QuoreTrainBtwStatio.class, QuoreSchadule.class, QuoreNews.class};
        for (int i = 0; i < entries.length; i++) {
            live.findViewById(entries[i]).performClick();
            next(live, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void newsShowsItsAddressAndHandsOtherLinksOn() {
        QuoreNews news = open(QuoreNews.class);
        WebView web = news.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(QuoreNewsGlob.news, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The https link is left to the WebView (false). The tel: link is taken over (true) and
        // started as an activity with that data.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.indiarailinfo.com/news/2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:139"));
        assertEquals("tel:139", shadowOf(news).getNextStartedActivity().getDataString());
        // With no app for the link, it is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:139"));
    }

    @Test
    public void startScreenOpensStoreAndPrivacyOrSaysWhyNot() {
        QuoreMainone start = open(QuoreMainone.class);
        start.findViewById(R.id.iv_rate).performClick();
        assertEquals("market://details?id=com.Cymefen.trainpnrstatus", shadowOf(start).getNextStartedActivity().getDataString());
        start.findViewById(R.id.iv_creation).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        start.findViewById(R.id.privacy).performClick();
        assertEquals("https://privacy-policy.example", shadowOf(start).getNextStartedActivity().getDataString());

        // From here on, an intent that no activity resolves fails to start, so each button falls
        // back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.iv_creation).performClick();
        assertEquals("you_don_t_have_google_play_installed_or_internet_connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExitAndNoStays() {
        QuoreMainone start = open(QuoreMainone.class);
        start.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The support AlertDialog keeps its title in the appcompat alertTitle view.
        assertEquals("Exit Application?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button dismisses the dialog and leaves the start screen running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());
    }

    @Test
    public void backRestartsTheScreenBefore() {
        QuoreMaintwo menu = open(QuoreMaintwo.class);
        // Back on the menu starts the start screen again. The live menu's back view finishes that
        // menu and starts QuoreMaintwo, and back on the PNR screen does the same.
        menu.onBackPressed();
        next(menu, QuoreMainone.class);
        QuoreLiveTrainAllstatus live = open(QuoreLiveTrainAllstatus.class);
        live.findViewById(R.id.fback).performClick();
        assertTrue(live.isFinishing());
        next(live, QuoreMaintwo.class);
        Quore_PNR pnr = open(Quore_PNR.class);
        pnr.onBackPressed();
        next(pnr, QuoreMaintwo.class);
        // Opened directly rather than through the menus, since only the screen each back press
        // starts is checked.
        Activity[] screens = {open(QuoreLiveTrainMain.class), open(QuoreTrainBtwStatio.class), open(QuoreSchadule.class), open(QuoreNews.class)};
        for (Activity screen : screens) {
            screen.onBackPressed();
            next(screen, QuoreLiveTrainAllstatus.class);
        }
    }
}
