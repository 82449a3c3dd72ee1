/*
 * Shows the user's own page in the toy section: the saved name and avatar, and four rows that each
 * open the same list screen with a different commentType. Tapping the avatar offers camera or
 * gallery; each path first asks for its permission, then starts a screen for a result.
 * onActivityResult turns either result into a file path, and uploadImage posts that file to the
 * server, replacing the saved and shown avatar on success. The camera's file name is kept in a
 * field and in the instance state, so the result can still find the photo if the fragment is
 * recreated while the camera is open.
 */
package com.syretec.huadou.fragment.toy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;
import com.syretec.huadou.activity.toy.ToyCommentListActivity;
import com.syretec.huadou.activity.toy.ToyConstants;
import com.syretec.huadou.bean.StringImageBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.view.ActionSheetDialog;
import com.syretec.huadou.view.CircularImage;
import com.syretec.huadou.view.SuperTextView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ToyMeFragment extends Fragment {

    /**
     * Request code for the camera; the gallery picker uses 1000, and a result under 2000 refreshes
     * the name.
     */
    private final int CAMERA_REQUEST_CODE = 161;
    private View rootView;
    TextView nameText;
    CircularImage avatar;
    SuperTextView uploadButton;
    SuperTextView offShelfButton;
    SuperTextView communicationButton;
    SuperTextView collectionButton;
    /**
     * Name of the photo file in the external storage root; set just before the camera starts and
     * read when it returns.
     */
    private String photoFileName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_toy_me, null);
        // A fragment recreated while the camera was open gets the file name back from its state.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        avatar = (CircularImage) rootView.findViewById(R.id.cir_me_photo);
        uploadButton = (SuperTextView) rootView.findViewById(R.id.toy_me_fabu);
        offShelfButton = (SuperTextView) rootView.findViewById(R.id.toy_me_xiajia);
        communicationButton = (SuperTextView) rootView.findViewById(R.id.toy_me_goutong);
        collectionButton = (SuperTextView) rootView.findViewById(R.id.toy_me_shoucang);
        // The avatar comes from the URL saved in ToySession, which a successful upload replaces.
        Glide.with(AppContext.getContext()).load(ToySession.getToyMePhoto()).centerCrop().into(avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice asks for its own permission first; the camera or gallery opens only
                // once it is granted.
                new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                requestCameraPermission();
                            }
                        })
                        .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                requestStoragePermission();
                            }
                        }).show();
            }
        });
        nameText.setText(ToySession.getToyMeName());
        uploadButton.setLeftIcon(getResources().getDrawable(R.drawable.toy_me_upload)).
                setLeftText("我发布的").setRightIcon(getResources().getDrawable(R.drawable.toy_arrow));
        offShelfButton.setLeftIcon(getResources().getDrawable(R.drawable.toy_me_off)).
                setLeftText("我下架的").setRightIcon(getResources().getDrawable(R.drawable.toy_arrow));
        communicationButton.setLeftIcon(getResources().getDrawable(R.drawable.toy_me_communication)).
                setLeftText("我沟通的").setRightIcon(getResources().getDrawable(R.drawable.toy_arrow));
        collectionButton.setLeftIcon(getResources().getDrawable(R.drawable.toy_me_collection)).
                setLeftText("我收藏的").setRightIcon(getResources().getDrawable(R.drawable.toy_arrow));
        // The four rows differ only in the commentType passed on: fabu, xiajia, goutong or
        // collect.
        uploadButton.setClickListener(new SuperTextView.ClickListener() {
            @Override
            public void onClick() {
                super.onClick();
                openCommentList("fabu");
            }
        });
        offShelfButton.setClickListener(new SuperTextView.ClickListener() {
            @Override
            public void onClick() {
                super.onClick();
                openCommentList("xiajia");
            }
        });
        communicationButton.setClickListener(new SuperTextView.ClickListener() {
            @Override
            public void onClick() {
                super.onClick();
                openCommentList("goutong");
            }
        });
        collectionButton.setClickListener(new SuperTextView.ClickListener() {
            @Override
            public void onClick() {
                super.onClick();
                openCommentList("collect");
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        outState.putString("photoFileName", photoFileName);
    }

    //查看评论列表
    private void openCommentList(String commentType){
        // One list screen serves all four rows, told apart by the commentType extra.
        Intent i = new Intent(AppContext.getContext(),ToyCommentListActivity.class);
        i.putExtra("commentType", commentType);
        startActivity(i);
    }
    private void requestCameraPermission() {
        List<PermissionItem> permissonItems = new ArrayList<>();
        permissonItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_storage));
        // The camera starts only in onFinish, once permission is held; closing the dialog shows a
        // hint instead.
        HiPermission.create(getActivity())
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        ToastUtil.showToast("需要获取相机权限才能使用哦~");
                    }

                    @Override
                    public void onFinish() {
                        //打开系统相机
                        photoFileName = System.currentTimeMillis() + ".png";
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //判断SD卡是否存在
                        if (AppContext.isExternalStorageMounted()) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                                    Environment.getExternalStorageDirectory(), photoFileName)));
                        }
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }
    private void requestStoragePermission() {
        List<PermissionItem> permissonItems = new ArrayList<>();
        permissonItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        // Once read permission is granted, the gallery picker opens under code 1000; closing the
        // dialog does nothing.
        HiPermission.create(getActivity())
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(AppContext.getContext(), GridPhonePhotoActivity.class);
                        intent.putExtra("numberSelect", 0);
                        intent.putExtra("numberIdType",1000);
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the first path in the photos list is uploaded; the hasExtra check keeps
        // a result without photos from reaching get(0).
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK &&
                data.hasExtra("photos")) {
            uploadImage(data.getStringArrayListExtra("photos").get(0));
            return;
        }
        // Camera result: the photo is read back from the same external path the camera was given,
        // rebuilt from the saved file name.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (AppContext.isExternalStorageMounted()) {
                String file = new File(Environment.getExternalStorageDirectory(), photoFileName).getPath();
                uploadImage(file);
            }
            return;
        }
        // Code 2000 only rereads the name from ToySession; no upload follows.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            nameText.setText(ToySession.getToyMeName());
        }
    }

    /**
     * Posts the file as the imageFile field with the session token and user id; the outer catch
     * covers only failures while building or starting the request.
     */
    private void uploadImage(String filePath) {
        try {
            ToastUtil.showToast("图片上传中...");
            OkHttpUtils.post(ToyConstants.ApiUrls.uploadUrl)
                    .headers("token", ToySession.getToyToken())
                    .headers("userID", ToySession.getToyUserId())
                    .tag(this)
                    .params("imageFile", new File(filePath))
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            // Only a reply that parses and carries a url counts as a success.
                            StringImageBean stringImageBean = null;
                            try {
                                stringImageBean = JsonUtils.fromJson(s, StringImageBean.class);
                            } catch (Exception e) {
                            }
                            if (stringImageBean == null || stringImageBean.url == null) {
                                ToastUtil.showToast("图片上传失败");
                                return;
                            }
                            ToastUtil.showToast("图片上传成功");
                            // Saved in the session first, so the next onCreateView loads the new
                            // avatar from ToySession.
                            ToySession.setToyMePhoto(stringImageBean.url);
                            // The avatar is reloaded straight from the returned URL rather than
                            // from the local file.
                            Glide.with(AppContext.getContext()).load(stringImageBean.url).
                                    diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().
                                    fitCenter().into(avatar);
                        }
                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // Network failures show the same toast as a reply without a URL.
                            ToastUtil.showToast("图片上传失败");
                        }
                    });
        } catch (Exception e) {
            ToastUtil.showToast("网络开小差了哦~");
        }
    }
}
