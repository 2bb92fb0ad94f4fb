/*
 * Opens the offerwall dialogs and list adapter inside a Robolectric activity and checks the text
 * they show. The library talks to a local HTTP server on a free loopback port, whose address goes
 * to the library through the adpopcorn.endpoint system property. The server records each request's
 * path and body and picks a canned reply by path suffix. The historyDown flag lets the test make
 * the history request fail and then succeed. Since replies arrive on background work, the test
 * polls with waitFor and finds views by walking the view tree for a type or a text.
 */
package com.igaworks.adpopcorn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevik.smemoFree.AppHost;
import com.igaworks.adpopcorn.activity.dialog.CampaignHistoryDialog;
import com.igaworks.adpopcorn.activity.dialog.CampaignRewardDialog;
import com.igaworks.adpopcorn.activity.dialog.OfferwallImageDialog;
import com.igaworks.adpopcorn.activity.dialog.SupportDialog;
import com.igaworks.adpopcorn.activity.list.OfferwallAdapter;
import com.igaworks.adpopcorn.cores.common.OfferwallText;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The host's part: opens the offerwall dialogs against a local endpoint and checks what they show. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallExampleTest {
    private static final int THEME = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    /**
     * Requests are added on server threads while the test thread reads them, so the list must
     * allow concurrent use.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Activity activity;
    private OfferwallText texts;
    /**
     * Written by the test thread and read on the server's handler thread, so it is volatile.
     */
    private volatile boolean historyDown;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose any free port; the real port is read back for the endpoint
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Campaign history fails or returns one completed campaign, depending on historyDown;
            // the CS campaign call returns one category; every other path gets a bare success.
            String reply = path.endsWith("/campaignhistory")
                    ? historyDown ? "{\"Result\":false}" : "{\"Result\":true,\"CompletedCampaigns\":[{\"Title\":\"Puzzle Game\",\"Date\":\"2024-05-01\",\"Reward\":\"300 P\"}]}"
                    : path.endsWith("/cscampaign")
                    ? "{\"CSCampaigns\":[{\"Auth\":\"a1\",\"CSSource\":\"\",\"Title\":\"Missing reward\",\"CSTypeCode\":1}]}"
                    : "{\"Result\":true}";
            byte[] bytes = reply.getBytes(UTF_8);
            // The content length is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Set before any dialog is built, so the library's requests go to this server.
        System.setProperty("adpopcorn.endpoint", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        texts = OfferwallText.getInstance(activity);
    }

    @After
    public void tearDown() {
        // Cleared so that no later test picks up a server that is being stopped.
        System.clearProperty("adpopcorn.endpoint");
        server.stop(0);
    }

    @Test
    public void dialogsShowWhatTheyAreFed() throws Exception {
        // An anonymous subclass sets the campaign's fields directly.
        Campaign campaign = new Campaign() {{
            title = "Puzzle Game";
            rewardText = "300 P";
            reward = "300 P";
            description = "Reach level 5";
            type = 7;
        }};
        Dialog reward = new CampaignRewardDialog(activity, THEME, campaign, texts, null, false);
        reward.show();
        String shown = textOf(reward.getWindow().getDecorView());
        // textOf ends each view's text with a newline, so "Puzzle Game\n" means a whole view shows
        // exactly the title, not just text containing it.
        assertTrue(shown.contains("Puzzle Game\n") && shown.contains("300 P\n"));
        Dialog image = new OfferwallImageDialog(activity, THEME, 720, campaign, false, null);
        image.show();
        assertTrue(textOf(image.getWindow().getDecorView()).contains("Puzzle Game"));

        OfferwallAdapter adapter = new OfferwallAdapter(activity, Arrays.asList(campaign, campaign), texts, false, false);
        assertEquals(2, adapter.getCount());
        // With no view to reuse, getView builds a fresh row for the second campaign.
        String row = textOf(adapter.getView(1, null, new ListView(activity)));
        assertTrue(row.contains("Puzzle Game\n") && row.contains("300 P\n"));

        // The first history request fails so the dialog shows its retry button; the flag is
        // cleared before the click so the retried request succeeds.
        historyDown = true;
        Dialog history = new CampaignHistoryDialog(activity, THEME, false, texts, 1, 1, false);
        history.show();
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts.retryButtonText) != null);
        historyDown = false;
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts.retryButtonText).performClick();
        ListView list = find(history.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getAdapter().getCount() == 2);   // one row and the footer
        // The first row shows the date, the title and the reward as three separate views, in that
        // order.
        assertEquals("2024-05-01\nPuzzle Game\n300 P\n", textOf(list.getAdapter().getView(0, null, list)));

        Dialog support = new SupportDialog(activity, THEME, false, texts, 1, 1, false);
        support.show();
        View form = support.getWindow().getDecorView();
        // The category request is done once the progress bar's container is hidden.
        waitFor(() -> ((View) find(form, ProgressBar.class).getParent()).getVisibility() == View.GONE);
        ((View) withText(form, texts.categoryHint).getParent()).performClick();
        ListView categories = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        withText(form, texts.emailHint + texts.hintSuffix).setText("user");
        withText(form, texts.messageHint + texts.hintSuffix).setText("No coins yet");
        withText(form, texts.submitText).performClick();
        waitFor(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(texts.inquirySentTitle));
        // The request is matched on its path and on the email and message in its body.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/ap/v3/sdk/media/mediaservice.svc/addcs ")
                && r.contains("\"customer_email\":\"user@gmail.com\"") && r.contains("No coins yet")));
    }

    /** Runs posted work until done holds, letting the background requests reach the endpoint. */
    private static void waitFor(BooleanSupplier done) {
        // A false result from AppHost.waitFor fails the test here, not later on views that never
        // updated.
        assertTrue(AppHost.waitFor(done));
    }

    /** Every text in the tree, one per line. */
    private static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text view showing text, or an empty field with it as hint. */
    private static TextView withText(View view, String text) {
        // Matches the shown text exactly, or the hint only when the field is empty, so a field
        // that already holds typed text is no longer found by its hint.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).getText().length() == 0 && text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
