/*
 * Builds the "me" page of the recruitment section as a grid menu whose entries depend on the role
 * stored in RecruitSession. The role is read once when the view is created: "interview" gets four
 * entries, "employ" gets five, and any other value sends the user to the role chooser. A single
 * click listener maps each grid position back to an action by checking the role again. Every
 * action starts another activity, and the record-style screens share RecruitmentCommentActivity,
 * told apart by a "type" extra.
 */
package com.syretec.huadou.fragment.recruitment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.recruitment.MeResumeActivity;
import com.syretec.huadou.activity.recruitment.RecruitChooseIdentityActivity;
import com.syretec.huadou.activity.recruitment.RecruitmentCommentActivity;
import com.syretec.huadou.activity.recruitment.UploadPositionActivity;
import com.syretec.huadou.adapter.KindGridAdapter;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.view.MyGridView;

public class RecruitmentMeFragment extends Fragment {

    private View rootView;
    private ImageView headerImage;
    private RelativeLayout backgroundLayout;

    private MyGridView gridView;
    /**
     * Role captured in onCreateView and reused by the click listener, so the menu keeps this role
     * until the view is created again.
     */
    private String identity;

    /**
     * Job-seeker menu; its order must match the position cases for "interview" in the click switch
     * and the icons in menuIcons.
     */
    public String[] menuTitles = {"我的简历", "投递记录", "我的收藏", "切换账号"};
    public int[] menuIcons = {R.drawable.me_resume, R.drawable.me_record, R.drawable.me_collection, R.drawable.kindergarten_me_change};

    /**
     * Employer menu of five entries; index 4, the account switch, exists only in this list, which
     * is why case 4 needs no role check.
     */
    public String[] employTitles = {"发布职位", "已发布职位", "已收到的简历", "我的收藏","切换账号"};
    public int[] employIcons = {R.drawable.teacher_upload, R.drawable.teacher_position, R.drawable.me_received, R.drawable.me_collection, R.drawable.kindergarten_me_change};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_me, null);
        gridView = (MyGridView) rootView.findViewById(R.id.nearKinder_gridview);
        TextView headerText = (TextView) rootView.findViewById(R.id.tv_header);
        headerImage = (ImageView) rootView.findViewById(R.id.clv_header_image);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_background);
        backgroundLayout.setBackgroundResource(R.drawable.me_background);
        headerText.setBackgroundColor(Color.parseColor("#85DDDE"));
        Glide.with(AppContext.getContext()).load(R.drawable.image_task_logo_fbt1).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().fitCenter().into(headerImage);

        // equals is called on the stored type, so it must not be null here; an unknown type leaves
        // the grid without an adapter and opens the chooser instead.
        identity = RecruitSession.getType();
        if (identity.equals("interview")){
            gridView.setAdapter(new KindGridAdapter(AppContext.getContext(), menuTitles, menuIcons));
        }else if (identity.equals("employ")){
            gridView.setAdapter(new KindGridAdapter(AppContext.getContext(), employTitles, employIcons));
        }else {
            openIdentity();
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position to action, e.g. position 1 opens the "sendRecord" list for a job seeker
                // but the "employPosition" list for an employer.
                switch (position) {
                    case 0:
                        if (identity.equals("interview")){
                            openResume();
                        }else if (identity.equals("employ")){
                            openUpload();
                        }
                        break;
                    case 1:
                        if (identity.equals("interview")){
                            openRecord("sendRecord");
                        }else if (identity.equals("employ")){
                            openRecord("employPosition");
                        }
                        break;
                    case 2:
                        if (identity.equals("interview")){
                            openRecord("interviewCollect");
                        }else if (identity.equals("employ")){
                            openRecord("employInterview");
                        }
                        break;
                    // For a job seeker the fourth entry is the account switch; for an employer it
                    // is the collection list.
                    case 3:
                        if (identity.equals("interview")){
                            openIdentity();
                        }else if (identity.equals("employ")){
                            openRecord("employCollect");
                        }
                        break;
                    case 4:
                        openIdentity();
                        break;
                    default:
                        break;
                }
            }
        });
        return rootView;
    }

    private void openResume(){
        Intent intent = new Intent(AppContext.getContext(), MeResumeActivity.class);
        startActivity(intent);
    }

    private void openUpload(){
        Intent intent = new Intent(AppContext.getContext(), UploadPositionActivity.class);
        startActivity(intent);
    }

    /**
     * The type string picks which list RecruitmentCommentActivity shows; this fragment passes
     * sendRecord, employPosition, interviewCollect, employInterview or employCollect.
     */
    private void openRecord(String type){
        Intent intent = new Intent(AppContext.getContext(), RecruitmentCommentActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Opens the role chooser; the grid here is not rebuilt on return, since the role is only read
     * when the view is created.
     */
    private void openIdentity(){
        Intent intent = new Intent(AppContext.getContext(), RecruitChooseIdentityActivity.class);
        startActivity(intent);
    }


}
