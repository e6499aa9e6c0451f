package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.helper.BitmapDownloaderTask;
import tr.gov.dorvonia.miniaturkguide.helper.DonutProgress;
import tr.gov.dorvonia.miniaturkguide.helper.DownloaderAsyncListener;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;
import tr.gov.dorvonia.miniaturkguide.model.VisitedHistoryModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

/**
 * @Description This is the splash screen. On this screen a session key is requested from the server, then the visit history of the client and the list of contents are
 *              loaded. All information about each record like name, description and image's path are taken and stored into {@link ArrayList}. The list images are downloaded
 *              before the user is sent on to {@link SelectLanguageActivity} or {@link DashBoardActivity}. The appearance of the activity is defined by
 *              activity_splash_screen_ibb.xml.
 * 
 * @see tr.gov.dorvonia.miniaturkguide.helper.DownloaderAsyncListener#onComplete(boolean)
 * @see tr.gov.dorvonia.miniaturkguide.helper.DownloaderAsyncListener#onError()
 */
public class SplashScreenActivity extends Activity implements AsyncListener, DownloaderAsyncListener {

  /** Arraylist to hold info about contents */
  public static ArrayList<ContentModel> arrayContents;
  /** session key returned by the server */
  public static String sessionKey = "";
  /** images in arraylist, used for animations in dashboard screen */
  public static ArrayList<Bitmap> sliderImages;
  /** visited history */
  public static ArrayList<VisitedHistoryModel> visitedArray;
  /** load progression */
  public static DonutProgress donutProgress;
  /** shared preference to hold info locally */
  private SharedPreferences prefs;
  /** Unique id of android device */
  private String androidID = "";
  /** android version of the device */
  private int androidVersion = 0;

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash_screen_ibb);

    // The lists are static and are recreated on every launch, so records from an earlier run are
    // never carried over into this load.
    arrayContents = new ArrayList<>();
    sliderImages = new ArrayList<>();
    visitedArray = new ArrayList<>();

    donutProgress = (DonutProgress) findViewById( R.id.donutProgressForSplash );
    donutProgress.setVisibility( View.VISIBLE );
    // Text size stays 0 until setImgList sets it, so the ring starts with no label.
    donutProgress.setTextSize( 0 ); // no text at the beginning

    // Without a connection no request is sent, the chain never starts and the activity stays on
    // the splash screen.
    if (haveNetworkConnection()) {
      getSessionKey();
    }
    else {
      Toast.makeText( getApplicationContext(), getResources().getString( R.string.error_internet_connection ), Toast.LENGTH_LONG )
           .show();
    }
  }


  /**
   * True when at least one network of type WIFI or MOBILE reports connected; other network types
   * are ignored.
   */
  private boolean haveNetworkConnection() {
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
    NetworkInfo[] netInfo = cm.getAllNetworkInfo();

    for (NetworkInfo ni : netInfo) {
      if (ni.getTypeName()
            .equalsIgnoreCase( "WIFI" )) {
        if (ni.isConnected()) {
          haveConnectedWifi = true;
        }
      }
      if (ni.getTypeName()
            .equalsIgnoreCase( "MOBILE" )) {
        if (ni.isConnected()) {
          haveConnectedMobile = true;
        }
      }
    }
    return haveConnectedWifi || haveConnectedMobile;
  }


  /**
   * Webservice call to get the list of the contents based on selected language
   */
  private void loadListOfMiniaturk() {
    BitmapDownloaderTask.setListener( this );
    ApiParam apiParam = new ApiParam( "GetContentListByContentTypeId" );
    apiParam.setActionType( 2 );

    prefs = getSharedPreferences( "MissedPreferences", Context.MODE_PRIVATE );
    // A saved empty string selects language id 1 and any other saved value id 2; with nothing
    // saved, id 1 is sent without the application key.
    if (null != prefs.getString( "AppLanguage", null )) {
      if (prefs.getString( "AppLanguage", null )
               .equals( "" )) {
        apiParam.setParams( "&AppLanguageId=1&ApplicationKey=APPLICATION_KEY_PLACEHOLDER" );
      }
      else {
        apiParam.setParams( "&AppLanguageId=2&ApplicationKey=APPLICATION_KEY_PLACEHOLDER" );
      }
    }
    else {
      apiParam.setParams( "&AppLanguageId=1" );
    }

    AsyncClient client = new AsyncClient( apiParam, this );

    client.execute( new Void[0] );
  }


  /**
   * Webservice call to get the session key of this device
   */
  private void getSessionKey() {
    // Each request re-registers this activity as the listener for image downloads before it
    // starts.
    BitmapDownloaderTask.setListener( this );
    ApiParam apiParam = new ApiParam( "GetSessionKey" );
    apiParam.setActionType( 7 );

    androidID = Settings.Secure.getString( getApplication().getApplicationContext()
                                                           .getContentResolver(), Settings.Secure.ANDROID_ID );
    androidVersion = Build.VERSION.SDK_INT;
    // The session key is tied to the device through its ANDROID_ID and SDK level, both sent in the
    // query.
    apiParam.setParams( "DeviceId=" + androidID + "&OS=Android&OSVersion=" + androidVersion + "&ApplicationKey=APPLICATION_KEY_PLACEHOLDER" );

    AsyncClient client = new AsyncClient( apiParam, this );

    client.execute( new Void[0] );
  }


  /**
   * Webservice call to get information about client visiting history
   */
  private void getClientVisitHistory() {

    BitmapDownloaderTask.setListener( this );
    ApiParam apiParam = new ApiParam( "GetClientVisitHistory" );
    apiParam.setActionType( 8 );

    apiParam.setParams( "SessionKey=" + sessionKey + "&ApplicationKey=APPLICATION_KEY_PLACEHOLDER" );

    AsyncClient client = new AsyncClient( apiParam, this );

    client.execute( new Void[0] );

  }


  /*
   * (non-Javadoc)
   * 
   * @see tr.gov.dorvonia.miniaturkguide.service.AsyncListener#apiTaskCompleted(java.lang.String, tr.gov.dorvonia.miniaturkguide.service.ApiResponse)
   */
  @Override
  public void apiTaskCompleted(String action, final ApiResponse result) {
    // Responses are told apart by their content, not by the action name: a session key first, then
    // visit history, and otherwise the content list. The order of these checks sets the order of
    // the three calls.
    if (result.isSuccess()) {
      if (result.getSessionKey() != null) {
        sessionKey = result.getSessionKey();
        // Visit history is requested only after the session key is stored, because that request
        // sends the key.
        getClientVisitHistory();
      }
      else {
        if (result.isVisitHistory()) {
          JSONArray visitedArrayJSON = result.getResponseObject();
          for (int i = 0; i < visitedArrayJSON.length(); i++) {
            VisitedHistoryModel visitedHistoryModel = new VisitedHistoryModel();
            try {
              JSONObject visitedObject = (JSONObject) visitedArrayJSON.get( i );
              // A record that fails to parse still adds a model, left with its default id.
              visitedHistoryModel.setId( visitedObject.getInt( "ContentId" ) );
            }
            catch (JSONException e) {
              e.printStackTrace();
            }
            visitedArray.add( visitedHistoryModel );
          }
          // The content list is loaded only after the history is in, so both lists are ready
          // before any images start.
          loadListOfMiniaturk();
        }
        else {
          JSONArray contents = result.getResponseObject();
          for (int i = 0; i < contents.length(); i++) {

            ContentModel contentModel = new ContentModel();

            try {
              // Models are added even when parsing fails or the type is out of range, so
              // arrayContents keeps the server's order and size. Download indexes line up with
              // this list.
              JSONObject content = (JSONObject) contents.get( i );
              /**
               * only records with content type 1 to 4 are filled, other records stay empty
               */
              if (content.getInt( "ContentTypeId" ) == 1 || content.getInt( "ContentTypeId" ) == 2 || content.getInt( "ContentTypeId" ) == 3
                  || content.getInt( "ContentTypeId" ) == 4) {
                contentModel.setId( content.getInt( "Id" ) );
                contentModel.setGuid( content.getString( "Guid" ) );
                contentModel.setContentTitle( content.getString( "ContentTitle" ) );
                contentModel.setShortDescription( content.getString( "ShortDescription" ) );
                contentModel.setLongDescription( content.getString( "LongDescription" ) );
                contentModel.setContentUrl( content.getString( "ContentURL" ) );
                contentModel.setContentWords( content.getString( "ContentWords" ) );
                contentModel.setMainLocationName( content.getString( "MainLocationName" ) );

                // The server returns a relative image path, which is prefixed with the base url
                // from resources.
                contentModel.setListImagePath( getResources().getString( R.string.url ) + content.getString( "ListImagePath" ) );

                contentModel.setContentTypeId( content.getInt( "ContentTypeId" ) );
                contentModel.setCreatedUserId( content.getInt( "CreatedUserId" ) );
                contentModel.setStatusId( content.getInt( "StatusId" ) );

                // Coordinates are copied only when both are non-zero and LatLng is not empty;
                // otherwise the model keeps its defaults.
                if (content.getDouble( "Lattitude" ) != 0 && content.getDouble( "Longtitude" ) != 0 && !"".equals( content.getString( "LatLng" ) )) {
                  contentModel.setLattitude( (content.getDouble( "Lattitude" )) );
                  contentModel.setLongtitude( (content.getDouble( "Longtitude" )) );
                  contentModel.setLatLng( content.getString( "LatLng" ) );
                }
              }


            }
            catch (JSONException e) {
              e.printStackTrace();
            }

            arrayContents.add( contentModel );
          }
          /**
           * Download the list images
           */
          setImgList();
        }

      }
    }
    else {
      // Every failed API call, whichever step it was, shows the same connection message and the
      // chain stops there.
      Toast.makeText( getApplicationContext(), getResources().getString( R.string.error_internet_connection ), Toast.LENGTH_LONG )
           .show();
    }
  }


  /**
   * download the list images of all contents
   */
  public void setImgList() {

    /**
     * Display settings
     */
    Display display = getWindowManager().getDefaultDisplay();
    // The longer side is divided by the shorter as integers before the cast, so the result is
    // whole in either orientation: for example 1920/1080 gives 1, so the text size is 50.
    donutProgress.setTextSize( (float) (Math.max( display.getHeight(), display.getWidth() ) / Math.min( display.getHeight(), display.getWidth() )) * 50 );

    for (int i = 0; i < arrayContents.size(); ++i) {
      // Each task gets its list index, so each result can be matched back to its content record.
      new BitmapDownloaderTask( i ).execute( arrayContents.get( i )
                                                          .getListImagePath() );
    }
  }


  @Override
  public void onComplete(boolean answer) {
    // Navigation happens only when the downloader reports true; a false answer leaves the user on
    // the splash screen.
    if (answer) {

      prefs = getSharedPreferences( "MissedPreferences", Context.MODE_PRIVATE );
      String language = prefs.getString( "AppLanguage", null );

      // A missing AppLanguage preference is the sign of a first run.
      if (null == language) {
        /**
         * No language saved yet, the user is redirected to the language selection.
         */
        Intent mainIntent = new Intent( SplashScreenActivity.this, SelectLanguageActivity.class );
        SplashScreenActivity.this.startActivity( mainIntent );
        SplashScreenActivity.this.finish();
      }
      else {
        /**
         * Sets application to the last saved language value and directs to main dashboard class.
         */
        Locale locale = new Locale( language );
        // The saved language is applied to the default locale and the resources before the
        // dashboard starts, so it opens in that language.
        Locale.setDefault( locale );
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources()
                        .updateConfiguration( config, getBaseContext().getResources()
                                                                      .getDisplayMetrics() );

        Intent mainIntent = new Intent( SplashScreenActivity.this, DashBoardActivity.class );
        SplashScreenActivity.this.startActivity( mainIntent );
        SplashScreenActivity.this.finish();
      }
    }
  }


  @Override
  public void onError() {
    Toast.makeText( getApplicationContext(), getResources().getString( R.string.error_internet_connection ), Toast.LENGTH_LONG )
         .show();
  }


  /**
   * The static downloader listener and progress ring would otherwise keep this finished activity.
   */
  @Override
  protected void onDestroy() {
    BitmapDownloaderTask.setListener( null );
    donutProgress = null;
    super.onDestroy();
  }
}
