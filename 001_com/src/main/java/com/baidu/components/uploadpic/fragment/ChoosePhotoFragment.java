/*
 * Lets the user take a photo with the camera or pick one from the gallery, then passes the chosen
 * image's Uri to PhotoDetailFragment. On first creation, onCreate resets the shared static
 * UploadConfig2 and fills it from the arguments bundle: the session value is optional, while place
 * type and shop id are required, and the page leaves if either is missing. When the user navigates
 * back to this page, a true quit flag in the backward arguments makes it go back further. The
 * buttons start the camera or gallery through startActivityForResult and log a click statistic.
 * onActivityResult then routes the result by request code to openPhotoDetail, which adds a status
 * derived from the place type.
 */
package com.baidu.components.uploadpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.uploadpic.action.ActionController;
import com.baidu.components.uploadpic.action.ActionFactory;
import com.baidu.components.uploadpic.api.MapStatRequest;
import com.baidu.components.uploadpic.api.UrlPaths;
import com.baidu.components.uploadpic.util.IntentKeys;
import com.baidu.components.uploadpic.util.UploadConfig2;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.net.SdkClient;

import java.io.File;

/**
 * 
 * 拍照／选择照片界面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ChoosePhotoFragment extends BasePage implements OnClickListener {

  private View mView;

  private Handler mHandler = new Handler();

  private Runnable mRunnable;

  /**
   * 拍照和选取照片所存储的临时文件路径
   */
  private static final String TEMP_PHOTO_PATH = "/mnt/sdcard/mapPlugTemp.png";
  /**
   * Request codes sent with startActivityForResult and matched in onActivityResult to tell a
   * camera result from a gallery result.
   */
  private static final int REQUEST_TAKE_PHOTO = 1;
  private static final int REQUEST_GALLERY = 2;

  private ImageView backImage;
  private TextView titleText;
  private TextView rightMapText;
  private Button takePhotoButton;
  private Button galleryButton;

  /**
   * place type餐饮
   */
  public static final String PLACE_TYPE_CATER = "cater";

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When returning from a later page only the quit flag is checked; the shared config is left as
    // it was filled on first creation.
    if (isNavigateBack()) {
      Bundle bundle = getBackwardArguments();
      if (bundle != null) {
        // 从外部返回检查quit参数
        boolean isQuit = bundle.getBoolean(IntentKeys.KEY_QUIT, false);
        if (isQuit) {
          getTask().goBack(bundle);
        }
      }
    } else {// 该页面首次被创建
      // 清理共有参数
      UploadConfig2.clear();

      // Clearing first means an absent session value leaves bduss at its empty default rather than
      // a value from an earlier run.
      Context context = this.getActivity();
      // 设置上下文
      UploadConfig2.context = context;
      UploadConfig2.sdkClient = new SdkClient(context);

      Bundle argumentBundle = getArguments();
      // Without arguments the page cannot learn the place type or shop id, so it shows the
      // load-failure toast and leaves.
      if (argumentBundle == null) {
        failAndGoBack();
        return;
      }

      // 读取可选项
      String bduss = argumentBundle.getString(IntentKeys.KEY_BDUSS);
      // The session value is optional; an empty or missing one is simply not stored.
      if (!TextUtils.isEmpty(bduss)) {
        UploadConfig2.bduss = bduss;
      }

      // 读取必选项
      String placeType = argumentBundle.getString(IntentKeys.KEY_PLACE_TYPE);
      // Place type and shop id are both required, and each is checked before the next, so the
      // first missing one ends onCreate.
      if (TextUtils.isEmpty(placeType)) {
        failAndGoBack();
        return;
      } else {
        UploadConfig2.placeType = placeType;
        // 读取place id
        String mShopId = argumentBundle.getString(IntentKeys.KEY_SHOP_ID);
        if (TextUtils.isEmpty(mShopId)) {
          failAndGoBack();
          return;
        } else {
          UploadConfig2.shopId = mShopId;
        }
      }
    }
  }

  /**
   * 参数获取失败，提示并返回
   */
  private void failAndGoBack() {
    // The trailing return only ends this method, so each caller returns itself to skip the rest of
    // its parsing.
    Toast.makeText(this.getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
    getTask().goBack();
    return;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The view is inflated without attaching to the container, because the framework attaches the
    // returned view itself.
    mView = inflater.inflate(R.layout.fragment_choosephoto, container, false);

    // titleBar
    backImage = (ImageView) mView.findViewById(R.id.iv_topbar_left_back);
    backImage.setOnClickListener(this);
    titleText = (TextView) mView.findViewById(R.id.tv_topbar_middle_detail);
    titleText.setText(R.string.upload_photo);
    rightMapText = (TextView) mView.findViewById(R.id.tv_topbar_right_map);
    // INVISIBLE hides the right-hand title text but keeps its space, so the title bar layout does
    // not shift.
    rightMapText.setVisibility(View.INVISIBLE);

    takePhotoButton = (Button) mView.findViewById(R.id.btn_takephoto);
    takePhotoButton.setOnClickListener(this);
    galleryButton = (Button) mView.findViewById(R.id.btn_gallery);
    galleryButton.setOnClickListener(this);

    return mView;
  }

  @Override
  public void onClick(View v) {
    // Any exception while starting the camera or gallery, such as no app handling the intent, ends
    // as the load-failure toast, and the click statistic is then skipped because it is sent after
    // the start call.
    try {
      if (v == takePhotoButton) {
          startTakePhoto();
          reportTakePhotoClick();
      } else if (v == galleryButton) {
          startPickFromGallery();
          reportAlbumClick();
      } else if (v == backImage) {
        getTask().goBack();
      }
    } catch (Exception e) {
      Toast.makeText(this.getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored without any message.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_TAKE_PHOTO) {
        // The camera was told to write to the fixed temp path, so success is judged only by that
        // file existing; the returned intent is not read.
        File takePhotoFile = new File(TEMP_PHOTO_PATH);
        if (!takePhotoFile.exists()) {
          Toast.makeText(getActivity().getApplicationContext(), R.string.take_photo_error,
              Toast.LENGTH_SHORT).show();
          return;
        }
        Uri photoUri = Uri.fromFile(takePhotoFile);
        openPhotoDetail(photoUri);
      } else if (requestCode == REQUEST_GALLERY) {
        // A null intent returns silently, while an intent without a Uri shows the photo error
        // toast.
        if (data == null) {
          return;
        }
        Uri selectedUri = data.getData();
        if (null == selectedUri) {
          Toast.makeText(getActivity().getApplicationContext(), R.string.take_photo_error,
              Toast.LENGTH_SHORT).show();
          return;
        }
        openPhotoDetail(selectedUri);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Returns true only when external storage is MEDIA_MOUNTED; otherwise it shows the SD card toast
   * and returns false.
   */
  private boolean checkSdCardMounted() {
    boolean isSdcardExist = false;
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      Toast.makeText(getActivity(), R.string.check_SDcard, Toast.LENGTH_SHORT).show();
    } else {
      isSdcardExist = true;
    }
    return isSdcardExist;
  }

  private void startTakePhoto() {
    Intent mIntent = new Intent();
    mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    // EXTRA_OUTPUT makes the camera save the full image at TEMP_PHOTO_PATH, the same file
    // onActivityResult then checks.
    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_PHOTO_PATH)));
    startActivityForResult(mIntent, REQUEST_TAKE_PHOTO);
  }

  private void startPickFromGallery() {
    Intent mIntent = new Intent();
    // Any image MIME type is accepted; the chosen item comes back as data.getData().
    mIntent.setType("image/*");
    mIntent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(mIntent, REQUEST_GALLERY);
  }

  private void openPhotoDetail(Uri uri) {
    Bundle mBundle = new Bundle();
    mBundle.putParcelable("Uri_photo", uri);
    // Cater places get status 2 and all others status 1; for example, placeType "cater" gives 2.
    if (PLACE_TYPE_CATER.equals(UploadConfig2.placeType)) {
      mBundle.putInt("status", 2);
    } else {
      mBundle.putInt("status", 1);
    }
    // The Uri is stored under the key Uri_photo, and the detail page is opened through the task
    // manager rather than as a new activity.
    TaskManagers.get().startPage(this.getActivity(), PhotoDetailFragment.class.getName(), mBundle);
  }

  /**
   * 统计拍照的点击
   */
  private void reportTakePhotoClick() {
    // Builds a statistic action from the first analysis path, tags it with uid "0" and the
    // take-photo log type, and runs it with the no-op callback, so the reply is ignored.
    MapStatRequest statatics = (MapStatRequest) ActionFactory
        .createAction(UrlPaths.analysisPaths[0]);
    statatics.setUid("0");
    statatics.setStatLogType("mapTakePhotoPV");
    statatics.addListener2(UploadConfig2.emptyCallback);
    ActionController.execute(statatics);
  }
  
  /**
   * 上报相册点击
   */
    private void reportAlbumClick(){
        // Same steps as reportTakePhotoClick, differing only in the album log type.
        MapStatRequest statatics = (MapStatRequest) ActionFactory.createAction(UrlPaths.analysisPaths[0]);
        statatics.setUid("0");
        statatics.setStatLogType("mapClickAlbumButton");
        statatics.addListener2(UploadConfig2.emptyCallback);
        ActionController.execute(statatics);
    }
  
  
}
