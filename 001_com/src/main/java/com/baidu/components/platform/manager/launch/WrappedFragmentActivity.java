package com.baidu.components.platform.manager.launch;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.baidu.baidumaps.BackgroundActivity;
import com.baidu.components.platform.manager.ComponentConstants;

/**
 * The activity a component's pages see: the component's resources, assets and class loader over
 * the host activity, to which everything else goes. It is never started by the system, so it is
 * not finishing while its host ends (ApkLoader keeps it and its class loader); the host can be
 * swapped with setWrappedFragmentActivity.
 */
public class WrappedFragmentActivity extends FragmentActivity {
	private FragmentActivity host;
	private final MutableContextWrapper base;
	private final AssetManager assets;
	private final ClassLoader classLoader;
	private final Resources resources;

	public WrappedFragmentActivity(FragmentActivity host, AssetManager assets, String packageName,
			ClassLoader classLoader) {
		this.host = host;
		this.assets = assets;
		this.classLoader = classLoader;
		// the host is null when a load completes after the last task ended: the app's context
		// stands in until the next task takes it (isBackGroundActivity)
		Context context = host != null ? host : ComponentConstants.appContext;
		base = new MutableContextWrapper(context);
		attachBaseContext(base);
		Resources hostRes = context.getResources();
		resources = assets == null ? null
				: new Resources(assets, hostRes.getDisplayMetrics(), hostRes.getConfiguration());
	}

	public boolean initSuccess() {
		return resources != null && classLoader != null;
	}

	public boolean isBackGroundActivity() {
		return host == null || host instanceof BackgroundActivity;
	}

	public void setWrappedFragmentActivity(FragmentActivity host, String packageName) {
		this.host = host;
		base.setBaseContext(host);
	}

	public FragmentActivity getWrappedActivity() {
		return host;
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	@Override
	public AssetManager getAssets() {
		return assets;
	}

	@Override
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public void finish() {
		host.finish();
	}

	@Override
	public Window getWindow() {
		return host.getWindow();
	}

	@Override
	public void startActivity(Intent intent) {
		host.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		host.startActivityForResult(intent, requestCode);
	}
}
