/*
 * Lists nearby tutors or parents' requests for the tutoring section and lets the user narrow the
 * list by grade, course and gender and by a picked location. On creation it asks for permissions
 * and then requests a single location fix. That fix, or the session's saved location if the fix
 * fails, triggers the first page request, and later pages are loaded on scroll. The session's
 * tutor type picks which response shape is parsed, which list grows and which adapter shows it.
 * The `loading` and `noMoreData` flags and the two lists are shared by the scroll listener, the
 * refresh paths, the filter clicks and the network callbacks.
 */
package com.syretec.huadou.fragment.tutor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.tutor.CourseParentsDetailsActivity;
import com.syretec.huadou.activity.tutor.CourseTeacherDetailsActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.bean.TutorBean;
import com.syretec.huadou.bean.TutorSearchBean;
import com.syretec.huadou.bean.TutorTeacherBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Response;

public class TutorMainFragment extends Fragment {
    /**
     * Extra keys read from the result of the location picker in onActivityResult: longitude,
     * latitude and the place description shown in the header.
     */
    public static final String LAT_KEY = "lat";
    public static final String LNG_KEY = "lng";
    public static final String DES_KEY = "des";
    private RecyclerView recyclerView;
    private TextView locationText;
    private RelativeLayout locationLayout;
    private TeacherAdapter teacherAdapter;
    private ParentsAdapter parentsAdapter;
    /**
     * Rows loaded so far for the "teacher" type. Its size is the `start` offset of the next page
     * request, so it must only grow by appended pages or be cleared before a reload.
     */
    private ArrayList<TutorBean.Info> teacherList = new ArrayList<>();
    /**
     * Rows loaded so far for any type other than "teacher", kept the same way as teacherList.
     * Every reload path clears both lists, not just the one in use.
     */
    private ArrayList<TutorTeacherBean.Info> parentsList = new ArrayList<>();
    /**
     * True while a page request is in flight. Both adapters read it to append one footer row, so
     * any change must be followed by a notify for the footer to appear or go away.
     */
    private boolean loading = false;
    /**
     * Set once the loaded row count equals the server's allCount. It stops further
     * scroll-triggered loads until a refresh, a filter change or a new location resets it.
     */
    private boolean noMoreData = false;
    /**
     * Written from a successful fix. Requests read the coordinates from TutorSession instead,
     * which the fix also updates.
     */
    private double latitude = 0;
    private double longitude = 0;
    View rootView;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout loadingLayout;
    private LinearLayout noDataLayout;
    private TextView detailText;
    private TextView refreshText;
    private View firstTab;
    private View firstPanel;
    private View secondTab;
    private View secondPanel;
    private View thirdTab;
    private View thirdPanel;
    private View filterMask;
    private TextView firstTabText;
    private TextView secondTabText;
    private TextView thirdTabText;
    private LinearLayout filterContainer;
    private AMapLocationClientOption locationOption;
    /**
     * Created anew on each startLocation call and reports to locationListener, which stops it
     * after a successful fix.
     */
    public AMapLocationClient locationClient = null;

    /**
     * Builds the view, wires scrolling, refresh, the location picker and the filter tabs, and then
     * starts the permission step that leads to the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutor, null);
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        // The full-screen loading overlay stays up until the first response arrives or a location
        // fix succeeds.
        AppContext.setViewVisible(loadingLayout, true);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        noDataLayout.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationText = (TextView) rootView.findViewById(R.id.tv_toy_location);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toy_location);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        // Opens the map picker seeded with the session's stored coordinates. Request code 0 is the
        // one onActivityResult checks.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), GetLocationActivity.class);
                intent.putExtra("lng_lng", TutorSession.getTutorLng());
                intent.putExtra("lat_lat", TutorSession.getTutorLat());
                startActivityForResult(intent, 0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Pages in more rows as the user nears the end of the list.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                // Triggers when the last visible index plus 3 exceeds the item count. With 20
                // rows, index 17 gives 20, which is not greater than 20, while index 18 gives 21
                // and loads the next page. `loading` blocks a second request while one is in
                // flight.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // 接近列表底部时加载下一页
                if (!loading && lastVisibleItem + 3 > totalItemCount && !noMoreData) {
                    loadTutors();
                    loading = true;
                    // `loading` is now true, so notifying the adapter of the current type adds the
                    // footer row at the end of the list.
                    if (TutorSession.getTutorType().equals("teacher")) {
                        teacherAdapter.notifyDataSetChanged();
                    } else {
                        parentsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from offset 0. The lists are emptied and
                // `noMoreData` is cleared before loadTutors runs, because loadTutors takes its
                // `start` offset from the current list size.
                teacherList.clear();
                parentsList.clear();
                noMoreData = false;
                loading = true;
                // The adapter is null until the first successful response sets it, so the notify
                // is skipped then.
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                loadTutors();
            }
        });
        // The filter views are bound before any load can start, since resetFilters, called from
        // filter clicks, uses them.
        initTabs();
        requestPermissions();
        return rootView;
    }

    /**
     * Asks for fine location and external storage through HiPermission. Its callback, not this
     * method, goes on to start the location lookup.
     */
    private void requestPermissions() {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息", R.drawable.permission_ic_location));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "内存", R.drawable.permission_ic_location));
        // The location lookup starts when the dialog is done, whether all were granted (onFinish)
        // or not (onClose); a fix that then fails still loads the list.
        HiPermission.create(getActivity())
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        startLocation();
                    }

                    @Override
                    public void onFinish() {
                        startLocation();
                    }

                    // Per-permission deny and grant events are ignored. Only the end of the whole
                    // dialog matters here.
                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                    }
                });
    }

    /**
     * Starts a one-shot, high-accuracy lookup. The result arrives later on locationListener, which
     * then loads the first page.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(AppContext.getContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }

    /**
     * Requests the next page of 20 rows for the current filters and the session's location, then
     * appends the rows to the list of the session's tutor type. The response also drives the
     * empty, list or error view.
     */
    private void loadTutors() {
        TutorSearchBean searchBean = new TutorSearchBean();
        // The "不限" option sends an empty value so the field places no limit. Any other chosen
        // label is sent as is, except grades that end in "年级".
        if (gradeFilter.equals("不限")) {
            searchBean.grade = "";
        } else {
            // A grade label ending in "年级" is shortened to "小" plus its first character. For
            // example, "三年级" is sent as "小三". Other grade labels pass through unchanged.
            if (gradeFilter.endsWith("年级")) {
                searchBean.grade = "小" + gradeFilter.substring(0, 1);
            } else {
                searchBean.grade = gradeFilter;
            }
        }
        if (courseFilter.equals("不限")) {
            searchBean.course = "";
        } else {
            searchBean.course = courseFilter;
        }
        if (genderFilter.equals("不限")) {
            searchBean.gender = "";
        } else {
            searchBean.gender = genderFilter;
        }
        // The offset is the number of rows already loaded. For example, after two full pages of
        // 20, start is 40. After a clear it is 0.
        int startIndex;

        if (TutorSession.getTutorType().equals("teacher")) {
            startIndex = teacherList.size();
        } else {
            startIndex = parentsList.size();
        }
        // The session's user id, token and tutor type go in the headers. The filters go as one
        // JSON "searchItem" parameter, with the stored longitude and latitude added.
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/zjj/getTeacherOrpartentsList")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this)
                .params("start", startIndex + "")
                .params("count", "20")
                .params("searchItem", JsonUtils.toJson(searchBean))
                .params("longitude", TutorSession.getTutorLng())
                .params("latitude", TutorSession.getTutorLat())
                .execute(new StringCallback() {
                    // Parses the body with the bean that matches the session's current type,
                    // appends the page and updates the view. The flags and spinners are reset
                    // after the try block whatever the parse outcome.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutor---" + s);
                        try {
                            if (TutorSession.getTutorType().equals("teacher")) {
                                TutorBean tutorBean = JsonUtils.fromJson(s, TutorBean.class);
                                if (tutorBean.flag.equals("success")) {
                                    teacherList.addAll(tutorBean.info);
                                    // The end of the data is detected by equality with allCount.
                                    // For example, with allCount 45, pages of 20, 20 and 5 reach
                                    // 45 on the third response.
                                    if (teacherList.size() == tutorBean.allCount) {
                                        noMoreData = true;
                                    }
                                    // The adapter is created and attached on the first successful
                                    // response. After that the same instance is only notified, so
                                    // it keeps reading the same list object.
                                    if (teacherAdapter == null) {
                                        teacherAdapter = new TeacherAdapter();
                                        recyclerView.setAdapter(teacherAdapter);
                                    } else {
                                        teacherAdapter.notifyDataSetChanged();
                                    }
                                    // An empty first page swaps the list for the "no one nearby"
                                    // message. Any row switches back to the list.
                                    if (teacherList.size() == 0) {
                                        showEmpty();
                                    } else {
                                        showList();
                                    }
                                } else {
                                    ToastUtil.showToast("数据异常");
                                }
                            } else {
                                TutorTeacherBean tutorTeacherBean = JsonUtils.fromJson(s, TutorTeacherBean.class);
                                if (tutorTeacherBean.flag.equals("success")) {
                                    parentsList.addAll(tutorTeacherBean.info);
                                    if (parentsList.size() == tutorTeacherBean.allCount) {
                                        noMoreData = true;
                                    }
                                    if (parentsAdapter == null) {
                                        parentsAdapter = new ParentsAdapter();
                                        recyclerView.setAdapter(parentsAdapter);
                                    } else {
                                        parentsAdapter.notifyDataSetChanged();
                                    }
                                    if (parentsList.size() == 0) {
                                        showEmpty();
                                    } else {
                                        showList();
                                    }
                                } else {
                                    ToastUtil.showToast("数据异常");
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Runs on every success path, including the caught ones, so the next
                        // scroll can page again and both the refresh spinner and the overlay go
                        // away.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    // On a network failure it clears the flags and spinners the same way as
                    // onSuccess and shows the retry view. The lists keep their rows.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                        showNetworkError();
                    }
                });
    }

    /**
     * Activity间传递，显示选择地址
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 0 that carry data are handled. A result with no data, such
        // as one where the picker returns none, leaves the location and list unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            //获取到选中的地图坐标点
            double lng = data.getDoubleExtra(LNG_KEY, 1);
            double lat = data.getDoubleExtra(LAT_KEY, 1);
            // Stored in the session, because loadTutors reads the coordinates from there.
            TutorSession.saveTutorLocation(lng, lat);
            locationText.setText(data.getStringExtra(DES_KEY));
            // 刷新列表
            teacherList.clear();
            // The reload starts from offset 0 around the new point, with the same reset steps as
            // pull-to-refresh.
            parentsList.clear();
            noMoreData = false;
            loading = true;
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            loadTutors();
        }
    }

    /**
     * Handles the one-shot fix that startLocation requested.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only a fix with error code 0 is used. On any other code, the list is loaded around
            // the session's last location.
            if (amapLocation != null) {
                // A null location is ignored and no load starts from it.
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = amapLocation.getLongitude();//获取经度
                    latitude = amapLocation.getLatitude();//获取纬度
                    String des = amapLocation.getDescription();
                    locationText.setText(des);
                    TutorSession.saveTutorLocation(longitude, latitude);
                    // Stops the client once it has a usable fix, then loads page one with the
                    // saved coordinates.
                    locationClient.stopLocation();
                    loadTutors();
                    AppContext.setViewVisible(loadingLayout, false);
                } else {
                    // On a failed fix the load still runs, using whatever coordinates the session
                    // already holds.
                    loadTutors();
                }
            }
        }
    };

    /**
     * Shows the swipe list and hides the shared message panel.
     */
    private void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the message panel to show the empty-area text and hides the retry link, which only
     * the network-error state shows.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您所在的区域还没有人发布过好家教哦~");
        refreshText.setVisibility(View.GONE);
    }

    /**
     * The retry link calls loadTutors without clearing the lists, so it asks for the page after
     * the rows already loaded. With an empty list that is offset 0.
     */
    private void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您的网络不畅哦，刷新一下试试看~");
        refreshText.setText("去刷新");
        refreshText.setVisibility(View.VISIBLE);
        // The listener is set again on every error, replacing the previous one, so one tap fires
        // one request.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.setViewVisible(loadingLayout, true);
                loadTutors();
            }
        });
    }

    /**
     * Binds the three filter tabs, their drop-down panels and the dim mask. Only one panel is
     * shown at a time, and its tab text is highlighted.
     */
    private void initTabs() {
        filterContainer = (LinearLayout) rootView.findViewById(R.id.ll);
        // The empty listener makes the panel container clickable, so taps inside it are consumed
        // and do not fall through to the views beneath.
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        firstTab = rootView.findViewById(R.id.ll1);
        firstPanel = rootView.findViewById(R.id.ll_1);
        secondTab = rootView.findViewById(R.id.ll2);
        secondPanel = rootView.findViewById(R.id.ll_2);
        thirdTab = rootView.findViewById(R.id.ll3);
        thirdPanel = rootView.findViewById(R.id.ll_3);
        filterMask = rootView.findViewById(R.id.view);
        firstTabText = (TextView) rootView.findViewById(R.id.tv1);
        secondTabText = (TextView) rootView.findViewById(R.id.tv2);
        thirdTabText = (TextView) rootView.findViewById(R.id.tv3);
        // 初始化
        filterContainer.setVisibility(View.GONE);
        filterMask.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.GONE);
        // Each tab shows the container, the mask and its own panel, hides the other two panels,
        // and colours only its own label.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.setVisibility(View.VISIBLE);
                filterMask.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                firstTabText.setTextColor(Color.parseColor("#01AEF0"));
                secondTabText.setTextColor(Color.parseColor("#333333"));
                thirdTabText.setTextColor(Color.parseColor("#333333"));
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.setVisibility(View.VISIBLE);
                filterMask.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                secondTabText.setTextColor(Color.parseColor("#01AEF0"));
                firstTabText.setTextColor(Color.parseColor("#333333"));
                thirdTabText.setTextColor(Color.parseColor("#333333"));
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.setVisibility(View.VISIBLE);
                filterMask.setVisibility(View.VISIBLE);
                thirdPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.GONE);
                thirdTabText.setTextColor(Color.parseColor("#01AEF0"));
                secondTabText.setTextColor(Color.parseColor("#333333"));
                firstTabText.setTextColor(Color.parseColor("#333333"));
            }
        });

        // Tapping the mask closes every panel and resets the tab colours without changing any
        // filter or reloading.
        filterMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.setVisibility(View.GONE);
                filterMask.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.GONE);
                firstTabText.setTextColor(Color.parseColor("#333333"));
                secondTabText.setTextColor(Color.parseColor("#333333"));
                thirdTabText.setTextColor(Color.parseColor("#333333"));
            }
        });
        initGenderFilter();
        initGradeFilter();
        initCourseFilter();
    }

    /**
     * The current filter choices, kept as the tapped option's visible text. "不限" is the starting
     * value for each and means no limit in loadTutors.
     */
    private String gradeFilter = "不限";
    private String courseFilter = "不限";
    private String genderFilter = "不限";
    /**
     * Wires the three gender options. A tap stores that option's text, closes the panels and
     * reloads through resetFilters, then highlights every option whose text equals the choice.
     */
    private void initGenderFilter() {
        final List<TextView> genderViews = new ArrayList<>();
        genderViews.add((TextView) rootView.findViewById(R.id.tv_gender));
        genderViews.add((TextView) rootView.findViewById(R.id.tv_nan));
        genderViews.add((TextView) rootView.findViewById(R.id.tv_nv));
        for (int i = 0; i < genderViews.size(); i++) {
            final int index = i;
            genderViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is the view's trimmed text, so the option labels themselves
                    // are what the server receives.
                    genderFilter = genderViews.get(index).getText().toString().trim();
                    resetFilters();
                    for (int j = 0; j < genderViews.size(); j++) {
                        if (genderFilter.equals(genderViews.get(j).getText().toString().trim())) {
                            genderViews.get(j).setTextColor(Color.parseColor("#01AEF0"));
                            genderViews.get(j).setBackgroundResource(R.drawable.border_tutor_22dp);
                        } else {
                            genderViews.get(j).setTextColor(Color.parseColor("#333333"));
                            genderViews.get(j).setBackgroundResource(R.drawable.border_333333_22dp);
                        }
                    }
                }
            });
        }
        // Applies the starting highlight to whichever option's text matches the current value.
        for (int i = 0; i < genderViews.size(); i++) {
            if (genderFilter.equals(genderViews.get(i).getText().toString().trim())) {
                genderViews.get(i).setTextColor(Color.parseColor("#01AEF0"));
                genderViews.get(i).setBackgroundResource(R.drawable.border_tutor_22dp);
            } else {
                genderViews.get(i).setTextColor(Color.parseColor("#333333"));
                genderViews.get(i).setBackgroundResource(R.drawable.border_333333_22dp);
            }
        }
    }

    /**
     * 年级条件筛选
     */
    private void initGradeFilter() {
        // Same pattern as the gender filter over thirteen grade options. The chosen text is later
        // mapped by loadTutors, for example from "…年级" to "小…".
        final List<TextView> gradeViews = new ArrayList<>();
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_1));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_2));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_3));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_4));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_5));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_6));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_7));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_8));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_9));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_10));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_11));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_12));
        gradeViews.add((TextView) rootView.findViewById(R.id.tv_ll_13));
        for (int i = 0; i < gradeViews.size(); i++) {
            final int index = i;
            gradeViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gradeFilter = gradeViews.get(index).getText().toString().trim();
                    resetFilters();
                    for (int j = 0; j < gradeViews.size(); j++) {
                        if (gradeFilter.equals(gradeViews.get(j).getText().toString().trim())) {
                            gradeViews.get(j).setTextColor(Color.parseColor("#01AEF0"));
                            gradeViews.get(j).setBackgroundResource(R.drawable.border_tutor_22dp);
                        } else {
                            gradeViews.get(j).setTextColor(Color.parseColor("#333333"));
                            gradeViews.get(j).setBackgroundResource(R.drawable.border_333333_22dp);
                        }
                    }
                }
            });
        }
        for (int i = 0; i < gradeViews.size(); i++) {
            if (gradeFilter.equals(gradeViews.get(i).getText().toString().trim())) {
                gradeViews.get(i).setTextColor(Color.parseColor("#01AEF0"));
                gradeViews.get(i).setBackgroundResource(R.drawable.border_tutor_22dp);
            } else {
                gradeViews.get(i).setTextColor(Color.parseColor("#333333"));
                gradeViews.get(i).setBackgroundResource(R.drawable.border_333333_22dp);
            }
        }
    }

    /**
     * Same pattern over eleven course options. The chosen text is sent unchanged unless it is
     * "不限".
     */
    private void initCourseFilter() {
        final List<TextView> courseViews = new ArrayList<>();
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_1));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_2));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_3));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_4));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_5));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_6));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_7));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_8));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_9));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_10));
        courseViews.add((TextView) rootView.findViewById(R.id.tv_ll2_11));
        for (int i = 0; i < courseViews.size(); i++) {
            final int index = i;
            courseViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseFilter = courseViews.get(index).getText().toString().trim();
                    resetFilters();
                    for (int j = 0; j < courseViews.size(); j++) {
                        if (courseFilter.equals(courseViews.get(j).getText().toString().trim())) {
                            courseViews.get(j).setTextColor(Color.parseColor("#01AEF0"));
                            courseViews.get(j).setBackgroundResource(R.drawable.border_tutor_22dp);
                        } else {
                            courseViews.get(j).setTextColor(Color.parseColor("#333333"));
                            courseViews.get(j).setBackgroundResource(R.drawable.border_333333_22dp);
                        }
                    }
                }
            });
        }
        for (int i = 0; i < courseViews.size(); i++) {
            if (courseFilter.equals(courseViews.get(i).getText().toString().trim())) {
                courseViews.get(i).setTextColor(Color.parseColor("#01AEF0"));
                courseViews.get(i).setBackgroundResource(R.drawable.border_tutor_22dp);
            } else {
                courseViews.get(i).setTextColor(Color.parseColor("#333333"));
                courseViews.get(i).setBackgroundResource(R.drawable.border_333333_22dp);
            }
        }
    }

    /**
     * 收起筛选面板并重新加载列表
     */
    private void resetFilters() {
        // Called after every filter tap. It closes the panels, shows the overlay and starts a
        // fresh load from offset 0 with the reset steps used by refresh.
        filterContainer.setVisibility(View.GONE);
        filterMask.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.GONE);
        firstTabText.setTextColor(Color.parseColor("#333333"));
        secondTabText.setTextColor(Color.parseColor("#333333"));
        thirdTabText.setTextColor(Color.parseColor("#333333"));
        AppContext.setViewVisible(loadingLayout, true);
        teacherList.clear();
        parentsList.clear();
        noMoreData = false;
        loading = true;
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        loadTutors();
    }

    // 老师
    private class TeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Teacher-type adapter over teacherList. View type 1 is a row and type 2 is the footer
         * shown while loading.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case 1:
                    View teacherView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tutor, parent, false);
                    viewHolder = new TeacherViewHolder(teacherView);
                    break;
                case 2:
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_toy, parent, false);
                    viewHolder = new FooterViewHolder(footerView);
                    break;
                default:
                    // Not reached through getItemViewType, which only returns 1 or 2.
                    viewHolder = new TeacherViewHolder(null);
                    break;
            }
            return viewHolder;
        }

        /**
         * The row's click opens the teacher details screen with that row's userID. Position is
         * captured at bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TeacherViewHolder) {
                TeacherViewHolder teacherHolder = (TeacherViewHolder) holder;
                teacherHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CourseTeacherDetailsActivity.class);
                        intent.putExtra("ID", teacherList.get(position).userID);
                        startActivity(intent);
                    }
                });
                Glide.with(AppContext.getContext()).load(teacherList.get(position).items.image).into(teacherHolder.image);
                // Only the first classRequire entry is shown on the row; an empty list shows none.
                boolean noCourse = teacherList.get(position).items.classRequire.isEmpty();
                // Course text is grade and course joined with no space.
                teacherHolder.courseName.setText(noCourse ? "" : teacherList.get(position).items.classRequire.get(0).grade + teacherList.get(position).items.classRequire.get(0).course);
                teacherHolder.teacherName.setText(teacherList.get(position).items.name);
                teacherHolder.teachStyleText.setText(noCourse ? "" : "上门方式：" + teacherList.get(position).items.classRequire.get(0).teachMode);
                teacherHolder.priceText.setText(noCourse ? "" : "¥" + teacherList.get(position).items.classRequire.get(0).cost);
                // Distances over 1000 are shown in km with two decimals, otherwise in m, followed
                // by the zone. For example, 1534 gives 1534 / 1000f = 1.534, shown as "1.53km".
                // 850 stays "850m", with whatever form the distance field prints.
                if (teacherList.get(position).distance > 1000) {
                    float dis = teacherList.get(position).distance / 1000f;
                    DecimalFormat df = new DecimalFormat("0.00");
                    String distance = df.format(dis);
                    teacherHolder.distanceText.setText(distance + "km " + teacherList.get(position).items.zoon);
                } else {
                    teacherHolder.distanceText.setText(teacherList.get(position).distance + "m " + teacherList.get(position).items.zoon);
                }
            } else if (holder instanceof FooterViewHolder) {
            }
        }

        /**
         * While loading, one extra slot is counted for the footer. For example, 20 rows give 21
         * items.
         */
        @Override
        public int getItemCount() {
            return loading ? teacherList.size() + 1 : teacherList.size();
        }

        /**
         * The footer sits at index size, just past the last row, and only while loading.
         */
        @Override
        public int getItemViewType(int position) {
            return loading && position == teacherList.size() ? 2 : 1;
        }

        /**
         * Items
         */
        class TeacherViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views bound by onBindViewHolder, looked up in the holder_tutor layout.
             */
            private RelativeLayout itemLayout;
            private ImageView image;
            private TextView courseName;
            private TextView teacherName;
            private TextView teachStyleText;
            private TextView priceText;
            private TextView distanceText;

            public TeacherViewHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_all);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
                teacherName = (TextView) itemView.findViewById(R.id.tv_name);
                teachStyleText = (TextView) itemView.findViewById(R.id.tv_teach_style);
                priceText = (TextView) itemView.findViewById(R.id.tv_prize);
                distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            }
        }

        /**
         * Load More Footer
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            /**
             * The footer has no data to bind. Its layout alone is the loading indicator.
             */
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    // 家长
    private class ParentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Adapter for any type other than "teacher", over parentsList. It follows the same footer
         * rules as the teacher adapter but uses a different row layout and a course grid.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case 1:
                    View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tutor_parents, parent, false);
                    viewHolder = new ParentsViewHolder(parentView);
                    break;
                case 2:
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_toy, parent, false);
                    viewHolder = new FooterViewHolder(footerView);
                    break;
                default:
                    viewHolder = new ParentsViewHolder(null);
                    break;
            }
            return viewHolder;
        }

        /**
         * The row's click opens the parent's request details with that row's userID. The grid
         * lists every requirement entry of the row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ParentsViewHolder) {
                ParentsViewHolder parentHolder = (ParentsViewHolder) holder;
                parentHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CourseParentsDetailsActivity.class);
                        intent.putExtra("ID", parentsList.get(position).userID);
                        startActivity(intent);
                    }
                });
                Glide.with(AppContext.getContext()).load(parentsList.get(position).items.image).into(parentHolder.image);
                parentHolder.courseName.setText(parentsList.get(position).items.name);
                // The second text line is a fixed label with nothing appended.
                parentHolder.nameText.setText("所在大学：");
                parentHolder.gridCourse.setAdapter(new CourseGridAdapter(parentsList.get(position).items.classRequire));
                // Same km/m rule as the teacher rows. For example, 2300 becomes "2.30km".
                if (parentsList.get(position).distance > 1000) {
                    float dis = parentsList.get(position).distance / 1000f;
                    DecimalFormat df = new DecimalFormat("0.00");
                    String distance = df.format(dis);
                    parentHolder.distanceText.setText(distance + "km " + parentsList.get(position).items.zoon);
                } else {
                    parentHolder.distanceText.setText(parentsList.get(position).distance + "m " + parentsList.get(position).items.zoon);
                }
                // The "from" price is the cost of the first requirement entry, if there is one.
                parentHolder.prizeText.setText(parentsList.get(position).items.classRequire.isEmpty() ? "" : "¥" + parentsList.get(position).items.classRequire.get(0).cost + "起");
            } else if (holder instanceof FooterViewHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // Adds the footer slot only while a request is in flight.
            return loading ? parentsList.size() + 1 : parentsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return loading && position == parentsList.size() ? 2 : 1;
        }

        /**
         * Items
         */
        class ParentsViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views looked up in the holder_tutor_parents layout.
             */
            private RelativeLayout itemLayout;
            private ImageView image;
            private TextView courseName;
            private TextView nameText;
            private GridView gridCourse;
            private TextView prizeText;
            private TextView distanceText;

            public ParentsViewHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_all);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                gridCourse = (GridView) itemView.findViewById(R.id.grid_course);
                prizeText = (TextView) itemView.findViewById(R.id.tv_prize);
                distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            }
        }

        /**
         * Load More Footer
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            /**
             * The footer needs no binding, the same as in the teacher adapter.
             */
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 课程列表适配器
     */
    public class CourseGridAdapter extends BaseAdapter {
        /**
         * One cell per requirement entry. A null list gives a count of 0, so getView is not
         * called.
         */
        private List<TutorTeacherBean.TutorRequireBean> requires;

        public CourseGridAdapter(List<TutorTeacherBean.TutorRequireBean> requires) {
            this.requires = requires;
        }

        @Override
        public int getCount() {
            return requires != null ? requires.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return requires != null ? requires.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return requires != null ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh item_tv cell on each call and shows grade followed by course with
            // no separator.
            View view = AppContext.inflateView(R.layout.item_tv);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(requires.get(position).grade + requires.get(position).course);
            return view;
        }
    }
}
