/*
 * Lists the entries the user has collected in a single-column list, fetched from xqbCollectList
 * with controlType=collect and the session headers. Each row shows a title, an address, a logo and
 * course-type tags with duplicates removed, and a tap opens the details screen. After each
 * response, showData, showNoData or showNoNet switch the empty and no-network placeholders. The
 * adapter is created on the first successful load and reused by later refreshes.
 */
package com.syretec.huadou.fragment.k12_me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.k12.K12DetailsActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.K12listBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

public class CollectFragment extends Fragment {

    private View rootView;

    private CollectAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout loadingLayout;
    private LinearLayout noDataLayout;
    private LinearLayout noNetLayout;
    private LinearLayout hasDataLayout;


    /**
     * Shared by loadData, which appends to it, and the adapter, which reads it. Refreshes clear it
     * first so rows are not repeated.
     */
    private ArrayList<K12listBean.Info> infos = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("collect---oncreateview");
        rootView = inflater.inflate(R.layout.fragment_k12_collect, null);
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        hasDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_has_data);
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_net);

        AppContext.setViewVisible(loadingLayout,true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_collect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter field is null at this point, so nothing is attached until the first
        // successful response creates it.
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                infos.clear();
                // The null check is needed because the adapter exists only after a successful
                // load; a refresh before then would otherwise throw.
                if (adapter != null) adapter.notifyDataSetChanged();
                loadData();
            }
        });
        infos.clear();
        loadData();
        return rootView;
    }


    /**
     * Sends an asynchronous GET and appends the result to infos. The callbacks also switch the
     * placeholders, the loading overlay and the refresh spinner.
     */
    private void loadData() {
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/xqb/xqbCollectList")
                .headers("userID", K12Session.getUserId())
                .headers("token", K12Session.getToken())
                .tag(this)
                .params("controlType", "collect")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("xqbCollectList----" + s);
                            K12listBean bean = JsonUtils.fromJson(s,K12listBean.class);
                            if(bean.flag.equals("success")){
                                // showData hides both placeholders first; if the list is still
                                // empty after appending, showNoData turns the empty placeholder
                                // back on.
                                showData();
                                infos.addAll(bean.info);
                                if(infos.size()==0){
                                    showNoData();
                                }
                                // The first successful load creates and attaches the adapter, and
                                // attaching it is enough to display the rows; later loads only
                                // notify it.
                                if(adapter == null){
                                    adapter = new CollectAdapter();
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                showNoData();
                                // Shows the server's own message when the flag is anything other
                                // than success.
                                ToastUtil.showToast(bean.message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                            showNoData();
                        }
                        AppContext.setViewVisible(loadingLayout,false);
                        refreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        // On a network failure the no-network placeholder replaces the empty one,
                        // so the user can tell an error from an empty collection.
                        showNoNet();
                        AppContext.setViewVisible(loadingLayout,false);
                        refreshLayout.setRefreshing(false);

                    }
                });


    }

    /**
     * These helpers only switch the empty and no-network placeholders; none of them changes the
     * list or the loading overlay.
     */
    private void showNoData(){
        noDataLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
    }
    private void showData(){
        noDataLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
    }
    private void showNoNet(){
        noDataLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }



    private class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so every row uses the collect row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_k12_collect_list, parent, false);
            return new CollectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            //数据绑定
            CollectViewHolder itemHolder = (CollectViewHolder) holder;
            itemHolder.nameView.setText(infos.get(position).items.title);
            itemHolder.descView.setText(infos.get(position).items.address);
            // Holders are recycled, so tags left from the previously bound item must be removed
            // before adding new ones.
            itemHolder.courseLayout.removeAllViews();

            // The HashSet drops duplicate course types. For example, ["Math","Art","Math"] gives
            // two tags. Its iteration order is not defined, so the tags may not follow the
            // server's order.
            Set<String> set = new HashSet<>();
            for (int i = 0; i < infos.get(position).items.courseType.size(); i++) {
                set.add(infos.get(position).items.courseType.get(i));
            }   //数据汇总
            List<String> list = new ArrayList<>();
            for (String s : set) {
                list.add(s);
            }   //去重
            for (int i = 0; i < list.size(); i++) {
                View tab = AppContext.inflateView(R.layout.tv_k12_courses);
                ((TextView) tab.findViewById(R.id.tv_type)).setText(list.get(i));
                itemHolder.courseLayout.addView(tab);
            }   //标签
            com.bumptech.glide.Glide.with(AppContext.getContext()).load(infos.get(position).items.logoImage).fitCenter().into(itemHolder.icon);

            //机构点击
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppContext.getContext(),K12DetailsActivity.class);
                    intent.putExtra("id",infos.get(position).items.ID);
                    startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            // No extra cell here, so an empty list shows no rows and the empty placeholder takes
            // their place.
            return infos.size();
        }


        /**
         * Holds the view lookups for one row; courseLayout is the container for the tag views
         * added during binding.
         */
        class CollectViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView icon;
            TextView descView;
            LinearLayout courseLayout;
            LinearLayout itemLayout;

            public CollectViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                icon = (ImageView) itemView.findViewById(R.id.iv);
                descView = (TextView) itemView.findViewById(R.id.tv_des);
                courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_courses);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_view);

            }
        }


    }




}
