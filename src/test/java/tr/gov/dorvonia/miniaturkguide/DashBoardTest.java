/*
 * Tests the dashboard's tiles and its notification fetch against the stub service. openDashBoard
 * runs the start-up chain, launches the dashboard and, when the Notification pref is true, waits
 * until the unread count is filled in. Seen notification ids are kept in the GottenNotifications
 * pref as a comma-terminated list, with -NotRead after each unread id. Tests seed that pref to set
 * up a first or a later run. They then check the stored list, the count badge and the system
 * notifications posted. The last test holds the fetch tasks in a list so it can leave the screen
 * and return to it mid-fetch.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tr.gov.dorvonia.miniaturkguide.activity.AboutActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContactActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContentViewActivity;
import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.MainListActivity;
import tr.gov.dorvonia.miniaturkguide.activity.NotificationListActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SettingActivity;
import tr.gov.dorvonia.miniaturkguide.activity.TrailerActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ZbarScannerActivity;

public class DashBoardTest extends AppTest {

    private DashBoardActivity openDashBoard() {
        startUp();
        final DashBoardActivity dashBoard = launch(DashBoardActivity.class, new Intent());
        final TextView count = (TextView) dashBoard.findViewById(R.id.textViewNotificationCount);
        // Waits only when the Notification pref is true, which is the only case in which the tests
        // expect the count to be filled.
        if ("true".equals(prefs().getString("Notification", null)))
            idleUntil("the notifications", () -> count.getText().length() > 0);
        return dashBoard;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click reads the intent that
     * this click started.
     */
    private static Intent click(DashBoardActivity dashBoard, int id) {
        dashBoard.findViewById(id).performClick();
        return shadowOf(dashBoard).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreen() {
        chooseTurkish();
        DashBoardActivity dashBoard = openDashBoard();

        // Tile i must open MainListActivity with type id i+1 and its English type name, marked as
        // coming from the dashboard.
        String[][] lists = {{"1", "Miniature"}, {"2", "Entertainment"}, {"3", "Other"}, {"4", "Activity"}};
        int[] listTiles = {R.id.imgMiniatureButton, R.id.imgEntertaintmentAreaButton, R.id.imgOtherAreaButton, R.id.imgActivityButton};
        for (int i = 0; i < listTiles.length; i++) {
            Intent intent = click(dashBoard, listTiles[i]);
            assertEquals(MainListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(lists[i][0], intent.getStringExtra("ContentTypeId"));
            assertEquals(lists[i][1], intent.getStringExtra("ContentType"));
            assertEquals("dashboard", intent.getStringExtra("activity"));
        }
        Intent message = click(dashBoard, R.id.imgMessageButton);
        assertEquals(ContentViewActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("Message", message.getStringExtra("Activity"));
        assertEquals("11", message.getStringExtra("ContentId"));

        // Both the notification button and the layout around it lead to the notification list.
        int[] tiles = {R.id.imgAboutButton, R.id.imgVideoButton, R.id.imgContactButton, R.id.imgSettingButton,
                R.id.imgNotificationButton, R.id.imgNotificationButtonLayout, R.id.imgTara};
        Class<?>[] screens = {AboutActivity.class, TrailerActivity.class, ContactActivity.class, SettingActivity.class,
                NotificationListActivity.class, NotificationListActivity.class, ZbarScannerActivity.class};
        for (int i = 0; i < tiles.length; i++)
            assertEquals(screens[i].getName(), click(dashBoard, tiles[i]).getComponent().getClassName());
    }

    @Test
    public void firstRunStoresEveryNotificationAsUnread() {
        chooseTurkish();
        DashBoardActivity dashBoard = openDashBoard();

        // With no list stored, ids 1 to 3 from the stub are all stored as unread, the count shows
        // 3, and one system notification is posted.
        assertEquals("1-NotRead,2-NotRead,3-NotRead,", prefs().getString("GottenNotifications", null));
        assertEquals("3", ((TextView) dashBoard.findViewById(R.id.textViewNotificationCount)).getText().toString());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void laterRunAddsOnlyNewPushNotifications() {
        chooseTurkish();
        // Id 1 is read and id 2 unread; only id 3 is new.
        prefs().edit().putString("GottenNotifications", "1,2-NotRead,").commit();
        DashBoardActivity dashBoard = openDashBoard();

        // Id 3 is appended as unread and the count is 2, for ids 2 and 3; entries already stored
        // keep their state.
        assertEquals("1,2-NotRead,3-NotRead,", prefs().getString("GottenNotifications", null));
        assertEquals("2", ((TextView) dashBoard.findViewById(R.id.textViewNotificationCount)).getText().toString());
    }

    @Test
    public void laterRunWithNothingNewPostsNoNotification() {
        chooseTurkish();
        // All three ids are stored as read, so nothing is new.
        prefs().edit().putString("GottenNotifications", "1,2,3,").commit();
        startUp();
        DashBoardActivity dashBoard = launch(DashBoardActivity.class, new Intent());
        // The count is never filled here, so the test waits for the latest dialog to close
        // instead.
        idleUntil("the notifications", () -> !ShadowDialog.getLatestDialog().isShowing());

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("", ((TextView) dashBoard.findViewById(R.id.textViewNotificationCount)).getText().toString());
    }

    @Test
    public void leavingDuringTheFetchCountsItOnce() {
        chooseTurkish();
        prefs().edit().putString("GottenNotifications", "1,2-NotRead,").commit();
        startUp();
        // The fetches wait in a list, so the first is still in flight when the screen is left.
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor makes each AsyncTask's work wait in held until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        final Dialog first = ShadowDialog.getLatestDialog();
        // Leaving and returning while the first fetch is held is expected to start a second fetch
        // with its own dialog.
        controller.pause().stop().restart().resume();
        // Runs the held fetches in order, after the screen is back.
        held.forEach(Runnable::run);
        idleUntil("both dialogs to close", () -> !first.isShowing() && !ShadowDialog.getLatestDialog().isShowing());

        // Id 3 must appear once and the count must be 2, not a doubled entry from the two fetches.
        assertEquals("1,2-NotRead,3-NotRead,", prefs().getString("GottenNotifications", null));
        assertEquals("2", ((TextView) controller.get().findViewById(R.id.textViewNotificationCount)).getText().toString());
    }
}
