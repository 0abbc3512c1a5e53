package com.baidu.baidumaps.common.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.components.uploadpic.fragment.ChoosePhotoFragment;
import com.baidu.components.uploadpic.util.IntentKeys;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;

/** Opens the photo upload component for one place (shop id = POI uid); no place type gives "none_place". */
public class PicUploadLauncher {
    public static void launch(String uid, String placeType) {
        Bundle bundle = new Bundle();
        bundle.putString(IntentKeys.KEY_BDUSS, AccountUtils.cachedBduss);
        bundle.putString(IntentKeys.KEY_SHOP_ID, uid);
        bundle.putString(IntentKeys.KEY_PLACE_TYPE, TextUtils.isEmpty(placeType) ? "none_place" : placeType);
        TaskManagers.get().startPage(TaskManagers.get().getContext(), ChoosePhotoFragment.class.getName(), bundle);
    }
}
