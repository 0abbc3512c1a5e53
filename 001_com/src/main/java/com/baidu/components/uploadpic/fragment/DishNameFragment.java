/*
 * Lets the user type a dish name for the current shop or pick one from a server list, then returns
 * the choice to the previous page. onViewCreated reads the prefilled name from the page arguments,
 * wires the views and asks for the shop's commodity list. After that, every edit of the text box
 * goes through DishTextWatcher to onSearchTextChanged, which reloads the commodity list when the
 * box is empty and asks for suggestions otherwise. Both requests report to one DishCallback, which
 * replaces dishList and refreshes DishAdapter. Tapping a row or close passes a Bundle, or null, to
 * finishWithResult.
 */
package com.baidu.components.uploadpic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.uploadpic.action.ActionCallback;
import com.baidu.components.uploadpic.action.ActionController;
import com.baidu.components.uploadpic.action.ActionParams;
import com.baidu.components.uploadpic.api.CommodityListRequest;
import com.baidu.components.uploadpic.api.SuggestRequest;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.components.uploadpic.model.FailureModel;
import com.baidu.components.uploadpic.model.ItemListModel;
import com.baidu.components.uploadpic.model.ItemListPageModel;
import com.baidu.components.uploadpic.model.NamedItem;
import com.baidu.components.uploadpic.util.CommonUtils;
import com.baidu.components.uploadpic.util.UploadConfig2;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.net.HttpRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 菜名输入
 * 
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class DishNameFragment extends BasePage implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText dishNameEdit;
    private ListView listView;
    private DishAdapter adapter;
    private DishCallback callback;
    private TextView titleView, closeView;
    private DishTextWatcher textWatcher;
    private ImageView backButton;
    /**
     * Start index for the commodity request; it is set to 0 in initViews and nothing here changes
     * it.
     */
    private int requestType;
    /**
     * Last text read from the edit box; the suggestion callback and the synthetic "add" row both
     * use it.
     */
    private String inputText;
    /**
     * Prefilled name taken from the "dishname" page argument.
     */
    private String fDishName = "";
    /**
     * Backing data for DishAdapter; DishCallback swaps in a new list on each successful reply.
     */
    private List<NamedItem> dishList;
    /**
     * At most one request of each kind is kept; the cancel helpers drop and null the field.
     */
    private CommodityListRequest commodityAction;
    private SuggestRequest suggestAction;
    private boolean pending;

    /**
     * Only inflates; views are wired in onViewCreated, after the arguments have been checked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dishname, container,
                false);

        return view;
    }

    private void initViews(View view) {
        dishList = Collections.synchronizedList(new ArrayList<NamedItem>());
        callback = new DishCallback();
        requestType = 0;
        inputText = "";
        textWatcher = new DishTextWatcher();

        titleView = (TextView) view.findViewById(R.id.tv_topbar_middle_detail);
        titleView.setText(R.string.write_dish_name);
        closeView = (TextView) view.findViewById(R.id.tv_topbar_right_map);
        closeView.setText(R.string.close);
        closeView.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.iv_topbar_left_back);
        backButton.setVisibility(View.INVISIBLE);

        dishNameEdit = (EditText) view.findViewById(R.id.edtxt_dishname);
        listView = (ListView) view.findViewById(R.id.list_dishname);
        adapter = new DishAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The prefilled text is set in one posted task and the watcher is attached in a later one.
        // Posted tasks run in order on the same queue, so setting the initial name does not start
        // a suggestion request.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                dishNameEdit.setText(fDishName);
            }
        });

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                dishNameEdit.addTextChangedListener(textWatcher);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments the page leaves at once and initViews never runs. onDestroyView allows
        // for dishNameEdit being unset.
        Bundle args = getPageArguments();
        if (args == null) {
            getTask().goBack();
        } else {
            fDishName = args.getString("dishname");
            initViews(view);
            // The shop id comes from the shared UploadConfig2 state rather than from the
            // arguments.
            requestCommodities(UploadConfig2.shopId);
        }
    }

    private void requestSuggest(String keywords) {
        // Cancelling first means only the reply for the newest keywords can reach the callback.
        cancelSuggest();
        startSuggest(keywords);
    }

    private void startSuggest(String keywords) {
        suggestAction = new SuggestRequest();
        suggestAction.setInfo(keywords);
        suggestAction.addListener2(callback);
        ActionController.execute(suggestAction);
    }

    private void requestCommodities(String shopIdStr) {
        cancelCommodity();
        startCommodityRequest(shopIdStr);
    }

    private void startCommodityRequest(String shopIdStr) {
        commodityAction = new CommodityListRequest(shopIdStr);
        commodityAction.setStartIndex(requestType);
        commodityAction.addListener2(callback);
        commodityAction.setShopId(shopIdStr);
        ActionController.execute(commodityAction);
    }

    /**
     * Clearing listeners as well as cancelling keeps a reply that is already on its way from
     * reaching DishCallback. Nulling the field makes a second call do nothing.
     */
    private void cancelCommodity() {
        if (commodityAction != null) {
            ActionController.cancel(commodityAction);
            commodityAction.clearListeners();
            commodityAction = null;
        }
    }

    private void cancelSuggest() {
        if (suggestAction != null) {
            ActionController.cancel(suggestAction);
            suggestAction.clearListeners();
            suggestAction = null;
        }
    }

    /**
     * For example, typing "t" sends a suggestion request for "t". Deleting back to an empty box,
     * as CommonUtils.isEmpty judges it, reloads the full commodity list.
     */
    private void onSearchTextChanged() {
        inputText = dishNameEdit.getText().toString();
        Logger.logMessage(inputText);
        if (CommonUtils.isEmpty(inputText)) {
            Logger.logMessage("startCommodityAction");
            requestCommodities(UploadConfig2.shopId);
        } else {
            Logger.logMessage("startSuggestAction");
            requestSuggest(inputText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Logger.logMessage("onItemClick");
        try {
            // The row's NamedItem comes from the tag that DishAdapter.getView sets on each bind.
            NamedItem dishBean = (NamedItem) view.getTag();
            // Rows without a name are ignored and the page stays open.
            if (dishBean == null || TextUtils.isEmpty(dishBean.name))
                return;
            Bundle bundle = new Bundle();
            if (dishBean != null && !TextUtils.isEmpty(dishBean.id)) {
                bundle.putString("commodityId", dishBean.id);
            }
            String dishName;
            // The synthetic row built by DishCallback starts with the "add" string and an opening
            // curly quote, e.g. add“tofu”. For that row the raw inputText is returned and
            // commodityId is overwritten with an empty string.
            if (dishBean.name.startsWith(getResources().getString(
                    R.string.add)
                    + "\u201c")) {
                dishName = inputText;
                bundle.putString("dishname", inputText);
                bundle.putString("commodityId", "");
            } else {
                dishName = dishBean.name;
                bundle.putString("dishname", dishBean.name);
            }
            CommonUtils.hideSoftInput(getActivity());
            // This setText also fires the text watcher and so starts one more request.
            dishNameEdit.setText(dishName);
            finishWithResult(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Close returns a null result, so no name is passed back.
        if (v == closeView) {
            CommonUtils.hideSoftInput(getActivity());
            finishWithResult(null);
        }

    }

    @Override
    public void onDestroyView() {
        Logger.logMessage("onDestroyView");
        // Pending requests are cancelled so their callbacks do not touch views after they are torn
        // down.
        cancelCommodity();
        cancelSuggest();
        if (dishNameEdit != null) {
            dishNameEdit.removeTextChangedListener(textWatcher);
        }
        super.onDestroyView();
    }

    /**
     * 菜名搜索结果adapter
     * 
     */
    class DishAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is read from the field at call time, so a list swapped in by DishCallback
            // shows after the next notifyDataSetChanged.
            return dishList.size();
        }

        @Override
        public Object getItem(int position) {
            return dishList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position; the item itself travels through the view tag.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NamedItem dishBean = (NamedItem) getItem(position);
            // Row views are recycled. The text and tag are reset on every bind, so onItemClick
            // always sees the item now shown in that row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_dishname, null);
            }

            TextView disnNameTextView = (TextView) convertView
                    .findViewById(R.id.txt_dishname);
            disnNameTextView.setText(dishBean.name);
            convertView.setTag(dishBean);
            return convertView;
        }

    }

    /**
     * 监听dish文本框的变化
     * 
     */
    private class DishTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Runs on every change, including changes made in code, and picks the request kind
            // from the whole current text.
            onSearchTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * 联想、菜名搜索监听
     * 
     */
    private class DishCallback extends ActionCallback {

        @Override
        public void onActionResult(BaseModel res, ActionParams params,
                HttpRequestTask action) {
            // A failure from either request shows a network-error toast and leaves the current
            // list unchanged.
            if (res instanceof FailureModel) {
                Toast.makeText(getActivity(), R.string.net_err,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The request type decides the model class the reply is cast to: ItemListModel for
            // commodities, ItemListPageModel for suggestions.
            if (action instanceof CommodityListRequest) {
                Logger.logMessage("CommoditysAction Callback");
                if (res.isSuccess()) {
                    ItemListModel model = (ItemListModel) res;

                    if (model.items != null) {
                        dishList = model.items;

                    } else {
                        dishList.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            if (action instanceof SuggestRequest) {
                Logger.logMessage("SuggestAction Callback");
                if (res.isSuccess()) {
                    ItemListPageModel model = (ItemListPageModel) res;

                    if (model.items != null) {
                        dishList = model.items;
                    } else {
                        dishList.clear();
                    }

                    // A suggestion reply with no items is replaced by a single row built from the
                    // trimmed input. For example, " tofu " gives add“tofu”, which onItemClick
                    // recognises by its prefix.
                    if (dishList != null && dishList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        dishList = new ArrayList<NamedItem>();
                        if (dishList.size() == 0) {
                            NamedItem b = new NamedItem();
                            Logger.logMessage(dishNameEdit.getText().toString()
                                    + ":8");
                            b.name = getString(R.string.add) + "\u201c"
                                    + inputText.trim() + "\u201d";
                            dishList.add(b);
                            adapter.notifyDataSetChanged();
                            Logger.logMessage(dishNameEdit.getText().toString()
                                    + ":9");
                        }
                    }

                }

            }

        }

    }

}
