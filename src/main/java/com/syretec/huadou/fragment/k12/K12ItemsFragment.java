/*
 * Shows one category's course listings as a two-column grid that loads 20 entries per request from
 * the getProductList endpoint. Each request's offset is the number of entries already held.
 * Scrolling near the end fetches the next page, and swipe-to-refresh, the retry button and
 * UpdateEvent each clear the list and fetch from 0. The loadingMore and allLoaded flags are shared
 * by the scroll listener, the request callback and the adapter, where loadingMore also adds a
 * full-width footer row. Category and coordinates arrive as strings from the parent K12Fragment,
 * which is read again on UpdateEvent. An expired token clears the user session and sends the user
 * to login.
 */
package com.syretec.huadou.fragment.k12;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.k12.K12DetailsActivity;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.K12listBean;
import com.syretec.huadou.event.UpdateEvent;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class K12ItemsFragment extends Fragment {
    private String category;
    private String longitude;
    private String latitude;
    private View rootView;
    private RecyclerView recyclerView;
    private ItemsAdapter itemsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout loadingLayout;
    /**
     * loadingMore is true while a page request is pending and makes the adapter append a footer
     * row. allLoaded stops scroll-triggered loads once the server total is reached.
     */
    private boolean loadingMore = false;
    private boolean allLoaded = false;

    /**
     * Entries accumulate across pages, and the list's size is the "start" offset of the next
     * request.
     */
    private ArrayList<K12listBean.Info> items = new ArrayList<>();

    /**
     * Used when the system recreates the fragment. Category and coordinates are then null until an
     * UpdateEvent sets the coordinates.
     */
    public K12ItemsFragment() {
    }

    public K12ItemsFragment(String category, String longitude, String latitude) {
        this.category = category;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView.
        EventBus.getDefault().register( this );
        rootView = inflater.inflate(R.layout.fragment_k12_item, null);

        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_orders);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // On first creation itemsAdapter is still null, and the real adapter is attached in the
        // first successful response. On a later view creation the existing adapter is reattached.
        recyclerView.setAdapter(itemsAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast works with the grid set above, because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // This triggers when fewer than three rows remain past the last visible one. For
                // example, with 20 items and the last visible at 18, 20 < 21 loads the next page.
                // With the last visible at 16, 20 < 19 is false.
                if (!loadingMore && totalItemCount < lastVisibleItem + 3 && !allLoaded) {
                    loadItems();
                    // The request completes asynchronously, so setting the flag after the call
                    // still happens before the callback clears it. The notify makes the adapter
                    // add the footer row.
                    loadingMore = true;
                    itemsAdapter.notifyDataSetChanged();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list restarts at offset 0. Any in-flight request tagged with this fragment
                // is cancelled so an old page cannot be appended after the clear.
                items.clear();
                allLoaded = false;
                loadingMore = true;
                if (itemsAdapter != null) itemsAdapter.notifyDataSetChanged();
                OkGo.getInstance().cancelTag(K12ItemsFragment.this);
                loadItems();
            }
        });

        loadItems();

        return rootView;
    }

    private void loadItems() {
        // The tag ties the request to this fragment for cancelTag. The start offset is the current
        // count, e.g. 40 after two full pages.
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/xqb/getProductList").
                headers("userID", K12Session.getUserId()).
                headers("token", K12Session.getToken()).
                tag(this).
                params("start", items.size()).
                params("count", 20).
                params("xqbType", category).
                params("longitude", longitude).
                params("latitude", latitude).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {


                            K12listBean bean = JsonUtils.fromJson(s,K12listBean.class);
                            if(bean.flag.equals("success")){
                                // Hides both placeholders in case an earlier error had shown one.
                                showContent();
                                items.addAll(bean.info);
                                // All entries count as loaded when the held count equals the
                                // server's allCount. With allCount 45, pages of 20, 20 and 5 reach
                                // 45 on the third response.
                                if (items.size() == bean.allCount) {
                                    allLoaded = true;
                                }

                                if (itemsAdapter == null) {
                                    itemsAdapter = new ItemsAdapter();
                                    recyclerView.setAdapter(itemsAdapter);
                                } else {
                                    itemsAdapter.notifyDataSetChanged();
                                }
                                // An empty successful first page still ends on the no-data view.
                                if(items.size() ==0){
                                    showNoData();
                                }

                            }else{
                                showNoData();
                                ToastUtil.showToast(bean.message);
                                // On an expired token the user session is cleared, the host
                                // activity closed and the login screen opened.
                                if(bean.message.equals("tokenOutDate")){
                                    UserSession.clear();
                                    getActivity().finish();
                                    startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                            showNoData();
                        }

                        // Reached after both the success and failure paths of a response, so the
                        // spinner and refresh indicator always stop.
                        AppContext.setViewVisible(loadingLayout, false);
                        loadingMore = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        showNoNet();
                        AppContext.setViewVisible(loadingLayout, false);
                        refreshLayout.setRefreshing(false);
                    }

                });
    }

    private void showNoNet() {
        refreshLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_no_net).setVisibility(View.VISIBLE);
        // Retry clears the entries and reloads from offset 0. The list view becomes visible again
        // only when showContent runs on a successful response.
        rootView.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                allLoaded = false;
                loadItems();
            }
        });
    }

    private void showNoData() {
        rootView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        rootView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_no_net).setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in step with the registration in onCreateView, so a page without a view
        // receives no UpdateEvent.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(UpdateEvent event) {
        // The parent is always a K12Fragment here, because that fragment creates these pages
        // through its child fragment manager.
        K12Fragment k12Fragment = (K12Fragment) getParentFragment();
        latitude = "" + k12Fragment.latitude;
        longitude = "" + k12Fragment.longtitude;
        AppContext.setViewVisible(loadingLayout, true);
        items.clear();
        allLoaded = false;
        loadingMore = true;
        if (itemsAdapter != null) itemsAdapter.notifyDataSetChanged();
        // The pending request is cancelled so a page fetched with the old coordinates is not
        // appended to the new list.
        OkGo.getInstance().cancelTag(this);
        loadItems();
    }

    private class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                // View type 1 is a course entry and type 2 is the loading footer, matching
                // getItemViewType.
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_k12_main_list, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_k12, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
                default:
                    holder = new ItemViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                holder.titleText.setText(items.get(position).items.title);
                holder.addressText.setText(items.get(position).items.address);
                holder.courseContainer.removeAllViews();

                // remove duplicate course types
                Set<String> typeSet = new HashSet<>();

                for (int j=0;j<items.get(position).items.courseType.size();j++){
                    typeSet.add(items.get(position).items.courseType.get(j));
                }
                List<String> strings = new ArrayList<>();
                for (String s : typeSet) {
                    strings.add(s);
                }

                for (int i=0;i<strings.size();i++){
                    View view = AppContext.inflateView(R.layout.tv_k12_courses);
                    TextView textView = (TextView)view.findViewById(R.id.tv_type);
                    textView.setText(strings.get(i));
                    holder.courseContainer.addView(view);
                }

                // The cast comes before the division, so the fraction is kept: a distance of 2500
                // shows as "2.5km".
                holder.distanceText.setText((double)items.get(position).distance / 1000 + "km");
                Glide.with(AppContext.getContext())
                        .load(items.get(position).items.logoImage)
                        .fitCenter()
                        .into(holder.logoImage);

                // The listener captures this bind's position and is replaced on every bind.
                // Tapping opens the details screen for that entry's ID.
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppContext.getContext(), K12DetailsActivity.class);
                        intent.putExtra("id", items.get(position).items.ID);
                        startActivity(intent);
                    }
                });

            } else {
                if (viewHolder instanceof FooterViewHolder) {

                }
            }
        }

        @Override
        public int getItemCount() {
            // The footer adds one extra row while loading: 20 items with loadingMore gives 21
            // rows, and the footer sits at position 20.
            return loadingMore ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (loadingMore && position == items.size()) ? 2 : 1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The grid manager is set in onCreateView before any adapter is attached, so this
            // branch runs when the adapter is first set.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer spans both columns, and each course entry takes one.
                        return (getItemViewType(position) == 2) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView logoImage;
            TextView addressText;
            TextView distanceText;
            LinearLayout clickArea;

            LinearLayout courseContainer;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_name);
                logoImage = (ImageView) itemView.findViewById(R.id.iv);
                addressText = (TextView) itemView.findViewById(R.id.tv_des);
                distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
                courseContainer = (LinearLayout)itemView.findViewById(R.id.ll_courses);

                clickArea= (LinearLayout)itemView.findViewById(R.id.ll_view);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
