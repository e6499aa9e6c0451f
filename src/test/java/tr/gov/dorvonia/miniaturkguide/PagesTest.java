/*
 * Robolectric tests of the contact, content page and about screens. assertCallsAfterAsking presses
 * a call button twice, answering the confirmation dialog No and then Yes, and checks what was
 * started each time. page and openPage build and launch ContentViewActivity with its Activity and
 * ContentId extras. Several tests feed replies straight into apiTaskCompleted under
 * GetContentDetailResponseByContentId. They use detailReply from the base class and edit its JSON
 * to be empty, partial or undated, or they deliver it after the screen is gone.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tr.gov.dorvonia.miniaturkguide.activity.AboutActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContactActivity;
import tr.gov.dorvonia.miniaturkguide.activity.ContentViewActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.ContactMapFragment;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;

public class PagesTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call button asks first: No calls nobody, Yes calls its number, or opens the dialer with
     * it while calls are not allowed.
     */
    private static void assertCallsAfterAsking(Activity activity, int button, String number, String action) {
        // Each press opens a new dialog, so the latest dialog is looked up again after every
        // click.
        activity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the answer", () -> true);
        // Answering No must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the answer", () -> true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // action is ACTION_DIAL while CALL_PHONE is not granted and ACTION_CALL after the grant;
        // the number is passed as a tel: URI.
        assertEquals(action, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    private static Intent page(String activity, String contentId) {
        // contentId may be null, as for the emergency page.
        return new Intent(context(), ContentViewActivity.class).putExtra("Activity", activity).putExtra("ContentId", contentId);
    }

    private static ContentViewActivity openPage(String activity, String contentId) {
        return launch(ContentViewActivity.class, page(activity, contentId));
    }

    @Test
    public void contactShowsTheParkAndCallsAfterAsking() {
        chooseTurkish();
        final ContactActivity contact = launch(ContactActivity.class, new Intent());
        // The contact text arrives asynchronously, so the test waits for a word from it before
        // reading the map.
        idleUntil("the contact text", () -> text(contact, R.id.textViewContactInfo).contains("Sütlüce"));
        GoogleMap map = MapsTest.mapIn(contact, R.id.fragmentParentViewGroupContact, R.id.mapContact).getMap();
        assertEquals("Miniatürk Açık Hava Müzesi", map.getMarkers().get(0).getTitle());
        assertEquals(41.0600416, map.getMarkers().get(0).getPosition().latitude, 1e-7);

        // The contact screen asks for CALL_PHONE when it opens.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        // Anything started so far is taken off the queue, so the No check later sees only what the
        // dialog started.
        shadowOf(contact).getNextStartedActivity();
        // A denial with request code 1 must show the warning toast.
        contact.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Gerekli izinler onaylanmadığı için uygulama düzgün çalışmayabilir.", ShadowToast.getTextOfLatestToast());

        // Before the grant, Yes opens the dialer; once grantPermissions runs, Yes places the call.
        assertCallsAfterAsking(contact, R.id.callPolice, "155", Intent.ACTION_DIAL);
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertCallsAfterAsking(contact, R.id.callMiniaturk, "+905550000000", Intent.ACTION_CALL);
    }

    @Test
    public void contactTakesEmptyPartialAndLateReplies() throws Exception {
        chooseTurkish();
        // setup() runs the activity through create, start and resume; the map fragment is then
        // driven by hand through its callback.
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        ContactMapFragment map = (ContactMapFragment) controller.get().getFragmentManager().findFragmentById(R.id.fragmentParentViewGroupContact);
        // The loading dialog is up, whether or not the page's own reply came already.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // show() puts the dialog up for certain, so the next assertion checks that the empty reply
        // itself dismissed it.
        dialog.show();

        // An empty JSON array must close the dialog without throwing.
        map.apiTaskCompleted("GetContentDetailResponseByContentId", new ApiResponse(new JSONArray()));
        assertFalse(dialog.isShowing());
        ApiResponse partial = detailReply("12");
        // A detail without LongDescription must be taken without an exception; no other outcome is
        // checked.
        partial.getResponseObject().getJSONObject(0).getJSONObject("contentDetail").remove("LongDescription");
        map.apiTaskCompleted("GetContentDetailResponseByContentId", partial);

        controller.pause().stop().destroy();
        // A reply arriving after destroy must not throw.
        map.apiTaskCompleted("GetContentDetailResponseByContentId", detailReply("12"));
    }

    @Test
    public void messageAndEventPagesShowTheirContent() {
        chooseTurkish();
        final ContentViewActivity message = openPage("Message", "11");
        idleUntil("the message", () -> text(message, R.id.textViewAboutContent).contains("hoş geldiniz"));
        assertEquals(context().getString(R.string.baskandan_mesaj), text(message, R.id.textViewContentTitle));
        // Message pages hide the date line.
        assertEquals(View.GONE, message.findViewById(R.id.textViewDateContent).getVisibility());
        idleUntil("the image", () -> ((ImageView) message.findViewById(R.id.imgViewAboutContent)).getDrawable() instanceof BitmapDrawable);

        final ContentViewActivity event = openPage("Activity", "50");
        idleUntil("the event", () -> text(event, R.id.textViewDateContent).length() > 0);
        assertEquals("Yaz Konseri", text(event, R.id.textViewTitleContent));
        // An event shows its start and end dates joined by " - ".
        assertEquals("01.06.2027 - 30.06.2027", text(event, R.id.textViewDateContent));

        final ContentViewActivity about = openPage("About", "10");
        idleUntil("the about text", () -> text(about, R.id.textViewAboutContent).contains("minyatür parkıdır"));
        assertEquals(context().getString(R.string.miniaturk_hakkinda), text(about, R.id.textViewContentTitle));
    }

    @Test
    public void emergencyPageCallsAfterAskingAndAFailedPageCloses() {
        chooseTurkish();
        // The emergency page needs no content id and shows its call buttons without loading
        // anything.
        ContentViewActivity emergency = openPage("Emergency", null);
        assertEquals(context().getString(R.string.acil_durumlar), text(emergency, R.id.textViewContentTitle));
        assertCallsAfterAsking(emergency, R.id.callEmergency, "112", Intent.ACTION_DIAL);
        shadowOf(emergency.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertCallsAfterAsking(emergency, R.id.callFireDepartment, "110", Intent.ACTION_CALL);

        final ContentViewActivity missing = openPage("Message", "999");
        // A content id the service has no record for makes the page finish with the connection
        // error toast.
        idleUntil("the page to close", () -> missing.isFinishing());
        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesTakeLateUndatedAndPartialReplies() throws Exception {
        chooseTurkish();
        // A reply that comes after the page was left is dropped.
        ActivityController<ContentViewActivity> left = Robolectric.buildActivity(ContentViewActivity.class, page("About", "10")).setup();
        // The reply is delivered after destroy; the test passes as long as apiTaskCompleted does
        // not throw.
        left.pause().stop().destroy();
        left.get().apiTaskCompleted("GetContentDetailResponseByContentId", detailReply("10"));

        ContentViewActivity message = openPage("Message", "11");
        ApiResponse undated = detailReply("11");
        // A JSON null StartDate hides the date line, yet the long text is still shown.
        undated.getResponseObject().getJSONObject(0).put("StartDate", JSONObject.NULL);
        message.apiTaskCompleted("GetContentDetailResponseByContentId", undated);
        assertEquals(View.GONE, message.findViewById(R.id.textViewDateContent).getVisibility());
        assertTrue(text(message, R.id.textViewAboutContent).contains("hoş geldiniz"));

        ApiResponse partial = detailReply("11");
        partial.getResponseObject().getJSONObject(0).getJSONObject("contentDetail").remove("LongDescription");
        // Without LongDescription the page finishes with the connection error toast instead of
        // showing a partial page.
        message.apiTaskCompleted("GetContentDetailResponseByContentId", partial);
        assertTrue(message.isFinishing());
        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutLoadsTheVideoAndTheText() {
        chooseTurkish();
        final AboutActivity about = launch(AboutActivity.class, new Intent());
        WebView webView = (WebView) about.findViewById(R.id.webViewVideo);
        // The video is loaded as HTML data that embeds the video page address, not as a direct URL
        // load.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://guide.example/pages/video.aspx"));
        idleUntil("the about text", () -> text(about, R.id.textViewAboutTrailer).contains("minyatür parkıdır"));

        about.findViewById(R.id.imgBackButton).performClick();
        // The back button finishes the activity.
        assertTrue(about.isFinishing());
    }
}
