/*
 * Shows the detail screen for one guide record: its title, location, HTML description, a swipeable
 * image slider with dot indicator, an optional audio player and an optional VR button. On view
 * creation, initActivity reads the requested id from MainActivity.extras, wires the listeners and
 * the player, and starts the VR check. The static contentModel is then either reused when it
 * already holds that id, or a detail request is sent and apiTaskCompleted parses the reply before
 * setComponentValues fills the views and starts the image downloads. Slider bitmaps live in the
 * shared SplashScreenActivity.sliderImages, which is cleared whenever a different record is
 * loaded. Audio is prepared on first play by ContentAudioPlayer, a one-second Handler loop moves
 * the seek bar, and onPause and onResume release and recreate the MediaPlayer.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.activity.ImageDeneme;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.helper.BitmapDownloaderTaskContent;
import tr.gov.dorvonia.miniaturkguide.helper.BitmapDownloaderTaskSlider;
import tr.gov.dorvonia.miniaturkguide.helper.DotsProgressBar;
import tr.gov.dorvonia.miniaturkguide.helper.DownloaderAsyncListener;
import tr.gov.dorvonia.miniaturkguide.model.ContentAudio;
import tr.gov.dorvonia.miniaturkguide.model.ContentImage;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;
import tr.gov.dorvonia.miniaturkguide.model.VisitedHistoryModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

/**
 * Acts as the listener for its own API replies, the seek bar, the navigation buttons, slider
 * downloads and image swipes, so every callback below works on the same fields.
 */
public class DetailFragment extends Fragment implements AsyncListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, DownloaderAsyncListener, View.OnTouchListener {

    private DotsProgressBar progressBar;
    private LinearLayout mediaPlayerLinearLayout;
    private ProgressDialog progress;
    private MediaPlayer mediaPlayer;
    /**
     * True while the current player has no prepared audio; a play press then runs
     * ContentAudioPlayer instead of only resuming.
     */
    private boolean intialStage = true;
    /**
     * Button state: true from a play press until pause, completion or a failed load sets it back.
     */
    private boolean playPause;
    /**
     * Gate for the progress loop: run calls seekUpdation, which posts run again, only while this
     * is true, so setting it false ends the loop at its next tick.
     */
    private boolean isValidMediaPlayer = true;
    private SeekBar seekBar;
    private Handler seekHandler = new Handler();
    ImageButton btnVR;
    private TextView textViewCurrentTime;
    private TextView textViewTotalTime;
    private TextView textViewCurrentAudioLanguage;
    private TextView textViewFragTitle;
    private TextView textViewFragLocation;
    private TextView textViewFrag;
    private ImageButton imgButtonNextMiniature;
    private ImageButton imgButtonPreMiniature;
    private ImageView imgViewFrag;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ImageButton imgPlayPauseButton;
    private String isMiniature;
    /**
     * Static, so these outlive this instance: onCreateView reuses them when the next fragment asks
     * for the same id, and the navigation buttons read the neighbour ids from contentModel.
     */
    public static String contentModelId;
    public static ContentModel contentModel;
    public static ContentAudio contentAudio;
    /**
     * Image list of the loaded record, set by setComponentValues.
     */
    List<ContentImage> imgPath;
    /**
     * Index of the slider image on screen, kept between 0 and sliderImages.size() - 1 by the
     * wrap-around in onTouch.
     */
    private int iCounter = 0;
    Animation animationReverse;
    /**
     * Pointer position at ACTION_DOWN, compared with the one at ACTION_UP to tell the swipe
     * direction.
     */
    float initialX, initialY;
    /**
     * True once this record is found in visitedArray or has been reported, so later play presses
     * skip the visit report.
     */
    private boolean isVisited = false;
    LinearLayout linearVR;
    /**
     * Base of the VR check; initActivity appends the record id and passes the result to getEvents.
     */
    String VRurl = "https://mobilservis.dorvonia.gov.tr/miniaturk/v1/vr/check?imageId=";
    OkHttpClient okclient = new OkHttpClient();

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (isValidMediaPlayer) {
                seekUpdation();
            }
        }
    };

    /**
     * Removes whatever fragment sits in the parent container when this view goes away, unless the
     * whole activity is finishing, then asks for a garbage collection.
     */
    @Override
    public void onDestroyView() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        if (!getActivity().isFinishing()) {
            if (fragment != null) {
                ft.remove(fragment);
                // The view also goes when the activity is recreated after saving its state.
                ft.commitAllowingStateLoss();
            }
        }
        System.gc();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.detail_fragment_ibb, parentViewGroup, false);
        progressBar = (DotsProgressBar) rootView.findViewById(R.id.dotsProgressBar);
        mediaPlayerLinearLayout = (LinearLayout) rootView.findViewById(R.id.mediaPlayer);
        imgButtonNextMiniature = (ImageButton) rootView.findViewById(R.id.imgNextButton);
        imgButtonPreMiniature = (ImageButton) rootView.findViewById(R.id.imgPreviousButton);
        textViewFrag = (TextView) rootView.findViewById(R.id.textViewFrag);
        imgViewFrag = (ImageView) rootView.findViewById(R.id.imgViewFragDetail);
        imgPlayPauseButton = (ImageButton) rootView.findViewById(R.id.imgPlayPauseButton);
        textViewFragTitle = (TextView) rootView.findViewById(R.id.textViewFragTitle);
        textViewFragLocation = (TextView) rootView.findViewById(R.id.textViewFragLocation);
        textViewCurrentTime = (TextView) rootView.findViewById(R.id.textViewCurrentTime);
        textViewTotalTime = (TextView) rootView.findViewById(R.id.textViewTotalTime);
        textViewCurrentAudioLanguage = (TextView) rootView.findViewById(R.id.textViewCurrentAudioLanguage);
        seekBar = (SeekBar) rootView.findViewById(R.id.mediaPlayerSeekBar);
        linearVR = (LinearLayout) rootView.findViewById(R.id.linearVR);
        // Kept hidden until the VR check answers with status 200.
        linearVR.setVisibility(View.GONE);
        btnVR = (ImageButton) rootView.findViewById(R.id.btnVR);
        // Opens ImageDeneme for the record id held in the static contentModelId at the moment of
        // the click.
        btnVR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), ImageDeneme.class);
                i.putExtra("imageId", contentModelId);
                startActivity(i);

            }
        });


        // Must run before the branches below, since it sets prefs, progress and contentModelId,
        // which they use.
        initActivity();

        // No cached record: the old slider bitmaps are cleared and a detail request is sent.
        // apiTaskCompleted continues once the reply arrives, and the loading dialog stays up until
        // then.
        if (contentModel == null) {
            SplashScreenActivity.sliderImages.clear();
            ApiParam apiParam = new ApiParam("GetContentDetailResponseByContentId");
            apiParam.setActionType(2);
            // An empty AppLanguage selects AppLanguageId=1 and any other value selects 2; the
            // audio guide language is passed on as stored.
            if (prefs.getString("AppLanguage", null).equals("")) {
                apiParam.setParams("ContentId=" + contentModelId + "&AppLanguageId=1&AudioGuideLanguageId=" + prefs.getString("AudioLanguage", null) + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
            } else {
                apiParam.setParams("ContentId=" + contentModelId + "&AppLanguageId=2&AudioGuideLanguageId=" + prefs.getString("AudioLanguage", null) + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
            }
            AsyncClient client = new AsyncClient(apiParam, this);
            client.execute();
            progress.setMessage(getResources().getString(R.string.loading));
            progress.show();
        } else if (contentModel.getId() != Integer.valueOf(contentModelId)) {
            SplashScreenActivity.sliderImages.clear();
            ApiParam apiParam = new ApiParam("GetContentDetailResponseByContentId");
            apiParam.setActionType(2);
            if (prefs.getString("AppLanguage", null).equals("")) {
                apiParam.setParams("ContentId=" + contentModelId + "&AppLanguageId=1&AudioGuideLanguageId=" + prefs.getString("AudioLanguage", null) + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
            } else {
                apiParam.setParams("ContentId=" + contentModelId + "&AppLanguageId=2&AudioGuideLanguageId=" + prefs.getString("AudioLanguage", null) + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
            }
            AsyncClient client = new AsyncClient(apiParam, this);
            client.execute();
            progress.setMessage(getResources().getString(R.string.loading));
            progress.show();
        } else {
            // Same record as the cached one: the views are filled from contentModel and from the
            // bitmaps already in sliderImages, without a request.
            if (contentAudio.getId() == 0)
                mediaPlayerLinearLayout.setVisibility(View.GONE);

            textViewFragTitle.setText(contentModel.getContentTitle().toString());
            textViewFragLocation.setText(contentModel.getMainLocationName().toString());

            // No image shows a placeholder, and one image is shown without dots. Two or more show
            // the first with one dot per image; for example, three bitmaps give three dots with
            // the first marked.
            if (SplashScreenActivity.sliderImages.size() == 0) {
                imgViewFrag.setImageResource(R.drawable.view_img);
                progressBar.setDotsCount(0);
            } else if (SplashScreenActivity.sliderImages.size() == 1) {
                imgViewFrag.setImageBitmap(SplashScreenActivity.sliderImages.get(0));
                progressBar.setDotsCount(0);
            } else {
                imgViewFrag.setImageBitmap(SplashScreenActivity.sliderImages.get(0));
                progressBar.setDotsCount(SplashScreenActivity.sliderImages.size());
                progressBar.setStep(0);
            }
            textViewFrag.setText(Html.fromHtml(contentModel.getLongDescription()));
            textViewFrag.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return rootView;
    }

    /**
     * Asks the VR endpoint whether the record has a VR view and shows or hides linearVR by the
     * status code. The request goes out with an apikey header and is queued on OkHttp's own
     * threads, so this method returns at once.
     */
    public void getEvents(String url) {

        Request request = new Request.Builder()
                .addHeader("apikey", "YOUR_API_KEY")
                .url(url)
                .get()
                .build();

        okclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback runs on an OkHttp background thread, so view changes are posted to
                // the UI thread; a screen already left has no activity and nothing to change.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }

                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only the status is read, so the body is closed at once.
                response.close();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 shows the VR row and a 404 hides it; any other code leaves the row
                        // as it was, which is hidden from onCreateView.
                        if (response.code() == 200) {

                            linearVR.setVisibility(View.VISIBLE);
                        } else if (response.code() == 404) {
                            linearVR.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a visit of the loaded record together with the beacon info gathered in MainActivity.
     * It then resets that beacon state and adds the id to visitedArray, so setComponentValues in a
     * later instance marks the record as visited. The request is built without this fragment as
     * listener.
     */
    public void postClientVisit() {
        ApiParam apiParam = new ApiParam("PostClientVisit");
        apiParam.setActionType(9);
        apiParam.setParams("ContentId=" + contentModel.getId()
                + "&BeaconInfo=" + MainActivity.beaconIDs
                + "&AudioGuideLanguageId=" + prefs.getString("AudioLanguage", null)
                + "&SessionKey=" + SplashScreenActivity.sessionKey
                + "&ApplicationKey=" + "YOUR_APPLICATION_KEY");
        AsyncClient client = new AsyncClient(apiParam);
        client.execute();
        MainActivity.beaconIDs = "";
        MainActivity.getOnceBeaconId = true;

        VisitedHistoryModel visitedHistoryModel = new VisitedHistoryModel();
        visitedHistoryModel.setId(contentModel.getId());
        SplashScreenActivity.visitedArray.add(visitedHistoryModel);
    }

    private void initActivity() {

        // The requested record comes from the static MainActivity.extras, which onClick rewrites
        // before creating the next fragment.
        isMiniature = MainActivity.extras.getString("IsMiniature");
        contentModelId = MainActivity.extras.getString("Id");

        prefs = getActivity().getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        seekBar.setOnSeekBarChangeListener(this);
        imgButtonNextMiniature.setOnClickListener(this);
        imgButtonPreMiniature.setOnClickListener(this);
        imgViewFrag.setOnTouchListener(this);

        progressBar.setDotsCount(0);

        // Turns the stored audio language id into a display name. An id outside 1 to 9, including
        // a missing preference, which String.valueOf turns into "null", is shown unchanged.
        String appAudioLanguage = String.valueOf(prefs.getString("AudioLanguage", null));
        switch (appAudioLanguage) {
            case "1":
                appAudioLanguage = "Türkçe";
                break;
            case "2":
                appAudioLanguage = "English";
                break;
            case "3":
                appAudioLanguage = "العربية";
                break;
            case "4":
                appAudioLanguage = "Deutsch";
                break;
            case "5":
                appAudioLanguage = "Français";
                break;
            case "6":
                appAudioLanguage = "فارسی";
                break;
            case "7":
                appAudioLanguage = "Español";
                break;
            case "8":
                appAudioLanguage = "Pусский";
                break;
            case "9":
                appAudioLanguage = "日本人";
        }

        textViewCurrentAudioLanguage.setText(getResources().getString(R.string.app_audio_language) + " : " + appAudioLanguage);

        // The player row is hidden only when the extra is the text "false".
        if (isMiniature.equals("false"))
            mediaPlayerLinearLayout.setVisibility(View.GONE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        imgPlayPauseButton.setOnClickListener(pausePlay);
        // Starts the once-a-second progress loop; nothing plays yet, so the first ticks only
        // reschedule.
        seekUpdation();
        seekBar.setProgress(0);
        // The VR check runs on every view creation, whether the record is cached or not.
        getEvents(VRurl + contentModelId);


    }

    /**
     * Fills the views from contentModel and contentAudio after a reply. The first big image goes
     * straight into the image view, and one slider download per image, given the count, its index
     * and this fragment, is started for sliderImages. With two or more images the dots are set up
     * here and the dialog is left for onComplete; with one or none the dialog is closed here.
     */
    public void setComponentValues() {

        imgPath = contentModel.getDetailListImagePath();

        if (imgPath.size() > 0) {
            new BitmapDownloaderTaskContent(imgViewFrag).execute(imgPath.get(0).getBigImagePath());
            for (int i = 0; i < imgPath.size(); i++) {
                new BitmapDownloaderTaskSlider(imgPath.size(), i, this).execute(imgPath.get(i).getBigImagePath()); //Slider içindeki Resimlerin Asenkron Yüklenmesi
            }
        }

        if (imgPath.size() <= 1) {
            if (progress.isShowing()) {
                progressBar.setDotsCount(0);
                progress.cancel();
            }
        } else {
            progressBar.setDotsCount(imgPath.size()); //Slider içindeki Resim Sayısına Göre ProgressBar
            progressBar.setStep(0);
        }

        //------------------------------------------------CONTENT LAYOUTA GELEN TEXT-------------------------
        textViewFragTitle.setText(contentModel.getContentTitle().toString());
        textViewFragLocation.setText(contentModel.getMainLocationName().toString());
        textViewFrag.setText(Html.fromHtml(contentModel.getLongDescription().toString()));
        textViewFrag.setMovementMethod(LinkMovementMethod.getInstance());
        //-----------------------------------------------------------------------------------------------------
        if (contentAudio.getId() == 0)
            mediaPlayerLinearLayout.setVisibility(View.GONE);
        else
            mediaPlayerLinearLayout.setVisibility(View.VISIBLE);

        // Marks the record as visited if an earlier play already reported it, so pausePlay does
        // not post it again.
        for (int i = 0; i < SplashScreenActivity.visitedArray.size(); i++) {
            if (SplashScreenActivity.visitedArray.get(i).getId() == contentModel.getId())
                isVisited = true;
        }

    }

    /**
     * Builds fresh static contentModel and contentAudio from the reply. Each element of the
     * response array writes into the same two objects and calls setComponentValues, so with
     * several elements the last one ends up on screen.
     */
    @Override
    public void apiTaskCompleted(String action, ApiResponse result) {
        JSONObject contentModelJSON;
        JSONObject contentDetail;
        JSONArray contentImages;
        JSONObject contentAudioJSON;

        contentModel = new ContentModel();
        contentAudio = new ContentAudio();

        if (result.isSuccess()) {
            final JSONArray contentComponents = result.getResponseObject();
            for (int i = 0; i < contentComponents.length(); i++) {
                try {
                    contentAudioJSON = null;
                    contentModelJSON = (JSONObject) contentComponents.get(i);
                    contentImages = contentModelJSON.getJSONArray("contentImages");
                    contentDetail = contentModelJSON.getJSONObject("contentDetail");
                    // A JSON null reads back through getString as the text "null", so absent parts
                    // are detected by that text.
                    if (!contentModelJSON.getString("contentAudio").equals("null"))
                        contentAudioJSON = contentModelJSON.getJSONObject("contentAudio");

                    // Next and previous ids are each stored when they exist; a "null" one is not set.
                    if (!contentModelJSON.getString("NextContentId").equals("null"))
                        contentModel.setNextContentId(contentModelJSON.getString("NextContentId"));
                    if (!contentModelJSON.getString("PreviousContentId").equals("null"))
                        contentModel.setPreviousContentId(contentModelJSON.getString("PreviousContentId"));

                    List<ContentImage> contentImageList = new ArrayList<>();
                    JSONObject contentImageJSON = null;

                    // One ContentImage per entry; each path gets the base from R.string.url put in
                    // front of it.
                    for (int j = 0; j < contentImages.length(); j++) {
                        contentImageJSON = (JSONObject) contentImages.get(j);
                        ContentImage contentImage = new ContentImage();
                        contentImage.setId(contentImageJSON.getInt("Id"));
                        contentImage.setContentId(contentDetail.getInt("Id"));
                        contentImage.setOriginalImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("OriginalImagePath"));
                        // BigImagePath is optional. When it is missing, the original image stands in
                        // for it, since the slider uses the big path.
                        if (contentImageJSON.has("BigImagePath")) {
                            contentImage.setBigImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("BigImagePath"));
                        } else {
                            contentImage.setBigImagePath(contentImage.getOriginalImagePath());
                        }
                        contentImage.setSmallImagePath(getResources().getString(R.string.url) + contentImageJSON.getString("SmallImagePath"));
                        contentImage.setImageY(contentImageJSON.getString("ImageY"));
                        contentImage.setImageX(contentImageJSON.getString("ImageX"));
                        contentImage.setImageY2(contentImageJSON.getString("ImageY2"));
                        contentImage.setImageX2(contentImageJSON.getString("ImageX2"));
                        contentImage.setCreatedUserId(contentImageJSON.getInt("CreatedUserId"));
                        contentImage.setStatusId(contentImageJSON.getInt("StatusId"));

                        contentImageList.add(contentImage);
                    }

                    contentModel.setId(contentDetail.getInt("Id"));
                    contentModel.setGuid(contentDetail.getString("Guid"));
                    contentModel.setContentTitle(contentDetail.getString("ContentTitle"));
                    contentModel.setShortDescription(contentDetail.getString("ShortDescription"));
                    contentModel.setLongDescription(contentDetail.getString("LongDescription"));
                    contentModel.setContentUrl(contentDetail.getString("ContentURL"));
                    contentModel.setContentWords(contentDetail.getString("ContentWords"));
                    contentModel.setMainLocationName(contentDetail.getString("MainLocationName"));
                    contentModel.setDetailListImagePath(contentImageList);
                    contentModel.setContentTypeId(contentDetail.getInt("ContentTypeId"));
                    contentModel.setCreatedUserId(contentDetail.getInt("CreatedUserId"));
                    contentModel.setStatusId(contentDetail.getInt("StatusId"));

                    if (contentAudioJSON != null) {
                        contentAudio.setId(contentAudioJSON.getInt("Id"));
                        contentAudio.setGuid(contentAudioJSON.getString("Guid"));
                        contentAudio.setContentId(contentDetail.getInt("Id"));
                        contentAudio.setDescription(contentAudioJSON.getString("Description"));
                        contentAudio.setAudioPath(getResources().getString(R.string.url) + contentAudioJSON.getString("AudioPath"));
                        contentAudio.setLanguageId(contentAudioJSON.getInt("LanguageId"));
                        contentAudio.setCreatedUserId(contentAudioJSON.getInt("CreatedUserId"));
                        contentAudio.setStatusId(contentAudioJSON.getInt("StatusId"));
                    }

                    // Coordinates are stored only when LatLng is non-empty text.
                    if (contentDetail.getString("Lattitude") != null && contentDetail.getString("Longtitude") != null && !contentDetail.getString("LatLng").equals("")) {
                        contentModel.setLattitude(contentDetail.getDouble("Lattitude"));
                        contentModel.setLongtitude(contentDetail.getDouble("Longtitude"));
                        contentModel.setLatLng(contentDetail.getString("LatLng"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without the fields up to the image list the views can't be filled, so the
                    // reply is taken as a failed one and the half-filled model is dropped.
                    if (contentModel.getDetailListImagePath() == null) {
                        contentModel = null;
                        onError();
                        return;
                    }
                }
                // This runs even when a later field failed to parse, so the views are filled with
                // whatever was set before the failure.
                setComponentValues();
            }
        } else {
            // A failed request shows the connection error and closes the activity. The toast is
            // skipped below API 23, where Fragment.getContext does not exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Only drags by the user seek. Updates from seekUpdation pass fromUser as false, so they never
     * push the position back into the player. Progress is in milliseconds, because the bar's
     * maximum is set to the duration.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Moves the bar and the current time while audio plays, and always schedules run again a
     * second later. run calls back here while isValidMediaPlayer is true, which forms a loop that
     * onPause ends.
     */
    public void seekUpdation() {
        if (mediaPlayer.isPlaying()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            textViewCurrentTime.setText(getTimeString(mediaPlayer.getCurrentPosition()));
        }
        seekHandler.postDelayed(run, 1000);
    }

    /**
     * Formats milliseconds as minutes:seconds, with seconds always two digits and minutes padded
     * below ten. For example, 125000 gives 2 minutes 5 seconds, "02:05", and 660000 gives "11:00".
     */
    private String getTimeString(int timeInt) {

        String time = "";
        if ((timeInt / 60000) < 10) {
            time = "0" + String.valueOf(timeInt / 60000) + ":";

            // A remainder under 10000 means fewer than ten seconds past the minute, so a leading
            // zero is added.
            if (timeInt % 60000 < 10000)
                time += "0" + String.valueOf((timeInt / 1000) % 60);
            else
                time += String.valueOf((timeInt / 1000) % 60);
        } else {
            time = String.valueOf(timeInt / 60000) + ":";

            if (timeInt % 60000 < 10000)
                time += "0" + String.valueOf((timeInt / 1000) % 60);
            else
                time += String.valueOf((timeInt / 1000) % 60);
        }

        return time;
    }

    /**
     * Opens the neighbour record by swapping in a new DetailFragment. The new instance reads its
     * id from MainActivity.extras in initActivity, so the extras must be rewritten before the
     * transaction commits. sliderImages is cleared so the old bitmaps are not shown for the new
     * record.
     */
    @Override
    public void onClick(View v) {

        // The first or last record may have no neighbour on one side; that button does nothing.
        if ((v.getId() == R.id.imgNextButton ? contentModel.getNextContentId() : contentModel.getPreviousContentId()) == null)
            return;
        DetailFragment detail = new DetailFragment();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        MainActivity.extras.remove("Id");
        MainActivity.extras.remove("IsMiniature");

        switch (v.getId()) {
            case R.id.imgNextButton:
                MainActivity.extras.putString("Id", contentModel.getNextContentId());
                break;
            case R.id.imgPreviousButton:
                MainActivity.extras.putString("Id", contentModel.getPreviousContentId());
                break;
        }
        SplashScreenActivity.sliderImages.clear();
        // Neighbours are opened as miniatures, so initActivity keeps the player row;
        // setComponentValues still hides it when there is no audio.
        MainActivity.extras.putString("IsMiniature", "true");
        detail.setArguments(intent.getExtras());
        // This fragment is removed first, then the container's content is replaced with the new
        // instance.
        getFragmentManager().beginTransaction().remove(DetailFragment.this).commit();
        getFragmentManager().beginTransaction().replace(R.id.fragmentParentViewGroup, detail).commit();
    }


    /**
     * Called through DownloaderAsyncListener. It closes the loading dialog and clears
     * MainActivity.isItFound only if the dialog is still open, so later calls change nothing.
     */
    @Override
    public void onComplete(boolean answer) {
        if (progress.isShowing()) {
            progress.cancel();
            MainActivity.isItFound = false;
        }
    }

    /**
     * Handled like a failed reply: an error toast on API 23 and later, then the activity closes.
     * apiTaskCompleted also calls this when the required fields fail to parse.
     */
    @Override
    public void onError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    /**
     * Turns a horizontal swipe on the image into a slider step, with a fade and a dot update.
     * Returning true consumes ACTION_DOWN, which the view needs in order to receive the matching
     * ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                initialX = event.getX();
                initialY = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float finalX = event.getX();

                // Finger moved right: show the next image, wrapping past the end. With three
                // images, index 2 becomes 3 and wraps to 0.
                if (initialX < finalX) {
                    if (SplashScreenActivity.sliderImages.size() > 1) {
                        iCounter++;
                        animationReverse = AnimationUtils.loadAnimation(getActivity().getApplication().getApplicationContext(), R.anim.fade);
                        imgViewFrag.startAnimation(animationReverse);
                        if (iCounter > SplashScreenActivity.sliderImages.size() - 1) {
                            iCounter = 0;
                        }
                        // Posts run on the view's handler, so seekUpdation is called half a second
                        // later.
                        imgViewFrag.getHandler().postDelayed(run, 500);
                        imgViewFrag.setImageBitmap(SplashScreenActivity.sliderImages.get((iCounter)));
                        progressBar.setStep(iCounter);
                    }
                }

                // Finger moved left: show the previous image, wrapping from the first to the last.
                // With three images, index 0 becomes -1 and then 2. An unchanged X moves nothing.
                if (initialX > finalX) {
                    if (SplashScreenActivity.sliderImages.size() > 1) {
                        iCounter--;
                        animationReverse = AnimationUtils.loadAnimation(getActivity().getApplication().getApplicationContext(), R.anim.fade);
                        imgViewFrag.startAnimation(animationReverse);
                        if (iCounter < 0) {
                            iCounter = SplashScreenActivity.sliderImages.size() - 1;
                        }
                        imgViewFrag.getHandler().postDelayed(run, 500);
                        imgViewFrag.setImageBitmap(SplashScreenActivity.sliderImages.get((iCounter)));
                        progressBar.setStep(iCounter);
                    }
                }
                break;
            }

            default:
                break;
        }

        return true;
    }

    private View.OnClickListener pausePlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A record is reported once, and not when it is already among the visits.
            if (!isVisited) {
                postClientVisit();
            }
            // Play: the first press after a reset prepares the audio in ContentAudioPlayer, which
            // starts it; later presses resume the prepared player.
            if (!playPause) {
                imgPlayPauseButton.setImageResource(R.mipmap.btn_pause);
                if (intialStage)
                    new ContentAudioPlayer().execute(contentAudio.getAudioPath());
                else {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
                playPause = true;
                isVisited = true;
            } else {
                // Pause keeps the position, so the next play resumes from there.
                imgPlayPauseButton.setImageResource(R.mipmap.btn_playy);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playPause = false;
            }
        }
    };

    /**
     * Frees the player whenever the fragment leaves the foreground, so the audio stops. Clearing
     * isValidMediaPlayer makes the next run do nothing, which ends the progress loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isValidMediaPlayer = false;
        }
    }

    /**
     * After onPause released the player, a new one is made and the progress loop starts again; the
     * audio is prepared anew on the next play.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            intialStage = true;
            playPause = false;
            imgPlayPauseButton.setImageResource(R.mipmap.btn_playy);
            isValidMediaPlayer = true;
            // Drops a run still pending on seekHandler before the loop is restarted.
            seekHandler.removeCallbacks(run);
            seekUpdation();
        }
    }

    /**
     * Sets the audio URL on the shared mediaPlayer and prepares it off the UI thread behind its
     * own loading dialog, then starts playback and sizes the seek bar back on the UI thread. Only
     * pausePlay starts it, and only while intialStage is true.
     */
    class ContentAudioPlayer extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progress = new ProgressDialog(getActivity());

        public ContentAudioPlayer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(getResources().getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;

            try {
                mediaPlayer.setDataSource(params[0]);
                // On completion the player is stopped and reset, and intialStage returns to true,
                // so the next play prepares the source again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        imgPlayPauseButton.setImageResource(R.mipmap.btn_playy);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });
                // prepare blocks until the stream is ready, which is why it runs in
                // doInBackground.
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", String.valueOf(e.getMessage()));
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }

            // Any of the caught failures gives false, and onPostExecute then resets the player
            // instead of starting it.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progress.isShowing()) {
                progress.cancel();
            }
            // Audio that could not be loaded is not started: the button offers play again and
            // the reset player can take the data source on the next press.
            if (!result) {
                imgPlayPauseButton.setImageResource(R.mipmap.btn_playy);
                playPause = false;
                mediaPlayer.reset();
                return;
            }
            mediaPlayer.start();
            // The bar's range is the duration in milliseconds, matching the positions used by
            // seekUpdation and onProgressChanged.
            seekBar.setMax(mediaPlayer.getDuration());
            textViewTotalTime.setText(getTimeString(mediaPlayer.getDuration()));
            intialStage = false;
            isValidMediaPlayer = true;
        }
    }
}
