package com.telvolia.yslpublicapp.onekeyshare;

import java.util.HashMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Collects the share content and shows a panel of platforms; the chosen platform receives the
 * content as Platform.ShareParams (keys named after the setters), after the customize callback.
 * With setPlatform and setSilent the content goes to that platform without the panel.
 */
public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, SinaWeibo.NAME, QQ.NAME };

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private int notificationIcon;
	private String notificationTitle;
	private String platform;
	private boolean silent;
	private boolean shareFromQQAuthSupport;
	private boolean dialogMode;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setInstallUrl(String installUrl) {
		params.put("installUrl", installUrl);
	}

	public void setExecuteUrl(String executeUrl) {
		params.put("executeUrl", executeUrl);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareFromQQAuthSupport(boolean support) {
		shareFromQQAuthSupport = support;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		if (platform != null && silent) {
			share(context, platform);
			return;
		}
		final String[] names = platform != null ? new String[] { platform } : PLATFORMS;
		new AlertDialog.Builder(context).setTitle(notificationTitle)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, names[which]);
					}
				}).show();
	}

	private void share(final Context context, String name) {
		Platform plat = ShareSDK.getPlatform(context, name);
		if (plat == null) {
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams(params);
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		plat.share(sp);
	}
}
