package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import tr.gov.dorvonia.miniaturkguide.R;

/**
 * Uygulamamızda, Miniatürk müzesinin konumunun harita üzerinde oluşturulacağı ekranın(fragment'ın)
 * arka planını oluşturan sınıftır.
 */
public class MuseumMapFragment extends Fragment implements View.OnClickListener{

    /*
        harita, polyline, iki marker (rota çizimi sırasında hedef rotaya ait koordinat
        dizilerini tutmak için kullanılan diziler
     */
    private GoogleMap map;
    /**
     * Each row holds one point as {latitude, longitude}, parsed from the string array of the
     * current route. Row i here and row i in latlngFinishPointArray are the two ends of one leg of
     * the route.
     */
    private double[][] latlngStartPointArray;
    private double[][] latlngFinishPointArray;
    private Polyline polyline;
    /**
     * These are the markers at the first start point and the last finish point of the drawn route.
     * onClick removes them before another route is drawn.
     */
    Marker markerStart, markerFinish;

    private ImageButton imgBackButton, imgDrawRouteOneButton, imgDrawRouteTwoButton, imgDrawRouteThreeButton, imgDrawRouteFourButton;
    private TextView textViewRouteTitle, textViewRouteInfo;



    /**
     * Ekranın tasarımını oluştur.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false, because the framework attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.museum_map_fragment_ibb, parentViewGroup, false);

        // rota butonlarını xml dosyasından tanıt.
        imgBackButton = (ImageButton) rootView.findViewById(R.id.imgBackButton);
        imgDrawRouteOneButton = (ImageButton) rootView.findViewById(R.id.imgRoute1Button);
        imgDrawRouteTwoButton = (ImageButton) rootView.findViewById(R.id.imgRoute2Button);
        imgDrawRouteThreeButton = (ImageButton) rootView.findViewById(R.id.imgRoute3Button);
        imgDrawRouteFourButton = (ImageButton) rootView.findViewById(R.id.imgRoute4Button);
        textViewRouteTitle = (TextView) rootView.findViewById(R.id.textViewRouteTitle);
        textViewRouteInfo = (TextView) rootView.findViewById(R.id.textViewRouteInfo);

        // imgBackButton click listener oluştur;
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            // The route arrays, polyline and map are set to null before finish() so that they no
            // longer hold map objects.
            @Override
            public void onClick(View v) {
                //arka plan harita işlemleri çok belleği iş işgal eden işler
                // bu yüzden değişken içeriklerine null atadık
                latlngFinishPointArray = null;
                latlngStartPointArray  = null;
                polyline               = null;
                map                    = null;
                System.gc();

                // önceki ekrana dönüş yap çağıran activity'yi kapat.
                getActivity().finish();
            }
        });
        // yol bulma butonlarının (img.....Button) click listener lari ekran için oluştur
        imgDrawRouteOneButton.setOnClickListener(this);
        imgDrawRouteTwoButton.setOnClickListener(this);
        imgDrawRouteThreeButton.setOnClickListener(this);
        imgDrawRouteFourButton.setOnClickListener(this);

        // açılışta anatolia_miniatures route'u gösterilir
        imgDrawRouteOneButton.setBackgroundColor(Color.parseColor("#33000000"));
        // Route 1 is drawn at start-up, so its button starts highlighted and disabled to match the
        // state onClick would set.
        imgDrawRouteOneButton.setEnabled(false);
        textViewRouteTitle.setText(getActivity().getResources().getString(R.string.anatolia_miniatures));
        textViewRouteInfo.setText(getActivity().getResources().getString(R.string.anatolia_miniatures_time));

        // eğer android versiyonu l veya üzeriyse haritayı getMapAsync metodu ile düzenle .
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The map fragment is looked up through the child fragment manager because it sits
            // inside this fragment's layout.
            MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapMuseum);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // harita içinde anatolia_miniatures rotasını çizmeden önce gerekeli haritaya zoom ve yakaşan gif yapma efekti ver.
                    map = googleMap;
                    // The camera is placed at zoom 18 at once, then animateCamera runs over 2000
                    // ms to the same zoom level.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.06000650, 28.94854750), (float) 18.0));
                    map.animateCamera(CameraUpdateFactory.zoomTo((float)18.0), 2000, null);

                    /**
                     * Müze haritası miniaturk_map drawable resim dosyasından
                     * oluşturuluyor ve belirtilen coğrafi koordinatlara görüntü oturtuluyor.
                     */
                    try {

                        // Resmin köşe koordinatlarına göre GroundOverlay oluşturma adımları.
                        LatLngBounds miniaturkMapBounds = new LatLngBounds(
                                new LatLng(41.058247, 28.947139),  // SW bound
                                new LatLng(41.061506, 28.950356)); // NE bound

                        // The miniaturk_map drawable is stretched between the SW and NE corners
                        // above, so the image must match that box for the paths to line up with
                        // the routes.
                        GroundOverlayOptions miniaturkMapOverlay = new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.miniaturk_map))
                                .positionFromBounds(miniaturkMapBounds);

                        // A failure while building the overlay is only logged, and route drawing
                        // goes ahead without the image.
                        map.addGroundOverlay(miniaturkMapOverlay);
                    } catch (Exception e) {
                        Log.i("hata :", String.valueOf(e.getMessage()));
                    }

                    // 1 numaralı yani Anatolia Miniatures rotasını getRoute methodu(metodu) ile oluştur.
                    getRoute("route_start_1","route_finish_1");
                }
            });
        }
        else {
            // eğer android versiyonu l veya üzeri değilse önceki gibi map fragment'ı düzenle
            try {
                // The map is fetched only when none is held yet, and the first getMap() result is
                // cleared of any earlier overlays or routes.
                if(map == null) {
                    ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMuseum)).getMap().clear();
                    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMuseum)).getMap();
                }

                // map yüklendiğinde aşağıdakileri yap ~onMapLoaded()~
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    // On this path the overlay is added only after the map has finished loading.
                    // The camera moves and the first route below run straight away.
                    @Override
                    public void onMapLoaded() {

                        // harita servislerini uygulama context'i ile başlat.
                        MapsInitializer.initialize(getActivity().getApplicationContext());

                        // harita için resimsel destek ve görünüm oluşturma
                        try {

                            // Resmin köşe koordinatlarına göre GroundOverlay oluşturma adımları.
                            LatLngBounds miniaturkMapBounds = new LatLngBounds(
                                    new LatLng(41.058247, 28.947139),  // SW bound
                                    new LatLng(41.061506, 28.950356)); // NE bound

                            GroundOverlayOptions miniaturkMapOverlay = new GroundOverlayOptions()
                                    .image(BitmapDescriptorFactory.fromResource(R.drawable.miniaturk_map))
                                    .positionFromBounds(miniaturkMapBounds);

                            map.addGroundOverlay(miniaturkMapOverlay);

                        } catch (Exception e) {
                            Log.i("hata :", String.valueOf(e.getMessage()));
                        }
                    }
                });
                // harita için ilk zoom konumu ve animasyon efekti
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.06000650, 28.94854750), (float) 18.0));
                // The whole older-SDK setup sits in a try that ignores every exception. If it
                // fails, map may stay null, and getRoute then draws nothing.
                map.animateCamera(CameraUpdateFactory.zoomTo((float) 18.0), 2000, null);
            } catch (Exception e) {
            }

            // 1 numaralı yani Anatolia Miniatures rotasını getRoute methodu(metodu) ile oluştur.
            getRoute("route_start_1","route_finish_1");
        }


        // oluşturulan ekranı sisteme göndere.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // arka plan harita işlemleri çok belleği iş işgal eden işler
        // bu yüzden değişken içeriklerine null atadık
        try {
            Fragment fragment = (getFragmentManager().findFragmentById(R.id.mapMuseum));
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

            // The map fragment is removed only while the activity is not finishing, and only if it
            // was found. Errors in this step are ignored so that teardown always continues.
            if(!getActivity().isFinishing() && fragment != null) {
                ft.remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }
        // Because map is set to null, later clicks and getRoute calls do nothing for this view.
        map = null;
        System.gc();

        // super.onDestroyView() runs last, after the map fragment has been removed.
        super.onDestroyView();
    }

    /**
     * gelen rota başlangıç koordinatları dizisin adı "startName"
     * gelen rota bitiş koordinatları dizisin adı "finishName"
     */
    public void  getRoute(String startName, String finishName) {

        // Nothing is drawn until map is set. From SDK 21 upward map is set only inside onMapReady,
        // so the first route is requested from there and not right after getMapAsync.
        if(map != null) {
            String[] drawRouteStartPointArray = null;
            String[] drawRouteFinishPointArray = null;

            // The pair is matched as a whole, so "route_start_1" with "route_finish_2" matches
            // nothing.
            if(startName.equals("route_start_1") && finishName.equals("route_finish_1")) {
                drawRouteStartPointArray  = getResources().getStringArray(R.array.route_start_1);
                drawRouteFinishPointArray = getResources().getStringArray(R.array.route_finish_1);
            } else if(startName.equals("route_start_2") && finishName.equals("route_finish_2")) {
                drawRouteStartPointArray  = getResources().getStringArray(R.array.route_start_2);
                drawRouteFinishPointArray = getResources().getStringArray(R.array.route_finish_2);
            } else if(startName.equals("route_start_3") && finishName.equals("route_finish_3")) {
                drawRouteStartPointArray  = getResources().getStringArray(R.array.route_start_3);
                drawRouteFinishPointArray = getResources().getStringArray(R.array.route_finish_3);
            } else if(startName.equals("route_start_4") && finishName.equals("route_finish_4")) {
                drawRouteStartPointArray  = getResources().getStringArray(R.array.route_start_4);
                drawRouteFinishPointArray = getResources().getStringArray(R.array.route_finish_4);
            }
            // Names outside the four known pairs leave both arrays null, and splitString reads
            // their length. Both names must also carry the same number, since a mixed pair matches
            // no branch.
            splitString(drawRouteStartPointArray,drawRouteFinishPointArray);

        }
    }

    /**
     * Polyline ve marker ekleme işlemlerinin gerçekleştiği method
     * Bu method içinde String olarak kaynak dizilerinden alınan koordinatlar
     * double turuden latlng dizileriye aktarılıyor.
     * Polylne ve Marker ekleme gerçekleşiyor.
     * "drawRouteStartPointArray" ve "drawRouteFinishPointArray" dizilleri seçilen rotaya göre aktarılıyor.
     */
    public void splitString(String[] drawRouteStartPointArray, String[] drawRouteFinishPointArray) {

        // lat, lng koordinatları doubletype olarak diziye aktarılıyor.
        latlngStartPointArray  = new double[drawRouteStartPointArray.length][2];
        // Both arrays are rebuilt on every call, so they always describe only the route drawn
        // last.
        latlngFinishPointArray = new double[drawRouteFinishPointArray.length][2];

        // Polylinin çizimi burada oluşuyor.
        PolylineOptions polyOptions = new PolylineOptions();
        String[] latlng;

        // The loop runs over the start array's length and reads the finish array at the same
        // index. The finish array must therefore have at least as many entries as the start array,
        // and extra finish entries are ignored.
        for(int i=0; i < drawRouteStartPointArray.length; i++) {
            // Each resource entry must be "lat, lng", split on a comma followed by one space. For
            // example "41.0600, 28.9485" gives {41.0600, 28.9485}. Any other separator leaves one
            // piece, and reading latlng[1] then throws.
            latlng = drawRouteStartPointArray[i].split(", ");
            latlngStartPointArray[i][0] = new Double( latlng[0]);
            latlngStartPointArray[i][1] = new Double( latlng[1]);

            latlng = drawRouteFinishPointArray[i].split(", ");
            latlngFinishPointArray[i][0] = new Double( latlng[0]);
            latlngFinishPointArray[i][1] = new Double( latlng[1]);

            // All legs go into one PolylineOptions, so the points join in order: start[0],
            // finish[0], start[1], finish[1] and so on. Each finish point also links to the next
            // start point. The colour is opaque (alpha 255) with RGB 51, 103, 214.
            polyOptions.add(new LatLng(latlngStartPointArray[i][0], latlngStartPointArray[i][1]),
                    new LatLng(latlngFinishPointArray[i][0], latlngFinishPointArray[i][1]))
                       .color(Color.argb(255,51,103,214)); //set color

        }
        // çizilen Polyline modele ekleniyor (harita üzerinde haliyet kazanıyor)
        polyline = map.addPolyline(polyOptions);

        // Rotanın başlangıç ve bitiş noktalarına marker ekleniyor.
        markerStart =  map.addMarker(new MarkerOptions()
                .position(new LatLng(latlngStartPointArray[0][0] , latlngStartPointArray[0][1])));

        // The index is the start array's length minus one, so the finish marker sits on the finish
        // point of the last leg. For a 5-leg route that is row 4.
        markerFinish =  map.addMarker(new MarkerOptions()
                .position(new LatLng(latlngFinishPointArray[latlngStartPointArray.length-1][0] , latlngFinishPointArray[latlngStartPointArray.length-1][1])));

    }

    @Override
    public void onClick(View view) {

        /**
         * Rota butonlarına tıklandığında:
         *        -var olan Polyline ve Marker nesneleri temizlenir,
         *        -seçilen rota getRoute() methoduyla çizilir,
         *        -gerekli buton aktiflik pasiflik ayarı yapılır,
         *        -rota başlık ve bilgi metinleri ayarlanır.
         */
        if (map != null) {

            // önceki rotayı ve markerları temizle.
            polyline.remove();
            markerStart.remove();
            markerFinish.remove();

            // Each case draws its route, then highlights and disables only its own button and sets
            // its own title and info texts. The disabled button keeps the current route from being
            // cleared and redrawn for nothing.
            switch (view.getId()) {
                case R.id.imgRoute1Button: //Anatolia Miniatures
                    getRoute("route_start_1", "route_finish_1");

                    // "#33000000" is the translucent black that marks the selected route, and
                    // "#00000000" is fully transparent for the other buttons.
                    imgDrawRouteOneButton.setBackgroundColor(Color.parseColor("#33000000"));
                    imgDrawRouteTwoButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteThreeButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteFourButton.setBackgroundColor(Color.parseColor("#00000000"));

                    imgDrawRouteOneButton.setEnabled(false);
                    imgDrawRouteTwoButton.setEnabled(true);
                    imgDrawRouteThreeButton.setEnabled(true);
                    imgDrawRouteFourButton.setEnabled(true);

                    textViewRouteTitle.setText(getActivity().getResources().getString(R.string.anatolia_miniatures));
                    textViewRouteInfo.setText(getActivity().getResources().getString(R.string.anatolia_miniatures_time));
                    break;
                case R.id.imgRoute2Button: // Istanbul Miniatures
                    getRoute("route_start_2", "route_finish_2");

                    imgDrawRouteOneButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteTwoButton.setBackgroundColor(Color.parseColor("#33000000"));
                    imgDrawRouteThreeButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteFourButton.setBackgroundColor(Color.parseColor("#00000000"));

                    imgDrawRouteOneButton.setEnabled(true);
                    imgDrawRouteTwoButton.setEnabled(false);
                    imgDrawRouteThreeButton.setEnabled(true);
                    imgDrawRouteFourButton.setEnabled(true);

                    textViewRouteTitle.setText(getActivity().getResources().getString(R.string.istanbul_miniatures));
                    textViewRouteInfo.setText(getActivity().getResources().getString(R.string.istanbul_miniatures_time));
                    break;
                case R.id.imgRoute3Button: // Abroad Miniatures
                    getRoute("route_start_3", "route_finish_3");

                    imgDrawRouteOneButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteTwoButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteThreeButton.setBackgroundColor(Color.parseColor("#33000000"));
                    imgDrawRouteFourButton.setBackgroundColor(Color.parseColor("#00000000"));

                    imgDrawRouteOneButton.setEnabled(true);
                    imgDrawRouteTwoButton.setEnabled(true);
                    imgDrawRouteThreeButton.setEnabled(false);
                    imgDrawRouteFourButton.setEnabled(true);

                    textViewRouteTitle.setText(getActivity().getResources().getString(R.string.abroad_miniatures));
                    textViewRouteInfo.setText(getActivity().getResources().getString(R.string.abroad_miniatures_time));
                    break;
                case R.id.imgRoute4Button: // All Route
                    getRoute("route_start_4", "route_finish_4");

                    imgDrawRouteOneButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteTwoButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteThreeButton.setBackgroundColor(Color.parseColor("#00000000"));
                    imgDrawRouteFourButton.setBackgroundColor(Color.parseColor("#33000000"));

                    imgDrawRouteOneButton.setEnabled(true);
                    imgDrawRouteTwoButton.setEnabled(true);
                    imgDrawRouteThreeButton.setEnabled(true);
                    imgDrawRouteFourButton.setEnabled(false);

                    textViewRouteTitle.setText(getActivity().getResources().getString(R.string.all_miniatures));
                    textViewRouteInfo.setText(getActivity().getResources().getString(R.string.all_miniatures_time));
                    break;
            }
        }
    }
}
