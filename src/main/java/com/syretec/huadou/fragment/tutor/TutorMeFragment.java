package com.syretec.huadou.fragment.tutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.tutor.ParMeDetailsActivity;
import com.syretec.huadou.activity.tutor.TeacherMeInfoDetailsActivity;
import com.syretec.huadou.activity.tutor.TutorCollectActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.TutorDeParBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 家教-我的: my avatar and name from my published profile, and the entries to that profile
 * (TeacherMeInfoDetailsActivity for a teacher, ParMeDetailsActivity for a parent) and to the users
 * I follow (TutorCollectActivity).
 */
public class TutorMeFragment extends Fragment {
    /**
     * Null until onCreateView runs. refreshData does nothing while it is null.
     */
    private View rootView;
    private CircularImage headerImage;
    private TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the layout's root element are
        // ignored.
        rootView = inflater.inflate(R.layout.fragment_tutor_me, null);
        headerImage = (CircularImage) rootView.findViewById(R.id.iv_header);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        rootView.findViewById(R.id.ll_me_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session type picks the profile screen; any type other than "teacher" is a
                // parent, as everywhere else in this section.
                Intent intent;
                if (TutorSession.getTutorType().equals("teacher")) {
                    intent = new Intent(getActivity(), TeacherMeInfoDetailsActivity.class);
                } else {
                    intent = new Intent(getActivity(), ParMeDetailsActivity.class);
                }
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.ll_me_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TutorCollectActivity.class));
            }
        });
        // Called after rootView is set, so this first load is not skipped by the null check in
        // refreshData.
        refreshData();
        return rootView;
    }

    /**
     * Reloads my own profile (the activity calls this on every resume, so a profile just
     * published or edited shows up). Without one, the header stays empty.
     */
    public void refreshData() {
        // The activity may call this before onCreateView has run. In that case the load happens
        // once the view exists.
        if (rootView == null) {
            return;
        }
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/zjj/getMyDetail")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this)
                .params("userID", TutorSession.getTutorUserId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutorme---" + s);
                        try {
                            TutorDeParBean bean = JsonUtils.fromJson(s, TutorDeParBean.class);
                            // A reply that is not JSON, or has no flag, throws inside the try. The
                            // empty catch then leaves the avatar and name as they were.
                            if (bean.flag.equals("success") && bean.info != null) {
                                Glide.with(AppContext.getContext()).load(bean.info.iconpath).centerCrop().into(headerImage);
                                // Runs only when the reply has info, so a user without a published
                                // profile keeps an empty header.
                                nameText.setText(bean.info.name);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
