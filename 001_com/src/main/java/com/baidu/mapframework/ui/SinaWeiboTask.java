/*
 * Screen for sharing editable text, with an optional image, to Sina Weibo. onCreate reads the
 * bundle stored under weiboDataKey, and initViews builds the title from the type, the text editor,
 * a remaining-characters counter and an image preview. Tapping share shows a progress dialog and
 * calls StatusesAPI.upload when an image path is given, or update otherwise. ShareCallback turns
 * the outcome into a message code for a ShareHandler. That handler shows a toast, closes the
 * dialog and finishes the screen.
 */
package com.baidu.mapframework.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.common.util.ThumbnailLoadTask;
import com.baidu.mapframework.widget.MessageToast;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SinaWeiboTask extends BaseTask {

    /**
     * The keys below index the bundle that the caller puts under weiboDataKey. contentKey must
     * hold a non-null string because initViews calls length() on it.
     */
    public static final String weiboActivity = "WeiboActivity";
    public static final String weiboDataKey = "weibo_data";
    public static final String contentKey = "content";
    public static final String imgKey = "img";
    public static final String titleKey = "title";
    public static final String typeKey = "type";
    public static final String bitmapKey = "bitmap";

    /**
     * These are message what codes that ShareCallback sends and ShareHandler turns into toasts.
     */
    private final static int resultSuccess = 0;
    private final static int resultFail = 1;
    private final static int resultRepeat = 2;

    /**
     * Used only to compute the counter text, which is this value minus the current text length.
     */
    private final static int maxLength = 150;

    private EditText shareEdit;
    private TextView remainView;
    private ImageView imageView;
    private Button shareButton;
    private Button leftButton;
    private Bundle extras;
    /**
     * Static. It holds the activity only through a WeakReference,
     * and each onCreate replaces it with one bound to the newest instance.
     */
    private static Handler handler;
	private ProgressDialog progressDialog;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        extras = getIntent().getBundleExtra(weiboDataKey);
		// Replaced on every onCreate, so it always points to the newest instance.
		handler = new ShareHandler(this);
        initViews();
    }

	public void showProgress() {
		// Closes any earlier dialog first, so repeated taps leave at most one dialog on screen.
		dismissProgress();
		progressDialog = ProgressDialog.show(SinaWeiboTask.this, null,
				"正在分享");
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void initViews() {
		findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		// Type 0 or an unknown type keeps the layout's default title. Type 4 uses the caller's
		// titleKey text only when it is present.
		switch (extras.getInt(typeKey)) {
		case 0:
			break;
		case 1:
			title.setText(R.string.share_route);
			break;
		case 2:
			title.setText(R.string.share_poi);
			break;
		case 3:
			title.setText(R.string.share_myloc);
			break;
		case 4:
			if (extras.getString(titleKey) != null) {
				title.setText(extras.getString(titleKey));
			}
			break;
		case 5:
			title.setText(R.string.share_street);
		default:
			break;
		}
		remainView = (TextView) findViewById(R.id.remain);
		// For example, content 30 characters long shows 120 here.
		remainView.setText(String.valueOf(maxLength
				- extras.getString(contentKey).length()));

		shareEdit = (EditText) findViewById(R.id.share_edit);
		shareEdit.setText(extras.getString(contentKey));
		shareEdit.setFocusable(true);
		// Puts the cursor after the pre-filled text.
		shareEdit.setSelection(extras.getString(contentKey).length());
		shareEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				remainView.setText(String.valueOf(maxLength
						- shareEdit.getText().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				// The saved access token is read again on every tap.
				StatusesAPI statusesAPI = new StatusesAPI(com.weibo.sdk.android.api.AccessTokenKeeper
						.readAccessToken(SinaWeiboTask.this));
				if (extras.getString(imgKey) != null) {
					// A "file:/" value is a local file whose prefix is stripped to get the path.
					// Any other value is mapped to the thumbnail cache file path for that string.
					if (extras.getString(imgKey).startsWith("file:/")) {
						statusesAPI.upload(shareEdit.getText().toString(),
								extras.getString(imgKey).replace("file:/", ""),
								"", "", new ShareCallback());
					} else {
						final String imgPath = ThumbnailLoadTask
								.getCacheFilePath(extras.getString(imgKey));
						statusesAPI.upload(shareEdit.getText().toString(), imgPath,
								"", "", new ShareCallback());
					}
				} else {
					// With no image the text is posted alone, and the empty strings fill the API's
					// other arguments.
					statusesAPI.update(shareEdit.getText().toString(), "", "",
							new ShareCallback());
				}
			}
		});

        // 关闭按钮
        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.img);
        // The preview comes from bitmapKey bytes. This is separate from imgKey, which decides what
        // is uploaded.
        if (extras.getByteArray(bitmapKey) != null) {
            byte[] byteData = extras.getByteArray(bitmapKey);
            Bitmap bmp = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
            imageView.setImageBitmap(bmp);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Static, and holding the screen only weakly, so a pending message does not keep a finished
	 * screen alive.
	 */
	private static class ShareHandler extends Handler {
		private WeakReference<SinaWeiboTask> weiboActivity;

		public ShareHandler(SinaWeiboTask activity) {
			weiboActivity = new WeakReference<SinaWeiboTask>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the screen has already been collected, the message is dropped.
			if (weiboActivity.get() != null) {
				switch (msg.what) {
				case SinaWeiboTask.resultSuccess:
					MessageToast.show(
							weiboActivity.get(),
							weiboActivity.get().getResources()
									.getString(R.string.share_success));
					break;
				case SinaWeiboTask.resultFail:
					MessageToast.show(
							weiboActivity.get(),
							weiboActivity.get().getResources()
									.getString(R.string.share_fail));
					break;
				case SinaWeiboTask.resultRepeat:
					MessageToast.show(
							weiboActivity.get(),
							weiboActivity.get().getResources()
									.getString(R.string.share_repeat));
					break;
				}
				// Every result code ends the same way: the dialog is closed and the screen
				// finished.
				weiboActivity.get().dismissProgress();
				weiboActivity.get().finish();
			}
		};
	}

    private class ShareCallback implements RequestListener {
        /**
         * Built when onClick creates the callback on the UI thread, so its messages run on that
         * thread whatever thread the API calls back on.
         */
        private final Handler target = new ShareHandler(SinaWeiboTask.this);

        @Override
        public void onComplete(String msg) {
            target.sendEmptyMessage(resultSuccess);
        }

        @Override
        public void onError(WeiboException exception) {

            // status 400 means the same content was already shared
            if (exception.getStatusCode() == 400) {
                target.sendEmptyMessage(resultRepeat);
            } else {
                target.sendEmptyMessage(resultFail);
            }

        }

        @Override
        public void onIOException(IOException exception) {

            // Network I/O errors are shown as a plain failure, never as a repeat.
            target.sendEmptyMessage(resultFail);
        }

    }
}
