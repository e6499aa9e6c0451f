package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.NotificationListActivity;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;

public class NotificationListTest extends AppTest {

    @Test
    public void listsTheNotificationsAndMarksThemRead() {
        chooseTurkish();
        prefs().edit().putString("GottenNotifications", "1-NotRead,2-NotRead,").commit();
        startUp();
        final DashBoardActivity dashBoard = launch(DashBoardActivity.class, new Intent());
        final TextView badge = (TextView) dashBoard.findViewById(R.id.textViewNotificationCount);
        idleUntil("the badge", () -> badge.getText().toString().equals("3"));
        assertEquals(3, DashBoardActivity.notReadNotificationCount);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        final NotificationListActivity list = launch(NotificationListActivity.class, new Intent());
        final ListView listView = (ListView) list.findViewById(R.id.listView);
        idleUntil("the list", () -> listView.getAdapter() != null);

        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("Yaz konseri", ((TextView) row.findViewById(R.id.textViewNotificationTitle)).getText().toString());
        assertEquals("20.05.2027", ((TextView) row.findViewById(R.id.textViewNotificationDate)).getText().toString());
        assertEquals("Haziranda açık hava konseri.", ((TextView) row.findViewById(R.id.textViewNotificationDescription)).getText().toString());
        assertEquals("1,2,3,", prefs().getString("GottenNotifications", null));
        assertEquals(0, DashBoardActivity.notReadNotificationCount);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aFailedRequestSaysSoAndClosesTheScreen() {
        chooseTurkish();
        startUp();
        NotificationListActivity list = launch(NotificationListActivity.class, new Intent());
        list.apiTaskCompleted("GetAllNotifications", new ApiResponse(R.string.error_connection_timeout));
        assertTrue(list.isFinishing());
        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());

        DashBoardActivity dashBoard = launch(DashBoardActivity.class, new Intent());
        dashBoard.apiTaskCompleted("GetPushNotifications", new ApiResponse(R.string.error_connection_timeout));
        assertTrue(dashBoard.isFinishing());
    }
}
