/*
 * Shows projects as markers on a map. On start, and on each search tap, it requests the projects
 * whose title matches the search text, keeps the returned list in legends and draws a marker for
 * each item that has both coordinates. Tapping a marker finds the list item at the same
 * coordinates and shows a bubble just above it, whose navigation action opens the project detail
 * screen. A location client reports the device position every second; the first fix centres the
 * map and turns the location layer off. The map view lifecycle is forwarded from onPause, onResume
 * and onDestroy, and onDestroy also stops the location client.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.LocationItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.MapBubbleLayout;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity constructor stores the host in the inherited activity field, which is used for the
 * location client, dialogs and intents; the lint suppression covers that non-default constructor.
 */
@SuppressLint("ValidFragment")
public class ProjectLegendFragment extends BaseFragment implements
        OnGetGeoCoderResultListener, MapBubbleLayout.NavigationListener {

    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Started in initViews and stopped in onDestroy.
     */
    LocationClient locationClient;
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * True until the first location fix arrives; MyLocationListener uses it to centre the map only
     * once.
     */
    private boolean firstLocate = true;
    private TextView searchButton;
    private EditText searchEdit;
    /**
     * Null until the first successful load; each successful load replaces the list.
     */
    private List<LocationItem> legends;
    private InfoWindow infoWindow;

    public ProjectLegendFragment() {

    }

    public ProjectLegendFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.project_legend_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBtnVisible();
        initViews();
        setClickListeners();
        loadLegends(true);
    }

    /**
     * The search button reloads with needWait true. The marker listener returns true to consume
     * the click, so only this bubble is shown.
     */
    private void setClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLegends(true);
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showMarkerInfo(marker);
                return true;
            }
        });
    }

    /**
     * Matches by exact double equality, which works because initOverlay builds each marker
     * position from the same latitude and longitude strings. Items with an empty coordinate are
     * skipped. With no match, the bubble shows an empty LocationItem.
     */
    private void showMarkerInfo(Marker marker) {
        LocationItem locationItem = new LocationItem();
        for (int i = 0; i < legends.size(); i++) {
            if (!StringUtils.isEmpty(legends.get(i).getLatitude()) && !StringUtils.isEmpty(legends.get(i).getLongitude())) {
                if (marker.getPosition().latitude == Double.valueOf(legends.get(i).getLatitude()) && marker.getPosition().longitude == Double.valueOf(legends.get(i).getLongitude())) {
                    locationItem = legends.get(i);
                    break;
                }
            }
        }
        MapBubbleLayout layout = new MapBubbleLayout(activity);
        layout.setNavigationOnclick(this);
        layout.setContent(locationItem);
        LatLng ll = marker.getPosition();
        // Converts the marker position to screen pixels, moves it 60 pixels up and converts it
        // back, so the bubble sits above the marker icon; the InfoWindow offset is therefore 0.
        Point p = baiduMap.getProjection().toScreenLocation(ll);
        p.y -= 60;
        LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
        infoWindow = new InfoWindow(layout, llInfo, 0);
        // 显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);

    }

    /**
     * Binds the search views and the map, then starts the location client with GPS on, coordinates
     * of type bd09ll and a fix every 1000 ms; results arrive in locationListener.
     */
    private void initViews() {
        View view = getView();
        searchEdit = (EditText) view.findViewById(R.id.project_legend_layout_search_edit);
        searchButton = (TextView) view.findViewById(R.id.project_legend_layout_search);
        mapView = (MapView) view.findViewById(R.id.project_legend_layout_bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        BaiduMapOptions options = new BaiduMapOptions();
        options.scaleControlEnabled(false);
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(activity.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Both coordinate strings must parse as doubles, or Double.valueOf throws; showValue only
     * passes items whose coordinates are non-empty.
     */
    public void initOverlay(BitmapDescriptor bitmapDescriptor, LocationItem legend) {
        LatLng latLng = new LatLng(Double.valueOf(legend.getLatitude()), Double.valueOf(legend.getLongitude()));
        OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(9);
        baiduMap.addOverlay(overlayOptions);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * mapView is set to null after onDestroy so that a location fix arriving later returns early
     * in onReceiveLocation.
     */
    @Override
    public void onDestroy() {
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores fixes after the fragment is destroyed or when no location is given.
            if (location == null || mapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // 首次定位后移动地图并关闭定位图层
            if (firstLocate) {
                firstLocate = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(13.0f).build());
                baiduMap.animateMapStatus(update);
                baiduMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Forward geocoding results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null result or any error it shows a toast. Otherwise it clears every overlay,
        // project markers included, places one marker at the result and centres the map on it.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未能找到结果", activity);
            return;
        }
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_marka)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
    }

    @Override
    public void onNavigationClick(LocationItem locationItem) {
        Intent gotoProjectDetailIntent = new Intent(activity, ProjectDetailActivity.class);
        gotoProjectDetailIntent.putExtra("id", locationItem.getId());
        gotoProjectDetailIntent.putExtra("title", locationItem.getTitle());
        startActivity(gotoProjectDetailIntent);
    }

    /*
    *   按标题获取地图上的项目列表
    * */
    private void loadLegends(boolean needWait) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user_id", getUser(activity).getUserId());
        paramsMap.put("title", searchEdit.getText().toString().trim());
        LegendRequest legendRequest = new LegendRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, needWait);
        legendRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Legend/index", paramsMap);
    }

    private class LegendRequest extends ApiRequest<List<LocationItem>> {

        public LegendRequest(Activity context, String message, boolean isGet, boolean refresh) {
            super(context, message, isGet, refresh);
        }

        /**
         * Parses the "data" array into LocationItem objects. If "data" is missing, it sets
         * lastError and returns null, so onSuccess leaves legends unchanged.
         */
        @Override
        public List<LocationItem> parJson(JSONObject jsonObject) {
            List<LocationItem> result = null;
            try {
                result = JSON.parseArray(jsonObject.getString("data"), LocationItem.class);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }
            return result;
        }

        @Override
        public void onSuccess(List<LocationItem> locations) {
            if (lastError == null && locations != null) {
                legends = locations;
                showValue();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }

    /**
     * Clears all overlays first, so markers from an earlier search are removed before the new list
     * is drawn.
     */
    public void showValue() {
        baiduMap.clear();
        for (int i = 0; i < legends.size(); i++) {
            // Items without both a latitude and a longitude get no marker, and showMarkerInfo
            // skips them the same way.
            if (!StringUtils.isEmpty(legends.get(i).getLatitude()) && !StringUtils.isEmpty(legends.get(i).getLongitude())) {
                LocationItem mNearLegend = legends.get(i);
                initOverlay(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka), mNearLegend);
            }

        }
    }
}
