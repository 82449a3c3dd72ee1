/*
 * Shows a paged list of recruitment records for one of five list kinds, chosen by the "type"
 * intent extra, with pull-to-refresh and paging driven by scrolling. initData maps the type to a
 * header title and empty-state text, stores it in RecruitSession, wires the listeners and starts
 * the first load. loadData picks the endpoint, and requestData sends a GET whose start offset is
 * the current dataList size, appending the reply's rows on success. The flags isLoadingMore and
 * isAllLoaded are shared by the scroll listener, the refresh listener, both callbacks and the
 * adapter. isLoadingMore adds a footer row and blocks overlapping requests, while isAllLoaded
 * stops further paging.
 */
package com.syretec.huadou.activity.recruitment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.HomePageBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class RecruitmentCommentActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Created on the first successful reply, so it is null until then; later replies only notify
     * it.
     */
    private RecruitmentAdapter adapter;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView introText;
    /**
     * Set once from the intent. It selects both the header texts in initData and the endpoint in
     * loadData; a value matching none of the five branches leaves mTitle null and the URL empty.
     */
    private String mType;
    private String mTitle;
    private FrameLayout loadingLayout;

    //用来存放数据
    private ArrayList<HomePageBean.Infos.Info> dataList = new ArrayList<>();
    //标记位，当前是否正在加载更多
    private boolean isLoadingMore = false;
    //标记位，当前是否已经加载完全部内容
    private boolean isAllLoaded = false;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_recruitment_comment);
    }

    /**
     * The status bar call below is limited to API 21 and up, matching this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#85DDDE"));

        noDataLayout = ((LinearLayout) findViewById(R.id.no_data));
        introText = (TextView) findViewById(R.id.tv_intro);

        // The list type is also stored in RecruitSession because the adapter and its view holders
        // read it from there, not from mType.
        mType = getIntent().getStringExtra("type");
        RecruitSession.setListType(mType);

        // Each known type gets a header title and the sentence shown in the empty-state layout;
        // interviewCollect and employCollect share the same texts.
        if (mType.equals("interviewCollect")) {
            mTitle = "我的收藏";
            introText.setText("您还没有收藏过哦～");
        } else if (mType.equals("sendRecord")) {
            mTitle = "投递记录";
            introText.setText("您还没有投递过哦～");
        } else if (mType.equals("employInterview")) {
            mTitle = "收到的简历";
            introText.setText("您还没有收到过简历哦～");
        } else if (mType.equals("employCollect")) {
            mTitle = "我的收藏";
            introText.setText("您还没有收藏过哦～");
        } else if (mType.equals("employPosition")) {
            mTitle = "已发布职位";
            introText.setText("您还没有发布过哦～");
        }

        ((TextView) findViewById(R.id.tv_header)).setText(mTitle);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading overlay stays up until the first reply, success or error, hides it.
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, true);

        // The scroll listener below casts the layout manager, so it must stay a
        // LinearLayoutManager.
        recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout));

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);

        //RecyclerView加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                //判断是否滚动到底部
                if (!isLoadingMore && totalItemCount < lastVisibleItem + 3) {
                    // The check above passes when the last visible position is within two of the
                    // end: with 20 items, last visible 18 gives 20 < 21. Setting isLoadingMore
                    // before notifying makes getItemCount return 21, which shows the footer and
                    // keeps this listener from starting another request until a reply clears the
                    // flag.
                    if (!isAllLoaded) {
                        loadData();
                        isLoadingMore = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list makes the next request's start offset 0, and resetting
                // isAllLoaded lets paging resume after a refresh.
                dataList.clear();
                isAllLoaded = false;
                // Setting this flag stops the scroll listener from starting a second request
                // during the refresh. It also makes the footer row the only row until the reply.
                isLoadingMore = true;
                // The adapter is still null if no reply has arrived yet, hence the check.
                if (adapter != null) adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Initial page load; start is 0 because dataList is still empty.
        loadData();

    }

    //根据type的值进行加载数据
    private void loadData() {
        // start and count are attached as query parameters by requestData, not substituted into
        // these paths.
        String url = "";
        if (mType.equals("interviewCollect")) {
            url = ApiConfig.SPROUT_BASE_URL + "/s0/ypz/myCollection/:start/:count";
        } else if (mType.equals("sendRecord")) {
            url = ApiConfig.SPROUT_BASE_URL + "/s0/ypz/myApply/:start/:count";
        } else if (mType.equals("employInterview")) {
            url = ApiConfig.SPROUT_BASE_URL + "/s0/zpz/receiveResumeList/:start/:count";
        } else if (mType.equals("employCollect")) {
            url = ApiConfig.SPROUT_BASE_URL + "/s0/zpz/myCollection/:start/:count";
        } else if (mType.equals("employPosition")) {
            url = ApiConfig.SPROUT_BASE_URL + "/s0/zpz/publishJobRecord/:start/:count";
        }
        requestData(url);
    }

    //请求网络获取数据
    public void requestData(String url) {
        // Each request asks for 20 rows from offset dataList.size(), so after two full pages start
        // is 40. User id and token go as headers, the stored coordinates as query parameters.
        GetRequest stringGetRequest = OkGo.get(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("start", dataList.size() + "")
                .params("count", "20")
                .params("longitude", RecruitSession.getLongitude())
                .params("latitude", RecruitSession.getLatitude());
        stringGetRequest.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                HomePageBean homePageBean = null;
                try {
                    homePageBean = JsonUtils.fromJson(s, HomePageBean.class);
                    // A parse failure or missing field throws into the catch, which only shows a
                    // toast; the flags and overlays below are reset either way.
                    dataList.addAll(homePageBean.info.info);
                    //如果 全部内容均加载完，则将标记变量改变，即下次载入方法将会停止载入
                    if (dataList.size() == homePageBean.info.total) {
                        // Paging stops once the local count equals the server's total: with total
                        // 45, pages of 20, 20 and 5 reach 45 on the third reply.
                        isAllLoaded = true;
                    }
                    // The first successful reply creates and attaches the adapter; later ones only
                    // refresh it.
                    if (adapter == null) {
                        adapter = new RecruitmentAdapter();
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The empty-state view reflects the whole list, so an empty first page shows
                    // the empty-state text.
                    if (dataList.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
                // These resets run after both the success and the parse-failure paths, so the
                // footer row goes away and the next scroll can request again.
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast("网络异常");
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                AppContext.setViewVisible(loadingLayout, false);
                // On a failed request the loaded rows are kept; the empty-state view appears only
                // if nothing has been loaded yet.
                if (dataList.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses view type 1 for a data row and 2 for the single loading footer, which sits at position
     * dataList.size() and exists only while isLoadingMore is set.
     */
    private class RecruitmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case 1:
                    // Every data row inflates the same layout; ItemViewHolder then shows one of
                    // its two sections.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recruitment_home_page_employ, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_toy, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
                default:
                    holder = new ItemViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only data rows read dataList, and their position is always below dataList.size()
            // because the footer takes that slot; footer rows bind nothing.
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                final HomePageBean.Infos.Info info = dataList.get(position);
                // Applicants (user type interview) see job fields in every list; recruiters see
                // job fields only in their published-position list and applicant fields in the
                // others. These branches must match the section ItemViewHolder made visible, since
                // the other section's views are left unassigned.
                if (RecruitSession.getType().equals("interview")) {//应聘者
                    itemHolder.jobNameText.setText(info.job);
                    itemHolder.jobPayText.setText(info.pay);
                    itemHolder.schoolNameText.setText(info.schoolName);
                    itemHolder.jobLocationText.setText(info.workPlace);
                    itemHolder.jobTimeText.setText(info.publish);
                } else if (RecruitSession.getType().equals("employ")) {//招聘者
                    if (RecruitSession.getListType().equals("employPosition")) {
                        itemHolder.jobNameText.setText(info.job);
                        itemHolder.jobPayText.setText(info.pay);
                        itemHolder.schoolNameText.setText(info.schoolName);
                        itemHolder.jobLocationText.setText(info.workPlace);
                        itemHolder.jobTimeText.setText(info.publish);
                    } else {
                        // The record's image path is appended to a fixed base URL;
                        // DiskCacheStrategy.SOURCE keeps the original download on disk.
                        Glide.with(AppContext.getContext())
                                .load("http://img.example" + info.image)
                                .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(itemHolder.interviewPhoto);
                        itemHolder.interviewNameText.setText(info.personName);
                        itemHolder.interviewYearText.setText(info.workYear);
                        itemHolder.interviewLocationText.setText(info.bornPlace);
                        itemHolder.interviewPayText.setText("薪资" + info.pay);
                        itemHolder.interviewPositionText.setText("在找 " + info.job);
                        itemHolder.interviewCourseText.setText(info.degree);
                        itemHolder.interviewTimeText.setText(info.born);
                    }
                }

                // Both sections get the same click logic, so whichever one is visible opens
                // PositionDetailActivity. Job rows pass employJobID and schoolName, applicant rows
                // pass userID and personName.
                itemHolder.employLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), PositionDetailActivity.class);
                        if (RecruitSession.getType().equals("interview")) {//应聘者
                            intent.putExtra("id", info.employJobID);
                            intent.putExtra("name", info.schoolName);
                        } else if (RecruitSession.getType().equals("employ")) {//招聘者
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

                itemHolder.interviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), PositionDetailActivity.class);
                        if (RecruitSession.getType().equals("interview")) {
                            intent.putExtra("id", info.employJobID);
                            intent.putExtra("name", info.schoolName);
                        } else if (RecruitSession.getType().equals("employ")) {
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
            } else if (holder instanceof FooterViewHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // While a page is in flight, one extra row is reported for the footer: 20 items give a
            // count of 21.
            if (isLoadingMore) {
                return dataList.size() + 1;//加一是为了显示脚布局
            } else {
                return dataList.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type = 1;
            if (isLoadingMore) {
                // Only the last slot, index dataList.size(), becomes the footer; every other
                // position is a data row.
                if (position == dataList.size()) {//脚布局
                    type = 2;
                }
            }
            return type;
        }

        /**
         * Looks up views only for the section it makes visible, based on RecruitSession's user
         * type and list type when the holder is created; fields of the hidden section stay null.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            //职位信息的控件
            private TextView jobNameText;
            private TextView jobPayText;
            private TextView schoolNameText;
            private TextView jobLocationText;
            private TextView jobTimeText;
            private RelativeLayout employLayout;

            //应聘者信息的控件
            private RelativeLayout interviewLayout;
            private ImageView interviewPhoto;
            private TextView interviewNameText;
            private TextView interviewTimeText;
            private TextView interviewYearText;
            private TextView interviewLocationText;
            private TextView interviewPositionText;
            private TextView interviewPayText;
            private TextView interviewCourseText;

            public ItemViewHolder(View itemView) {
                super(itemView);

                employLayout = (RelativeLayout) itemView.findViewById(R.id.rl_employ);
                interviewLayout = (RelativeLayout) itemView.findViewById(R.id.rl_interview);

                if (RecruitSession.getType().equals("interview")) {//应聘者
                    employLayout.setVisibility(View.VISIBLE);
                    interviewLayout.setVisibility(View.GONE);
                    jobNameText = (TextView) itemView.findViewById(R.id.tv_job_name);
                    jobPayText = (TextView) itemView.findViewById(R.id.tv_job_pay);
                    schoolNameText = (TextView) itemView.findViewById(R.id.tv_school_name);
                    jobLocationText = (TextView) itemView.findViewById(R.id.tv_job_location);
                    jobTimeText = (TextView) itemView.findViewById(R.id.tv_job_time);
                } else if (RecruitSession.getType().equals("employ")) {//招聘者
                    if (RecruitSession.getListType().equals("employPosition")) {
                        employLayout.setVisibility(View.VISIBLE);
                        interviewLayout.setVisibility(View.GONE);
                        jobNameText = (TextView) itemView.findViewById(R.id.tv_job_name);
                        jobPayText = (TextView) itemView.findViewById(R.id.tv_job_pay);
                        schoolNameText = (TextView) itemView.findViewById(R.id.tv_school_name);
                        jobLocationText = (TextView) itemView.findViewById(R.id.tv_job_location);
                        jobTimeText = (TextView) itemView.findViewById(R.id.tv_job_time);
                    } else {
                        employLayout.setVisibility(View.GONE);
                        interviewLayout.setVisibility(View.VISIBLE);
                        interviewPhoto = (ImageView) itemView.findViewById(R.id.iv_interview_photo);
                        interviewNameText = (TextView) itemView.findViewById(R.id.tv_interview_name);
                        interviewTimeText = (TextView) itemView.findViewById(R.id.tv_interview_time);
                        interviewYearText = (TextView) itemView.findViewById(R.id.tv_interview_year);
                        interviewLocationText = (TextView) itemView.findViewById(R.id.tv_interview_location);
                        interviewPositionText = (TextView) itemView.findViewById(R.id.tv_interview_position);
                        interviewPayText = (TextView) itemView.findViewById(R.id.tv_interview_pay);
                        interviewCourseText = (TextView) itemView.findViewById(R.id.tv_interview_course);
                    }
                }
            }
        }

        /**
         * Holds the footer view inflated for view type 2; it binds no data.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
