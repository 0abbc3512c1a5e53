/*
 * Loads a picture from the content Uri in the arguments and shows it turned by the current
 * rotation; for status 2 a dish name picked on DishNameFragment is required. Uploading is a chain
 * of two requests: the rotated bitmap is written to a new file and sent with a
 * PictureUploadRequest, and on success its picId is shared with a ShareRequest. Only after the
 * share succeeds does UploadSuccFragment open with the returned userId. The uploading flag blocks
 * further upload taps until either request fails or the share succeeds. Statistics events go out
 * at page view, upload tap, upload success and both outcomes, and their replies are not read here.
 */
package com.baidu.components.uploadpic.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.uploadpic.action.ActionCallback;
import com.baidu.components.uploadpic.action.ActionController;
import com.baidu.components.uploadpic.action.ActionFactory;
import com.baidu.components.uploadpic.action.ActionParams;
import com.baidu.components.uploadpic.action.BitmapUtils;
import com.baidu.components.uploadpic.api.MapStatRequest;
import com.baidu.components.uploadpic.api.PictureUploadRequest;
import com.baidu.components.uploadpic.api.ShareRequest;
import com.baidu.components.uploadpic.api.UrlPaths;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.components.uploadpic.util.IntentKeys;
import com.baidu.components.uploadpic.util.RotationCounter;
import com.baidu.components.uploadpic.util.StoragePaths;
import com.baidu.components.uploadpic.util.UploadConfig2;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.net.HttpRequestTask;

import java.io.File;
import java.io.InputStream;

/**
 * 照片详情：旋转照片、填写菜名（餐饮 status 2），上传照片后分享，成功后打开 UploadSuccFragment
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PhotoDetailFragment extends BasePage implements View.OnClickListener {

    /**
     * Supplies the next angle on each rotate tap; rotation keeps the current one, used both for
     * display and for the uploaded file.
     */
    private final RotationCounter rotationCounter = new RotationCounter();
    private int rotation;
    private Bitmap photo;
    /**
     * Filled from the DishNameFragment result; an empty value means none, and share then leaves
     * the name or commodity id out.
     */
    private String dishName = "";
    private String commodityId = "";
    /**
     * Read from the "status" argument with 1 as default; only 2 shows the dish field and demands a
     * name before upload.
     */
    private int status;
    /**
     * True from the start of upload until a request fails or the share succeeds.
     */
    private boolean uploading;
    private ImageView backButton, photoView;
    private TextView dishView;
    private Button rotateButton, uploadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the page is shown again by going back, setup is skipped so the loaded photo,
        // rotation and entered fields survive; the returned values arrive through onResult
        // instead.
        if (isNavigateBack()) {
            return;
        }
        Bundle args = getArguments();
        Uri uri = args == null ? null : (Uri) args.getParcelable("Uri_photo");
        // Missing arguments count as status 1.
        status = args == null ? 1 : args.getInt("status", 1);
        // Fields are cleared because a cached page instance can be shown again for a new photo.
        dishName = "";
        commodityId = "";
        rotationCounter.reset();
        rotation = 0;
        photo = uri == null ? null : loadPhoto(uri);
        // A missing Uri or failed decode shows an error toast and leaves the page; the return also
        // skips the page-view statistic.
        if (photo == null) {
            Toast.makeText(getActivity(), R.string.take_photo_error, Toast.LENGTH_SHORT).show();
            getTask().goBack();
            return;
        }
        sendStat(MapStatRequest.MAP_FILL_INFO_PV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photodetail, container, false);
        backButton = (ImageView) view.findViewById(R.id.iv_topbar_left_back);
        backButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_topbar_middle_detail)).setText(R.string.upload_photo);
        view.findViewById(R.id.tv_topbar_right_map).setVisibility(View.INVISIBLE);
        photoView = (ImageView) view.findViewById(R.id.iv_photo_detail);
        dishView = (TextView) view.findViewById(R.id.txt_photo_dishname);
        dishView.setOnClickListener(this);
        // The dish name field exists only for status 2 (food); otherwise it takes no space.
        dishView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        rotateButton = (Button) view.findViewById(R.id.btn_photo_rotate);
        rotateButton.setOnClickListener(this);
        uploadButton = (Button) view.findViewById(R.id.btn_photo_upload);
        uploadButton.setOnClickListener(this);
        // Applies the kept rotation and dish name, so a rebuilt view shows the state from before.
        showPhoto();
        return view;
    }

    /** Result of DishNameFragment (dishname, commodityId) or of UploadSuccFragment (quit). */
    @Override
    public void onResult(Bundle result) {
        // The quit flag from UploadSuccFragment is passed on as this page goes back, so the
        // previous page sees it too.
        if (result.getBoolean(IntentKeys.KEY_QUIT, false)) {
            getTask().goBack(result);
        } else if (result.containsKey("dishname")) {
            dishName = result.getString("dishname");
            // Defaults to "" when the result has no commodityId, which share then omits.
            commodityId = result.getString("commodityId", "");
            showPhoto();
        }
    }

    private void showPhoto() {
        if (photo != null) {
            // The original bitmap is never modified, so the angle is always applied to the
            // unrotated photo and turns do not add up.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            photoView.setImageBitmap(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true));
        }
        // An empty name shows the prompt text in place of a name.
        dishView.setText(TextUtils.isEmpty(dishName) ? getString(R.string.write_dish_name) : dishName);
    }

    /** Copies the picture to a local file and decodes it below 1200 pixels a side. */
    private Bitmap loadPhoto(Uri uri) {
        try {
            File dir = new File(StoragePaths.takePhotoDir);
            // Copying to a file first lets the decoder work from a path; the mkdirs result is
            // ignored, and a failure surfaces in the copy and is caught below.
            dir.mkdirs();
            File tmp = new File(dir, StoragePaths.getTempFileName());
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            try {
                FileUtils.copy(in, tmp);
            } finally {
                in.close();
            }
            return BitmapUtils.decodeSampledFile(tmp.getPath(), Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getTask().goBack();
        } else if (v == rotateButton) {
            rotation = rotationCounter.nextRotation();
            showPhoto();
        } else if (v == dishView) {
            Bundle args = new Bundle();
            args.putString("dishname", dishName);
            TaskManagers.get().startPage(getActivity(), DishNameFragment.class.getName(), args);
        } else if (v == uploadButton && !uploading) {
            // For status 2 an empty dish name stops the upload and the prompt string is shown as a
            // toast.
            if (status == 2 && TextUtils.isEmpty(dishName)) {
                Toast.makeText(getActivity(), R.string.write_dish_name, Toast.LENGTH_SHORT).show();
                return;
            }
            sendStat(MapStatRequest.MAP_CLICK_UPLOAD_BUTTON);
            upload();
        }
    }

    /** Saves the rotated photo as JPEG and uploads it; the reply's picId is then shared. */
    private void upload() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Each upload writes a new file name, so earlier saved photos are not overwritten.
        String path = StoragePaths.takePhotoDir + StoragePaths.newPhotoFileName();
        BitmapUtils.saveBitmap(path, Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true), 1);
        PictureUploadRequest request = (PictureUploadRequest) ActionFactory.createAction(UrlPaths.picturePaths[0]);
        request.setPicturePath(path);
        // The bduss value is attached only when it is set.
        if (!TextUtils.isEmpty(UploadConfig2.bduss)) {
            request.setBduss(UploadConfig2.bduss);
        }
        // On success the picId from result.success goes on to share; any other model, including a
        // FailureModel, ends in onUploadFailed.
        request.addListener2(new ActionCallback<BaseModel>() {
            @Override
            public void onActionResult(BaseModel model, ActionParams params, HttpRequestTask action) {
                if (model.isSuccess()) {
                    sendStat(MapStatRequest.MAP_UPLOAD_PICTURE);
                    share(model.getSuccess().optString("picId"));
                } else {
                    onUploadFailed();
                }
            }
        });
        // Set before execute, so the flag and the button label are in place before any reply can
        // arrive.
        setUploading(true);
        ActionController.execute(request);
    }

    private void share(String picId) {
        ShareRequest request = (ShareRequest) ActionFactory.createAction(UrlPaths.sharePaths[0]);
        request.setPicId(picId);
        // The shop id is always sent, the commodity id and dish name only when non-empty.
        request.setShopId(UploadConfig2.shopId);
        if (!TextUtils.isEmpty(commodityId)) {
            request.setCommodityId(commodityId);
        }
        if (!TextUtils.isEmpty(dishName)) {
            request.setName(dishName);
        }
        if (!TextUtils.isEmpty(UploadConfig2.bduss)) {
            request.setBduss(UploadConfig2.bduss);
        }
        request.addListener2(new ActionCallback<BaseModel>() {
            @Override
            public void onActionResult(BaseModel model, ActionParams params, HttpRequestTask action) {
                // A failed share clears the uploading flag through onUploadFailed, just as a
                // failed upload does.
                if (!model.isSuccess()) {
                    onUploadFailed();
                    return;
                }
                setUploading(false);
                // The whole reply text is stored in UploadConfig2.sessionData before the success
                // page opens.
                UploadConfig2.sessionData = model.json.toString();
                sendStat(MapStatRequest.MAP_UPLOAD_SUCCESS_PV);
                Bundle args = new Bundle();
                args.putString(UploadSuccFragment.USER_ID, model.getSuccess().optString("userId"));
                TaskManagers.get().startPage(getActivity(), UploadSuccFragment.class.getName(), args);
            }
        });
        ActionController.execute(request);
    }

    private void onUploadFailed() {
        setUploading(false);
        sendStat(MapStatRequest.MAP_UPLOAD_FAILED);
        // The reply may come after the page has left its activity, so the toast is shown only
        // while one is attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void setUploading(boolean value) {
        uploading = value;
        // The button is null until onCreateView has run; then only the flag changes.
        if (uploadButton != null) {
            uploadButton.setText(value ? R.string.uploading : R.string.photo_upload);
        }
    }

    private void sendStat(String event) {
        MapStatRequest stat = (MapStatRequest) ActionFactory.createAction(UrlPaths.analysisPaths[0]);
        // Every statistic on this page is sent with uid "0".
        stat.setUid("0");
        stat.setStatLogType(event);
        stat.addListener2(UploadConfig2.emptyCallback);
        ActionController.execute(stat);
    }
}
