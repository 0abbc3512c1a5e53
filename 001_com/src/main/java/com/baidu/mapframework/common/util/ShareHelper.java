/*
 * Builds a share menu from the installed apps that accept ACTION_SEND, adds pseudo entries for
 * Fetion, Weibo, Weixin and send-to-car, and sends the shared Bundle to whichever entry the user
 * picks. share() fills resolveInfos and the index fields through buildShareTargets and hasMmsApp,
 * and then showShareChooser maps each clicked position to a handler. The Weibo and Weixin paths
 * first get a thumbnail, either decoded from a local file or loaded through startImageLoad. They
 * then build a text or media message, compressThumb shrinks the image, and the result goes to the
 * Weibo task activity or the WX API. The state shared across these steps (mmsType, the index
 * fields, shareBundle, progressDialog, wxApi) lives on the instance, so the chooser needs
 * buildShareTargets to have run first.
 */
package com.baidu.mapframework.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.ui.SinaWeiboTask;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.SoftInfoListViewAdapter;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class ShareHelper {

	/**
	 * App id passed both to WXAPIFactory.createWXAPI and to registerApp, so both calls must keep
	 * the same value.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * sina weibo app key
	 */
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * Redirect URL passed together with the app key to Weibo.getInstance when the auth client is
	 * created.
	 */
	private static final String MAP_HOME_URL = "http://mo.example/map/";

	/**
	 * Passed to getThumbSize, whose result depends only on the two dp constants below.
	 */
	private static final float THUMB_RATIO = 2.56f;
	/**
	 * Weibo thumbnail size in dp; getThumbSize converts it to pixels for the current screen.
	 */
	private static final int THUMB_WIDTH_DP = 302;
	private static final int THUMB_HEIGHT_DP = 118;
	/**
	 * hold the shared weibo token instance
	 */
	private static Oauth2AccessToken weiboToken;

	/**
	 * image size for wx thumb
	 */
	private static final int IMAGE_SHARE_SIZE = 150;

	/**
	 * Selects the Weixin friend share: buildWeixinMessage fills title and description separately,
	 * and sendWeixinMessage uses scene 0.
	 */
	private static final int TYPE_TITLE_ONLY = 0;
	/**
	 * Selects the Weixin timeline share: buildWeixinMessage folds the detail text into the title,
	 * and sendWeixinMessage uses scene 1.
	 */
	private static final int TYPE_TITLE_AND_DESC = 1;

	/**
	 * Remote images used as the share thumbnail, one per share type for Weibo (WB) and one for
	 * Weixin (WX).
	 */
	public static final String SEND_TO_CAR_URL = "http://client.map.example/sendtocar/";
	public static final String SHARE_STREET_WB_IMG = "http://client.map.example/imap/cfg/static/share_street_wb.png";
	public static final String SHARE_MYLOC_WB_IMG = "http://client.map.example/imap/cfg/static/share_myloc_wb.png";
	public static final String SHARE_ROUTE_WB_IMG = "http://client.map.example/imap/cfg/static/share_route_wb.png";
	public static final String SHARE_POI_WB_IMG = "http://client.map.example/imap/cfg/static/share_poi_wb.png";
	public static final String SHARE_STREET_WX_IMG = "http://client.map.example/imap/cfg/static/share_street_wx.png";
	public static final String SHARE_MYLOC_WX_IMG = "http://client.map.example/imap/cfg/static/share_myloc_wx.png";
	public static final String SHARE_ROUTE_WX_IMG = "http://client.map.example/imap/cfg/static/share_route_wx.png";
	public static final String SHARE_POI_WX_IMG = "http://client.map.example/imap/cfg/static/share_poi_wx.png";

	/**
	 * The share type decides which image URLs, message texts and statistics source labels are used
	 * later, so it has to be one of the SHARE_TYPE constants.
	 */
	public ShareHelper(Context context, int shareType) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
		this.shareType = shareType;
	}

	/**
	 * Must be an Activity when the Weibo auth path runs, because startWeiboAuth casts it.
	 */
	private Context context;
	/**
	 * Chooser rows: the resolved ACTION_SEND targets, reordered and given pseudo entries by
	 * buildShareTargets; positions in this list are the indices compared in showShareChooser.
	 */
	private List<ResolveInfo> resolveInfos = null;
	private PackageManager packageManager = null;
	/**
	 * Keeps the Bundle across the asynchronous Weibo authorisation so that the auth callback can
	 * still share it.
	 */
	private Bundle shareBundle;
	private BaseAdapter shareAdapter = null;
	/**
	 * Non-null only while a thumbnail load is in progress; the load callbacks act only while it is
	 * still showing, so cancelling the dialog drops the loaded result.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Chooser positions of the pseudo entries. The negative defaults never match a list position
	 * and differ from one another, so a pseudo entry that was not added is never selected.
	 */
	private int feixinIndex = -1;
	private int sendToCarIndex = -2;
	private int weiboIndex = -3;
	private int weixinIndex = -4;
	private int weixinTimelineIndex = -5;
	private int shareType = 0;
	private com.weibo.sdk.android.Weibo weiboAuth;
	private com.weibo.sdk.android.sso.SsoHandler ssoHandler;
	/**
	 * -1 until targets are built, 0 when no messaging target was found in the list, 1 when one was
	 * moved to position 0 or when hasMmsApp found no compose activity.
	 */
	private int mmsType = -1;
	/**
	 * Created lazily, either in buildShareTargets or in sendWeixinMessage, and then reused for
	 * every Weixin send.
	 */
	private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
	// type define
	public static final int SHARE_TYPE_ROUTE = 1; // 路线
	/**
	 * Share types; the constructor stores one, and it picks branches in the stats, Weibo, Weixin
	 * and WAP paths.
	 */
	public static final int SHARE_TYPE_POI = 2; // POI
	public static final int SHARE_TYPE_MYLOC = 3; // 我的位置
	public static final int SHARE_TYPE_IMAGE = 4; // 本地图片
	public static final int SHARE_TYPE_STREET = 5;

	/**
	 * Bundle keys the callers fill. filepath may carry a "file:/" prefix, which is stripped before
	 * the file is opened.
	 */
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_IMG_URL = "img_url";
	public static final String KEY_SHARE_URL = "share_url";

	// 路线分享
	public static final String KEY_TOTAL_STEP = "total_step";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_NAV_TYPE = "nav_type";
	public static final String KEY_NAV_START_END = "nav_start_end";
	public static final String KEY_ROUTE = "route";

	/**
	 * Short panorama text that buildWeixinMessage uses for street shares.
	 */
	public static final String KEY_STREET_SHORT_CONTENT = "bundle_key_street_short_content";

	/**
	 * 分享
	 */
	public void share(final Bundle bundle) {
		// Entry point. It builds the targets on first use, then either offers a two-item dialog
		// (direct message or full chooser) or goes straight to the chooser.
		Log.i("lihua test", "lihua test share mMMSType:" + mmsType
				+ " mResolveInfos:" + (resolveInfos == null));

		// A -1 mmsType means targets were never built; buildShareTargets sets it to 0 or 1, and
		// hasMmsApp may then force it to 1.
		if (-1 == mmsType) {
			buildShareTargets(bundle);
			hasMmsApp();

		}

		// Rebuilds when the list is still missing, because showShareChooser indexes into
		// resolveInfos.
		if (resolveInfos == null) {
			buildShareTargets(bundle);
			hasMmsApp();
		}

		// mmsType 0 means the resolved list held no messaging target while the stock compose
		// activity exists, so that activity is offered directly as the first option.
		if (mmsType == 0) {

			try {
				new AlertDialog.Builder(context)
						.setTitle("分享方式")
						.setItems(new String[] { "信息", "更多方式" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										// Starts the stock compose activity by explicit class
										// name, with the content as the message body and the image
										// attached when the file exists.
										case 0: {// 彩信分享方式

											Intent it = new Intent(
													"android.intent.action.SEND");
											it.setClassName("com.android.mms",
													"com.android.mms.ui.ComposeMessageActivity");

											it.putExtra("sms_body", bundle
													.getString("content"));

											String urlPath = bundle
													.getString("filepath");
											String filepath = urlPath != null
													&& urlPath
															.startsWith("file:/") ? urlPath
													.replace("file:/", "")
													: urlPath;

											if (filepath != null
													&& filepath.length() != 0) {
												File file = new File(filepath);
												if (file.exists()) {
													it.putExtra(
															Intent.EXTRA_STREAM,
															Uri.fromFile(file));
													// Falls back to text/plain below when the path is
													// empty or the file is missing, so the message still
													// goes out without an attachment.
													it.setType("image/jpeg"); // 目前只处理jpeg图片
												} else {
													it.setType("text/plain");
												}
											} else {
												it.setType("text/plain");
											}

											context.startActivity(it);
										}
											break;
										case 1:
											// "More" falls through to the full chooser with the
											// same bundle.
											showShareChooser(bundle);
											break;
										default:
											break;
										}

									}
								}).show();
			} catch (Exception e) {

			}

		} else {
			showShareChooser(bundle);
		}

	}

	/**
	 * Reports whether the stock compose activity can be resolved; when it cannot, it also sets
	 * mmsType to 1, which makes share() skip the two-item dialog.
	 */
	public boolean hasMmsApp() {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setClassName("com.android.mms",
				"com.android.mms.ui.ComposeMessageActivity");
		List<ResolveInfo> resolveInfos = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfos == null || resolveInfos.size() == 0) {
			mmsType = 1;
			return false;
		}

		return true;
	}

	/**
	 * Query all share target applications
	 * 
	 * @param bundle
	 * @return
	 */
	public List<ResolveInfo> queryShareTargets(Bundle bundle) {
		// Queries ACTION_SEND handlers and caches them in resolveInfos; buildShareTargets then
		// edits that same list in place.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String filepath = bundle.getString("filepath");
		// A non-empty filepath asks for image/png handlers; the file's existence is not checked
		// here.
		if (filepath != null && filepath.length() != 0) {
			intent.setType("image/png");
		} else {
			intent.setType("text/plain");
		}
		resolveInfos = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return resolveInfos;
	}

	/**
	 * Sends a click statistic. type is the channel label, and the source label comes from
	 * shareType and the bundle; an unknown nav type or share type returns without reporting.
	 */
	public void reportShareStat(String type, Bundle bundle) {

		if (bundle != null && shareType != 0) {
			String src = "";
			switch (shareType) {
			case SHARE_TYPE_ROUTE:
				// 路线页
				int resultType = bundle.getInt(KEY_NAV_TYPE);
				// A nav type of 0 keeps src empty but still reports; 8, 9 and 10 map to drive,
				// walk and transit, and any other value returns.
				if (resultType != 0) {
					switch (resultType) {
					case 8:
						src = "路线驾车";
						break;
					case 9:
						src = "路线步行";
						break;
					case 10:
						src = "路线公交";
						break;
					default:
						return;
					}
				}
				break;
			case SHARE_TYPE_POI:
				String poiClickedUrl = bundle.getString("poi_name");
				// An empty poi_name is reported with the reverse-geocode label, and a named POI as
				// "poi".
				if (TextUtils.isEmpty(poiClickedUrl)) {
					src = "反GEO";
				} else {
					src = "poi";
				}
				break;
			case SHARE_TYPE_MYLOC:
				src = "我的位置";
				break;
			case SHARE_TYPE_IMAGE:
				// 本地图片
				StatisticsManager.getInstance().putParam("cat", type);
				StatisticsManager.getInstance().sendStatAction(
						"happy_share_clk ");
				return;
			default:
				return;
			}
			StatisticsManager.getInstance().putParam("cat", type);
			StatisticsManager.getInstance().putParam("src", src);
			StatisticsManager.getInstance().sendStatAction(
					"poidetail_sharebutton_click");
		}
	}

	/**
	 * Shows resolveInfos in a dialog and routes the clicked position: pseudo entries go to their
	 * own handlers, and real apps get an explicit ACTION_SEND.
	 */
	public void showShareChooser(final Bundle m_shareBundle) {
		shareAdapter = new SoftInfoListViewAdapter(context, resolveInfos);

		new AlertDialog.Builder(context)
				.setTitle("分享方式")
				.setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						ResolveInfo resilve = (ResolveInfo) shareAdapter
								.getItem(position);
						// activityInfo is null on entries made by createShareTarget, and only the
						// final branch, which real targets reach, dereferences it.
						ActivityInfo mainActivityInfo = resilve.activityInfo;
						if (position == feixinIndex) {
							reportShareStat("飞信", m_shareBundle);
							shareByType(m_shareBundle);
						} else if (position == sendToCarIndex) {
							reportShareStat("发送到汽车", m_shareBundle);
							launchPoiDetail(m_shareBundle);
						} else if (position == weiboIndex) {
							reportShareStat("新浪微博", m_shareBundle);
							shareToWeibo(m_shareBundle);
						} else if (position == weixinIndex) {
							reportShareStat("微信好友", m_shareBundle);
							shareToWeixin(m_shareBundle);
						} else if (position == weixinTimelineIndex) {
							reportShareStat("微信朋友圈", m_shareBundle);
							shareToWeixinTimeline(m_shareBundle);
						} else {
							// 分享彩信
							if (position == 0 && mmsType == 1
									&& (shareType == SHARE_TYPE_POI
											|| shareType == SHARE_TYPE_MYLOC || shareType == SHARE_TYPE_STREET)) {
								// Position 0 holds the messaging app when mmsType is 1, so POI,
								// my-location and street texts get their full-width commas turned
								// into line breaks for it; the bundle is changed in place.
								convertContentForMms(m_shareBundle);
							}
							try {

								// The label is used only for statistics, so a failure here is
								// swallowed and the share continues.
								String appname = resolveInfos.get(position)
										.loadLabel(packageManager).toString();
								reportShareStat(appname, m_shareBundle);
							} catch (Exception e) {

							}

							String pkgName = mainActivityInfo.packageName;
							String mainActivityName = mainActivityInfo.name;
							Log.i("lihua test", "lihua test  shareMMS: "
									+ pkgName + " " + mainActivityName);

							Intent startAppIntent = new Intent(
									"android.intent.action.SEND");
							startAppIntent.putExtra(
									"android.intent.extra.SUBJECT", m_shareBundle
											.getString(KEY_SUBJECT));
							startAppIntent.putExtra(
									"android.intent.extra.TEXT", m_shareBundle
											.getString(KEY_CONTENT));
							// Messaging apps read sms_body rather than EXTRA_TEXT, so the content
							// is also put there when a messaging target was found.
							if (1 == mmsType) {
								startAppIntent.putExtra("sms_body", m_shareBundle
										.getString(KEY_CONTENT)); // 彩信智能启动时用
							}

							String urlPath = m_shareBundle
									.getString(KEY_FILEPATH);
							String filepath = urlPath != null
									&& urlPath.startsWith("file:/") ? urlPath
									.replace("file:/", "") : urlPath;

							if (filepath != null && filepath.length() > 0) {
								File file = new File(filepath);
								if (file.exists()) {
									startAppIntent.putExtra(
											Intent.EXTRA_STREAM,
											Uri.fromFile(file));
									startAppIntent.setType("image/jpeg"); // 目前只处理jpeg图片
								} else {
									startAppIntent.setType("text/plain");
								}

							} else {
								startAppIntent.setType("text/plain");
							}
							// An explicit component makes the intent go to the chosen app instead
							// of opening the system chooser.
							ComponentName cn = new ComponentName(pkgName,
									mainActivityName);
							startAppIntent.setComponent(cn);

							try {
								context.startActivity(startAppIntent);
							} catch (Exception e) {

							}
						}
					}
				}).show();
	}

	/**
	 * Replaces every full-width comma with a newline. The content key must hold a string, since
	 * replace is called on it directly.
	 */
	private void convertContentForMms(Bundle mBundle) {
		String content = mBundle.getString(KEY_CONTENT);
		// 将中文逗号替换为换行
		content = content.replace('，', '\n');
		mBundle.putString(KEY_CONTENT, content);
	}

	/**
	 * Reorders the queried targets so that one messaging app comes first, inserts pseudo entries
	 * after it, and removes the other messaging, Weibo and Weixin activities. Example: a messaging
	 * app, Fetion enabled, Weixin usable and a POI with uid give messaging 0, feixin 1, weibo 2,
	 * weixin 3, timeline 4, send-to-car 5.
	 */
	private void buildShareTargets(Bundle bundle) {
		resolveInfos = queryShareTargets(bundle);
		Log.i("lihua test", "lihua test share mResolveInfos:"
				+ resolveInfos);

		// Reset to 0 here; a match in the loop raises it to 1.
		mmsType = 0;
		boolean isExistWeixin = false;
		// Next free row after the messaging entry; each pseudo entry records the value and then
		// increments it.
		int fakeRttrIndex = 0;
		LinkedList<ResolveInfo> list = new LinkedList<ResolveInfo>();
		// Collects activities matched by name or package: messaging-like ones, Weibo ones, and the
		// Weixin image share UI.
		for (ResolveInfo resilve : resolveInfos) {
			if (resilve.activityInfo.name
					.equalsIgnoreCase("com.android.mms.ui.ComposeMessageActivity")
					|| resilve.activityInfo.name
							.equalsIgnoreCase("com.dataviz.stargate.MessageEditView")
					|| resilve.activityInfo.name.contains("Message")
					|| resilve.activityInfo.name.contains("com.android.mms")) {
				// The first messaging match goes to the head even when a Weibo or Weixin match was
				// collected earlier, so list.getFirst() below is always a messaging app.
				if (mmsType == 0) {
					list.addFirst(resilve);
				} else {
					list.addLast(resilve);
				}
				mmsType = 1;
			} else if (resilve.activityInfo.name
					.equalsIgnoreCase("com.sina.weibo.EditActivity")
					|| resilve.activityInfo.packageName
							.equalsIgnoreCase("com.sina.weibo")) {
				list.addLast(resilve);
			} else if (resilve.activityInfo.name
					.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
				isExistWeixin = true;
				list.addLast(resilve);
			}
		}

		if (mmsType == 1) {
			// Moves that messaging app to row 0 and takes it off the removal list so that it
			// survives the cleanup below.
			resolveInfos.remove(list.getFirst());
			resolveInfos.add(fakeRttrIndex++, list.getFirst());
			list.removeFirst();
		}

		// The Fetion entry depends on a boolean resource and has no icon; createShareTarget
		// returns a null icon when the drawable id is 0.
		if (context.getResources().getBoolean(R.bool.enableFetionShare)) {
			resolveInfos.add(fakeRttrIndex,
					createShareTarget(R.string.share_feixin, 0));
			feixinIndex = fakeRttrIndex++;
		}

		// The Weibo pseudo entry is always added; the real Weibo activities are removed at the
		// end.
		resolveInfos.add(fakeRttrIndex, createShareTarget(
				R.string.share_sina_weibo, R.drawable.ic_sina_weibo));
		weiboIndex = fakeRttrIndex++;

		if (wxApi == null) {
			wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
			wxApi.registerApp(WX_APP_ID);
		}

		// Both Weixin entries appear only when the share activity was resolved and the SDK reports
		// the app installed and its API supported.
		if (isExistWeixin && wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
			resolveInfos.add(fakeRttrIndex,
					createShareTarget(R.string.share_weixin,
							R.drawable.ic_weixin));
			weixinIndex = fakeRttrIndex++;

			resolveInfos.add(fakeRttrIndex, createShareTarget(
					R.string.share_weixin_timeline,
					R.drawable.ic_weixin_timeline));
			weixinTimelineIndex = fakeRttrIndex++;
		}

		if (shareType == SHARE_TYPE_POI) {
			// Send-to-car needs a POI uid, because launchPoiDetail forwards it.
			if (bundle.getString("uid") != null) {
				resolveInfos.add(fakeRttrIndex, createShareTarget(
						R.string.share_sendtocar, R.drawable.icon_share_car));
				sendToCarIndex = fakeRttrIndex++;
			}
		}

		// Removes the remaining collected activities (further messaging apps and the real Weibo
		// and Weixin ones), whose rows the pseudo entries replace.
		for (ResolveInfo resilve : list) {
			resolveInfos.remove(resilve);
		}
		list.clear();
	}

	/**
	 * Makes a chooser row that is not a real activity: label and icon come from app resources, and
	 * activityInfo stays null.
	 */
	private ResolveInfo createShareTarget(final int name, final int img) {
		ResolveInfo result = new ResolveInfo() {
			@Override
			public Drawable loadIcon(PackageManager pm) {
				return (img != 0) ? context.getResources().getDrawable(img)
						: null;
			}

			@Override
			public CharSequence loadLabel(PackageManager pm) {
				return context.getResources().getString(name);
			}
		};

		return result;
	}

	/**
	 * @param m_shareBundle
	 */
	protected void launchPoiDetail(Bundle m_shareBundle) {
		// Copies only the POI fields the web shell needs into a new bundle.
		Bundle bundle = new Bundle();
		bundle.putString("uid", m_shareBundle.getString("uid"));
		bundle.putString("poi_name", m_shareBundle.getString("poi_name"));
		bundle.putString("poi_addr", m_shareBundle.getString("poi_addr"));
		bundle.putInt("poiX", m_shareBundle.getInt("poiX"));
		bundle.putInt("poiY", m_shareBundle.getInt("poiY"));
		bundle.putString("tel", m_shareBundle.getString("tel"));

		Intent intent = new Intent();
		intent.setAction("baidumaps.intent.action.WEBSHELL");
		intent.putExtra("com.baidu.BaiduMap.POI_BUNDLE", bundle);

		// TaskManagers starts the intent, not the context.
		TaskManagers.get().startIntent(context, intent);

		// Clears the caller's bundle after use, so later reads of it through this helper find it
		// empty.
		m_shareBundle.clear();
	}

	/**
	 * Uses the stored Weibo token when it is still valid and otherwise starts authorisation;
	 * either way shareBundle is set before the asynchronous work begins.
	 */
	public void shareToWeibo(Bundle bundle) {
		weiboAuth = com.weibo.sdk.android.Weibo.getInstance(WEIBO_APP_KEY, MAP_HOME_URL);

		weiboToken = com.weibo.sdk.android.api.AccessTokenKeeper.readAccessToken(context);
		shareBundle = bundle;

		if (weiboToken.isSessionValid()) {
			shareWeiboWithImage();
		} else {
			startWeiboAuth();
		}
	}

	private void startWeiboAuth() {
		// if client support sso, use sso. if not, use web.
		try {
			// Checks whether the SSO handler class can be loaded; if it cannot, the web dialog
			// flow below is used with the same listener.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
			ssoHandler = new com.weibo.sdk.android.sso.SsoHandler((Activity) context,
					weiboAuth);
			ssoHandler.authorize(new WeiboAuthListener());
		} catch (ClassNotFoundException e) {
			// if client dosen't support sso, bring up web authorize dialog.
			weiboAuth.authorize((Activity) context, new WeiboAuthListener());
		}
	}

	/**
	 * class weibo auth listeners.
	 * 
	 */
	private class WeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {

		/**
		 * Shared by the SSO and web flows. On success it saves the token and continues with the
		 * shareBundle stored before authorisation.
		 */
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			weiboToken = new Oauth2AccessToken(token,
					expires_in);
			// The token is saved and the share proceeds only when isSessionValid() returns true. Otherwise the
			// authorization result is silently ignored.
			if (weiboToken.isSessionValid()) {
				com.weibo.sdk.android.api.AccessTokenKeeper.keepAccessToken(context, weiboToken);
				shareWeiboWithImage();
				MessageToast.show(context, "授权成功");
			}
		}

		@Override
		public void onError(com.weibo.sdk.android.WeiboDialogError e) {
			// Errors and exceptions only show a toast; cancelling does nothing.
			MessageToast.show(context, "授权失败");
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(com.weibo.sdk.android.WeiboException e) {
			MessageToast.show(context, "授权失败");
		}
	}

	/**
	 * if use sso, this method will be called with act result
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO returns through the host activity's result, which has to be forwarded here. Before
		// an SSO flow starts, ssoHandler is null and the call is ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void showNetworkError() {
		MessageToast.show(context, context.getResources().getString(
				R.string.lm_netstatus_not_connected));
	}

	/**
	 * Picks the Weibo thumbnail URL for the share type, then sends straight away (image shares
	 * with a local or missing file) or loads the remote image first.
	 */
	private void shareWeiboWithImage() {
		switch (shareType) {
		case SHARE_TYPE_ROUTE:
			shareBundle.putString(KEY_IMG_URL, SHARE_ROUTE_WB_IMG);
			break;
		case SHARE_TYPE_POI:
			shareBundle.putString(KEY_IMG_URL, SHARE_POI_WB_IMG);
			break;
		case SHARE_TYPE_MYLOC:
			shareBundle.putString(KEY_IMG_URL, SHARE_MYLOC_WB_IMG);
			break;
		case SHARE_TYPE_STREET:
			shareBundle.putString(KEY_IMG_URL, SHARE_STREET_WB_IMG);
			break;
		case SHARE_TYPE_IMAGE:
			shareBundle.putString(KEY_IMG_URL, SHARE_MYLOC_WB_IMG);
			// For image shares, a "file:/" path is tried as a local bitmap first, and its URL
			// replaces the default image URL.
			String url = shareBundle.getString(KEY_FILEPATH);
			if (url != null && url.startsWith("file:/")) {
				String file_url = url.replace("file:/", "");
				shareBundle.putString(KEY_IMG_URL, url);
				// If decoding fails, the code goes on to the async load below with the file URL as
				// the image URL.
				Bitmap bitmap = BitmapFactory.decodeFile(file_url);
				if (bitmap != null) {
					sendWeiboMessage(bitmap);
					return;
				}
			} else {
				// Image shares without a "file:/" path are sent with no bitmap, so compressThumb
				// gives a null byte array.
				sendWeiboMessage((Bitmap) null);
				return;
			}
			break;
		default:
			break;
		}

		// Thumbnail size in pixels: 302 by 118 dp, converted by dpToPx for the current display.
		int[] size = getThumbSize(THUMB_RATIO);
		startImageLoad(new ThumbnailLoadTask.BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// A missing or cancelled progress dialog means the user backed out, so the loaded
				// bitmap is ignored.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;

					if (bitmap != null) {
						sendWeiboMessage(bitmap);
					} else {
						showNetworkError();
					}
				}
			}
		}, shareBundle.getString(KEY_IMG_URL), size[0], size[1]);
	}

	/**
	 * Returns {width, height} in pixels, taken from the dp constants.
	 */
	private int[] getThumbSize(float proportion) {
		int width = THUMB_WIDTH_DP;
		int height = THUMB_HEIGHT_DP;

		int[] size = { ThumbnailLoadTask.dpToPx(context, width),
				ThumbnailLoadTask.dpToPx(context, height) };

		return size;
	}

	/**
	 * Composes the Weibo text for the share type and hands text, title, image URL and compressed
	 * bitmap to the Weibo task activity.
	 */
	private void sendWeiboMessage(Bitmap bitmap) {
		StringBuffer sb = new StringBuffer();
		// POI text uses the POI name wrapped in # when present and otherwise the address, followed
		// by the share URL and a tag.
		if (shareType == SHARE_TYPE_POI) {
			sb.append("这里是");
			if (TextUtils.isEmpty(shareBundle.getString("poi_name"))) {
				sb.append(shareBundle.getString("poi_addr"));
			} else {
				sb.append("#");
				sb.append(shareBundle.getString("poi_name"));
				sb.append("#");
			}
			sb.append("：");
			sb.append(shareBundle.getString(KEY_SHARE_URL));
			sb.append("  " + "#百度地图#");
		} else if (shareType == SHARE_TYPE_ROUTE) {
			sb.append("我用百度地图分享");
			switch (shareBundle.getInt(KEY_NAV_TYPE)) {
			case 8:
				sb.append("驾车路线，");

				sb.append("从").append(shareBundle.getString(KEY_NAV_START_END));

				// Duration and distance are appended only when positive, so zero values leave no
				// empty parts.
				if (shareBundle.getInt(KEY_DURATION) > 0) {
					sb.append("，").append(
							formatDuration(shareBundle.getInt(KEY_DURATION)));
				}
				if (shareBundle.getInt(KEY_DISTANCE) > 0) {
					sb.append("，").append(
							ColorUtil.formatDistance(shareBundle
									.getInt(KEY_DISTANCE)));
				}
				break;
			case 9:
				sb.append("步行路线，");

				sb.append("从").append(shareBundle.getString(KEY_NAV_START_END));

				if (shareBundle.getInt(KEY_DURATION) > 0) {
					sb.append("，").append(
							formatDuration(shareBundle.getInt(KEY_DURATION)));
				}
				if (shareBundle.getInt(KEY_DISTANCE) > 0) {
					sb.append("，").append(
							ColorUtil.formatDistance(shareBundle
									.getInt(KEY_DISTANCE)));
				}
				break;
			case 10:
				sb.append("公交路线，");
				sb.append("从").append(shareBundle.getString(KEY_NAV_START_END));
				if (shareBundle.getInt(KEY_DURATION) > 0) {
					sb.append("，").append(
							formatDuration(shareBundle.getInt(KEY_DURATION)));
				}
				// Transit shows the transfer count when positive and otherwise a no-transfer note.
				if (shareBundle.getInt(KEY_TOTAL_STEP) > 0) {
					sb.append("，换乘").append(shareBundle.getInt(KEY_TOTAL_STEP))
							.append("次");
				} else {
					sb.append("，无需换乘");
				}
				break;
			default:
				break;
			}
			sb.append("，点击查看详情：").append(shareBundle.getString(KEY_SHARE_URL));
			sb.append("  " + "#百度地图#");
		} else if (shareType == SHARE_TYPE_MYLOC) {
			sb.append(shareBundle.getString("poi_addr"));
			sb.append("：");
			sb.append(shareBundle.getString(KEY_SHARE_URL));
			sb.append("  " + "#百度地图#");
		} else if (shareType == SHARE_TYPE_IMAGE) {
			// Image and street shares send the caller's content unchanged, without the share URL
			// suffix.
			sb.append(shareBundle.get("content"));
		} else if (shareType == SHARE_TYPE_STREET) {
			sb.append(shareBundle.get("content"));
		}
		Intent intent = new Intent(context, SinaWeiboTask.class);
		Bundle bundle = new Bundle();
		if (shareBundle.getString(KEY_SUBJECT) != null) {
			bundle.putString("title",
					shareBundle.getString(KEY_SUBJECT));
		}
		bundle.putInt("type", shareType);
		bundle.putString("content", sb.toString());
		bundle.putString("img", shareBundle.getString(KEY_IMG_URL));
		// The bitmap is capped at 500 KiB and recycled by compressThumb, so it must not be used
		// after this call.
		bundle.putByteArray("bitmap",
				compressThumb(bitmap, true, 1024 * 500));
		intent.putExtra("weibo_data", bundle);

		context.startActivity(intent);
	}

	/**
	 * Friend share: title and description are separate (TYPE_TITLE_ONLY, scene 0).
	 */
	public void shareToWeixin(final Bundle bundle) {
		shareWeixinWithImage(bundle, TYPE_TITLE_ONLY);
	}

	/**
	 * Timeline share: the detail is put into the title (TYPE_TITLE_AND_DESC, scene 1).
	 */
	public void shareToWeixinTimeline(final Bundle bundle) {
		shareWeixinWithImage(bundle, TYPE_TITLE_AND_DESC);
	}

	/**
	 * Same flow as the Weibo path, but with Weixin images and a square IMAGE_SHARE_SIZE load; a
	 * local file is tried only for image shares.
	 */
	private void shareWeixinWithImage(final Bundle bundle, final int type) {
		switch (shareType) {
		case SHARE_TYPE_ROUTE:
			bundle.putString(KEY_IMG_URL, SHARE_ROUTE_WX_IMG);
			break;
		case SHARE_TYPE_POI:
			bundle.putString(KEY_IMG_URL, SHARE_POI_WX_IMG);
			break;
		case SHARE_TYPE_MYLOC:
			bundle.putString(KEY_IMG_URL, SHARE_MYLOC_WX_IMG);
			break;
		case SHARE_TYPE_STREET:
			bundle.putString(KEY_IMG_URL, SHARE_STREET_WX_IMG);
			break;
		case SHARE_TYPE_IMAGE: {
			bundle.putString(KEY_IMG_URL, SHARE_MYLOC_WX_IMG);
			String url = bundle.getString(KEY_FILEPATH);
			if (url != null && url.startsWith("file:/")) {
				String file_url = url.replace("file:/", "");
				Bitmap bitmap = BitmapFactory.decodeFile(file_url);
				// When the local decode fails, the code falls back to loading the default image
				// URL.
				if (bitmap != null) {
					sendWeixinMessage(bundle, type, bitmap);
					return;
				}
			}
		}
			break;
		default:
			break;
		}

		// The bitmap is loaded at 150 by 150 pixels.
		startImageLoad(new ThumbnailLoadTask.BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;

					if (bitmap != null) {
						sendWeixinMessage(bundle, type, bitmap);
					} else {
						showNetworkError();
					}
				}
			}
		}, bundle.getString(KEY_IMG_URL), IMAGE_SHARE_SIZE, IMAGE_SHARE_SIZE);
	}

	private void sendWeixinMessage(final Bundle bundle, final int type,
			Bitmap bitmap) {
		// Also creates the API here, so a send works even if buildShareTargets never ran.
		if (wxApi == null) {
			wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
			wxApi.registerApp(WX_APP_ID);
		}

		com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new com.tencent.mm.sdk.openapi.SendMessageToWX.Req();
		// The transaction id is a prefix plus the current time in milliseconds, which separates
		// sends made at different milliseconds.
		req.transaction = buildTransactionId("baidu_map");
		req.message = buildWeixinMessage(bundle, type, bitmap);
		// Scene 1 targets the timeline and scene 0 the friend chat.
		req.scene = type == TYPE_TITLE_AND_DESC ? 1 : 0;
		wxApi.sendReq(req);
	}

	/**
	 * Image shares become an image object. All other types become a webpage object pointing at
	 * KEY_SHARE_URL, with title and description picked by share type and mode, and a thumbnail of
	 * at most 32 KiB.
	 */
	private WXMediaMessage buildWeixinMessage(final Bundle bundle,
			final int type, Bitmap bitmap) {
		WXMediaMessage msg = new WXMediaMessage();
		if (shareType == SHARE_TYPE_IMAGE) {
			WXImageObject wxImage = new WXImageObject(bitmap);
			msg.mediaObject = wxImage;
			// compressThumb recycles the bitmap, so it runs only after the image object has been
			// built from it.
			msg.thumbData = compressThumb(bitmap, true, 1024 * 32);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = bundle.getString(KEY_SHARE_URL);
			msg.mediaObject = webpage;

			if (shareType == SHARE_TYPE_POI) {
				if (type == TYPE_TITLE_ONLY) {
					if (TextUtils.isEmpty(bundle.getString("poi_name"))) {
						msg.title = "分享地点";
					} else {
						msg.title = "分享：" + bundle.getString("poi_name");
					}
					msg.description = bundle.getString("poi_addr");
				} else if (type == TYPE_TITLE_AND_DESC) {
					if (TextUtils.isEmpty(bundle.getString("poi_name"))) {
						msg.title = "分享地点 " + bundle.getString("poi_addr");
					} else {
						msg.title = "分享：" + bundle.getString("poi_name") + "\n"
								+ bundle.getString("poi_addr");
					}
				}
			} else if (shareType == SHARE_TYPE_ROUTE) {
				// The friend mode lists the route type, duration and distance (or the abbreviated
				// transit line and transfers), one per line of the description.
				if (type == TYPE_TITLE_ONLY) {
					StringBuffer sb = new StringBuffer();
					msg.title = bundle.getString(KEY_NAV_START_END);

					switch (bundle.getInt(KEY_NAV_TYPE)) {
					case 8:
						sb.append("驾车路线\n");
						sb.append(formatDuration(bundle.getInt(KEY_DURATION)))
								.append("\n");
						sb.append(ColorUtil.formatDistance(bundle
								.getInt(KEY_DISTANCE)));
						break;
					case 9:
						sb.append("步行路线\n");
						sb.append(formatDuration(bundle.getInt(KEY_DURATION)))
								.append("\n");
						sb.append(ColorUtil.formatDistance(bundle
								.getInt(KEY_DISTANCE)));
						break;
					case 10:
						sb.append("公交路线\n");
						sb.append("乘坐")
								.append(abbreviateRoute(bundle
										.getString(KEY_ROUTE))).append("\n");
						sb.append(formatDuration(bundle.getInt(KEY_DURATION)))
								.append("\n");
						if (bundle.getInt(KEY_TOTAL_STEP) > 0) {
							sb.append("换乘").append(
									bundle.getInt(KEY_TOTAL_STEP)).append("次");
						} else {
							sb.append("无需换乘");
						}
						break;
					default:
						break;
					}
					msg.description = sb.toString();
				} else if (type == TYPE_TITLE_AND_DESC) {
					// Timeline mode appends the route type to the start and end text and leaves
					// the description empty.
					msg.title = bundle.getString(KEY_NAV_START_END);
					switch (bundle.getInt(KEY_NAV_TYPE)) {
					case 8:
						msg.title += "\n驾车路线";
						break;
					case 9:
						msg.title += "\n步行路线";
						break;
					case 10:
						msg.title += "\n公交路线";
						break;
					default:
						break;
					}
					msg.description = "";
				}
			} else if (shareType == SHARE_TYPE_MYLOC) {
				if (type == TYPE_TITLE_ONLY) {
					msg.title = "我的位置";
					msg.description = bundle.getString("poi_addr");
				} else if (type == TYPE_TITLE_AND_DESC) {
					msg.title = "我的位置\n" + bundle.getString("poi_addr");
				}
			} else if(shareType == SHARE_TYPE_STREET) {
				if (type == TYPE_TITLE_ONLY) {
					msg.title = "百度全景";
					msg.description = bundle.getString(KEY_STREET_SHORT_CONTENT);
				} else if (type == TYPE_TITLE_AND_DESC) {
					msg.title = "百度全景\n" + bundle.getString(KEY_STREET_SHORT_CONTENT);
				}
			}
			// The thumbnail is compressed once, after the title and description, for every
			// non-image type.
			msg.thumbData = compressThumb(bitmap, true, 1024 * 32);
		}

		return msg;
	}

	/**
	 * Scales a bitmap so its longer side is at most 400 px and encodes it, lowering JPEG quality
	 * until it fits maxbyte; returns null for a null bitmap or when closing the stream fails.
	 */
	private byte[] compressThumb(Bitmap bmp, boolean needRecycle, int maxbyte) {
		if (bmp != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			// scale the bmp if image size is too large
			int maxSize = 400;
			int outWidth;
			int outHeight;
			int inWidth = bmp.getWidth();
			int inHeight = bmp.getHeight();
			// Only a strictly longer side is scaled. Example: 800 by 600 becomes 400 by 300, while
			// a 500 by 500 square matches neither branch and stays 500 by 500.
			if (inWidth > inHeight && inWidth > maxSize) {
				outWidth = maxSize;
				outHeight = (inHeight * maxSize) / inWidth;
			} else if (inHeight > inWidth && inHeight > maxSize) {
				outHeight = maxSize;
				outWidth = (inWidth * maxSize) / inHeight;
			} else {
				outHeight = inHeight;
				outWidth = inWidth;
			}

			// only scale bmp
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, outWidth, outHeight,
					false);
			// The first encode is PNG; the loop is entered only if that output is larger than
			// maxbyte.
			int options = 60;
			@SuppressWarnings("unused")
			boolean result = thumb.compress(Bitmap.CompressFormat.PNG, options,
					output);
			// lower the JPEG quality until the data fits into maxbyte
			options -= 10;
			// Qualities 50, 40, 30, 20, 10 and 0 are tried in turn; after quality 0 the loop stops
			// even if the data is still too large, and that last output is returned.
			while (output.toByteArray().length > maxbyte) {
				output.reset();
				result = thumb.compress(Bitmap.CompressFormat.JPEG, options,
						output);
				options -= 10;

				if (options < 0)
					break;
			}

			// Recycles the caller's bitmap when asked, so callers passing true must not use it
			// afterwards.
			if (needRecycle)
				bmp.recycle();

			thumb.recycle();

			byte[] bs = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				return null;
			}

			return bs;
		}

		return null;
	}

	/**
	 * Returns the type followed by the current epoch milliseconds, or just the milliseconds when
	 * type is null.
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Turns seconds into hours and minutes, dropping the leftover seconds: 5400 gives 1 hour 30
	 * minutes. Exactly 3600 is not greater than 3600, so it gives 60 minutes.
	 */
	private String formatDuration(int duration) {
		StringBuffer sb = new StringBuffer();
		if (duration > 3600) {
			sb.append(duration / 3600).append("小时");
			duration %= 3600;
		}

		sb.append(duration / 60).append("分钟");

		return sb.toString();
	}

	/**
	 * Keeps at most 7 characters: a 10-character route becomes its first 7 plus "...". A null
	 * route throws.
	 */
	private String abbreviateRoute(String route) {
		if (route.length() <= 7) {
			return route;
		}
		return route.substring(0, 7) + "...";
	}

	private void startImageLoad(ThumbnailLoadTask.BitmapCallback listener,
			String imageUrl, int width, int height) {
		// A cancelable dialog; its presence tells the load callback that the result is still
		// wanted.
		progressDialog = ProgressDialog.show(context, null, "准备分享", true);
		progressDialog.setCancelable(true);

		ThumbnailLoadTask tast = new ThumbnailLoadTask(listener, width, height);
		// Asks the task for the full image rather than its thumbnail mode, scaled to the given
		// size.
		tast.setUseThumbnail(false);
		tast.execute(new String[] { imageUrl });
	}

	/**
	 * Fetion path: POI uses the image variant, route uses the route variant, and image,
	 * my-location and street use the URL-based variant.
	 */
	private void shareByType(Bundle m_shareBundle) {
		if (shareType == SHARE_TYPE_POI) {
			shareImageViaWap(m_shareBundle);
		} else if (shareType == SHARE_TYPE_ROUTE) {
			shareRouteViaWap(m_shareBundle);
		} else if (shareType == SHARE_TYPE_IMAGE || shareType == SHARE_TYPE_MYLOC
				|| shareType == SHARE_TYPE_STREET) {
			sharePoiViaWap(m_shareBundle);
		}
	}

	private void sharePoiViaWap(Bundle m_shareBundle) {
		// Both link parameters carry the same share URL; values are URL-encoded as UTF-8, and if
		// encoding fails they stay raw.
		String backToWap = m_shareBundle.getString(KEY_SHARE_URL);
		String backToWeb = backToWap;
		String con = m_shareBundle.getString(KEY_CONTENT);
		try {
			if (con != null) {
				con = URLEncoder.encode(con, "UTF-8");
			}
			if (backToWap != null) {
				backToWap = URLEncoder.encode(backToWap, "UTF-8");
				backToWeb = backToWap;
			}
		} catch (UnsupportedEncodingException e) {

		}

		// A null content or URL is concatenated as the text "null".
		Uri uri = Uri.parse("http://f.10086.cn/dxbdtr/toTr.do?b=" + backToWap
				+ "&b2=" + backToWeb + "&c=" + con + "&tp=wap.baidumap&nb=0");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	private void shareImageViaWap(Bundle m_shareBundle) {
		// A stored value of 2 for road_search_type sends the whole content with a fixed link; any
		// other value cuts the text and the link out of the content.
		int m_ImageModeResIdCur = context.getSharedPreferences(
				"map_pref", Context.MODE_PRIVATE).getInt(
						"road_search_type", 0);

		String content = m_shareBundle.getString(KEY_CONTENT);
		String con, backToWap;
		if (m_ImageModeResIdCur == 2) {
			con = content;
			backToWap = "http://map.example";
		} else {
			// The content must contain the two marker phrases, because a missing one makes
			// lastIndexOf return -1 and substring throw.
			con = content.substring(content.lastIndexOf("您的好友"), content
					.lastIndexOf("点击"));
			// The +2 skips the two-character marker, so the link runs from just after it up to the
			// last occurrence of the following marker.
			backToWap = content.substring(content.lastIndexOf("点击") + 2, content
					.lastIndexOf("查看")); // 网址
		}
		String backToWeb = backToWap;
		try {
			// Both values are URL-encoded as UTF-8 so they fit into the query string; if encoding
			// fails they are used raw.
			con = URLEncoder.encode(con, "UTF-8");
			backToWap = URLEncoder.encode(backToWap, "UTF-8");
			backToWeb = backToWap;
		} catch (UnsupportedEncodingException e) {

		}
		Uri uri = Uri.parse("http://f.10086.cn/dxbdtr/toTr.do?b=" + backToWap
				+ "&b2=" + backToWeb + "&c=" + con + "&tp=wap.baidumap&nb=0");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	private void shareRouteViaWap(Bundle m_shareBundle) {
		// Same extraction as shareImageViaWap: pref value 2 sends the whole content with a fixed
		// link, and any other value needs both marker phrases in the content.
		int m_ImageModeResIdCur = context.getSharedPreferences(
				"map_pref", Context.MODE_PRIVATE).getInt(
						"road_search_type", 0);

		String content = m_shareBundle.getString(KEY_CONTENT);
		String con, backToWap;
		if (m_ImageModeResIdCur == 2) {
			con = content;
			backToWap = "http://map.example";
		} else {
			con = content.substring(content.lastIndexOf("您的好友"), content
					.lastIndexOf("点击"));
			backToWap = content.substring(content.lastIndexOf("点击") + 2, content
					.lastIndexOf("查看")); // 网址
		}
		// The two link parameters always carry the same value.
		String backToWeb = backToWap;
		try {
			con = URLEncoder.encode(con, "UTF-8");
			backToWap = URLEncoder.encode(backToWap, "UTF-8");
			backToWeb = backToWap;
		} catch (UnsupportedEncodingException e) {

		}
		Uri uri = Uri.parse("http://f.10086.cn/dxbdtr/toTr.do?b=" + backToWap
				+ "&b2=" + backToWeb + "&c=" + con + "&tp=wap.baidumap&nb=0");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}
}
