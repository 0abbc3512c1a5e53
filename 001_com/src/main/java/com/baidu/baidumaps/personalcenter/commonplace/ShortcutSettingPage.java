/*
 * Settings page that lists two rows, home then company, built from addresses stored in the shared
 * preferences. onCreateView must run initEntries before createContentView, because it sets the
 * context, preferences, entries and adapter that view setup and the later onResume tip update
 * read. Tapping a row's info area opens ShortcutPoiSearchPage with the row type as "from". Tapping
 * its shortcut button opens a single-choice dialog whose selection IconChoiceListener writes into
 * selectedVehicle. Confirming calls ShortcutHelper.addShortcut and stores the sent flag that
 * ShortcutHelper's own prompt checks.
 */
package com.baidu.baidumaps.personalcenter.commonplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 设置快捷入口页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ShortcutSettingPage extends BasePage implements
		TitleBar.TitleBarListener, Observer {

	private Context context;
	private TitleBar titleBar = null;
	private ListView listView = null;
	/**
	 * Holds home with itemId 0 and company with itemId 1 once built; the adapter keeps a reference
	 * to this same list.
	 */
	private ArrayList<ShortcutEntry> entries = null;
	private SpecialAdapter adapter = null;
	/**
	 * An empty string means the place is not set. That drives the row label, the button state, the
	 * divider and the tip text.
	 */
	private String homeAddress = "";
	private String companyAddress = "";
	/**
	 * Arguments the page was opened with, handed back on leaving when non-null.
	 */
	private Bundle arguments;
	private SharedPrefs preferences;
	private LinearLayout tipContainer;
	private TextView titleText;
	private TextView contentText;
	private FrameLayout deleteButton;

	public static final String homeAddressKey = "shortcut_home_address";
	public static final String homeGeoKey = "shortcut_home_geo";
	public static final String companyAddressKey = "shortcut_company_address";
	public static final String companyGeoKey = "shortcut_company_geo";
	public static final String tipVisibleKey = "shortcut_tip_visible";
	/**
	 * Each type/label pair holds the same string, so ShortcutHelper.addShortcut matches either one
	 * against its labels.
	 */
	public static final String homeType = "home";
	public static final String companyType = "company";
	public static final String homeLabel = "home";
	public static final String companyLabel = "company";
	public static final String homeClickStat = "quick_set1_click";
	public static final String companyClickStat = "quick_set2_click";
	public static final String homeSettingStat = "setting_home";
	public static final String companySettingStat = "setting_company";

	public static String shortcutIntentKey = "shortcut_intent";
	/**
	 * Key under which addShortcut stores the vehicle label in the shortcut's launch intent;
	 * changing it changes the extra's key.
	 */
	public static String vehicleKey = "vechile";
	private View rootView;
	/**
	 * Set to true once this page sends a shortcut for that place;
	 * ShortcutHelper.showShortcutDialog then skips its prompt for that place.
	 */
	public static String homeShortcutSendKey = "home_shortcut_send";
	public static String companyShortcutSendKey = "company_shortcut_send";

	public class ShortcutEntry {
		public String label;
		public String type;
		public String address;
		public int itemId;
	}

	public class SpecialAdapter extends BaseAdapter {
		private ArrayList<ShortcutEntry> items;
		private LayoutInflater inflater;
		private int layoutId;

		public SpecialAdapter(Context context,
				ArrayList<ShortcutEntry> entries, int layoutId,
				String[] strings, int[] is) {
			items = entries;
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from ShortcutEntry.itemId, 0 for home and 1 for company, rather than from
			// the position.
			return items.get(position).itemId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Binding and listener setup happen only when a view is inflated; a convertView passed
			// in is returned as it is.
			final ShortcutEntry entry = items.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				final ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				final String type = entry.type;
				if (null != type && type.length() > 0) {
					if (type.equals(homeLabel)) {
						holder.icon.setImageResource(R.drawable.ic_route_home);
					} else if (type.equals(companyLabel)) {
						holder.icon.setImageResource(R.drawable.ic_route_work);
					}
				}
				String title = entry.label;
				holder.title = (TextView) convertView.findViewById(R.id.title);
				if (null != title && title.length() > 0) {
					holder.title.setText(title);
					holder.title.setVisibility(View.VISIBLE);
				}
				holder.shortcutButton = (Button) convertView
						.findViewById(R.id.shortcut_btn);
				holder.shortcutButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != type && type.length() > 0) {
							if (type.equals(homeLabel)) {
								ActionLogger
										.getInstance()
										.send("ShortcutSettingPG.mHomeShortcut");
							} else if (type.equals(companyLabel)) {
								ActionLogger
										.getInstance()
										.send("ShortcutSettingPG.mOfficeShortcut");
							}
						}
						// Any dialog still open is dismissed first, so iconDialog refers only to
						// the newest one, which onDestroyView can then close.
						dismissDialog();
						iconDialog = new AlertDialog.Builder(context)
								.setTitle("请选择图标类型：")
								.setSingleChoiceItems(vehicleRouteLabels, 0,
										iconChoiceListener)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// For example, with the third item chosen,
												// selectedVehicle is vehicleTypes[2] = "驾车", giving
												// "回家(驾车)". preferences is fetched if still null
												// before the sent flag is written.
												if (null != type
														&& type.length() > 0) {
													if (type.equals(homeLabel)) {
														ShortcutHelper
																.addShortcut(
																		context,
																		"回家("
																				+ selectedVehicle
																				+ ")",
																		"home",
																		selectedVehicle);
														StatisticsManager
																.getInstance()
																.sendStatAction(
																		homeClickStat);
														if (preferences == null) {
															preferences = SharedPrefs
																	.getDefault(BaiduMapApplication
																			.getInstance()
																			.getApplicationContext());
														}
														preferences
																.putBoolean(
																		homeShortcutSendKey,
																		true);
													} else if (type
															.equals(companyLabel)) {
														StatisticsManager
																.getInstance()
																.sendStatAction(
																		companyClickStat);
														ShortcutHelper
																.addShortcut(
																		context,
																		"去公司("
																				+ selectedVehicle
																				+ ")",
																		"company",
																		selectedVehicle);
														if (preferences == null) {
															preferences = SharedPrefs
																	.getDefault(BaiduMapApplication
																			.getInstance()
																			.getApplicationContext());
														}
														preferences
																.putBoolean(
																		companyShortcutSendKey,
																		true);
													}
												}
											}
										}).create();
						iconDialog.show();
						// Reset right after show, which does not block, so each new dialog starts
						// in step with its pre-checked first item.
						selectedVehicle = "导航";

					}
				});

				final String addr = entry.address;
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				// These clickable calls come after setOnClickListener, which makes a view
				// clickable. Reversing the order would leave an unset place's button clickable.
				// With no address, the button is greyed and the title is centered vertically.
				if (null != addr && addr.length() > 0) {
					holder.address.setText(addr);
					holder.address.setVisibility(View.VISIBLE);
					holder.shortcutButton.setClickable(true);
					holder.shortcutButton.setTextColor(Color.BLACK);
				} else {
					holder.address.setVisibility(View.GONE);
					holder.title.setGravity(Gravity.CENTER_VERTICAL);
					holder.shortcutButton.setClickable(false);
					holder.shortcutButton.setTextColor(0xff999999);
				}

				holder.infoContainer = (LinearLayout) convertView
						.findViewById(R.id.item_info_container);
				holder.infoContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The entry is looked up again at click time behind a bounds check, so the
						// type sent comes from the list's current contents.
						if (position < items.size()
								&& items.get(position) != null) {
							String type = items.get(position).type;
							if (null != type && type.length() > 0) {
								if (type.equals(homeLabel)) {
									StatisticsManager.getInstance()
											.sendStatAction(homeSettingStat);
								} else if (type.equals(companyLabel)) {
									StatisticsManager.getInstance()
											.sendStatAction(companySettingStat);
								}
							}
							Bundle bundle = new Bundle();
							bundle.putString("from", type);
							getTask().navigateTo(
									ShortcutPoiSearchPage.class.getName(), null,
									bundle);
						}
					}
				});
				convertView.setTag(holder);

			} else {
				ViewHolder tag = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initEntries();
		return createContentView();
	}

	private View divider;

	/**
	 * Reads context, entries and adapter from initEntries and reuses the adapter when one already
	 * exists.
	 */
	private View createContentView() {
		rootView = (RelativeLayout) View.inflate(context,
				R.layout.shortcutsetting_layout, null);

		// An empty listener makes the root clickable, so taps on blank areas stop at this page
		// instead of reaching views behind it.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		if (null != titleBar) {
			titleBar.setTitleBarListener(this);
			titleBar.setRightVisible(false);
			titleBar.setTitle("设置常用地点");
		}

		divider = (View) rootView.findViewById(R.id.div_section);
		listView = (ListView) rootView.findViewById(R.id.listView_option);
		if (adapter == null) {
			adapter = new SpecialAdapter(context, entries,
					R.layout.shortcut_entry_setting_item, null, null);
		}
		listView.setAdapter(adapter);

		tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		contentText = (TextView) rootView.findViewById(R.id.context_text);
		deleteButton = (FrameLayout) rootView.findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tipContainer != null)
					tipContainer.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				// Persisting false keeps the banner hidden on later resumes, since
				// updateTipVisibility defaults the flag to true.
				preferences.putBoolean(tipVisibleKey, false);
			}
		});
		updateDividerVisibility();
		return rootView;
	}

	private void updateDividerVisibility() {
		// The divider is hidden only when home is set and company is not. For example, home "X"
		// with an empty company gives GONE, while both empty or both set give VISIBLE.
		if (companyAddress.length() == 0 && homeAddress.length() > 0) {
			if (divider != null) {
				divider.setVisibility(View.GONE);
			}
		} else {
			if (divider != null) {
				divider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A set address gets the modify label and is shown on its row; an empty one gets the set
	 * label. getActivity must be non-null here.
	 */
	private void initEntries() {
		context = getActivity();
		preferences = SharedPrefs
				.getDefault(BaiduMapApplication.getInstance()
						.getApplicationContext());
		loadAddresses();
		entries = new ArrayList<ShortcutEntry>();
		entries.clear();

		ShortcutEntry entry = new ShortcutEntry();
		if (homeAddress.length() > 0) {
			entry.label = context.getString(R.string.modify_home);
			entry.type = homeLabel;
			entry.address = homeAddress;
		} else {
			entry.label = context.getString(R.string.set_home);
			entry.type = homeLabel;
			entry.address = homeAddress;
		}
		entry.itemId = 0;
		entries.add(entry);

		entry = new ShortcutEntry();
		if (companyAddress.length() > 0) {
			entry.label = context.getString(R.string.modify_company);
			entry.type = companyLabel;
			entry.address = companyAddress;
		} else {
			entry.label = context.getString(R.string.set_company);
			entry.type = companyLabel;
			entry.address = companyAddress;
		}
		entry.itemId = 1;
		entries.add(entry);
		adapter = new SpecialAdapter(context, entries,
				R.layout.shortcut_entry_setting_item, null, null);

		arguments = getArguments();
	}

	private void loadAddresses() {
		// The current field values serve as defaults, so a missing key keeps the existing string,
		// which is empty on first load.
		homeAddress = preferences.getString(homeAddressKey, homeAddress);
		companyAddress = preferences.getString(companyAddressKey,
				companyAddress);
	}

	/**
	 * Refills the same entries list from freshly loaded addresses and attaches a new adapter;
	 * listView must already exist, which holds only after createContentView.
	 */
	private void refreshList() {
		context = getActivity();
		preferences = SharedPrefs
				.getDefault(BaiduMapApplication.getInstance()
						.getApplicationContext());
		loadAddresses();
		entries.clear();

		ShortcutEntry entry = new ShortcutEntry();
		if (homeAddress.length() > 0) {
			entry.label = context.getString(R.string.modify_home);
			entry.type = homeLabel;
			entry.address = homeAddress;
		} else {
			entry.label = context.getString(R.string.set_home);
			entry.type = homeLabel;
			entry.address = homeAddress;
		}
		entry.itemId = 0;
		entries.add(entry);

		entry = new ShortcutEntry();
		if (companyAddress.length() > 0) {
			entry.label = context.getString(R.string.modify_company);
			entry.type = companyLabel;
			entry.address = companyAddress;
		} else {
			entry.label = context.getString(R.string.set_company);
			entry.type = companyLabel;
			entry.address = companyAddress;
		}
		entry.itemId = 1;
		entries.add(entry);
		adapter = null;
		adapter = new SpecialAdapter(context, entries,
				R.layout.shortcut_entry_setting_item, null, null);
		listView.setAdapter(adapter);
	}

	public class ViewHolder {
		ImageView icon;
		TextView title;
		TextView address;
		Button shortcutButton;
		LinearLayout infoContainer;
	}

	@Override
	public void onLeftClick(View v) {
		if (null != arguments) {
			getTask().goBack(arguments);
		} else {
			getTask().goBack();
		}
	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public boolean onBackPressed() {
		// The opening arguments travel back as backward arguments before the default back handling
		// runs.
		if (null != arguments) {
			setBackwardArguments(arguments);
		}
		return super.onBackPressed();
	}

	@Override
	public void update(Observable arg0, Object arg1) {

	}

	@Override
	public void onResume() {
		super.onResume();
		updateTipVisibility();
	}

	private void updateTipVisibility() {
		// The tip defaults to visible and both views start hidden. When visible, the tip texts are
		// used if either address is set, otherwise the setting variants. Addresses come from the
		// last load, not reloaded here.
		boolean isVisible = preferences.getBoolean(tipVisibleKey, true);
		tipContainer.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		if (isVisible) {
			if (homeAddress != null && homeAddress.length() > 0
					|| companyAddress != null && companyAddress.length() > 0) {
				tipContainer.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				titleText.setText(getString(R.string.tip_title));
				contentText.setText(getString(R.string.tip_content));
			} else {
				tipContainer.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				titleText.setText(getString(R.string.tip_title_setting));
				contentText.setText(getString(R.string.tip_content_setting));
			}
		}
	}

	@Override
	public String getPageName() {
		return "ShortcutSettingPG";
	}

	private IconChoiceListener iconChoiceListener = new IconChoiceListener(1);
	private AlertDialog iconDialog = null;
	/**
	 * Parallel arrays: the dialog lists vehicleRouteLabels, and vehicleTypes at the same index
	 * supplies the label used in the shortcut title and extra.
	 */
	final String[] vehicleTypes = { "导航", "公交", "驾车", "步行" };
	final String[] vehicleRouteLabels = { "导航", "公交路线", "驾车路线", "步行路线" };
	private String selectedVehicle = "导航";

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any open icon dialog so it does not outlive the page's view.
		dismissDialog();
	}

	public void dismissDialog() {
		if (iconDialog != null) {
			iconDialog.dismiss();
			// Clearing the reference makes a later call do nothing.
			iconDialog = null;
		}
	}

	private class IconChoiceListener implements DialogInterface.OnClickListener {
		private int selectedIndex;

		public IconChoiceListener(int index) {
			selectedIndex = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Single-choice item clicks report a non-negative index, while negative values are
			// dialog button constants and leave the selection unchanged.
			if (which >= 0) {
				selectedIndex = which;
				selectedVehicle = vehicleTypes[selectedIndex];
			}
		}
	}
}
