/*
 * Runs AMap POI keyword searches as the user types and lists the results. initView reads the city
 * and coordinates from the intent. Each non-empty text change starts a fresh async search for page
 * 0, limited to that city. onPoiSearched rebuilds the list only when the result's query equals the
 * latest query field, so replies to earlier keystrokes are dropped.
 */
package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syretec.huadou.R;
import com.syretec.huadou.adapter.PoiAddressAdapter;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.PoiAddressBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 根据搜索关键字搜索附近poi
 */

public class PoiKeywordSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private double latitude;
    private double longitude;
    private EditText etKeyword;
    /**
     * Set on every text change and read by searchPois when it builds the query.
     */
    private String keyword = "";
    /**
     * Holds the most recent query, which onPoiSearched compares against each result.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private int pageNum = 0;
    private String city;
    private TextView tvCancel;
    private RecyclerView recyclerView;

    @Override
    protected void initView() {
        // The city limits the search area; the coordinates default to 0 when the extras are
        // missing.
        city = getIntent().getStringExtra("location_city");
        latitude = getIntent().getDoubleExtra("search_latitude", 0);
        longitude = getIntent().getDoubleExtra("search_longitude", 0);
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_poi_keyword_search);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addSearchWatcher();
        setupRecyclerView();
    }

//    搜索通知
    private void addSearchWatcher() {
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = String.valueOf(s);
                // An empty field shows a toast and runs no search, so the previous results stay in
                // the list.
                if ("".equals(keyword)) {
                    ToastUtil.showToast("请输入搜索关键字");
                } else {
                    searchPois();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 输入提示搜索
     */
    protected void searchPois() {
        // Each search starts again from page 0.
        pageNum = 0;
        query = new PoiSearch.Query(keyword, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // Only this first page is requested, so at most 50 items appear.
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        // Keeps results inside the city passed to the query instead of widening to other areas.
        query.setCityLimit(true);
        query.setPageNum(pageNum);//设置查第一页

        poiSearch = new PoiSearch(this, query);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // The activity is the listener, so the reply arrives in onPoiSearched.
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any code other than success is ignored without a message, and the list stays unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Discards stale replies. For example, typing "a" then "ab" sends two queries; if
                // the reply for "a" arrives last, it no longer equals query and is dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    //                数据
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键词相关的城市信息
                    List<PoiAddressBean> datas = new ArrayList<>();
                    for (PoiItem item : poiItems) {
                        LatLonPoint point = item.getLatLonPoint();
                        double lng = point.getLongitude();
                        double lat = point.getLatitude();
                        String title = item.getTitle();
                        String snippet = item.getSnippet();
                        String provinceName = item.getProvinceName();
                        String cityName = item.getCityName();
                        String district = item.getAdName();
                        // The longitude and latitude are stored as strings in the bean, longitude
                        // first.
                        datas.add(new PoiAddressBean(String.valueOf(lng), String.valueOf(lat), title, snippet, provinceName, cityName, district));
                    }
                    //            适配器
                    PoiAddressAdapter adapter = new PoiAddressAdapter(this, datas);
                    // A new adapter is built for every accepted result, so the whole list is
                    // replaced rather than added to.
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * setText fires the text watcher, so this starts a search for the given text, or shows the
     * empty-keyword toast when the text is empty.
     */
    public void setKeyword(String keyword) {
        etKeyword.setText(keyword);
    }
}
