/*
 * Shows a paged list of the user's items, where the commentType intent extra picks the endpoint,
 * the bean type and the adapter: "collect" uses ToyBean with ToyAdapter, and "fabu", "xiajia" and
 * "goutong" use ToyCommentListBean with CommentAdapter. loadData maps the type to a controlType
 * and URL. requestList then asks for 20 rows starting at the current list size, appends them and
 * sets allLoaded once the list size equals the server's allCount. The loadingMore flag is read by
 * the scroll listener, the refresh handler, onResume and both adapters. While it is set, no new
 * page is requested and a footer row is added. The empty and network-error states swap the refresh
 * layout for a no-data panel.
 */
package com.syretec.huadou.activity.toy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syretec.huadou.R;
import com.syretec.huadou.util.BlurUtil;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.ToyBean;
import com.syretec.huadou.bean.ToyCommentListBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ToyCommentListActivity extends BaseActivity {
    TextView commentTitleView;

    ImageView backButton;
    private RecyclerView recyclerView;
    private ToyAdapter toyAdapter;
    private CommentAdapter commentAdapter;

    /**
     * Holds "fabu", "xiajia", "goutong" or "collect", and nearly every branch in the class tests
     * it. Any other value sets no title and sends no request.
     */
    private String commentType;

    private SwipeRefreshLayout refreshLayout;

    private FrameLayout loadingLayout;

    /**
     * Filled only for "collect", while commentList is filled for the other three types. The size
     * of whichever list is in use is the start offset of the next page request.
     */
    private ArrayList<ToyBean.Info> toyList=new ArrayList<>();
    private ArrayList<ToyCommentListBean.Info> commentList=new ArrayList<>();

    /**
     * Set when a page is requested and cleared only after a success response is handled. While it
     * is true, the scroll listener requests nothing and each adapter reports one extra footer row.
     */
    private boolean loadingMore=false;

    /**
     * Set once the loaded list's size equals the server's allCount, which stops scroll paging.
     * Refresh and onResume set it back to false.
     */
    private boolean allLoaded=false;

    private LinearLayout noDataLayout;
    private TextView emptyHintText;
    private TextView refreshButton;

    @Override
    protected View getContentView() {
        return AppContext
                .inflateView(R.layout.activity_comment_list);
    }

    @Override
    protected void initView() {

    }

    /**
     * Binds the views, sets the title and installs the scroll and refresh listeners. No request is
     * sent here; the first page is loaded by onResume.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(ToyCommentListActivity.this, Color.parseColor("#ea603e"));

        loadingLayout = (FrameLayout) findViewById(R.id. fl_loading);
        // The full-screen loading overlay stays up until the first response arrives. Both
        // onSuccess and onError hide it.
        AppContext.setViewVisible(loadingLayout,true);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        emptyHintText = (TextView) findViewById(R.id.tv_detail);
        refreshButton=(TextView) findViewById(R.id.tv_refresh);
        noDataLayout.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        commentTitleView= (TextView) findViewById(R.id.tv_comment_title);
        backButton= (ImageView) findViewById(R.id.iv_comment_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent=getIntent();
        commentType= intent.getStringExtra("commentType");
        // Picks the screen title from the type. An unrecognised type keeps the layout's own title
        // text.
        if(commentType.equals("fabu")){
            commentTitleView.setText("我发布的");
        }else if(commentType.equals("xiajia")){
            commentTitleView.setText("我下架的");
        }else if(commentType.equals("goutong")){
            commentTitleView.setText("我沟通的");
        }else if(commentType.equals("collect")){
            commentTitleView.setText("我收藏的");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Prefetches the next page when the last visible row is within three rows of the end. For
        // example, with 20 rows loaded, totalItemCount is 20. At last visible position 17, the
        // test 20 < 20 fails; at position 18, 20 < 21 passes and a request goes out.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layout.getItemCount();
                int lastVisibleItem = layout.findLastVisibleItemPosition();

                // While a page is in flight every scroll event is ignored, so fast scrolling sends
                // only one request per page.
                if (loadingMore){


                }else{
                    if (totalItemCount < lastVisibleItem + 3) {
                        if(allLoaded){

                        }else{
                            // loadData reads the list size at once, so the offset is taken before
                            // anything else changes. Setting loadingMore afterwards makes the
                            // adapter's count grow by one, and the notify then shows the footer
                            // row.
                            loadData();
                            loadingMore=true;
                            if(commentType.equals("collect")){
                                toyAdapter.notifyDataSetChanged();
                            }else{
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
                //dx>0 向右滑动 dy>0向下滑动
            }
        });
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A page still in flight is dropped, and both lists are emptied so the next request
                // starts at offset 0; the adapter is told. Setting loadingMore also blocks the
                // scroll listener from issuing a second request during the refresh.
                OkGo.getInstance().cancelTag(ToyCommentListActivity.this);
                toyList.clear();
                commentList.clear();
                allLoaded=false;
                loadingMore=true;
                if(recyclerView.getAdapter()!=null){
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returning from a detail screen, and reloads from the
        // first page as a refresh does, so changes made there show.
        OkGo.getInstance().cancelTag(this);
        toyList.clear();
        commentList.clear();
        allLoaded=false;
        loadingMore=true;
        if(recyclerView.getAdapter()!=null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        loadData();
    }

    /**
     * Maps the type to the server's controlType and list URL: "fabu" to "publish", "xiajia" to
     * "noSale", "goutong" to "call" and "collect" to "collect". An unknown type sends nothing.
     */
    private void loadData() {


        if(commentType.equals("fabu")){
            requestList("publish", ToyConstants.ApiUrls.publishListUrl);

        }else if(commentType.equals("xiajia")){
            requestList("noSale", ToyConstants.ApiUrls.noSaleListUrl);
        }else if(commentType.equals("goutong")){
            requestList("call", ToyConstants.ApiUrls.callListUrl);
        }else if(commentType.equals("collect")){
            requestList("collect", ToyConstants.ApiUrls.collectListUrl);
        }
    }

    /**
     * The offset comes from the list that matches the type; after two full pages it is 40. The
     * request is tagged with the activity, which lets cancelTag in refresh and onResume drop it.
     * The userID and token headers come from ToySession.
     */
    public void requestList(String controlType,String listUrl) {
        int number=0;
        if(commentType.equals("collect")){
            number=toyList.size();
        }else{
            number=commentList.size();
        }
        // The page size is fixed at 20 rows; allCount from the response decides when paging stops.
        OkGo.get(listUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("start", ""+number)
                .params("count", "20")
                .params("controlType", controlType)
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("toycomment-----"+s);
                if(commentType.equals("collect")){
                    try {
                        // A parse failure, a null flag or any other exception thrown in this block
                        // is caught and shows the same data-error toast as a flag other than
                        // "success".
                        ToyBean toyBean= JsonUtils.fromJson(s,ToyBean.class);
                        if(toyBean.flag.equals("success")){
                            toyList.addAll(toyBean.info);
                            // An exact match with allCount ends paging. With allCount 45, pages of
                            // 20, 20 and 5 give sizes 20, 40 and 45, and allLoaded is set at 45.
                            if(toyList.size()==toyBean.allCount){
                                allLoaded=true;
                            }
                            // The adapter is created and attached on the first successful page of
                            // this type. Later pages only notify it.
                            if(toyAdapter==null){
                                toyAdapter=new ToyAdapter();
                                recyclerView.setAdapter(toyAdapter);
                            }else{
                                toyAdapter.notifyDataSetChanged();
                            }

                            // A first page with no rows leaves the list empty and switches to the
                            // type's empty panel. Any rows bring the list back into view.
                            if(toyList.size()==0){
                                showEmpty();
                            }else{
                                showContent();
                            }
                        }else{
                            ToastUtil.showToast("数据异常");
                        }
                    }catch (Exception e){
                        ToastUtil.showToast("数据异常");
                    }
                    // Cleared even when the body failed to parse, so scrolling can ask for the
                    // page again. The pull-to-refresh spinner is stopped here too.
                    loadingMore=false;
                    refreshLayout.setRefreshing(false);
                }else{
                    try {
                        ToyCommentListBean toyCommentListBean= JsonUtils.fromJson(s,ToyCommentListBean.class);
                        if(toyCommentListBean.flag.equals("success")){
                            commentList.addAll(toyCommentListBean.info);
                            if(commentList.size()==toyCommentListBean.allCount){
                                allLoaded=true;
                            }
                            if(commentAdapter==null){
                                commentAdapter=new CommentAdapter();
                                recyclerView.setAdapter(commentAdapter);
                            }else{
                                commentAdapter.notifyDataSetChanged();
                            }
                            if(commentList.size()==0){
                                showEmpty();
                            }else{
                                showContent();
                            }
                        }else{
                            ToastUtil.showToast("数据异常");
                        }
                    }catch (Exception e){
                        ToastUtil.showToast("数据异常");
                    }
                    loadingMore=false;
                    refreshLayout.setRefreshing(false);
                }
                // Runs after either branch, so the overlay is hidden once any success response has
                // been handled.
                AppContext.setViewVisible(loadingLayout,false);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast("网络异常");
                AppContext.setViewVisible(loadingLayout,false);
                showNetworkError();
            }

        });
    }


    /**
     * Binds toyList for the "collect" type. View type 1 is a toy row, and type 2 is the footer
     * that follows the last toy while loadingMore is true.
     */
    private class  ToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 1:
                    View contentView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.holder_toy_and_book, parent, false);
                    holder = new ToyViewHolder(contentView);
                    break;

                case 2:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_toy, parent, false);
                    holder = new ToyFooterViewHolder(view);
                    break;

                default:
                    holder = new ToyViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof ToyViewHolder){
                final ToyViewHolder toyHolder= (ToyViewHolder) holder;
                // Requires at least one entry in twjImage. The first image is loaded as a bitmap,
                // blurred through BlurUtil and set on bagImage. The same image is loaded unblurred
                // into toyImage below.
                Glide.with(AppContext.getContext()).load(toyList.get(position).twjImage.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bm = BlurUtil.blur(resource, 8);
                        toyHolder.bagImage.setImageBitmap(bm);
                    }
                });

                toyHolder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position now: none while a cleared list awaits its next
                        // layout. Every toy opens the detail screen with type "toyAndbook",
                        // whatever list it came from.
                        if(toyHolder.getAdapterPosition()==RecyclerView.NO_POSITION){
                            return;
                        }
                        Intent intent=new Intent(AppContext.getContext(),ToyAndBookDetailActivity.class);
                        intent.putExtra("toyID",toyList.get(toyHolder.getAdapterPosition())._id);
                        intent.putExtra("toySelectType","toyAndbook");
                        startActivity(intent);
                    }
                });

                Glide.with(AppContext.getContext()).load(toyList.get(position).twjImage.get(0)).into(toyHolder.toyImage);

                toyHolder.nameText.setText(toyList.get(position).twjTitle);
                toyHolder.maijiaText.setText("¥"+toyList.get(position).salePrice);
                toyHolder.yuanjiaText.setText("¥"+toyList.get(position).origPrice);
                // Strikes through the original price so that it reads as the old price beside the
                // sale price.
                toyHolder.yuanjiaText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                toyHolder.collectText.setText("收藏:"+toyList.get(position).collectCount);
                Glide.with(AppContext.getContext()).load(toyList.get(position).photo).into(toyHolder.ownerPhotoImage);
                toyHolder.locationText.setText(toyList.get(position).address);
                toyHolder.selfNameText.setText(toyList.get(position).name);
            }else if(holder instanceof  ToyFooterViewHolder){

            }
        }

        /**
         * With 20 toys and loadingMore set this returns 21, and position 20 is the footer.
         */
        @Override
        public int getItemCount() {
            return loadingMore ? toyList.size() + 1 :  toyList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the slot just past the last toy is a footer, and only while a page is loading.
            return loadingMore && position == toyList.size() ? 2
                    : 1;
        }

        /**
         * The footer shows only its inflated layout and needs no binding.
         */
        class ToyFooterViewHolder extends RecyclerView.ViewHolder {

            public ToyFooterViewHolder(View itemView) {
                super(itemView);
            }
        }
        class ToyViewHolder extends RecyclerView.ViewHolder {

            private ImageView bagImage;
            private ImageView toyImage;
            private TextView selfNameText;
            private TextView nameText;
            private TextView maijiaText;
            private TextView yuanjiaText;
            private TextView collectText;
            private CircularImage ownerPhotoImage;
            private TextView locationText;
            private TextView buyButton;
            private LinearLayout allLayout;

            public ToyViewHolder(View itemView) {
                super(itemView);
                bagImage= (ImageView) itemView.findViewById(R.id.iv_bag);
                toyImage= (ImageView) itemView.findViewById(R.id.toy_image);
                selfNameText= (TextView) itemView.findViewById(R.id.tv_toy_nameself);
                nameText= (TextView) itemView.findViewById(R.id.tv_toy_name);
                maijiaText= (TextView) itemView.findViewById(R.id.tv_toy_maijia);
                yuanjiaText= (TextView) itemView.findViewById(R.id.tv_toy_yuanjia);
                collectText= (TextView) itemView.findViewById(R.id.tv_toy_coll);
                ownerPhotoImage= (CircularImage) itemView.findViewById(R.id.cir_photo);
                locationText= (TextView) itemView.findViewById(R.id.tv_toy_location);
                buyButton= (TextView) itemView.findViewById(R.id.btn_buy);
                allLayout= (LinearLayout) itemView.findViewById(R.id.ll_all);
            }
        }
    }


    /**
     * Binds commentList for "fabu", "xiajia" and "goutong", and uses the same row and footer
     * scheme as ToyAdapter.
     */
    private class  CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 1:
                    View contentView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.holder_comment_list, parent, false);
                    holder = new CommentViewHolder(contentView);
                    break;

                case 2:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_toy, parent, false);
                    holder = new CommentFooterViewHolder(view);
                    break;

                default:
                    holder = new CommentViewHolder(null);
                    break;
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof CommentViewHolder){
                CommentViewHolder commentHolder= (CommentViewHolder) holder;

                // Hides the edit area for "goutong" rows. The type never changes during the
                // activity's life, so recycled holders never need it made visible again.
                if(commentType.equals("goutong")){
                    commentHolder.editLayout.setVisibility(View.GONE);
                }
                Glide.with(AppContext.getContext()).load(commentList.get(position).mainPage).into(commentHolder.photoImage);
                commentHolder.titleText.setText(commentList.get(position).twjTitle);
                commentHolder.maijiaText.setText("¥"+commentList.get(position).salePrice);
                commentHolder.yuanjiaText.setText("¥"+commentList.get(position).origPrice);
                commentHolder.yuanjiaText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                commentHolder.timeText.setText(commentList.get(position).publishTime);

                // Opens the detail screen with the row's ID, passing commentType as toySelectType,
                // while toy rows always pass "toyAndbook". Taps that come while the row has no
                // adapter position are ignored.
                commentHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(commentHolder.getAdapterPosition()==RecyclerView.NO_POSITION){
                            return;
                        }
                        Intent intent=new Intent(AppContext.getContext(),ToyAndBookDetailActivity.class);
                        intent.putExtra("toyID",commentList.get(commentHolder.getAdapterPosition()).ID);
                        intent.putExtra("toySelectType",commentType);
                        startActivity(intent);
                    }
                });
            }else if(holder instanceof CommentFooterViewHolder){

            }
        }

        @Override
        public int getItemCount() {
            // Counts one extra footer slot while loadingMore is true, the same as ToyAdapter.
            return loadingMore ? commentList.size() + 1 :  commentList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return loadingMore && position ==  commentList.size() ? 2
                    : 1;
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private TextView maijiaText;
            private TextView yuanjiaText;
            private ImageView photoImage;
            private TextView timeText;
            private RelativeLayout editLayout;
            private LinearLayout headerLayout;


            public CommentViewHolder(View itemView) {
                super(itemView);
                titleText= (TextView) itemView.findViewById(R.id.tv_comment_title);
                maijiaText= (TextView) itemView.findViewById(R.id.tv_comment_maijia);
                yuanjiaText= (TextView) itemView.findViewById(R.id.tv_comment_yuanjia);
                photoImage= (ImageView) itemView.findViewById(R.id.cir_comment_photo);
                timeText= (TextView) itemView.findViewById(R.id.tv_comment_time);
                editLayout= (RelativeLayout) itemView.findViewById(R.id.ll_edit_comment);
                headerLayout=(LinearLayout) itemView.findViewById(R.id.ll_headerss);

            }
        }

        class CommentFooterViewHolder extends RecyclerView.ViewHolder {

            public CommentFooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Brings the list back and hides the no-data panel. It is called after every successful page
     * that leaves the list non-empty.
     */
    private void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

    }


    /**
     * Sets a message for each type. Only "fabu" turns on the button, which opens
     * ToyAndBookuploadActivity.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);

        if(commentType.equals("fabu")){
            emptyHintText.setText("您还没有发布过宝贝哦~");
            refreshButton.setText("去发布");
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(AppContext.getContext(),ToyAndBookuploadActivity.class);
                    startActivity(intent);
                }
            });
        }else if(commentType.equals("xiajia")){
            emptyHintText.setText("您还没有下架过宝贝哦~");
        }else if(commentType.equals("goutong")){
            emptyHintText.setText("您还没有沟通过的宝贝哦~");
        }else if(commentType.equals("collect")){
            emptyHintText.setText("您还没有收藏的宝贝哦~");
        }

    }


    /**
     * Shows the retry panel. Its button brings back the overlay and calls loadData without
     * clearing the lists, so the retry continues from the current offset.
     */
    private void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        emptyHintText.setText("您的网络不畅哦，刷新一下试试看~");
        refreshButton.setText("去刷新");
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.setViewVisible(loadingLayout,true);
                loadData();
            }
        });
    }
}
