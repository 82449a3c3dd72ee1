/*
 * Lists the items the current tutor user has collected, fetched from the server each time the
 * screen resumes. loadCollectList sends the user id, token and role from TutorSession as headers
 * and parses the reply into TutorParcollectBean. On a non-empty success it stores the items in
 * collectList and installs a new CollectAdapter over them; otherwise it shows an empty-state
 * message worded for the role. The loading overlay turned on in initData is hidden by either
 * callback, and tapping a row opens a teacher or parent details screen for that item's userID,
 * chosen by role.
 */
package com.syretec.huadou.activity.tutor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.syretec.huadou.R;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.TutorParcollectBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

// 家教-我的收藏
public class TutorCollectActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private FrameLayout loadingLayout;
    private TextView noDataText;
    /**
     * Replaced on each successful non-empty load and read by CollectAdapter by position; it is
     * assigned before the adapter is set, so getItemCount never sees it null.
     */
    private ArrayList<TutorParcollectBean.Info> collectList;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_tutor_collect);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(TutorCollectActivity.this, Color.parseColor("#01AEF0"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        noDataText = (TextView) findViewById(R.id.tv_detail);
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // Shown once at setup; after that only the request callbacks hide it, and later reloads
        // from onResume do not show it again.
        AppContext.setViewVisible(loadingLayout, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both branches make the same call; the role reaches the server only through the zjjType
        // header.
        if (TutorSession.getTutorType().equals("teacher")) {
            loadCollectList();
        } else {
            loadCollectList();
        }
    }

    /**
     * 加载我的收藏列表数据
     */
    private void loadCollectList() {
        // Three headers identify the caller, and the tag ties the request to this activity so OkGo
        // can cancel it by that tag.
        OkGo.get(ApiConfig.BASE_URL + "/zjj/parOrteacherCollectList")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType()) // 角色 teacher:老师；parents:家长
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutorcollect---par---" + s);
                        try {
                            TutorParcollectBean collectBean = JsonUtils.fromJson(s, TutorParcollectBean.class);
                            // A reply counts as data only when flag is "success" and info is
                            // non-null and non-empty; for example, flag "success" with info []
                            // still shows the empty state.
                            if (collectBean.flag.equals("success") && collectBean.info != null && collectBean.info.size() > 0) {
                                collectList = collectBean.info;
                                // A fresh adapter is set on each load instead of notifying the old
                                // one, and hideNoData clears a message left by an earlier empty
                                // load.
                                recyclerView.setAdapter(new CollectAdapter());
                                hideNoData();
                            } else {
                                showNoData();
                            }
                        } catch (Exception e) {
                            showNoData();
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                        showNoData();
                    }
                });
    }

    /**
     * 显示无数据页面
     */
    private void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        // The wording is the reverse of the role: a teacher is told no parents are followed, and
        // anyone else that no teachers are.
        if (TutorSession.getTutorType().equals("teacher")) {
            noDataText.setText("您还没有关注家长，快去关注吧！");
        } else {
            noDataText.setText("您还没有关注老师，快去关注吧！");
        }
    }

    /**
     * 隐藏无数据页面
     */
    private void hideNoData() {
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Binds collectList rows using holder_tutor_collect, so it must only be created after
     * collectList is assigned.
     */
    private class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tutor_collect, parent, false);
            return new CollectHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CollectHolder) {
                CollectHolder collectHolder = (CollectHolder) holder;
                // The image, name and class line all come from the item's nested items object.
                Glide.with(AppContext.getContext()).load(collectList.get(position).items.image)
                        .into(collectHolder.image);
                collectHolder.courseName.setText(collectList.get(position).items.name);
                // Only the first classRequire entry is shown, as grade followed by course; an
                // empty list shows nothing.
                collectHolder.name.setText(collectList.get(position).items.classRequire.isEmpty() ? "" : collectList.get(position).items.classRequire.get(0).grade + collectList.get(position).items.classRequire.get(0).course);

                // The listener uses the position captured when this row was bound, and it is
                // replaced on each bind.
                collectHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Role decides the target: a teacher opens CourseTeacherDetailsActivity
                        // and anyone else CourseParentsDetailsActivity, both receiving the item's
                        // userID under "ID".
                        if (TutorSession.getTutorType().equals("teacher")) {
                            Intent intent = new Intent(TutorCollectActivity.this, CourseTeacherDetailsActivity.class);
                            intent.putExtra("ID", collectList.get(position).userID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(TutorCollectActivity.this, CourseParentsDetailsActivity.class);
                            intent.putExtra("ID", collectList.get(position).userID);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return collectList.size();
        }

        /**
         * Holds the row's root layout, which takes the click, plus its image and two text fields.
         */
        class CollectHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView name, courseName;
            private RelativeLayout itemLayout;

            public CollectHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_all);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
                name = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

}
