/*
 * Shows the "me" page of the nearby-kindergarten section: a round logo header above a grid menu
 * whose entries depend on the user type stored in NearKinderSession. A "mom" gets five entries and
 * a "master" gets three. Each title array pairs with an icon array by index, and grid positions
 * use the same index. Any other type leaves the grid without an adapter and opens the identity
 * chooser at once. The click listener maps a position back to an action using the same cached
 * type, and each private helper starts one activity, some with extras that tell it what to show.
 */
package com.syretec.huadou.fragment.nearkinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.nearkinder.KIndNearKinderCommentActivity;
import com.syretec.huadou.activity.nearkinder.KindChildInfoActivity;
import com.syretec.huadou.activity.nearkinder.KindChooseIdentityActivity;
import com.syretec.huadou.activity.nearkinder.KindPublishActivity;
import com.syretec.huadou.adapter.KindGridAdapter;
import com.syretec.huadou.util.CircleCrop;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.AppContext;

/**
 * 附近幼儿园我的界面
 */

public class NearMeFragment extends Fragment {
    /**
     * Titles for a "mom" user; entry i pairs with menuIcons[i] and with grid position i in the
     * click switch below.
     */
    public String[] menuTitles = {
            "收藏",
            "我的预约",
            "浏览记录",
            "宝宝信息",
            "切换账号"
    };
    public int[] menuIcons = {
            R.drawable.kindergarten_me_collection,
            R.drawable.kindergarten_parent_me_appointment_icon,
            R.drawable.kindergarten_me_browse,
            R.drawable.kindergarten_parent_me_information_icon,
            R.drawable.kindergarten_me_change
    };

    /**
     * Titles for a "master" user; with only three entries, positions 3 and 4 in the click switch
     * are never reached for this type.
     */
    public String[] masterTitles = {
            "上传幼儿园",
            "上传记录",
            "切换身份"
    };
    public int[] masterIcons = {
            R.drawable.kindergarten_me_upload,
            R.drawable.kindergarten_me_record,
            R.drawable.kindergarten_me_change
    };
    private ImageView headerImage;
    private GridView gridView;
    /**
     * Read once in onCreateView and reused by every click, so a type changed elsewhere takes
     * effect only when the view is created again.
     */
    private String userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = AppContext.inflateView(R.layout.fragment_location_me);
        gridView = (GridView) view.findViewById(R.id.nearKinder_gridview);
        headerImage = (ImageView) view.findViewById(R.id.clv_header_image);
        // Glide loads the bundled logo, fits it, crops it to a circle and sets it without a fade.
        Glide.with(AppContext.getContext())
                .load(R.drawable.image_task_logo_zsb)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .bitmapTransform(new CircleCrop(AppContext.getContext()))
                .crossFade(0)
                .into(headerImage);
        userType = NearKinderSession.getType();
        if (userType.equals("mom")) {
            //获取到界面之后刷新下界面
            gridView.setAdapter(new KindGridAdapter(AppContext.getContext(), menuTitles, menuIcons));
        } else if (userType.equals("master")) {
            gridView.setAdapter(new KindGridAdapter(AppContext.getContext(), masterTitles, masterIcons));
        } else {
            // No adapter is set in this branch, so the grid stays empty behind the chooser.
            openChooseIdentity();
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The case comments name the mom entries; for a master, position 0 uploads a
                // kindergarten, 1 opens the "upload" list and 2 opens the identity chooser.
                switch (position) {
                    case 0://收藏
                        if (userType.equals("mom")) {
                            openCommentList("collection");
                        } else if (userType.equals("master")) {
                            openPublish();
                        }
                        break;

                    case 1://我的预约
                        if (userType.equals("mom")) {
                            openCommentList("enroll");
                        } else if (userType.equals("master")) {
                            openCommentList("upload");
                        }
                        break;

                    case 2://浏览记录
                        if (userType.equals("mom")) {
                            openCommentList("browsing");
                        } else if (userType.equals("master")) {
                            openChooseIdentity();
                        }
                        break;
                    case 3://宝宝信息
                        if (userType.equals("mom")) {
                            openChildInfo();
                        }
                        break;
                    case 4://切换账号
                        if (userType.equals("mom")) {
                            openChooseIdentity();
                        }
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Hands the chooser the current type, which may be one that matched neither branch, plus an
     * isKindOK flag that is always true here.
     */
    private void openChooseIdentity() {
        Intent chooseIdentityInt = new Intent(AppContext.getContext(), KindChooseIdentityActivity.class);
        chooseIdentityInt.putExtra("userType", userType);
        chooseIdentityInt.putExtra("isKindOK", true);
        startActivity(chooseIdentityInt);
    }

    //去上传幼儿园界面
    private void openPublish() {
        Intent publishIntent = new Intent(getActivity(), KindPublishActivity.class);
        startActivity(publishIntent);
    }

    private void openChildInfo() {
        Intent childInfoIntent = new Intent(getActivity(), KindChildInfoActivity.class);
        startActivity(childInfoIntent);
    }

    //打开评论界面
    private void openCommentList(String nearKIndType) {
        Intent intent = new Intent(getActivity(), KIndNearKinderCommentActivity.class);
        intent.putExtra("type", nearKIndType);
        startActivity(intent);
    }
}
