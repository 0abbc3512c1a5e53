/*
 * Turns a share request from the web page into an image share. handle checks that the required
 * query keys are present, converts height and margin from dp to pixels, and picks a route by
 * "src". shareImage then draws the web view into a bitmap of that height and starts
 * ShareImageTask. The task shows a cancellable progress dialog and works in the background: it
 * scales the capture, optionally stacks a view built from R.layout.codeview beneath it, and writes
 * a JPEG to the cache directory. Back on the main thread it passes the file URI, with title, text
 * and url, to the ShareHelper taken from the dispatcher. The params map is changed in place and
 * read by handle, shareImage and the task.
 */
package com.baidu.baidumaps.promote.handler;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.DisplayUtil;
import com.baidu.baidumaps.promote.PromoteWebPage;
import com.baidu.baidumaps.promote.manager.ShareHelper;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;

public class ShareHandler implements PromoteHandler {

    private PromoteWebPage page;
    private ShareHelper shareHelper;

    @Override
    public boolean init(PromoteDispatcher parent) {
        this.page = parent.page;
        // The dispatcher creates its ShareHelper in init before calling this, so the copy here is
        // the live helper; release sets both fields to null.
        this.shareHelper = parent.shareHelper;
        return true;
    }

    @Override
    public void handle(HashMap<String, String> params) {
        Log.i("demo test", "demo test params:" + params);
        // 统计
        StatisticsManager.getInstance().sendStatAction("lifecostshare");

        // These six keys are needed on every route. The seven checked next are needed only when
        // haveQr is exactly "1"; any other haveQr value skips them.
        if (params.get("src") == null || params.get("title") == null
                || params.get("text") == null || params.get("url") == null
                || params.get("height") == null
                || params.get("haveQr") ==  null) {
            MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，数据错误，分享失败！");
        }else if (params.get("haveQr").equals("1")
                && (params.get("bgColor") == null || params.get("frColor") == null
                    || params.get("qrTitle") == null || params.get("content") == null
                    || params.get("fontSize") == null || params.get("color") == null
                    || params.get("margin") ==  null)) {

            MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，数据错误，分享失败！");
        } else {
            try {
                // Replaces the dp value in the map with a pixel string, so shareImage and the task
                // read pixels. A non-numeric height throws NumberFormatException, which the catch
                // turns into the error toast.
                params.put("height", String.valueOf(DisplayUtil.dipToPx(
                        Integer.parseInt(params.get("height")), page.getActivity())));

                // Margin is converted the same way. fontSize stays in its original units because
                // the code view later passes it straight to setTextSize.
                if (params.get("haveQr").equals("1")) {
                    // 仅校验fontSize是否为数字
                    Integer.parseInt(params.get("fontSize"));
                    params.put("margin", String.valueOf(DisplayUtil.dipToPx(
                            Integer.parseInt(params.get("margin")), page.getActivity())));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，数据错误，分享失败！");
                return;
            }

            // "weixin" and "friend" both need hasWeixinShareImage(true) to pass, "weibo" shares
            // without that check, and any other src value does nothing after the statistics
            // action.
            if (params.get("src").equals("weixin")) {
                if (shareHelper.hasWeixinShareImage(true)) {
                    shareImage(params);
                } else {
                    MessageToast.show(BaiduMapApplication.getInstance(), "请您先安装微信！");
                }
            } else if (params.get("src").equals("friend")) {
                if (shareHelper.hasWeixinShareImage(true)) {
                    shareImage(params);
                } else {
                    MessageToast.show(BaiduMapApplication.getInstance(), "请您先安装微信！");
                }
            } else if (params.get("src").equals("weibo")) {
                shareImage(params);
            }
        }
    }

    /**
     * Draws webView at its current width into a bitmap whose height is the pixel height from
     * params. Content below that height is cut off.
     */
    private void shareImage(HashMap<String, String> params) {
        // The capture is the view's current width by the pixel height from params. A zero width
        // means the web view has not been laid out, so the share fails before any bitmap is made.
        int width = page.webView.getWidth();
        int height = Integer.parseInt(params.get("height"));

        if (width <= 0 || height <= 0) {
            MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，数据错误，分享失败！");
            return;
        }

        Bitmap tempBitmap;
        try {
            // A pixel height that is too large can exhaust memory. That case is caught here and
            // shows a different message from the invalid-size case.
            tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，数据错误，分享失败！");
            return;
        } catch (OutOfMemoryError e) {
            MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，分享失败！");
            return;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(tempBitmap);
        // The web view is drawn on the main thread, since views must be drawn there; only scaling,
        // stacking and writing the file move to the background task.
        page.webView.draw(canvas);

        new ShareImageTask(params).execute(new Bitmap[]{tempBitmap});
    }

    @Override
    public void release() {
        page = null;
        shareHelper = null;
    }

    /**
     * Raw AsyncTask: the Bitmap array goes in through execute, and doInBackground returns the
     * saved file's URI, or null on failure.
     */
    public final class ShareImageTask extends AsyncTask implements DialogInterface.OnCancelListener {

        HashMap<String, String> params = null;
        /**
         * Set by onCancel on the main thread and read in shareFile. Cancelling does not stop
         * doInBackground, so the file is still written, but the share is skipped.
         */
        boolean cancelled = false;

        ShareImageTask(HashMap<String, String> params) {
            this.params = params;
        }

       @Override
       protected void onPreExecute() {
            // Registers this task as the dialog's cancel listener, which is what lets onCancel
            // mark the share as cancelled.
            ProgressDialogHelper.showDialogWithCancel(page.getActivity(), null, "正在准备分享，请稍候...", this);
            cancelled = false;
       }

       @Override
       protected Object doInBackground(Object... args) {
           return saveScreenshot((Bitmap[]) args);
       }

        /**
         * 将分享图片存入缓存目录下的screenshot.jpg
         * 分享图片从原始照片顶端开始，
         * 如果参数haveQr == 1需要加载DMCode时，DMCode的width和content原始图片width等宽，未调整前的格式参数已由interface传过来，直接生效,
         * 并且在content的底端开始画二维码图片
         */
        protected URI saveScreenshot(Bitmap... screenshots) {
            // Stays null when no bitmap was given. onPostExecute then shows the failure toast.
            URI result = null;

            if (screenshots != null && screenshots.length > 0) {
                Bitmap oriContentBitmap = screenshots[0];

                // Every share writes to the same cache file, overwriting the previous one.
                String strFilePath = StorageUtils.getCachePath() + "/screenshot.jpg";
                File file = new File(strFilePath);

                FileOutputStream fos = null;
                try {
                    if (file.exists())
                        file.delete();
                    else
                        file.createNewFile();
                    fos = new FileOutputStream(file);

                    // 如果图片过长，等比调整到一个适当的长度，
                    // 最长边长度应不超过650
                    int contentHeight = oriContentBitmap.getHeight();
                    int contentWidth = oriContentBitmap.getWidth();
                    int statedWidth = 650;
                    // Example: a 1080x2400 capture is taller than wide and over 650, so it becomes
                    // 292x650 (650*1080/2400, rounded down). A capture at or below 650 on its
                    // longer side keeps its size. A square capture is never scaled, because both
                    // branches need one side strictly longer than the other.
                    if (contentHeight > contentWidth && contentHeight > statedWidth) {
                        contentWidth = (statedWidth * contentWidth) / contentHeight;
                        contentHeight = statedWidth;
                    } else if (contentWidth > contentHeight && contentWidth > statedWidth) {
                        contentHeight = (statedWidth * contentHeight) / contentWidth;
                        contentWidth = statedWidth;
                    }
                    Bitmap newContentBitmap = Bitmap.createScaledBitmap(oriContentBitmap, contentWidth, contentHeight, false);
                    // When the size is unchanged, createScaledBitmap may return the same object,
                    // so the original is recycled only after a real resize. Otherwise the bitmap
                    // about to be compressed would be recycled.
                    if (oriContentBitmap.getHeight() != contentHeight || oriContentBitmap.getWidth() != contentWidth) {
                        oriContentBitmap.recycle();
                    }

                    // 根据haveQr决定要不要加二维码
                    Bitmap finalBitmap = newContentBitmap;
                    if (params.get("haveQr").equals("1")) {
                        finalBitmap = appendQrCode(newContentBitmap);
                    }

                    // JPEG at quality 60. Any exception in this block, including a bad colour or
                    // number in the code view parameters, returns null, and the user sees the
                    // failure toast.
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);

                    finalBitmap.recycle();
                    fos.close();
                } catch (Exception e) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                    return null;
                }
                result = file.toURI();
            }

            return result;
        }

        /**
         * 在原始分享图片的底端开始画二维码图片
         * @param oriBitmap
         * @return 叠放后生成的bitmap
         */
        private Bitmap appendQrCode(Bitmap oriBitmap) {
            // 二维码视图按content宽度等比缩放
            int newWidth = oriBitmap.getWidth();
            // Example: a 400x300 code view stacked under 292-pixel-wide content is scaled to
            // 292x219 (300*292/400), keeping its aspect ratio.
            Bitmap oriDecodeBitmap = renderQrCodeView();
            int newHeight = oriDecodeBitmap.getHeight() * newWidth / oriDecodeBitmap.getWidth();
            Bitmap newDecodeBitmap = Bitmap.createScaledBitmap(oriDecodeBitmap, newWidth, newHeight, false);
            if (oriDecodeBitmap.getHeight() != newHeight || oriDecodeBitmap.getWidth() != newWidth) {
                oriDecodeBitmap.recycle();
            }

            // 二维码和content叠放
            Bitmap finalBitmap = stackBitmaps(oriBitmap, oriBitmap.getHeight(), newDecodeBitmap);
            oriBitmap.recycle();
            newDecodeBitmap.recycle();

            return finalBitmap;
        }

        private Bitmap renderQrCodeView() {
            // Inflated without a parent, so its size comes only from the measure call below.
            View decodeView = View.inflate(SdkBootstrap.getContext(), R.layout.codeview, null);
            TextView qrTitleTextView = (TextView) decodeView.findViewById(R.id.tv_title);
            TextView contentTextView = (TextView) decodeView.findViewById(R.id.tv_content);
            // set color
            qrTitleTextView.setTextColor(Color.parseColor(params.get("color")));
            contentTextView.setTextColor(Color.parseColor(params.get("color")));
            // set fontSize
            qrTitleTextView.setTextSize(Integer.parseInt(params.get("fontSize")));
            contentTextView.setTextSize(Integer.parseInt(params.get("fontSize")));
            // set text
            qrTitleTextView.setText(params.get("qrTitle"));
            contentTextView.setText(params.get("content"));
            // set margin
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = Integer.parseInt(params.get("margin"));
            // No bottom margin is set, so the framed block sits flush with the bottom of the view.
            linearLayoutParams.setMargins(margin, margin, margin, 0);
            LinearLayout llCode = (LinearLayout) decodeView.findViewById(R.id.ll_code);
            llCode.setLayoutParams(linearLayoutParams);
            // set round
            applyRoundedBackground(llCode, 8f, params.get("frColor"));
            // set bgcolor
            View llTotal = decodeView.findViewById(R.id.ll_total);
            llTotal.setBackgroundColor(Color.parseColor(params.get("bgColor")));

            decodeView.setDrawingCacheEnabled(true);
            // Both specs are width 0 with mode 0 (UNSPECIFIED), so the view measures to its
            // natural content size rather than to a limit.
            decodeView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            decodeView.layout(0, 0, decodeView.getMeasuredWidth(), decodeView.getMeasuredHeight());

            Bitmap bmpTemp = null;
            try {
                decodeView.buildDrawingCache();
                bmpTemp = decodeView.getDrawingCache();
            } catch (Exception e) {
            }

            return bmpTemp;
        }

        /**
         * A radius of 0 is replaced by 10. The eight entries give an x and y radius for each of
         * the four corners, so all corners are rounded equally.
         */
        private void applyRoundedBackground(View view, float round, String backgroundColor) {
            if (round == 0f) {
                round = 10f;
            }
            GradientDrawable drawableFrame = new GradientDrawable();
            drawableFrame.setCornerRadii(new float[]{round, round, round, round, round,
                    round, round, round});
            drawableFrame.setColor(Color.parseColor(backgroundColor));
            // setBackground exists only from API 16 upward, so older systems take the other
            // branch.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawableFrame);
            } else {
                // 这种方法应该在API版本小于SDK16的版本时使用
                view.setBackgroundDrawable(drawableFrame);
            }
        }

        // adjustParts代表前一个bitmap裁剪的距离：其实可以根据两个bitmap的width&height都叠放不产生溢出值来算出裁剪距离
        // 的，不过为了方便啦
        private Bitmap stackBitmaps(Bitmap foregroundBitmap, int adjustParts, Bitmap backgroundBitmap) {
            // Width is the wider input, and height is the offset plus the second bitmap's height.
            // For example, 292x650 content over a 292x219 code view gives 292x869.
            int width = Math.max(foregroundBitmap.getWidth(), backgroundBitmap.getWidth());
            int height = adjustParts + backgroundBitmap.getHeight();

            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
            canvas.drawBitmap(backgroundBitmap, 0, adjustParts, null);

            return newBitmap;
        }

       @Override
       protected void onPostExecute(Object param) {
            // Runs on the main thread, so the dialog dismissal and the share inside shareFile
            // touch the UI safely.
            shareFile((URI)param);
       }

       protected void shareFile(URI filePath) {
            // After a cancel the dialog was already dismissed in onCancel, and nothing is shared
            // or shown here.
            if (!cancelled) {
                ProgressDialogHelper.dismissDialog();

                if (filePath == null) {
                    MessageToast.show(BaiduMapApplication.getInstance(), "十分抱歉，分享失败！");
                    return;
                }

                shareHelper.share(params.get("src"), params.get("title"), params.get("text"),
                        params.get("url"), filePath);
            }
       }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only marks the task; the background work finishes, and shareFile then skips the
            // share.
            cancelled = true;

            ProgressDialogHelper.dismissDialog();
        }
    }
}
