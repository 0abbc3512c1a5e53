/*
 * Asks the Android launcher to add a home-screen shortcut that reopens the app on a home or
 * company route, and offers the user a prompt to do so. showShortcutDialog reads click, sent and
 * already-prompted flags from the shared preferences and shows at most one prompt, home before
 * company. On confirm, AddShortcutListener turns the last route vehicle type into a label through
 * getVehicleType and calls addShortcut. addShortcut broadcasts an INSTALL_SHORTCUT request whose
 * embedded launch intent carries a nav_short_cut extra, except on devices where it only shows a
 * tip toast.
 */
package com.baidu.baidumaps.personalcenter.commonplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.route.util.RoutePreferences;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.statistics.StatisticsManager;

public class ShortcutHelper {

	/**
	 * Context the prompt dialog is built with; it is also handed to the confirm listener.
	 */
	public Context context;
	public static final String quickRouteTipsStat = "quick_route_tips";
	public static final String quickRouteAddStat = "quick_route_add";
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ShortcutHelper(Context context) {
		this.context = context;
	}

	/**
	 * True only when the first space-separated token of Build.DISPLAY, lowercased, equals flyme;
	 * an empty display string splits to one empty token and gives false.
	 */
	public static boolean isFlyme() {
		boolean result = true;
		String[] splits = Build.DISPLAY.split(" ");
		if (splits == null || splits.length < 1) {
			return false;
		} else {
			String name = splits[0].toLowerCase();
			if (name == null || !name.equals("flyme")) {// 魅族手机
				return false;
			}
		}
		return result;
	}

	/**
	 * 添加快捷方式
	 */
	public static void addShortcut(Context context, String title, String type,
			String vechile) {
		// On matching devices only a tip toast is shown and nothing is broadcast. Otherwise type
		// must equal homeLabel or companyLabel ("home" or "company"); null or any other value
		// shows an insufficient-information toast and returns without broadcasting.
		if (isFlyme()) {// 魅族手机去掉桌面生成快捷方式功能
			Toast.makeText(context,
					context.getString(R.string.flyme_tip), Toast.LENGTH_LONG)
					.show();
		} else {
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					context.getApplicationContext(), R.drawable.ic_home_launcher);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent intent = LaunchModeHelper.createLaunchIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle bundle = new Bundle();
			// The vehicle label goes into the extras only when non-empty, e.g. "公交" is stored
			// under vehicleKey while "" adds nothing.
			if (null != vechile && vechile.length() > 0) {
				bundle.putString(ShortcutSettingPage.vehicleKey, vechile);
			}
			// The bundle reaches the launch intent only in these two branches: "company" yields
			// nav_company and "home" yields nav_home.
			if (null != type && type.equals(ShortcutSettingPage.companyLabel)) {
				bundle.putString("nav_short_cut", "nav_company");
				intent.putExtras(bundle);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			} else if (null != type && type.equals(ShortcutSettingPage.homeLabel)) {
				bundle.putString("nav_short_cut", "nav_home");
				intent.putExtras(bundle);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			} else {
				Toast.makeText(context, "信息不足，无法发送到桌面",
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(context, "成功发送到桌面",
					Toast.LENGTH_LONG).show();
			context.sendBroadcast(shortcutintent);
		}
	}

	/**
	 * Maps the last vehicle type to a label: 0 driving (驾车), 1 transit (公交), 2 walking (步行). A
	 * null RoutePreferences falls back to 1, and any other value gives "", which makes a caller's
	 * title "回家()".
	 */
	public static String getVehicleType(Context context) {
		RoutePreferences config = RoutePreferences.getInstance();
		int mCurrentVehicleType;
		if (null != config) {
			mCurrentVehicleType = config.getLastVehicleType();
		} else {
			mCurrentVehicleType = 1;
		}
		String mType = "";
		switch (mCurrentVehicleType) {
		case 0:
			mType = "驾车";
			break;
		case 1:
			mType = "公交";
			break;
		case 2:
			mType = "步行";
			break;
		default:
			break;
		}
		return mType;
	}

	/**
	 * A prompt appears only if, for home or company, the address was clicked, no shortcut was sent
	 * and the prompt was not shown before. Click and sent flags default to false and prompt flags
	 * to true. When both places qualify, home wins, because isHome is recomputed to the full home
	 * condition; if that is false, the company condition must be the one that passed.
	 */
	public void showShortcutDialog() {
		SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication
				.getInstance().getApplicationContext());
		boolean isHome = false, isCompany = false;
		boolean isHomeShowDlg = true;
		boolean isCompanyShowDlg = true;
		boolean isHomeSend = false, isCompanySend = false;

		isHome = pretest.getBoolean("home_addr_click", isHome);
		isCompany = pretest.getBoolean("company_addr_click", isCompany);
		isHomeSend = pretest.getBoolean(
				ShortcutSettingPage.homeShortcutSendKey, isHomeSend);
		isCompanySend = pretest.getBoolean(
				ShortcutSettingPage.companyShortcutSendKey, isCompanySend);
		isHomeShowDlg = pretest.getBoolean("show_home_shortcut_dlg",
				isHomeShowDlg);
		isCompanyShowDlg = pretest.getBoolean("show_company_shortcut_dlg",
				isCompanyShowDlg);

		if ((!isHomeSend && isHome && isHomeShowDlg)
				|| (!isCompanySend && isCompany && isCompanyShowDlg)) {

			isHome = !isHomeSend && isHome && isHomeShowDlg;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String des = "将";
			if (isHome) {
				builder.setTitle(context
						.getString(R.string.commonplace_dlg_home_title));
				des = des + "\"" + "家" + "\""
						+ context.getString(R.string.home_dlg_content);
				builder.setMessage(des);
			} else if (isCompany) {
				builder.setTitle(context
						.getString(R.string.commonplace_dlg_company_title));
				des = des + "\"" + "公司" + "\""
						+ context.getString(R.string.company_dlg_content);
				builder.setMessage(des);
			}

			AddShortcutListener listener = null;
			if (isHome) {
				listener = new AddShortcutListener(1, context);
			} else if (isCompany) {
				listener = new AddShortcutListener(2, context);
			}

			// Postponing does nothing here, but the prompt is still marked as shown below.
			builder.setNegativeButton("稍后尝试",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton("立即添加", listener);
			AlertDialog ad = builder.create();
			ad.show();
			StatisticsManager.getInstance().sendStatAction(quickRouteTipsStat);

			// Only the prompted place's show flag is cleared, while both click flags are reset. A
			// qualifying company prompt behind a home prompt therefore needs another company click
			// first.
			if (isHome) {
				pretest.putBoolean("show_home_shortcut_dlg", false);
			} else if (isCompany) {
				pretest.putBoolean("show_company_shortcut_dlg", false);
			}

			pretest.putBoolean("home_addr_click", false);
			pretest.putBoolean("company_addr_click", false);
		}
	}

	public class AddShortcutListener implements DialogInterface.OnClickListener {
		public int shortcutType = 0;
		public Context context;

		public AddShortcutListener(int mtype, Context mContext) {
			shortcutType = mtype;
			context = mContext;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			StatisticsManager.getInstance().sendStatAction(quickRouteAddStat);
			// The label is read when the user confirms. A last vehicle type of 1 gives "回家(公交)",
			// and that label is also passed as the vehicle extra.
			String mVechile = getVehicleType(context);
			switch (shortcutType) {
			case 1:
				addShortcut(context, "回家" + "(" + mVechile + ")",
						ShortcutSettingPage.homeType, mVechile);
				break;
			case 2:
				addShortcut(context, "去公司" + "(" + mVechile + ")",
						ShortcutSettingPage.companyType, mVechile);
				break;
			default:
				break;
			}

		}

	}

}
