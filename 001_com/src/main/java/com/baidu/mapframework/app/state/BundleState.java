package com.baidu.mapframework.app.state;

import android.os.Bundle;

/** State an object keeps in a Bundle across page recreation. */
public interface BundleState {
	void restoreState(Bundle bundle);

	void saveState(Bundle bundle);
}
