/*
 * Shows the detail page of one kindergarten, identified by the school ID passed in the launching
 * intent. On start it posts a recent-view record and fetches the school detail. On success it
 * fills an image carousel, the text fields, four capped sub-scores, a strip of works thumbnails
 * and a bottom action bar whose buttons depend on the session role. Carousel timing runs through a
 * SchoolDetileHandler that the pager listener feeds with position, pause, resume and scroll-next
 * messages; onPause and onDestroy clear its queue. Every request carries userID and token headers
 * from NearKinderSession and is tagged with this activity, so onDestroy can cancel them. The
 * parsed schoolDetail is shared by the display methods and click listeners, and is changed in
 * place when a sub-score is capped, when the appointment or rating screens (request codes 101 and
 * 102) return OK, or when a cancellation succeeds.
 */
package com.syretec.huadou.activity.nearkinder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syretec.huadou.R;
import com.syretec.huadou.holder.SchoolDetileHandler;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BlurUtil;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.Prefs;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.SchoolDetileBean;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.view.ScoreView;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class SchoolDetileActivity extends BaseActivity {

    /**
     * Receives carousel messages: MSG_SET_POSITION with the selected page in arg1, MSG_RESUME and
     * MSG_SCROLL_NEXT after a 2000 ms delay, and MSG_PAUSE when the user starts dragging; all
     * pending messages are dropped in onPause and onDestroy.
     */
    public SchoolDetileHandler handler = new SchoolDetileHandler(this);

    // View 本地声名区域
    private FrameLayout loadingLayout;
    public LinearLayout pointsLayout;
    public ViewPager viewPager;
    public TextView nameText;
    public TextView locationText;
    public TextView phoneText;
    public TextView descText;
    public TextView enrollmentText;
    private TextView scoreText;
    private TextView scoreCountText;
    private LinearLayout bottomLayout;
    public LinearLayout worksLayout;
    public Button collectButton;
    public TextView titleText;
    public ImageView returnImage;
    private Button assessButton;
    private Button appointmentButton;
    private TextView errorText;
    private ScoreView scoreView1;
    private ScoreView scoreView2;
    private ScoreView scoreView3;
    private ScoreView scoreView4;

    // Data 本地变量
    private String schoolId;
    /**
     * Stays null until the detail request returns HTTP 200; setupBanners, showSchoolInfo,
     * showWorks and the listeners they attach all dereference it, so they are only reached from
     * that success path.
     */
    private SchoolDetileBean schoolDetail;


    @Override
    protected View getContentView() {
        return (AppContext.inflateView(R.layout.activity_school_detile));
    }

    @Override
    protected void initView() {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        // The same ARGB yellow is reused below as the text colour of unselected action buttons and
        // as the appointment button background.
        AppContext.setStatusBarColor(this,Color.parseColor("#fff7c317"));
        // 加载独有的变量
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        pointsLayout = (LinearLayout) findViewById(R.id.ll_points);
        viewPager = (ViewPager) findViewById(R.id.school_viewpage);
        nameText = (TextView) findViewById(R.id.school_name);
        locationText = (TextView) findViewById(R.id.school_location);
        phoneText = (TextView) findViewById(R.id.school_phone);
        descText = (TextView) findViewById(R.id.tv_school_desc);
        enrollmentText = (TextView) findViewById(R.id.tv_school_tro);
        errorText = (TextView) findViewById(R.id.tv_jiucuo);
        worksLayout = (LinearLayout) findViewById(R.id.ll_works);
        collectButton = (Button) findViewById(R.id.btn_coll);
        titleText = (TextView) findViewById(R.id.tv_title);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreCountText = (TextView) findViewById(R.id.tv_score_count);
        returnImage = (ImageView) findViewById(R.id.iv_return);
        assessButton = (Button) findViewById(R.id.btn_assess);
        appointmentButton = (Button) findViewById(R.id.btn_appointment);
        scoreView1 = (ScoreView) findViewById(R.id.sv_1);
        scoreView2 = (ScoreView) findViewById(R.id.sv_2);
        scoreView3 = (ScoreView) findViewById(R.id.sv_3);
        scoreView4 = (ScoreView) findViewById(R.id.sv_4);;

        // The loading overlay covers the page until the detail request finishes; both the success
        // and the error callbacks hide it again.
        AppContext.setViewVisible(loadingLayout,true);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and that value is then used as
        // the schoolID parameter of every request made by this screen.
        schoolId = intent.getStringExtra("LOCATION_SCHOOL_ID");
        // The recent-view record is sent before the detail request, and its response is ignored.
        recordRecentSchool();
        viewPager = (ViewPager) findViewById(R.id.school_viewpage);
        loadSchoolDetail();

    }

    /** 加载学校详情 */
    private void loadSchoolDetail() {
        try {
            // The path keeps the text :schoolID as written, and the real ID travels in the
            // schoolID parameter. The cache key appends the ID, so each school has its own cache
            // entry, and REQUEST_FAILED_READ_CACHE falls back to that entry when the network
            // request fails.
            OkGo.<String>get(ApiConfig.BASE_URL+"/2/s/lbs/school/:schoolID")
                    .headers("userID", NearKinderSession.getUserId()).headers("token", NearKinderSession.getToken())
                    .tag(this)
                    .params("schoolID", schoolId)
                    .params("controlType","favouriteSchool")
                    .cacheKey(ApiConfig.BASE_URL+"/2/s/lbs/school/:schoolID"+schoolId)
                    .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            // Only HTTP 200 parses and renders, in the order carousel, info,
                            // works; any other code that reaches onSuccess just hides the loading
                            // overlay and leaves the views unfilled.
                            if (response.code() == 200) {
                                schoolDetail = JsonUtils.fromJson(s, SchoolDetileBean.class);
                                setupBanners();
                                showSchoolInfo();
                                showWorks();
                            }
                            AppContext.setViewVisible(loadingLayout,false);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A failed request hides the overlay without any message, so the page
                            // stays empty.
                            AppContext.setViewVisible(loadingLayout,false);
                        }
                    });
        } catch (Exception e) {

        }
    }

    // 装载图片信息
    /** 设置幼儿园轮播图 */
    private void setupBanners() {
        // 有轮播图的时侯, 放初始化辅助工作
        if (schoolDetail.banners != null && schoolDetail.banners.size() > 0) {
            // The adapter reports Integer.MAX_VALUE pages and maps each one onto a banner by
            // modulo, so the carousel can keep advancing without reaching an end.
            BannerPagerAdapter adapter = new BannerPagerAdapter();
            viewPager.setAdapter(adapter);

            //添加轮播图角标(小白点)
            addPointIndicators(schoolDetail.banners.size());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // 把选中的页面位置通知Handler
                    handler.sendMessage(Message.obtain(handler, SchoolDetileHandler.MSG_SET_POSITION, position, 0));

                    //刷新小白点
                    for (int i = 0; i < pointsLayout.getChildCount(); i++) {
                        // The modulo maps the large pager position onto a dot index; with 3
                        // banners, position 7 lights dot 1 and dims dots 0 and 2.
                        if (i == position % schoolDetail.banners.size()) {
                            pointsLayout.getChildAt(i).setBackgroundResource(R.drawable.point_white);
                        } else {
                            pointsLayout.getChildAt(i).setBackgroundResource(R.drawable.point_white_transparent);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            //静止,界面空闲
                            handler.sendEmptyMessageDelayed(SchoolDetileHandler.MSG_SCROLL_NEXT, 2000);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            //拖动
                            handler.sendEmptyMessage(SchoolDetileHandler.MSG_PAUSE);
                            break;
                    }
                }
            });
            // Starts the automatic rotation 2 s after the carousel is set up; without this the
            // pager would not move until the first scroll settled.
            handler.sendEmptyMessageDelayed(SchoolDetileHandler.MSG_RESUME, 2000);
        }
    }

    // 控件本地加载显示信息
    /** 显示幼儿园信息 */
    private void showSchoolInfo() {
        // The error-report sheet offers three fixed labels, and each one calls reportError with
        // its own label as the report message.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(SchoolDetileActivity.this)
                        .builder()
        .setCancelable(true)
        .setCanceledOnTouchOutside(true)
        .addSheetItem("电话错误", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick( int which) {
                        reportError("电话错误");
                    }
                })
                .addSheetItem("地址搬迁", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick( int which) {
                                reportError("地址搬迁");
                            }
                        })
                .addSheetItem("非幼教机构", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick( int which) {
                                reportError("非幼教机构");
                            }
                        })
        .show();
            }
        });
        titleText.setText(schoolDetail.name);

        nameText.setText(schoolDetail.name);//设置幼儿园名称
        locationText.setText(schoolDetail.address);//设置幼儿园地址
        phoneText.setText(schoolDetail.telephone);//设置幼儿园电话
        // Each sub-score above 5 is cut to 5 (7 becomes 5), while lower values pass through
        // unchanged. The cap is written back into schoolDetail, so anything that reads it later,
        // such as the object handed to the edit screen, sees the capped values.
        if(schoolDetail.starObj.star1Scrous>5)schoolDetail.starObj.star1Scrous = 5;
        if(schoolDetail.starObj.star2Scrous>5)schoolDetail.starObj.star2Scrous = 5;
        if(schoolDetail.starObj.star3Scrous>5)schoolDetail.starObj.star3Scrous = 5;
        if(schoolDetail.starObj.star4Scrous>5)schoolDetail.starObj.star4Scrous = 5;
        scoreView1.setScore(schoolDetail.starObj.star1Scrous,"园所环境");
        scoreView2.setScore(schoolDetail.starObj.star2Scrous,"师资力量");
        scoreView3.setScore(schoolDetail.starObj.star3Scrous,"园所设施");
        scoreView4.setScore(schoolDetail.starObj.star4Scrous,"课程内容");
        scoreText.setText(schoolDetail.starObj.starScrous);
        scoreCountText.setText("已有"+schoolDetail.starObj.personNum+"人评论");
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE permission, a tap either opens this app's system settings
                // page (when a rationale should be shown) or requests the permission with request
                // code 1. In both cases no call is placed on that tap; the call happens only on a
                // tap made while the permission is held.
                if (ContextCompat.checkSelfPermission(SchoolDetileActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SchoolDetileActivity.this, Manifest.permission.CALL_PHONE))
                    {
                        ToastUtil.showToast("请授权！");
                        // 如果用户选择了拒绝后的动作，比如跳转设定界面
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                    }
                    else{
                        // 申请授权
                        ActivityCompat.requestPermissions(SchoolDetileActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                }else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CALL");
                    // The dial URI is built from the telephone text exactly as received from the
                    // server.
                    intent.setData(Uri.parse("tel:" + schoolDetail.telephone));
                    startActivity(intent);
                }
            }
        });
        // Description and enrollment text are set only when non-empty; otherwise the views keep
        // whatever text they already hold.
        if(schoolDetail.des!=null&&!schoolDetail.des.equals(""))descText.setText(schoolDetail.des);
        if(schoolDetail.enrollmentInfo!=null&&!schoolDetail.enrollmentInfo.equals(""))enrollmentText.setText(schoolDetail.enrollmentInfo);
        //父母角色查看时
        if(NearKinderSession.getType().equals("mom")){
            bottomLayout.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            if(schoolDetail.isFavourite){
                collectButton.setText("已收藏");
                collectButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectButton.setTextColor(Color.GRAY);
            }else{
                collectButton.setText("收藏");
                collectButton.setBackgroundColor(Color.WHITE);
                collectButton.setTextColor(Color.parseColor("#fff7c317"));
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectSchool();
                    }
                });
            }
            if(schoolDetail.isStar){
                assessButton.setText("已评星");
                assessButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                assessButton.setTextColor(Color.GRAY);
            }else{
                assessButton.setText("评星");
                assessButton.setBackgroundColor(Color.WHITE);
                assessButton.setTextColor(Color.parseColor("#fff7c317"));
                assessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SchoolDetileActivity.this,KIndPingxingActivity.class);
                        intent.putExtra("schoolID",schoolId);
                        intent.putExtra("name",schoolDetail.name);
                        startActivityForResult(intent,102);
                    }
                });
            }
            // Both branches use the same colours and differ only in label; the appointment
            // listener below is attached in both cases.
            if(schoolDetail.ifEnroll){
                appointmentButton.setText("取消报名");
                appointmentButton.setBackgroundColor(Color.parseColor("#fff7c317"));
                appointmentButton.setTextColor(Color.WHITE);
            }else{
                appointmentButton.setText("预约报名");
                appointmentButton.setBackgroundColor(Color.parseColor("#fff7c317"));
                appointmentButton.setTextColor(Color.WHITE);
            }
            appointmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ifEnroll is read at click time, not when the listener is attached, so the
                    // action follows updates made by onActivityResult and cancelAppointment.
                    // Enrolling opens the child-info screen with request code 101.
                    if(schoolDetail.ifEnroll){
                        cancelAppointment();
                    }else{
                        Intent intent = new Intent(SchoolDetileActivity.this,KindChildInfoActivity.class);
                        intent.putExtra("type","appointment");
                        intent.putExtra("schoolID",schoolId);
                        startActivityForResult(intent,101);
                    }
                }
            });
        }else{
            // Outside the "mom" role, only a "master" user whose session active type is "upload"
            // gets a bar, and in that case the collect button is relabelled to open the edit
            // screen.
            if(Prefs.getString("userType").equals("master")&&NearKinderSession.getActiveType().equals("upload")){
                bottomLayout.setVisibility(View.VISIBLE);
                collectButton.setVisibility(View.VISIBLE);
                assessButton.setVisibility(View.GONE);
                appointmentButton.setVisibility(View.GONE);
                collectButton.setText("修改");
                collectButton.setBackgroundColor(Color.parseColor("#fff7c317"));
                collectButton.setTextColor(Color.WHITE);
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goEditSchool();
                    }
                });
            }else{
                // 其他情况隐藏底部操作栏
                bottomLayout.setVisibility(View.GONE);
                collectButton.setVisibility(View.GONE);
                assessButton.setVisibility(View.GONE);
                appointmentButton.setVisibility(View.GONE);
            }
        }
        LogUtils.d(NearKinderSession.getActiveType());
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolDetileActivity.this.finish();
            }
        });
    }

    private void goEditSchool() {
        // Hands the publish screen an edit flag, the school ID and the whole serialized detail,
        // then finishes, so this screen is closed rather than returned to after editing.
        Intent intent = new Intent(SchoolDetileActivity.this, KindPublishActivity.class);
        intent.putExtra("nearKinderUploadFlag", true);
        intent.putExtra("nearKinderUploadID", schoolId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nearKinderUploadInfo", schoolDetail);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * A response whose flag is "success" shows the success toast and any other flag shows the
     * failure toast. A body that cannot be parsed, or whose state or flag is null, throws inside
     * the try and shows the data-error toast. A network failure shows its own toast.
     */
    private void reportError(String error) {
        OkGo.<String>post(ApiConfig.BASE_URL+"/2/s/lbs/toReport")
                .headers("userID", NearKinderSession.getUserId()).headers("token", NearKinderSession.getToken())
                .tag(this)
                .params("schoolID", schoolId)
                .params("reportMessage", error)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            StateBean state = JsonUtils.fromJson(s, StateBean.class);
                            if (state.flag.equals("success")) {
                                ToastUtil.showToast("纠错成功");
                            } else {
                                ToastUtil.showToast("纠错失败");
                            }
                        }catch (Exception e){
                            ToastUtil.showToast("数据异常");
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    // 接口请求
    /** 收藏幼儿园 */
    private void collectSchool() {
        try{
            // Success is judged by HTTP 200 alone; the response body is only logged. On success
            // the button switches to the grey collected look, but schoolDetail.isFavourite is not
            // changed.
            OkGo.<String>post(ApiConfig.BASE_URL+"/2/s/lbs/schools/favourite")
                    .headers("userID", NearKinderSession.getUserId()).headers("token", NearKinderSession.getToken())
                    .tag(this)
                    .params("schoolID", schoolId)
                    .params("controlType","favouriteSchool")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("collect---" + s);
                            if (response.code() == 200){
                                ToastUtil.showToast("您收藏的样子真美~");
                                collectButton.setText("已收藏");
                                collectButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                                collectButton.setTextColor(Color.GRAY);
                            }
                        }
                    });
        }catch (Exception e){
            ToastUtil.showToast("发生未知错误,请重试~");
        }
    }

    /** 记录用户浏览过的幼儿园 */
    private void recordRecentSchool() {
        try{
            // Records the view without waiting for a result; the empty onSuccess discards the
            // response.
            OkGo.<String>post(ApiConfig.BASE_URL+"/2/s/lbs/schools/recent")
                    .headers("userID", NearKinderSession.getUserId()).headers("token", NearKinderSession.getToken())
                    .tag(this)
                    .params("schoolID", schoolId)
                    .params("controlType","recentSchool")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                        }
                    });
        }catch (Exception e){
            ToastUtil.showToast("发生未知错误,请重试~");
        }
    }

    // 这是填充的轮播图
    /** 轮播图的适配器 */
    class BannerPagerAdapter extends PagerAdapter {
        /**
         * These fields are overwritten on each instantiateItem, so a blur callback writes to the
         * bagImage of its own page, kept when the page was made.
         */
        private ImageView articleImage;
        private ImageView bagImage;

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = View.inflate(SchoolDetileActivity.this, R.layout.list_item_collect_article, null);
            articleImage = (ImageView) itemView.findViewById(R.id.article_img);
            bagImage = (ImageView) itemView.findViewById(R.id.iv_bag);
            // Maps the virtual pager position onto a real banner index; with 4 banners, position 9
            // shows banner 1.
            final int index = position % schoolDetail.banners.size();
            final ImageView pageBagImage = bagImage;


            // The same banner URL is loaded twice: once as a bitmap that is blurred and shown as
            // the page background, and once directly into the foreground image.
            Glide.with(SchoolDetileActivity.this).load(schoolDetail.banners.get(index))

                    .asBitmap()

                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 模糊后作为背景显示
                            Bitmap blureImage = BlurUtil.blur(bitmap,8);
                            pageBagImage.setImageBitmap(blureImage);
                        }
                    });
            Glide.with(SchoolDetileActivity.this).load(schoolDetail.banners.get(index)).into(articleImage);

            // The inflated page view is both added to the container and returned as the key
            // object, which is what lets isViewFromObject match by identity and destroyItem remove
            // it.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    /** 动态展示幼儿园作品 */
    private void showWorks() {
        // A null or empty works list leaves the layout untouched. Otherwise the layout is cleared
        // first and one thumbnail is added per URL, so calling this again does not duplicate
        // entries.
        if (schoolDetail.works != null && schoolDetail.works.size() > 0) {
            worksLayout.removeAllViews();
            for (int i = 0; i < schoolDetail.works.size(); i++) {
                View view = View.inflate(AppContext.getContext(), R.layout.item_works_img, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.img);

                Glide.with(AppContext.getContext())
                        .load(schoolDetail.works.get(i))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
                // The loop index is copied into a final local so each thumbnail's listener opens
                // the viewer at its own position, while the full list is passed along for paging.
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent(SchoolDetileActivity.this, ImageLookActivity.class);
                            Bundle args = new Bundle();
                            args.putSerializable("photos", schoolDetail.works);
                            intent.putExtras(args);
                            intent.putExtra("position", position);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
                    }
                });
                worksLayout.addView(view);
            }

        }
    }

    /** 放置角标(小白点) */
    private void addPointIndicators(int number) {
        // Clears any old dots, then adds one 6 dp square dot per banner, each with a 6 dp left
        // margin and only the first using the highlighted drawable.
        pointsLayout.removeAllViews();
        for (int i = 0; i < number; i++) {
            View pointView = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppContext.dpToPx(6), AppContext.dpToPx(6));
            layoutParams.setMargins(AppContext.dpToPx(6), 0, 0, 0);
            pointView.setLayoutParams(layoutParams);
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.point_white);
            } else {
                pointView.setBackgroundResource(R.drawable.point_white_transparent);
            }
            pointsLayout.addView(pointView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 移除所有消息与Runnable
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Cancels every in-flight request tagged with this activity, which covers all requests
        // made by this screen.
        OkGo.getInstance().cancelTag(this);
        setContentView(new View(AppContext.getContext()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returning OK means an appointment was made, so ifEnroll becomes true and the
        // next tap on the button cancels it instead of reopening the form.
        if(requestCode==101&&resultCode==RESULT_OK){
            appointmentButton.setText("取消预约");
            schoolDetail.ifEnroll  =true;
        }
        // Request 102 returning OK means a rating was submitted: the button turns grey and its
        // listener is replaced with an empty one, so further taps do nothing.
        if(requestCode==102&&resultCode==RESULT_OK){
            assessButton.setText("已评星");
            assessButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
            assessButton.setTextColor(Color.GRAY);
            schoolDetail.isStar  =true;
            assessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /** 取消预约 */
    private void cancelAppointment() {
        // The state changes only when the response is HTTP 200 and its flag is "success". In that
        // case ifEnroll is reset so the next tap opens the enrollment form again. Any other flag
        // shows the failure toast, and a non-200 response gives no feedback.
        OkGo.<String>post(ApiConfig.BASE_URL+"/2/s/lbs/schools/cancelBeforeEnroll")
                .headers("userID", NearKinderSession.getUserId()).headers("token", NearKinderSession.getToken())
                .tag(this)
                .params("schoolID", schoolId)
                .params("controlType","enroll")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (response.code() == 200) {
                            // 网络访问成功

                            StateBean state = JsonUtils.fromJson(s, StateBean.class);
                            if(state.flag.equals("success")){
                                ToastUtil.showToast("取消预约成功");
                                schoolDetail.ifEnroll = false;
                                appointmentButton.setText("预约报名");
                            }else{
                                ToastUtil.showToast("取消预约失败");
                            }
                        }
                    }
                });
    }
}
