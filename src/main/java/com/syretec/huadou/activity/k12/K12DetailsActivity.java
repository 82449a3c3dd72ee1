/*
 * Fetches a product's details by id and shows its cover, name, address, intro, course list and
 * image grid. It then turns the action button into either an edit link, when the current user is
 * the publisher, or a favourite toggle. loadDetail runs once from initData and again after an edit
 * screen returns RESULT_OK for request 1000. Each successful load replaces the shared detail
 * field, which the adapter and the call, edit and collect handlers read only when used. Placing a
 * call needs the CALL_PHONE runtime permission on Android M and later; a missing grant is
 * requested with code 10 and the call resumes in onRequestPermissionsResult.
 */
package com.syretec.huadou.activity.k12;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.nearkinder.ImageLookActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.K12DetailsBean;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.CircleCrop;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.view.MyGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class K12DetailsActivity extends BaseActivity {
    private TextView nameText,addressText,callText,actionText,introText;
    private ImageView coverImage,expandIcon;
    private LinearLayout courseContainer,introLayout;
    private MyGridView imageGrid;
    private FrameLayout loadingLayout;
    /**
     * The last response whose flag was "success"; it stays null until the first such load, and a
     * failed reload keeps the previous value.
     */
    private K12DetailsBean detail;
    /**
     * Read from the "id" extra in initView and sent as the ID parameter of both the detail and the
     * collect requests.
     */
    private String productId;
    /**
     * Tracks the intro section: false means the next tap on the chevron shows it, true means the
     * next tap hides it.
     */
    private boolean expanded=false;
    /**
     * Set by toggleCollect just before each post to "collect" or "cancle", and sent as the
     * controlType parameter.
     */
    String controlType;//取消/收藏
    @Override
    protected void initView() {
        productId = getIntent().getStringExtra("id");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_k12_details);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#F07E96"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The loading overlay is shown before the request; both the success and error callbacks
        // hide it again.
        AppContext.setViewVisible(loadingLayout,true);
        //返回
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initViews must run before loadDetail, because the success callback writes into the views
        // it looks up.
        initViews();
        loadDetail();
    }

    private void initViews(){
        coverImage = (ImageView) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        actionText = (TextView) findViewById(R.id.tv_bianji_or_collect);
        addressText = (TextView) findViewById(R.id.tv_address);
        callText = (TextView) findViewById(R.id.tv_call);
        courseContainer = (LinearLayout) findViewById(R.id.ll_course);
        introText = (TextView) findViewById(R.id.tv_des);
        expandIcon = (ImageView) findViewById(R.id.iv_open);
        imageGrid = (MyGridView) findViewById(R.id.grid);
        introLayout = (LinearLayout) findViewById(R.id.ll_intro);
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and sets the intro visibility and the chevron icon to
                // match.
                if (expanded) {
                    expanded = false;
                    introLayout.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.xqb_icon_chevron_down);
                } else {
                    expanded = true;
                    introLayout.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.drawable.xqb_icon_chevron_up);
                }
            }
        });
    }

    private void loadDetail(){
        // GET with the session's userID and token headers and the product id as ID; the request is
        // tagged with this activity.
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/xqb/getProductDetail")
                .headers("userID", K12Session.getUserId())
                .headers("token", K12Session.getToken())
                .tag(this)
                .params("ID",productId,new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("getProductDetail----" + s);
                            // Any exception in parsing or while filling the views (for example a
                            // missing field) lands in the catch and shows the same toast as a
                            // non-success flag.
                            K12DetailsBean bean=JsonUtils.fromJson(s,K12DetailsBean.class);
                            if(bean.flag.equals("success")){
                                detail=bean;
                                //封面
                                Glide.with(AppContext.getContext()).load(detail.info.logoImage).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().bitmapTransform(new Transformation[]{new CircleCrop(AppContext.getContext())})
                                        .crossFade(0).into(coverImage);
                                //名字
                                nameText.setText(detail.info.name);
                                //地址
                                addressText.setText(detail.info.address);
                                //拨打
                                callText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callPhoneWithPermission();
                                    }
                                });
                                //学校简介
                                introText.setText(detail.info.intro);
                                //课程
                                courseContainer.removeAllViews();
                                for (int i = 0; i < detail.info.courses.size(); i++) {
                                    View course = AppContext.inflateView(R.layout.item_k12_course);
                                    TextView typeText = (TextView) course.findViewById(R.id.tv_type);
                                    TextView courseNameText = (TextView) course.findViewById(R.id.tv_course);
                                    TextView ageText = (TextView) course.findViewById(R.id.tv_age);
                                    typeText.setText(detail.info.courses.get(i).coursename);
                                    courseNameText.setText(detail.info.courses.get(i).name);
                                    ageText.setText(detail.info.courses.get(i).startage + "岁-" + detail.info.courses.get(i).endage + "岁");
                                    courseContainer.addView(course);
                                }
                                //九宫格
                                imageGrid.setAdapter(new ImageAdapter());
                                //判断发布者
                                if(detail.info.userID.equals(K12Session.getUserId())){
                                    actionText.setText("编辑");
                                    actionText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogUtils.d("_id-------" + detail.info._id);
                                            Intent intent = new Intent(AppContext.getContext(), K12PublishActivity.class);
                                            intent.putExtra("type","update");
                                            Bundle bundle = new Bundle();
                                            // The whole bean is passed serialized under "info";
                                            // request code 1000 is what onActivityResult checks
                                            // before reloading.
                                            bundle.putSerializable("info", detail);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent,1000);
                                        }
                                    });
                                }else{
                                    //收藏或已收藏
                                    if(detail.info.collectFlag.equals("false")){
                                        actionText.setText("收藏");
                                    }else{
                                        actionText.setText("已收藏");
                                    }
                                    actionText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The flag is read at tap time, so once a toggle
                                            // succeeds and updates it, the next tap goes the other
                                            // way.
                                            if(detail.info.collectFlag.equals("false")){
                                                //从关闭状态切换为打开状态=收藏
                                                toggleCollect(true);
                                            }else{
                                                //从打开状态切换为关闭状态=取消收藏
                                                toggleCollect(false);
                                            }
                                        }
                                    });
                                }
                            }else{
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        AppContext.setViewVisible(loadingLayout,false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout,false);
                    }
                });
    }

    //收藏或取消收藏
    private void toggleCollect(final boolean isCollect) {
        // isCollect true sends "collect", false sends "cancle".
        if(isCollect){
            controlType="collect";
        }else{
            controlType="cancle";
        }
        OkGo.post(ApiConfig.SPROUT_BASE_URL + "/xqb/collectHandle")
                .headers("userID", K12Session.getUserId())
                .headers("token", K12Session.getToken())
                .tag(this)
                .params("ID", productId, new boolean[0])
                .params("controlType", controlType, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("getProductDetail----" + s);
                            StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                            // On success only the local flag and the button label change; the
                            // details are not reloaded. On a failure flag, an exception or a
                            // network error, the flag and label stay as they were.
                            if (bean.flag.equals("success")) {
                                if(isCollect){
                                    ToastUtil.showToast("收藏成功");
                                    detail.info.collectFlag="true";
                                }else {
                                    detail.info.collectFlag="false";
                                    ToastUtil.showToast("取消收藏成功");
                                }
                                // The label is derived again from the updated flag, using the same
                                // rule as in loadDetail.
                                if(detail.info.collectFlag.equals("false")){
                                    actionText.setText("收藏");
                                }else{
                                    actionText.setText("已收藏");
                                }
                            } else {
                                if(isCollect){
                                    ToastUtil.showToast("收藏成功失败");
                                }else{
                                    ToastUtil.showToast("取消收藏失败");
                                }
                            }
                        } catch (Exception e) {
                            if(isCollect){
                                ToastUtil.showToast("收藏成功失败");
                            }else{
                                ToastUtil.showToast("取消收藏失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Grid adapter with one cell per URL in detail.info.adimages, read from the current detail
     * each time a cell is drawn.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detail.info.adimages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 111l;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled cell reuses its holder from the tag, and a new cell creates one; either
            // way the image view is looked up again below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_k12_course_img, parent, false);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);

            // Loads the image URL at this position and caches it on disk.
            Glide.with(AppContext.getContext()).load(detail.info.adimages.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(viewHolder.imageView);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole image list plus the tapped position, so the viewer can open
                    // on the image that was tapped.
                    Intent intent = new Intent(K12DetailsActivity.this, ImageLookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", detail.info.adimages);
                    intent.putExtras(bundle);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the edit screen started with code 1000 triggers a reload, with the
        // loading overlay shown again.
        if(requestCode==1000&&resultCode==RESULT_OK){
            AppContext.setViewVisible(loadingLayout,true);
            loadDetail();
        }
    }

    private void callPhoneWithPermission() {
        // Below Android M the permission is granted at install time, so the call goes straight
        // ahead. From M onward a missing grant is requested with code 10, and the call then
        // happens in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // Builds a tel: URI from the loaded phone number; ACTION_CALL places the call directly
        // instead of opening the dialer.
        Uri data = Uri.parse("tel:" + detail.info.phone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10:
                //如果用户同意
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //拨打电话
                    callPhone();
                }
                break;
            // Request codes other than 10 are passed on to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
