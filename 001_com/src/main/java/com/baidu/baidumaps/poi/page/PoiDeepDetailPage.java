/*
 * Builds a read-only detail screen from the page arguments, choosing the layout by the integer
 * type: type 0 gives a title/value list plus tappable links, and type 5 gives a striped
 * subway-line table followed by a list of exits. Any other type leaves the inflated layout
 * unfilled. onCreateView fixes the order: inflate the view, create the holder, read the arguments,
 * set up the title bar, then fill the content, because each fill method reads both the view and
 * the holder. The title bar's left button returns to the previous page.
 */
package com.baidu.baidumaps.poi.page;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.util.DeviceInfo;

@PageTask( taskName = "com.baidu.baidumaps.MapsActivity" )
public class PoiDeepDetailPage extends BasePage implements TitleBar.TitleBarListener {

	public static final String ACTIVITY_TAG = "PoiDeepDetailActivity";

	private View contentView;

	//Holds all possible passing params.
	static class DetailData {
		/**
		 * Selects the fill path: 0 for the title/value list, 5 for the subway table.
		 */
		public int type;
		/**
		 * titleLinks[i] is the link text and valueLinks[i] its target, so valueLinks must be at
		 * least as long as titleLinks.
		 */
		public String[] titleLinks;
		public String[] valueLinks;
		/**
		 * Parallel arrays: values[i] belongs to titles[i], and values must be at least as long as
		 * titles.
		 */
		public String[] titles;
		public String[] values;

		/**
		 * Parallel per-line arrays indexed by the same row; abbrs sets the row count, so every
		 * other array here must be at least that long.
		 */
		public int[]     colors;
		public String[] abbrs;
		public String[] terminals;
		public String[] firstTimes;
		public String[] lastTimes;
		/**
		 * exitRounds[i] belongs to exitNames[i].
		 */
		public String[] exitNames;
		public String[] exitRounds;
	}

	private DetailData detailData;
	private TitleBar titleBar = null;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		super.onCreateView(layoutInflater, viewGroup, bundle);

		// The layout is not attached here; the caller adds the returned view to the container.
		contentView = layoutInflater.inflate(R.layout.poideepdetail, viewGroup, false);

		detailData = new DetailData();
		// Assumes the page arguments are non-null; a missing bundle fails on the first getInt.
		readArguments(getPageArguments());

		initTitleBar();
		//Fill content
		initContent();

		return contentView;
	}

	private void initTitleBar(){
		titleBar = (TitleBar)contentView.findViewById(R.id.title_bar);
		titleBar.setTitleBarListener(this);
		titleBar.setRightVisible(false);
		titleBar.setTitle("详情");
	}

	private void readArguments(Bundle args){

		// Bundle.getInt returns 0 for a missing key, so arguments without a type take the type 0
		// path.
		detailData.type = args.getInt("poideeptype");

		switch(detailData.type){
		case 0:		//Hotel list items
			detailData.titleLinks = args.getStringArray("poideeptitlelink");
			detailData.valueLinks = args.getStringArray("poideepvaluelink");

			detailData.titles = args.getStringArray("poideeptitle");
			detailData.values = args.getStringArray("poideepvalue");
			break;
		case 5:		//Subway
			detailData.colors = args.getIntArray("poideepcolor");
			detailData.abbrs = args.getStringArray("poideepabbr");
			detailData.terminals = args.getStringArray("poideepterminal");
			detailData.firstTimes = args.getStringArray("poideepfirst");
			detailData.lastTimes = args.getStringArray("poideeplast");
			detailData.exitNames = args.getStringArray("poideepexitname");
			detailData.exitRounds = args.getStringArray("poideepexitround");
			break;
		default:
			break;
		}


	}

	private void initContent(){
		switch(detailData.type){
		case 0:
			fillHotelList();
			break;
		case 5:
			fillSubwayTable();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one table row per line that has at least one time, then adds the exit rows below the
	 * table; rows are counted separately from source indexes because some indexes are skipped.
	 */
	private void fillSubwayTable(){

		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.POIDeep_LinearLayout01);
		// Clears the layout's initial children so only the generated table and exits are shown.
		linearLayout.removeAllViews();

		TableLayout tableLayout = (TableLayout)View.inflate(
				this.getActivity(), 
				R.layout.poibusresult_subway_table,
				null);

		// Counts rows actually added; it chooses the header layout, the stripe colour and the
		// footer.
		int rowreal = 0;
		TableRow lastTableRow = null;

		for(int row = 0; row < detailData.abbrs.length; row++){

			// A line with neither a first nor a last time is left out entirely.
			if((null==detailData.firstTimes[row]||0==detailData.firstTimes[row].length())
					&&(null==detailData.lastTimes[row]||0==detailData.lastTimes[row].length())){
				continue;
			}

			// If only one time is missing, it is shown as the placeholder "--:--" so the row stays
			// aligned.
			if(null==detailData.firstTimes[row] ||
					detailData.firstTimes[row].length() == 0){
				detailData.firstTimes[row] = "--:--";
			}

			if(null==detailData.lastTimes[row] ||
					detailData.lastTimes[row].length() == 0){
				detailData.lastTimes[row] = "--:--";
			}

			TableRow tableRow;
			// Only the first visible row uses the top-row layout; later rows alternate gray (odd
			// count) and white (even count).
			if(0==rowreal){
				tableRow = (TableRow)View.inflate(
						this.getActivity(), 
						R.layout.poibusresult_subway_table_top_row,
						null);

			} else {

				tableRow = (TableRow)View.inflate(
						this.getActivity(), 
						R.layout.poibusresult_subway_table_row,
						null);

				if((rowreal&1)==1){

					tableRow.setBackgroundResource(R.drawable.table_deep_content_edge_gray);
					tableRow.setPadding(0, 0, 0, 0);

				} else {

					tableRow.setBackgroundResource(R.drawable.table_deep_content_edge_white);
					tableRow.setPadding(0, 0, 0, 0);	

				}

			}
			rowreal++;

			for (int col=0; col<4; ++col) {

				TextView tv = null;

				switch(col){
				case 0:

					RelativeLayout relativeLayout = (RelativeLayout)tableRow.findViewById(R.id.RelativeLayout01);

					if(null!=relativeLayout){

						ImageView background = new ImageView(this.getActivity());
						// Forces full alpha so a colour passed without an alpha byte still shows,
						// e.g. 0x3366CC becomes 0xFF3366CC.
						int color = detailData.colors[row] | 0xff000000;
						background.setImageBitmap(((BitmapDrawable)this.getResources().getDrawable(R.drawable.table_deep_tag)).getBitmap());
						background.setId(rowreal);
						Drawable drawable = background.getDrawable();
						// MULTIPLY tints the shared tag bitmap with the line colour.
						drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


						tv = new TextView(this.getActivity());

						tv.setText(detailData.abbrs[row]);
						tv.setTextColor(Color.WHITE);
						tv.setTextSize(14f);

						RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						tv.setBackgroundDrawable(drawable);
						tv.setGravity(Gravity.CENTER);
						relativeLayout.addView(tv, relativeLayoutParams);

					}

					break;
				case 1:

					tv = (TextView) tableRow.findViewById(R.id.table02);
					tv.setText(detailData.terminals[row]);
					break;

				case 2:

					tv = (TextView) tableRow.findViewById(R.id.table03);
					tv.setText(detailData.firstTimes[row]);
					break;

				case 3:

					tv = (TextView) tableRow.findViewById(R.id.table04);
					tv.setText(detailData.lastTimes[row]);
					break;

				default:
					break;

				}

				// Keyed on the source index, not the visible count: the abbreviation tag of source
				// row 0 is hidden.
				if(0==row){

					if(0==col&&null!=tv){
						tv.setVisibility(View.INVISIBLE);
					}

				} 

			}

			lastTableRow = tableRow;

			tableLayout.addView(tableRow);

		}

		// Undoes the final increment so the value matches the last row's stripe; e.g. three rows
		// leave rowreal at 3, then 2, which is even, so the white footer matches the white third
		// row.
		rowreal--;

		if(null!=lastTableRow&&(rowreal&1)==1){
			lastTableRow.setBackgroundResource(R.drawable.table_deep_footer_gray);
		} else if(null!=lastTableRow){
			lastTableRow.setBackgroundResource(R.drawable.table_deep_footer_white);
		}


		linearLayout.addView(tableLayout);

		// Exits are optional; when present, exitRounds must have an entry for each exit name.
		if(null!=detailData.exitNames){
			for(int i=0; i<detailData.exitNames.length; i++){
				LinearLayout view = (LinearLayout) View.inflate(
						this.getActivity(), R.layout.poideepdetail_listitems_subway, null);
				TextView exitName = (TextView) view.findViewById(R.id.POIDeep_TextView01);
				TextView exitRound = (TextView) view.findViewById(R.id.POIDeep_TextView02);

				// Puts a line break before each occurrence of 出口, and each comma in the round text
				// becomes its own line.
				detailData.exitNames[i] = detailData.exitNames[i].replace("出口", "\n出口");
				detailData.exitRounds[i] = detailData.exitRounds[i].replace(',', '\n');

				TextPaint tp = exitName.getPaint();
				tp.setFakeBoldText(true);

				exitName.setText(detailData.exitNames[i]);
				exitRound.setText(detailData.exitRounds[i]);

				linearLayout.addView(view);
			}

		}

	}

	/**
	 * Adds one bold-title row per non-empty value, then one HTML block of links, and falls back to
	 * a single placeholder row when neither titles nor links remain.
	 */
	private void fillHotelList(){

		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.POIDeep_LinearLayout01);
		linearLayout.removeAllViews();

		if(null!=detailData.titles){
			for(int i=0; i<detailData.titles.length; i++){
				// Entries with a null or empty value are skipped, so their titles never show.
				if(null==detailData.values[i]
						||0==detailData.values[i].length()){
					continue;
				}

				LinearLayout view = (LinearLayout) View.inflate(
						this.getActivity(), R.layout.poideepdetail_listitems_hotel, null);
				TextView title = (TextView) view.findViewById(R.id.POIDeep_Title);
				TextView value = (TextView) view.findViewById(R.id.POIDeep_Value);

				// Changes the stored array in place; a second call would append another colon.
				detailData.titles[i] += ":";

				title.setText(detailData.titles[i]);
				TextPaint tp = title.getPaint();
				tp.setFakeBoldText(true);

				// Set before setText so that web addresses in the value are turned into links.
				value.setAutoLinkMask(Linkify.WEB_URLS);
				value.setText(detailData.values[i]);

				linearLayout.addView(view);
			}
		}

		if (null!=detailData.titleLinks){
			TextView linksText = new TextView(this.getActivity());

			linksText.setTextColor(0xFF60A4D4);
			linksText.setTextSize(16);

			StringBuffer sb = new StringBuffer(128);

			// Every link is followed by two line breaks, so links appear as a spaced vertical
			// list.
			for (int i = 0; i < detailData.titleLinks.length; ++i){
				sb.append("<a href=\"")
				.append(detailData.valueLinks[i])
				.append("\">")
				.append(detailData.titleLinks[i])
				.append("</a><br><br>")
				;
			}

			linksText.setText(Html.fromHtml(sb.toString()));
			// Without LinkMovementMethod the anchors would render but not respond to taps.
			linksText.setMovementMethod(LinkMovementMethod.getInstance());
			// Converts 12 dp to pixels, rounded to nearest: at density 2.0, 24.5 becomes 24.
			linksText.setPadding((int)(12*DeviceInfo.getInstance().getDensity()+0.5f), 0, 0, 0);

			linearLayout.addView(linksText);

		}

		// An empty array or a null first entry is treated as having no titles at all, for the
		// placeholder check below.
		if(null!=detailData.titles
				&&(0==detailData.titles.length||null==detailData.titles[0])){
			detailData.titles = null;
		}

		if(null!=detailData.titleLinks
				&&null==detailData.titleLinks[0]){
			detailData.titleLinks = null;
		}

		// Reached only when titles and titleLinks are both null after the checks above; the title
		// view is removed and only the apology text remains.
		if((null==detailData.titles)
				&&(null==detailData.titleLinks)){
			LinearLayout view = (LinearLayout) View.inflate(
					this.getActivity(), R.layout.poideepdetail_listitems_hotel, null);
			TextView title = (TextView) view.findViewById(R.id.POIDeep_Title);
			TextView value = (TextView) view.findViewById(R.id.POIDeep_Value);

			view.removeView(title);

			value.setText("抱歉，暂无详细信息。");
			linearLayout.addView(view);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public String getPageTag() {
		return "PoiDSubPG";
	}
	@Override
	public void onLeftClick(View v) {
		// Pops this page from the page task's stack.
		getTask().goBack();
	}
	@Override
	public void onRightClick(View v) {
		
	}

}
