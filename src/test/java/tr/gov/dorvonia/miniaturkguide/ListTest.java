/*
 * Robolectric tests of the content list screen. openList builds the launch Intent with the type
 * id, the type and a caller extra, and title reads a row's title from the adapter. tap clicks a
 * row and returns the Intent the list then started. The first test reaches the list through the
 * dashboard's miniature button, checks the rows, narrows them with the search box and follows one
 * row into the detail screen. The second test opens other types directly and checks where their
 * rows lead.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import tr.gov.dorvonia.miniaturkguide.activity.ContentViewActivity;
import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.MainListActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;

public class ListTest extends AppTest {

    /**
     * Package-private so MapsTest can open the miniature list the same way; the "activity" extra
     * is always dashboard, as if the list had been opened from there.
     */
    static MainListActivity openList(String typeId, String type) {
        Intent intent = new Intent(context(), MainListActivity.class);
        intent.putExtra("ContentTypeId", typeId);
        intent.putExtra("ContentType", type);
        intent.putExtra("activity", "dashboard");
        return launch(MainListActivity.class, intent);
    }

    /**
     * getView with a null convertView inflates a new row, so the title is what the adapter would
     * show at that position, not what a row on screen holds.
     */
    private static String title(ListView listView, int position) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.textViewContentTitle)).getText().toString();
    }

    /**
     * The row view, position and id all use the same index; the result is the next activity the
     * list asked to start, or null if the click started none.
     */
    private static Intent tap(MainListActivity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void showsTheRecordsOfTheTypeAndSearchesTheirWords() {
        chooseTurkish();
        prefs().edit().putString("Notification", "false").commit();
        startUp();
        DashBoardActivity dashBoard = launch(DashBoardActivity.class, new Intent());
        dashBoard.findViewById(R.id.imgMiniatureButton).performClick();
        // The list is launched with the exact Intent the dashboard button started, so its extras
        // come from the dashboard's code rather than from openList.
        MainListActivity list = launch(MainListActivity.class, shadowOf(dashBoard).getNextStartedActivity());
        ListView listView = (ListView) list.findViewById(R.id.listView);

        assertEquals(context().getString(R.string.miniatures), ((TextView) list.findViewById(R.id.listTopic)).getText().toString());
        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("18 - Galata Kulesi", title(listView, 0));
        assertEquals("İstanbul", ((TextView) row.findViewById(R.id.textViewMainLocation)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imgContentProfile)).getDrawable() instanceof BitmapDrawable);

        ((EditText) list.findViewById(R.id.editTextSearch)).setText("NEMRUT");
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("20 - Nemrut Dağı", title(listView, 0));
        Intent detail = tap(list, 0);
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20", detail.getStringExtra("Id"));
        assertEquals("true", detail.getStringExtra("IsMiniature"));
        // The detail model is static, so it is cleared to make waitForTitle wait for record 20
        // rather than pass on one left by an earlier screen.
        DetailFragment.contentModel = null;
        DetailTest.waitForTitle(launch(MainActivity.class, detail), "20 - Nemrut Dağı");

        ((EditText) list.findViewById(R.id.editTextSearch)).setText("");
        // Clearing the search brings back all three rows.
        assertEquals(3, listView.getAdapter().getCount());
    }

    @Test
    public void otherTypesOpenAsNonMiniaturesAndEventsAsPages() {
        chooseTurkish();
        startUp();

        // Row 1 of type 2 is record 31, which opens the same detail screen as a miniature but with
        // IsMiniature "false".
        Intent area = tap(openList("2", "Entertainment"), 1);
        assertEquals(MainActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("31", area.getStringExtra("Id"));
        assertEquals("false", area.getStringExtra("IsMiniature"));

        // Rows of type 4 open ContentViewActivity instead, passing the type name as Activity and
        // the record id as ContentId.
        Intent event = tap(openList("4", "Activity"), 0);
        assertEquals(ContentViewActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("Activity", event.getStringExtra("Activity"));
        assertEquals("50", event.getStringExtra("ContentId"));
    }
}
