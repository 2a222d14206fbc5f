/*
 * Drives the NW tab of MainActivity through its link field and submit button against the
 * FansServer that StoreSession starts, then checks what each answer leaves behind: a toast or
 * dialog, the saved file, the credit counts and the button state. StoreSession's signIn runs first
 * and signs bob in, and openNw then picks tab 4. The submit helper checks the busy state right
 * after the click, then waits for the expected outcome and for the button to come back.
 */
package com.obnotro.tiktok.fans.ui.nw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.store.StoreSession;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.tiktok.followers.likes.mania.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.nw.task.NWVideoCallback;

/** The NW tab against the replacement server: save, not enough credits, other outcomes. */
@RunWith(RobolectricTestRunner.class)
public class NWFragmentTest extends StoreSession {
    private MainActivity main;
    private NWFragment nw;

    @Before
    public void openNw() {
        main = start(MainActivity.class, null);
        main.selectTab(4);
        // The tab switch is only committed once the main looper runs, so the lookup by the "tab4"
        // tag has to wait for this idle.
        idle();
        nw = (NWFragment) main.getSupportFragmentManager().findFragmentByTag("tab4");
    }

    /**
     * The disabled button and visible progress are checked straight after the click, before any
     * answer can arrive. StoreSession.await then polls for up to 5 s.
     */
    private void submit(String link, BooleanSupplier outcome) throws InterruptedException {
        nw.linkView.setText(link);
        nw.submitButton.performClick();
        assertFalse(nw.submitButton.isEnabled());
        assertEquals(View.VISIBLE, nw.progressView.getVisibility());
        // The enabled button is part of the condition, so a toast shown before the button comes
        // back does not end the wait early.
        await(() -> outcome.getAsBoolean() && nw.submitButton.isEnabled());
        assertEquals(View.INVISIBLE, nw.progressView.getVisibility());
    }

    @Test
    public void savesTheServersFileAndChargesCredits() throws Exception {
        int before = server.credits("bob");
        // The returned item id is what both the site link and the file URL are built from.
        String itemId = server.addVideo("bob", 3);
        String link = server.siteUrl() + "/@bob/video/" + itemId;
        submit(link, () -> "Save successfully!".equals(ShadowToast.getTextOfLatestToast()));

        // savedView holds the path of the written file.
        File saved = new File(nw.savedView.getText().toString());
        assertTrue(saved.getPath().startsWith(main.getExternalFilesDir(null).getPath()));
        // The saved bytes must equal exactly what the server serves for the same item at
        // /file/<id>.mp4.
        try (InputStream in = new URL(server.siteUrl() + "/file/" + itemId + ".mp4").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // A save costs 20 credits here. With 100 before, the server, FansApplication.coins and the
        // credits label all read 80.
        assertEquals(before - 20, server.credits("bob"));
        assertEquals(before - 20, FansApplication.coins);
        assertEquals(String.valueOf(before - 20), nw.creditsView.getText().toString());
        // The submitted link is remembered under LAST_NW_VIDEO.
        assertEquals(link, app.getStringPref(AppPref.LAST_NW_VIDEO, null));
    }

    @Test
    public void notEnoughCreditsDialogLeadsToTheStoreTab() throws Exception {
        // 5 credits is below the 20 a save costs in the test above.
        server.setCredits("bob", 5);
        submit(server.siteUrl() + "/@bob/video/" + server.addVideo("bob", 0), () -> ShadowDialog.getLatestDialog() != null);
        // Refusing the save leaves the local coin count untouched.
        assertEquals(5, FansApplication.coins);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Position 3 is the tab StoreFragmentTest opens as the store.
        assertEquals(3, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void otherOutcomesToastAndGiveTheButtonBack() throws Exception {
        String opError = main.getString(R.string.op_error);
        // an OK answer that lacks its video is an error too
        nw.submitButton.setEnabled(false);
        // The callback is called directly with a SUCCESS result and null data, with no network
        // involved. Because the button was disabled just before, its re-enabling shows that this
        // callback gave it back.
        new NWVideoCallback(nw, null).onSuccess(new Result<>(ResultCode.SUCCESS, "ok", null));
        await(() -> opError.equals(ShadowToast.getTextOfLatestToast()) && nw.submitButton.isEnabled());
        ShadowToast.reset();
        // An item id the server does not know ends in op_error.
        submit(server.siteUrl() + "/@bob/video/999999", () -> opError.equals(ShadowToast.getTextOfLatestToast()));
        String networkError = main.getString(R.string.network_error);
        // With the server stopped, the next request cannot connect.
        server.stop();
        // Port 1 on the loopback address takes no connection, so the failure shows up as
        // network_error rather than op_error.
        submit("https://127.0.0.1:1/@bob/video/1", () -> networkError.equals(ShadowToast.getTextOfLatestToast()));
    }
}
