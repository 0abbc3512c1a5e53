/*
 * Debug page that lets a tester pick one registered component and drive the component platform
 * against it. A single-choice dialog over ComponentRegistry sets the shared selectedComponent
 * field, and the per-component buttons hand it to the launcher, update controller, downloader,
 * uninstaller or enable switch. Those buttons refuse to act until a component is chosen, and
 * launch, update, download and install also stop on a disabled one. Results surface as toasts, log
 * lines or standard output rather than return values. Views are bound once the layout is inflated,
 * in onViewCreated.
 */
package com.baidu.components.platform.message.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.status.CloudComponentConfig;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentCopier;
import com.baidu.components.platform.manager.component.ComponentInitController;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.uninstall.ComponentUninstaller;
import com.baidu.components.platform.manager.update.ComponentDownloadListener;
import com.baidu.components.platform.manager.update.ComponentUpdateController;
import com.baidu.components.platform.manager.update.download.UpdateListener;
import com.baidu.components.platform.manager.util.ToastHandler;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 组件平台调试界面
 */
public class ComPlatformTestPage extends BasePage implements ComponentConstants {
    /**
     * Each button field below is looked up in bindViews, which gives every one a click listener
     * except comDetailButton, which is hidden instead.
     */
    private Button platformButton;
    private Button enableButton;
    private Button disableButton;
    private Button chooseComButton;
    private Button initStatusButton;
    private Button clearComButton;
    private Button installComButton;
    private Button uninstallComButton;
    private Button downloadComButton;
    private Button updateComButton;
    private Button launchComButton;
    private Button comDetailButton;
    private Button reloadAssetsButton;
    /**
     * Shows the toString of the component picked in the dialog, replaced on each new pick.
     */
    private TextView componentDetailText;
    private TextView selectedComIdText;
    /**
     * Component chosen in the dialog; it is null until the first pick, and every per-component
     * handler checks it before use. The download handler replaces it with a fresh registry lookup
     * by ID.
     */
    private ComponentConfig selectedComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to supply layout parameters
        // for the root view.
        return inflater.inflate(R.layout.com_platform_test_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets are looked up only here, so each time the view is created the fields are rebound
        // to the new widgets.
        bindViews(view);
    }

    /**
     * Looks up every widget by ID and attaches one anonymous listener per button; each lookup must
     * find its view, since the listeners are set without a null check.
     */
    @SuppressLint("NewApi")
    private void bindViews(View view) {
        componentDetailText = (TextView) view.findViewById(R.id.txt_com_detail);
        selectedComIdText = (TextView) view.findViewById(R.id.txt_select_com_id);
        reloadAssetsButton = (Button) view.findViewById(R.id.btn_reload_assets);
        chooseComButton = (Button) view.findViewById(R.id.btn_choose_com);
        comDetailButton = (Button) view.findViewById(R.id.btn_com_detail);
        launchComButton = (Button) view.findViewById(R.id.btn_launch_com);
        downloadComButton = (Button) view.findViewById(R.id.btn_download_com);
        updateComButton = (Button) view.findViewById(R.id.btn_update_com);
        uninstallComButton = (Button) view.findViewById(R.id.btn_uninstall_com);
        platformButton = (Button) view.findViewById(R.id.btn_platform);
        enableButton = (Button) view.findViewById(R.id.btn_enable);
        disableButton = (Button) view.findViewById(R.id.btn_disable);
        installComButton = (Button) view.findViewById(R.id.btn_install_com);
        clearComButton = (Button) view.findViewById(R.id.btn_clear_com);
        initStatusButton = (Button) view.findViewById(R.id.btn_init_status);

        reloadAssetsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new ComponentCopier is created for each click, and the page reads no result
                // from the copy.
                new ComponentCopier().startCopy();
            }
        });
        chooseComButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // All registered components, kept final so the dialog callback can map the tapped
                // row index back to the entry at the same position.
                final ArrayList<ComponentConfig> al = ComponentRegistry.getInstance().getAll();
                ArrayList<String> als = new ArrayList<String>();
                for (ComponentConfig componentInfo : al) {
                    // One label is added per component in list order, so label i always describes
                    // al.get(i).
                    als.add(componentInfo.getName() + "; canInstall:" + componentInfo.isCanInstall() + "; updateUrl:" + componentInfo.getUpdateFileUrl() + "; canUpdate" + componentInfo.isUpdate());
                }
                final String[] arr = als.toArray(new String[al.size()]);
                // Row 0 is pre-checked, but selectedComponent changes only when a row is actually
                // tapped; the positive and negative buttons have no listener of their own. With no
                // registered components the list is empty.
                new AlertDialog.Builder(getActivity()).setTitle("请选择组件").setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row position; for example, tapping the third row
                        // selects al.get(2).
                        selectedComponent = al.get(which);
                        // 显示详情
                        componentDetailText.setText(selectedComponent.toString());
                        // Dismissing on tap makes a single tap both select and confirm.
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
            }
        });
        // 组件详情
        comDetailButton.setVisibility(View.GONE);
        launchComButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // First of the two guards shared with update, download and install: a selection is
                // required, then the component must be enabled.
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }

                if (!selectedComponent.isEnable()) {
                    ToastHandler.showShortToast("componentinfo is disbale");
                    return;
                }

                // Native components go through ComponentManager with a null second argument. Any
                // other component opens PoiListPage with PlaceType set to scope rather than
                // launching the component itself.
                if (selectedComponent.isNative()) {
                    ComponentManager.getInstance().launchComponentInfo(selectedComponent,
                            null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("PlaceType", "scope");
                    TaskManagers.get().startPage(getActivity(), PoiListPage.class.getName(), bundle);
                }

            }
        });
        // 更新组件
        updateComButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }

                if (!selectedComponent.isEnable()) {
                    ToastHandler.showShortToast("componentinfo is disbale");
                    return;
                }
                // Requests an update for the selected component; the listener passed here leaves
                // both status and progress callbacks empty.
                ComponentUpdateController.getInstance().requestComponentUpdate(selectedComponent, new UpdateListener() {

                    @Override
                    public void onStatusChanged(UpdateListener.Status status) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
        });
        downloadComButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the component from the registry by its ID so the URL, zip path and MD5
                // below come from the current registry entry; the null check that follows also
                // covers a lookup that returns null.
                if (selectedComponent != null) {
                    selectedComponent = ComponentRegistry.getInstance().findComponent(selectedComponent.getId());
                }
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }

                if (!selectedComponent.isEnable()) {
                    ToastHandler.showShortToast("componentinfo is disbale");
                    return;
                }

                // The download target is the component's old zip path, and the current MD5 is
                // passed alongside the update URL.
                String downloadFilePath = selectedComponent.getOldZipPath();
                ComponentUpdateController.getInstance().downloadComponent(
                        selectedComponent.getUpdateFileUrl(), downloadFilePath, selectedComponent.getCurrentMd5(),
                        new ComponentDownloadListener(selectedComponent.getId()) {
                            @Override
                            public void onStatusChanged(UpdateListener.Status status) {
                                // The superclass handler runs first so ComponentDownloadListener's
                                // own handling for this component ID is kept.
                                super.onStatusChanged(status);
                                // The checks are separate ifs rather than else-if, so
                                // UPDATE_SUCCESS reaches both success blocks below and shows two
                                // toasts in turn.
                                if (status == UpdateListener.Status.NoNeedToUpdate) {
                                    com.baidu.components.platform.manager.util.Logger.logMessage("没必要下载");
                                }
                                if (status == UpdateListener.Status.UPDATE_SUCCESS) {
                                    ToastHandler.showShortToast("download ok wait for checkMd5");
                                }
                                if (status == UpdateListener.Status.UPDATE_SUCCESS) {
                                    com.baidu.components.platform.manager.util.Logger.logMessage("下载完成");
                                    ToastHandler.showShortToast("checkMd5 ok");
                                }
                                // Any status whose isFailure is true is toasted in its string
                                // form, covering every failure kind in one branch.
                                if (status.isFailure()) {
                                    ToastHandler.showShortToast(status.toString());
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                // Logged on each progress callback, with no toast.
                                com.baidu.components.platform.manager.util.Logger.logMessage("progress : " + progress);
                            }
                        });
            }
        });
        // 卸载组件
        uninstallComButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }
                // Needs only a selection, not an enabled component, and selectedComponent keeps
                // referring to the removed entry afterwards.
                ComponentUninstaller.getInstance().uninstall(selectedComponent.getId());
            }
        });

        // 从云控制获取组件的开关状态
        platformButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints each registered component's cloud-controlled switch to standard output,
                // not to the screen; nothing is changed.
                Iterator<ComponentConfig> iterator = ComponentRegistry.getInstance().getAll().iterator();
                while (iterator.hasNext()) {
                    ComponentConfig com = iterator.next();
                    System.out.println(com.getId() + " 云控制为 " + CloudComponentConfig.getInstance().isEnabled(com));
                }
            }
        });

        // Enable and disable check only for a selection, not the enabled flag, so they are the way
        // to switch a disabled component back on for the guarded buttons.
        enableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }
                // 设为已开启
                selectedComponent.applyEnable(true);
                // The toast shows getEmptyValue() after the change; a selection is required
                // before applyEnable.
                ToastHandler.showShortToast(selectedComponent.getEmptyValue());
            }
        });
        disableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }
                // 设为已禁用
                selectedComponent.applyEnable(false);
                ToastHandler.showShortToast(selectedComponent.getEmptyValue());
            }
        });
        // 安装组件
        installComButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install applies the selection and enabled guards, then also requires
                // isCanInstall to be true.
                if (selectedComponent == null) {
                    ToastHandler.showShortToast("please select component first");
                    return;
                }

                if (!selectedComponent.isEnable()) {
                    ToastHandler.showShortToast("componentinfo is disbale");
                    return;
                }

                if (!selectedComponent.isCanInstall()) {
                    ToastHandler.showShortToast("componentinfo can not install");
                    return;
                }

            }
        });
        // 清空组件
        clearComButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 显示组件初始化的状态
        initStatusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map is reported as every component having finished init; otherwise each
                // entry is listed on its own line.
                if (!ComponentInitController.getInstance().isComponentMapEmpty()) {
                    Map<String, Integer> map = ComponentInitController.getInstance().getComponentMap();

                    StringBuilder sb = new StringBuilder();
                    // Raw types are used, so key and value come out as Object and are printed by
                    // string concatenation; for example, an entry with key A and value 2 gives the
                    // line "id: A status: 2".
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Object key = entry.getKey();
                        Object val = entry.getValue();
                        sb.append("id: " + key);
                        sb.append(" status: " + String.valueOf(val));
                        sb.append("\n");
                    }

                    // All lines go into a single short toast.
                    ToastHandler.showShortToast(sb.toString());
                } else {
                    ToastHandler.showShortToast("all com init ok.");
                }

            }
        });
    }

    /**
     * 打开打车首页
     */
    void openTaxiPage() {
        // Opens the taxi category page first, then asks ComponentManager to launch that category
        // with logging and queries whether it is available.
        TaskManagers.get().startPage(getActivity(), PageCategory.TAXI, null, null, null);

        ComponentManager.getInstance().launchCategoryWithLog(PageCategory.TAXI);

        ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI);
    }
}
