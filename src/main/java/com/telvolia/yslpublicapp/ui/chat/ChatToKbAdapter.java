/*
 * Binds a list of KBArticle items to rows of the ym_topic_listitem layout, setting each title and
 * hiding each image view, with child views cached in a ViewHolder stored as the row's tag.
 * setGifImage and downloadImage form an image path: a bitmap comes from the ImageLoader memory
 * cache, else is decoded from a local jpg named by its GUID, else is fetched through
 * MCSWebDownLoadProvider. The download callback decodes the file, caches the bitmap under the GUID
 * and calls notifyDataSetChanged so the rows are drawn again.
 */
package com.telvolia.yslpublicapp.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 知识库文章列表适配器
 */
public class ChatToKbAdapter extends BaseAdapter {
	private Context context;
	private String imageDir;
	private String PreImageDownPath;
	private List<KBArticle> kblist;
	/**
	 * Checked by setGifImage to skip images already being fetched; the download callback removes
	 * the entry keyed by the GUID.
	 */
	private HashMap<String, String> doanloadGuids = new HashMap<String, String>();

	public ChatToKbAdapter(Context context, List<KBArticle> KB) {
		this.context = context;
		this.kblist = KB;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return kblist == null ? 0 : kblist.size();
	}

	@Override
	public Object getItem(int position) {
		return kblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		KBArticle kb = kblist.get(position);
		ViewHolder viewHolder;
		// Only new rows are inflated and have their child views looked up; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ym_topic_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.ymtopic_item_iv);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.ymtopic_title);
			convertView.setTag(viewHolder);// 将Holder存储到convertView中
		} else {

			viewHolder = (ViewHolder) convertView.getTag();// 从convertView中获取Holder
		}

		viewHolder.tv.setText(kb.getTitle());
		// Each row hides its image view, so only the title shows.
		viewHolder.iv.setVisibility(View.GONE);

		return convertView;
	}

	private void setGifImage(int position, ImageView gisImageView, String aName) {
		Bitmap image = ImageLoader.getInstance().getBitmapFromMemoryCache(aName);
		if (image == null) {
			// On a cache miss a GUID found in the map gets the ic_launcher background; otherwise
			// the local file is tried before any download.
			if (!doanloadGuids.containsValue(aName)) {
				File localImageFile = new File(imageDir, aName + ".jpg");
				if (localImageFile.exists()) {
					try {
						image = ImageLoader
								.decodeSampledBitmapFromResource(localImageFile
										.getAbsolutePath());
						if (image != null) {

							ImageLoader.getInstance().addBitmapToMemoryCache(aName,
									image);
							gisImageView.setImageBitmap(image);
						} else {
							// A local file that decodes to null is deleted and fetched again.
							localImageFile.delete();
							downloadImage(aName, PreImageDownPath);
						}
					} catch (OutOfMemoryError e) {
						gisImageView.setImageResource(R.drawable.company_logo);
					} catch (Exception e) {
					}

				} else {

					downloadImage(aName, PreImageDownPath);

				}

			} else {
				gisImageView.setBackgroundResource(R.drawable.ic_launcher);
			}

		} else {

			gisImageView.setImageBitmap(image);
		}
	}

	private void downloadImage(final String guidKey, String imageUrl) {

		Attachment att = new Attachment();
		// The download name is the base path followed by the GUID, with a jpg extension and the
		// GUID as the attachment id.
		att.setAttName(imageUrl + guidKey);
		att.setExtName("jpg");
		att.setGUID(guidKey);

		MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att,
				new MODCallback() {

					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// The GUID is removed whatever the outcome; on success obj is taken as the
						// file path to decode and cache before the adapter refreshes.
						doanloadGuids.remove(guidKey);
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							try {
								Bitmap image = ImageLoader
										.decodeSampledBitmapFromResource(obj
												.toString());
								ImageLoader.getInstance().addBitmapToMemoryCache(
										guidKey, image);
								ChatToKbAdapter.this.notifyDataSetChanged();
							} catch (OutOfMemoryError e) {

							} catch (Exception e) {
							}

						}
					}

					@Override
					public void onDownloadSize(int size) {

					}
				});

	}

	static class ViewHolder {
		public ImageView iv;
		public TextView tv;

	}
}
