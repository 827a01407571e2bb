/*
 * Single-method callback that is handed a Platform and its ShareParams for adjustment.
 */
package com.telvolia.yslpublicapp.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
