/*
 * Binds one nearby-school entry (LocationBean.Subjects) into a holder_location row and handles its
 * taps. setData and onItemClick cast the item to Subjects and hand it to bindSubjects and
 * openSchoolDetail, so only Subjects may be passed in. bindSubjects fills the cover, verified
 * badge, name, distance, view count and star score. In "upload" mode it also attaches a long-press
 * that confirms with a dialog, sends a DELETE for the school and reloads the hosting
 * KIndNearKinderCommentActivity on success.
 */
package com.syretec.huadou.holder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.nearkinder.KIndNearKinderCommentActivity;
import com.syretec.huadou.activity.nearkinder.SchoolDetileActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.bean.LocationBean;
import com.syretec.huadou.view.BaseViewHolder;
import com.idlestar.ratingstar.RatingStarView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.DeleteRequest;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class LocationHolder extends BaseViewHolder {
    private RelativeLayout itemLayout;
    private RatingStarView ratingBar;
    private TextView distanceText;
    private ImageView coverImage;
    private TextView lookCountText;
    private ImageView verifiedIcon;
    private TextView nameText;
    private TextView scoreText;

    /**
     * Used for Glide loading, the confirm dialog and starting the detail screen. The delete
     * success path also casts it to KIndNearKinderCommentActivity.
     */
    private final Context context;
    private int viewType;

    @Override
    public void onItemClick(Object item) {
        openSchoolDetail((LocationBean.Subjects) item);
    }

    @Override
    public void setData(Object item) {
        bindSubjects((LocationBean.Subjects) item);
    }


    /**
     * The row layout is holder_location whatever viewType is given; viewType is only stored.
     */
    public LocationHolder(ViewGroup parent, int viewType, Context context) {
        super(parent, R.layout.holder_location);
        this.context = context;
        this.viewType = viewType;
    }

    public void bindSubjects(LocationBean.Subjects subjects) {
        // Passes the item to the base class first, then fills the views that initView looked up.
        super.setData(subjects);
        Glide.with(context).load(subjects.cover).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(coverImage);
        // A null authStatus throws inside equals and lands in the catch. A missing status
        // therefore hides the badge just like any value other than "Y".
        try {
            if (subjects.authStatus.equals("Y")) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            verifiedIcon.setVisibility(View.GONE);
        }
        nameText.setText(subjects.title);

        // Distances above 1000 are shown in km with two decimals: 1534 becomes 1.534 and prints
        // "1.53km". A distance of exactly 1000 takes the metre branch.
        if (subjects.distance > 1000) {
            float f = subjects.distance / 1000f;
            DecimalFormat df = new DecimalFormat("0.00");
            String distance = df.format(f);
            distanceText.setText(distance + "km");

        } else {
            distanceText.setText(subjects.distance + "m");
        }

        lookCountText.setText(subjects.look + "人看过");
        // One starScrous value drives both the star widget and the numeric label beside it.
        ratingBar.setRating((float) subjects.starScrous);
        scoreText.setText(subjects.starScrous + "");
        setupDeleteOnLongClick(subjects.id, subjects);
    }

    private void setupDeleteOnLongClick(final String schoolId, LocationBean.Subjects subjects) {
        // The delete gesture is attached only when the session's active type is "upload"; in any
        // other mode this method sets no listener.
        if (NearKinderSession.getActiveType().equals("upload")) {
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    new cn.carbs.android.library.MDDialog.Builder(context, -1).
                            setTitle("确定删除这条信息么").
                            setPositiveButton(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Builds a DELETE carrying the session's userID and
                                                // token headers, the school id as the schoolID
                                                // parameter and the body "{}". The request is tagged
                                                // with this click listener.
                                                DeleteRequest deleteRequest = (DeleteRequest) ((DeleteRequest)
                                                        OkHttpUtils.delete(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/school/:schoolID").
                                                                headers("userID", NearKinderSession.getUserId()).
                                                                headers("token", NearKinderSession.getToken()).
                                                                params("schoolID", schoolId)).
                                                        content("{}").
                                                        tag(this);

                                                com.lzy.okhttputils.callback.StringCallback stringCallback = new StringCallback() {
                                                    @Override
                                                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                                        handleSuccess(isFromCache, s, request, response);
                                                    }

                                                    public void handleSuccess(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                                        // After the toast, the list is reloaded with
                                                        // loadPage(true). This cast needs the holder's
                                                        // context to be a KIndNearKinderCommentActivity.
                                                        ToastUtil.showToast("删除成功");
                                                        ((KIndNearKinderCommentActivity) context).loadPage(true);
                                                    }

                                                    @Override
                                                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                                        // Lets the base callback handle the error first,
                                                        // then shows the network-error toast.
                                                        super.onError(isFromCache, call, response, e);
                                                        ToastUtil.showToast("网络异常");
                                                    }
                                                };

                                                // An exception thrown while building or sending the
                                                // request is caught here, and no message is shown.
                                                deleteRequest.execute(stringCallback);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                            ).
                            setNegativeButton(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }
                            ).
                            setBackgroundCornerRadius(5).
                            setWidthMaxDp(400).
                            create().
                            show();
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Each row view is looked up by id once; bindSubjects and the long-press setup depend on
        // these fields being set.
        itemLayout = (RelativeLayout) findView(R.id.rl_location_item);
        ratingBar = (RatingStarView) findView(R.id.rsv);
        scoreText = (TextView) findView(R.id.tv_score_num);
        verifiedIcon = (ImageView) findView(R.id.iv_v);
        coverImage = (ImageView) findView(R.id.iv_location_bg);
        nameText = (TextView) findView(R.id.tv_location_school_name);
        distanceText = (TextView) findView(R.id.tv_location_distance);
        lookCountText = (TextView) findView(R.id.tv_look_acount);
    }

    public void openSchoolDetail(LocationBean.Subjects subjects) {
        super.onItemClick(subjects);
        Intent intent = new Intent(context, SchoolDetileActivity.class);
        // The detail screen reads the school id under "LOCATION_SCHOOL_ID". FLAG_ACTIVITY_NEW_TASK
        // lets the start succeed even when context is not an activity.
        intent.putExtra("LOCATION_SCHOOL_ID", subjects.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
