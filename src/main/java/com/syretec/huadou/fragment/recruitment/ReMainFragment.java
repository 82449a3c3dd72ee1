/*
 * Shows a paged, pull-to-refresh list of recruitment entries near the user's location. On view
 * creation it asks for location and storage permissions, and either way of leaving that dialog
 * starts a one-shot location fix. The fix listener stores the coordinates in RecruitSession and
 * runs the first load. loadData picks the endpoint from the session's recruit type, requests 20
 * entries starting at the current list size and appends the reply. The scroll listener, the
 * refresh gesture, a picked place and the retry button all lead back to it. The isLoading and
 * noMoreData flags are shared by the scroll listener, the adapter and the request callbacks:
 * isLoading adds a footer row and blocks further loads until a reply arrives, and noMoreData stops
 * paging once every entry is in.
 */
package com.syretec.huadou.fragment.recruitment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.recruitment.PositionDetailActivity;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.HomePageBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Response;

public class ReMainFragment extends Fragment {
    View rootView;
    String url;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    /**
     * Rows loaded so far across all pages; its size is also the start offset of the next request,
     * so it is cleared before any reload from the top.
     */
    private ArrayList<HomePageBean.Infos.Info> infoList = new ArrayList<>();
    /**
     * isLoading also changes the adapter's row count by adding a footer; noMoreData is set once
     * the list size equals the server's total.
     */
    private boolean isLoading = false, noMoreData = false;
    private AMapLocationClientOption locationOption;
    /**
     * Written on a successful fix but not read in this class; requests take their coordinates from
     * RecruitSession.
     */
    private double latitude = 0.00, longitude = 0.00;
    private TextView locationText, detailText, refreshText;
    private RelativeLayout locationLayout;
    private FrameLayout loadingLayout;
    private LinearLayout emptyLayout;

    /**
     * Extra keys read from the location picker's reply in onActivityResult.
     */
    public static final String LAT_KEY = "lat";
    public static final String LNG_KEY = "lng";
    public static final String DES_KEY = "des";

    //高德定位
    public AMapLocationClient locationClient = null;
    /**
     * Saves the first successful fix to RecruitSession and stops the client, then runs the first
     * load. loadData reads coordinates from RecruitSession, not from these fields. A failed fix is
     * logged and loads around the session's last location.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null location starts no load, so the loading overlay shown in onCreateView stays
            // visible.
            if (null != location) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    RecruitSession.setLocation(longitude, latitude);
                    // Stopping after the first good fix keeps later callbacks from starting
                    // further loads.
                    locationClient.stopLocation();
                    //第一次进入,请求数据
                    loadData();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    loadData();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recruitment, null);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText("粉笔头");
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        // The overlay stays up until the first request ends, in either its success or its error
        // callback.
        AppContext.setViewVisible(loadingLayout, true);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        // Both the empty panel and its retry text start hidden; showEmpty and showNetworkError
        // fill them in.
        emptyLayout.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity rather than only this fragment.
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

        // The label shows the ToySession location, while the requests send the RecruitSession
        // coordinates from the GPS fix or the picked place.
        locationText.setText(ToySession.getToyLocationTitle());

        //修改位置
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先跳转到位置选择界面
                Intent locationIntent = new Intent(AppContext.getContext(), GetLocationActivity.class);
                // The picker starts from the ToySession coordinates; request code 0 routes its
                // reply to onActivityResult.
                locationIntent.putExtra("lng_lng", ToySession.getToyLng());
                locationIntent.putExtra("lat_lat", ToySession.getToyLat());
                startActivityForResult(locationIntent, 0);
            }
        });
        //初始化,监听recyclerView,滑动到接近底部的时候就要去请求数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int count = manager.getItemCount();
                int lastPosition = manager.findLastVisibleItemPosition();
                if (!isLoading) {
                    // Loads when the last visible row is within two rows of the end: with 20 rows,
                    // a last visible position of 18 gives 20 < 21 and loads, while 17 gives 20 <
                    // 20 and does not.
                    if (count < lastPosition + 3) {
                        if (!noMoreData) {
                            loadData();
                            // Set after the call because the request is asynchronous and its
                            // callback runs later; the notify below then makes the adapter count
                            // the footer row.
                            isLoading = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list makes the next request start at 0; isLoading blocks the scroll
                // listener meanwhile and leaves the footer as the only row.
                infoList.clear();
                noMoreData = false;
                isLoading = true;
                if (adapter != null) adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // The first data load waits for this dialog and then for the location fix.
        checkPermissions();

        return rootView;
    }

    //检测权限
    private void checkPermissions() {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息", R.drawable.permission_ic_location));
        // Both permission entries reuse the location icon.
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "内存", R.drawable.permission_ic_location));

        HiPermission.create(getActivity())
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    // onClose and onFinish both start location, so a fix is attempted whether the
                    // dialog is dismissed or completed; the per-permission deny and grant
                    // callbacks do nothing.
                    @Override
                    public void onClose() {
                        startLocation();
                    }

                    @Override
                    public void onFinish() {
                        //开始加载数据
                        startLocation();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                    }
                });
    }

    //开始定位
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(AppContext.getContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }

    private void loadData() {
        // Resets the list type before every request. As a result, rows bind as job cards for
        // "interview" users and as person cards for "employ" users, because under "employ" only
        // the list type "employPosition" selects the job layout.
        RecruitSession.setListType("homepage");
        if (RecruitSession.getType().equals("interview")) {//找实习
            url = ApiConfig.SPROUT_BASE_URL + "/s0/zpz/getEmployList/:start/:count";
        } else if (RecruitSession.getType().equals("employ")) {//发布面试
            url = ApiConfig.SPROUT_BASE_URL + "/s0/ypz/getInterviewList/:start/:count";
        }

        // The user id and token from the session go as headers. The paging values and coordinates
        // go as request parameters: with 40 rows loaded, the request asks for start 40 and count
        // 20.
        OkGo.get(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("start", infoList.size() + "")
                .params("count", "20")
                .params("longitude", RecruitSession.getLongitude())
                .params("latitude", RecruitSession.getLatitude())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("recruit---" + s);
                        try {
                            HomePageBean bean = JsonUtils.fromJson(s, HomePageBean.class);
                            // Pages are appended. With a total of 45, requests start at 0, 20 and
                            // 40, and after the third reply the size of 45 equals the total, so
                            // noMoreData stops paging.
                            infoList.addAll(bean.info.info);
                            if (infoList.size() == bean.info.total) {
                                noMoreData = true;
                            }
                            // The adapter is created on the first successful reply, so until then
                            // the recycler has none.
                            if (adapter == null) {
                                adapter = new InfoAdapter();
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // An empty first reply shows the no-data panel instead of the list.
                            if (infoList.size() == 0) {
                                showEmpty();
                            } else {
                                showList();
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Reset in the same callback as the notify above; the list's layout pass
                        // runs after this callback, so it no longer counts the footer row.
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The retry offered by the error panel reloads from the current list size,
                        // so loaded rows are kept and the same page is requested again.
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                        showNetworkError();
                    }
                });
    }

    /**
     * Shows infoList rows plus, while isLoading, one footer row at the end. Which card layout a
     * row uses depends on the RecruitSession type and list type read when the holder is built and
     * when it is bound.
     */
    private class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // getItemViewType returns only 1 or 2, so these two cases cover every holder it asks
            // for.
            switch (viewType) {
                case 1://item
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.holder_recruitment_home_page_employ, parent, false);
                    holder = new ItemHolder(view);
                    break;
                case 2://footer
                    View footer = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_toy, parent, false);
                    holder = new FooterHolder(footer);
                    break;
                default:
                    holder = new ItemHolder(null);
                    break;

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Only ItemHolders reach here, and getItemViewType gives type 1 to every position
                // below infoList.size(), so the index is in range.
                final HomePageBean.Infos.Info info = infoList.get(position);
                if (RecruitSession.getType().equals("interview")) {//找实习
                    itemHolder.jobName.setText(info.job);
                    itemHolder.pay.setText(info.pay);
                    itemHolder.schoolName.setText(info.schoolName);
                    itemHolder.workPlace.setText(info.workPlace);
                    itemHolder.publishTime.setText(info.publish);
                } else if (RecruitSession.getType().equals("employ")) {//发布面试
                    //公司端进入招聘岗位时,按岗位信息显示
                    if (RecruitSession.getListType().equals("employPosition")) {
                        itemHolder.jobName.setText(info.job);
                        itemHolder.pay.setText(info.pay);
                        itemHolder.schoolName.setText(info.schoolName);
                        itemHolder.workPlace.setText(info.workPlace);
                        itemHolder.publishTime.setText(info.publish);
                    } else {
                        // Person cards show a centre-cropped photo loaded from the entry's image
                        // path.
                        Glide.with(AppContext.getContext())
                                .load("http://images.example" + info.image)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(itemHolder.interviewPhoto);
                        itemHolder.interviewName.setText(info.personName);
                        itemHolder.interviewYear.setText(info.workYear);
                        itemHolder.interviewLocation.setText(info.bornPlace);
                        itemHolder.interviewPay.setText("薪资" + info.pay);
                        itemHolder.interviewPosition.setText("在找 " + info.job);
                        itemHolder.interviewCourse.setText(info.degree);
                        itemHolder.interviewTime.setText(info.born);
                    }
                }
                // Both cards open PositionDetailActivity; job cards send the job id and school
                // name, and person cards send the user id and person name.
                itemHolder.employLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), PositionDetailActivity.class);
                        //找实习   这里的id是要查看的职位的id
                        if (RecruitSession.getType().equals("interview")) {
                            intent.putExtra("id", info.employJobID);
                            intent.putExtra("name", info.schoolName);
                        }
                        //发布面试自己发布的职位       这里的id  是你所要查看的实习生的id
                        else if (RecruitSession.getType().equals("employ")) {
                            //公司端进入招聘岗位时,查看的是岗位详情
                            if (RecruitSession.getListType().equals("employPosition")) {
                                intent.putExtra("id", info.employJobID);
                                intent.putExtra("name", info.schoolName);
                            } else {
                                intent.putExtra("id", info.userID);
                                intent.putExtra("name", info.personName);
                            }
                        }
                        startActivity(intent);
                    }
                });

                // Same extras as the listener above, attached to the other layout so whichever one
                // is visible responds.
                itemHolder.interviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), PositionDetailActivity.class);
                        //找实习   这里的id是要查看的职位的id
                        if (RecruitSession.getType().equals("interview")) {
                            intent.putExtra("id", info.employJobID);
                            intent.putExtra("name", info.schoolName);
                        }
                        //发布面试自己发布的职位       这里的id  是你所要查看的实习生的id
                        else if (RecruitSession.getType().equals("employ")) {
                            if (RecruitSession.getListType().equals("employPosition")) {
                                intent.putExtra("id", info.employJobID);
                                intent.putExtra("name", info.schoolName);
                            } else {
                                intent.putExtra("id", info.userID);
                                intent.putExtra("name", info.personName);
                            }
                        }
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof FooterHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // With 20 rows and a request running this returns 21, the last row being the footer.
            if (isLoading) {
                return infoList.size() + 1;
            } else {
                return infoList.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits only at position infoList.size() while loading; after a refresh
            // clears the list, position 0 is the footer.
            if (!isLoading || position != infoList.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Looks up only the views of the layout chosen by the session at creation and leaves the
         * other layout's fields null; onBindViewHolder follows the same branches, so it touches
         * only views found here.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            private RelativeLayout employLayout, interviewLayout;
            private TextView jobName;//职位名称
            private TextView pay;//薪水
            private TextView schoolName;//幼儿园名称
            private TextView workPlace;//工作地点
            private TextView publishTime;//发布时间

            private ImageView interviewPhoto;
            private TextView interviewName, interviewTime, interviewYear, interviewLocation, interviewPosition;
            private TextView interviewPay, interviewCourse;

            public ItemHolder(View itemView) {
                super(itemView);
                employLayout = (RelativeLayout) itemView.findViewById(R.id.rl_employ);
                interviewLayout = (RelativeLayout) itemView.findViewById(R.id.rl_interview);
                if (RecruitSession.getType().equals("interview")) {
                    employLayout.setVisibility(View.VISIBLE);
                    interviewLayout.setVisibility(View.GONE);
                    jobName = (TextView) itemView.findViewById(R.id.tv_job_name);
                    pay = (TextView) itemView.findViewById(R.id.tv_job_pay);
                    schoolName = (TextView) itemView.findViewById(R.id.tv_school_name);
                    workPlace = (TextView) itemView.findViewById(R.id.tv_job_location);
                    publishTime = (TextView) itemView.findViewById(R.id.tv_job_time);
                } else if (RecruitSession.getType().equals("employ")) {
                    if (RecruitSession.getListType().equals("employPosition")) {
                        employLayout.setVisibility(View.VISIBLE);
                        interviewLayout.setVisibility(View.GONE);
                        jobName = (TextView) itemView.findViewById(R.id.tv_job_name);
                        pay = (TextView) itemView.findViewById(R.id.tv_job_pay);
                        schoolName = (TextView) itemView.findViewById(R.id.tv_school_name);
                        workPlace = (TextView) itemView.findViewById(R.id.tv_job_location);
                        publishTime = (TextView) itemView.findViewById(R.id.tv_job_time);
                    } else {
                        employLayout.setVisibility(View.GONE);
                        interviewLayout.setVisibility(View.VISIBLE);
                        interviewPhoto = (ImageView) itemView.findViewById(R.id.iv_interview_photo);
                        interviewName = (TextView) itemView.findViewById(R.id.tv_interview_name);
                        interviewTime = (TextView) itemView.findViewById(R.id.tv_interview_time);
                        interviewYear = (TextView) itemView.findViewById(R.id.tv_interview_year);
                        interviewLocation = (TextView) itemView.findViewById(R.id.tv_interview_location);
                        interviewPosition = (TextView) itemView.findViewById(R.id.tv_interview_position);
                        interviewPay = (TextView) itemView.findViewById(R.id.tv_interview_pay);
                        interviewCourse = (TextView) itemView.findViewById(R.id.tv_interview_course);
                    }
                }


            }
        }

        /**
         * The footer inflates its own layout and gets no binding.
         */
        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's reply (request code 0) with data is handled, and missing coordinates
        // default to 1.00. The new place replaces the session location, the label shows its
        // description, and the list reloads from the start as in a pull refresh.
        if (requestCode == 0 && data != null) {
            RecruitSession.setLocation(data.getDoubleExtra(LNG_KEY, 1.00), data.getDoubleExtra(LAT_KEY, 1.00));
            locationText.setText(data.getStringExtra(DES_KEY));
            infoList.clear();
            noMoreData = false;
            isLoading = true;
            if (adapter != null) adapter.notifyDataSetChanged();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a "my" list, which left its own list type in the session for the rows here.
        RecruitSession.setListType("homepage");
    }

    private void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list behind the no-data message, with no retry text.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        detailText.setText("您所在的区域还没有人发布过信息哦~");
        refreshText.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        detailText.setText("您的网络不畅哦，刷新一下试试看~");
        refreshText.setText("去刷新");
        refreshText.setVisibility(View.VISIBLE);
        // The retry shows the loading overlay and loads again; each call here sets a new listener
        // that replaces the previous one.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.setViewVisible(loadingLayout, true);
                loadData();
            }
        });
    }

}
