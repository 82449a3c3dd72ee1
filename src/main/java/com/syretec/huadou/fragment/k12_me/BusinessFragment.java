/*
 * Shows the signed-in user's own published entries in a three-column grid, followed by one extra
 * cell for adding a new entry. The data comes from the myPublishList endpoint, sent with the
 * session's userID and token headers. onCreateView builds the views and starts loadData.
 * Pull-to-refresh and a RESULT_OK return from the publish screen (request code 1000) both clear
 * the shared infos list and then reload it. The inner adapter reads that same list: a tap on a
 * tile opens the details screen, a long press offers deletion, and the trailing cell opens the
 * publish screen.
 */
package com.syretec.huadou.fragment.k12_me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.syretec.huadou.activity.k12.K12PublishActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.K12listBean;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class BusinessFragment extends Fragment {


    /**
     * Inflated layout kept so the views found in onCreateView stay reachable from later callbacks.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private BusinessAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout loadingLayout;

    /**
     * Backing list for the adapter, holding the server's info entries in response order. Every
     * load path clears it before calling loadData, because loadData only appends to it.
     */
    private ArrayList<K12listBean.Info> infos = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("BusinessFragment---oncreateview");

        // Inflated with no parent, so the root view's XML layout params are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_k12_business, null);
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        // The loading overlay stays visible until the first request answers; both the success and
        // error callbacks hide it.
        AppContext.setViewVisible(loadingLayout, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_bussiness);

        //设置一行三列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        //设置为一个3列的纵向网格布局
        //GridLayoutManager(上下文,跨度)
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter field is still null on first creation, so no adapter is attached here;
        // loadData creates one and attaches it before sending the request.
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the reload drops the old tiles at once, so the
                // appended result does not duplicate them.
                infos.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        infos.clear();
        loadData();
        return rootView;
    }

    /**
     * Creates the adapter lazily, then sends an asynchronous GET whose callbacks run later. The
     * result is appended to infos, so callers must clear the list first. Tagging the request with
     * this fragment lets OkGo find it by that tag.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new BusinessAdapter();
            recyclerView.setAdapter(adapter);
        }

        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/xqb/myPublishList")
                .headers("userID", K12Session.getUserId())
                .headers("token", K12Session.getToken())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("myPublishList----" + s);
                            K12listBean k12listBean = JsonUtils.fromJson(s, K12listBean.class);
                            // A missing flag or info field throws here and lands in the catch
                            // below, which shows the same data-error toast as a non-success flag.
                            if (k12listBean.flag.equals("success")) {
                                infos.addAll(k12listBean.info);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Runs after the success branch and the catch alike, so the overlay and
                        // the refresh spinner stop whatever the response contained.
                        AppContext.setViewVisible(loadingLayout, false);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the add cell uses to open the publish screen, so only a
        // completed publish triggers a reload.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            infos.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    }


    /**
     * Uses two view types: 1 for a published entry and 2 for the trailing add cell.
     * getItemViewType returns 2 only at position infos.size(). For example, with 4 entries
     * getItemCount is 5, positions 0 to 3 are entries and position 4 is the add cell.
     */
    private class BusinessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            // The view type from getItemViewType chooses the layout and the holder class;
            // onBindViewHolder then branches on that holder class.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_k12_bussiness_list, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_k12_bussiness_add, parent, false);
                    holder = new AddViewHolder(view);
                    break;
                default:
                    holder = new ItemViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;

                //数据绑定
                itemHolder.nameView.setText(infos.get(position).items.title);
                itemHolder.descView.setText(infos.get(position).items.address);
                // Glide is given the application context, and fitCenter scales the logo to fit
                // inside the icon view.
                com.bumptech.glide.Glide.with(AppContext.getContext()).load(infos.get(position).items.logoImage).fitCenter().into(itemHolder.icon);

                //机构点击
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), K12DetailsActivity.class);
                        // The entry's ID goes to the details screen under the "id" extra.
                        intent.putExtra("id", infos.get(position).items.ID);
                        startActivity(intent);
                    }
                });
                //长点击删除
                itemHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The dialog asks for confirmation, and the server request is only sent
                        // from the positive button.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setMessage("确定删除此机构？");
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Sends a DELETE with the bound entry's ID as xqbID. The entry is
                                // removed from the local list only when the response flag is
                                // success; otherwise the list is left unchanged.
                                OkGo.delete(ApiConfig.SPROUT_BASE_URL + "/xqb/deleteXqb")
                                        .headers("userID", K12Session.getUserId())
                                        .headers("token", K12Session.getToken())
                                        .tag(this)
                                        .params("xqbID", infos.get(position).items.ID)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                try {
                                                    StateBean stateBean = JsonUtils.fromJson(s, StateBean.class);
                                                    if (stateBean.flag.equals("success")) {
                                                        ToastUtil.showToast("删除成功");
                                                        // Removal by position followed by a full notify
                                                        // rebinds every cell, so the following tiles and the
                                                        // add cell move up one slot.
                                                        infos.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    } else {
                                                        ToastUtil.showToast("删除失败");

                                                    }
                                                } catch (Exception e) {
                                                    ToastUtil.showToast("删除失败");
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                ToastUtil.showToast("网络异常");
                                            }
                                        });
                            }
                        });
                        dialog.show();
                        // Returning true consumes the long press, so the release does not also
                        // count as a click that opens the details behind the dialog.
                        return true;
                    }
                });


            } else if (holder instanceof AddViewHolder) {
                ((AddViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), K12PublishActivity.class);
                        intent.putExtra("type", "publish");
                        // Request code 1000 ties the result back to onActivityResult, which
                        // reloads the list; the "type" extra tells the publish screen it is in
                        // publish mode.
                        startActivityForResult(intent, 1000);


                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            // The extra 1 is the add cell, so an empty list still shows one cell and the user can
            // publish.
            return infos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == infos.size() ? 2 : 1;
        }

        /**
         * Holds the view lookups for an entry tile so binding does not search the layout again;
         * itemLayout carries both the click and the long-press listeners.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView icon;
            TextView descView;
            LinearLayout itemLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                icon = (ImageView) itemView.findViewById(R.id.iv);
                descView = (TextView) itemView.findViewById(R.id.tv_des);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_view);

            }
        }

        /**
         * Holder for the add cell; only its tv_add view gets a click listener.
         */
        class AddViewHolder extends RecyclerView.ViewHolder {
            private final View addButton;

            public AddViewHolder(View itemView) {
                super(itemView);
                addButton = itemView.findViewById(R.id.tv_add);
            }
        }


    }


}
