package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tr.gov.dorvonia.miniaturkguide.activity.AboutActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContactActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContentViewActivity;

public class PagesTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each call button asks first: No calls nobody, Yes calls its number. */
    private static void assertCallsAfterAsking(Activity activity, int button, String number) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the answer", () -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the answer", () -> true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    private static ContentViewActivity openPage(String activity, String contentId) {
        Intent intent = new Intent(context(), ContentViewActivity.class).putExtra("Activity", activity).putExtra("ContentId", contentId);
        return launch(ContentViewActivity.class, intent);
    }

    @Test
    public void contactShowsTheParkAndCallsAfterAsking() {
        chooseTurkish();
        final ContactActivity contact = launch(ContactActivity.class, new Intent());
        idleUntil("the contact text", () -> text(contact, R.id.textViewContactInfo).contains("Sütlüce"));
        GoogleMap map = MapsTest.mapIn(contact, R.id.fragmentParentViewGroupContact, R.id.mapContact).getMap();
        assertEquals("Miniatürk Açık Hava Müzesi", map.getMarkers().get(0).getTitle());
        assertEquals(41.0600416, map.getMarkers().get(0).getPosition().latitude, 1e-7);

        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(contact).getNextStartedActivity();
        contact.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Gerekli izinler onaylanmadığı için uygulama düzgün çalışmayabilir.", ShadowToast.getTextOfLatestToast());

        assertCallsAfterAsking(contact, R.id.callPolice, "155");
        assertCallsAfterAsking(contact, R.id.callMiniaturk, "+905550000000");
    }

    @Test
    public void messageAndEventPagesShowTheirContent() {
        chooseTurkish();
        final ContentViewActivity message = openPage("Message", "11");
        idleUntil("the message", () -> text(message, R.id.textViewAboutContent).contains("hoş geldiniz"));
        assertEquals(context().getString(R.string.baskandan_mesaj), text(message, R.id.textViewContentTitle));
        assertEquals(View.GONE, message.findViewById(R.id.textViewDateContent).getVisibility());
        idleUntil("the image", () -> ((ImageView) message.findViewById(R.id.imgViewAboutContent)).getDrawable() instanceof BitmapDrawable);

        final ContentViewActivity event = openPage("Activity", "50");
        idleUntil("the event", () -> text(event, R.id.textViewDateContent).length() > 0);
        assertEquals("Yaz Konseri", text(event, R.id.textViewTitleContent));
        assertEquals("01.06.2027 - 30.06.2027", text(event, R.id.textViewDateContent));

        final ContentViewActivity about = openPage("About", "10");
        idleUntil("the about text", () -> text(about, R.id.textViewAboutContent).contains("minyatür parkıdır"));
        assertEquals(context().getString(R.string.miniaturk_hakkinda), text(about, R.id.textViewContentTitle));
    }

    @Test
    public void emergencyPageCallsAfterAskingAndAFailedPageCloses() {
        chooseTurkish();
        ContentViewActivity emergency = openPage("Emergency", null);
        assertEquals(context().getString(R.string.acil_durumlar), text(emergency, R.id.textViewContentTitle));
        assertCallsAfterAsking(emergency, R.id.callEmergency, "112");
        assertCallsAfterAsking(emergency, R.id.callFireDepartment, "110");

        final ContentViewActivity missing = openPage("Message", "999");
        idleUntil("the page to close", () -> missing.isFinishing());
        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutLoadsTheVideoAndTheText() {
        chooseTurkish();
        final AboutActivity about = launch(AboutActivity.class, new Intent());
        WebView webView = (WebView) about.findViewById(R.id.webViewVideo);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://guide.example/pages/video.aspx"));
        idleUntil("the about text", () -> text(about, R.id.textViewAboutTrailer).contains("minyatür parkıdır"));

        about.findViewById(R.id.imgBackButton).performClick();
        assertTrue(about.isFinishing());
    }
}
