/*
 * Builds list rows for sales-order lines, each showing product name, price, quantity and a product
 * image identified by a GUID. getExView binds the text and a placeholder, then passes the GUID to
 * setGifImage. setGifImage looks in the shared ImageLoader memory cache first, then for a GUID.jpg
 * file in imageDir, and only then starts a download through MCSWebDownLoadProvider. setGifImage
 * and the download callback share doanloadGuids: a GUID is added before its download starts and
 * removed when the callback fires, so a GUID already in flight is not requested again. A
 * successful download puts the bitmap in the memory cache and calls notifyDataSetChanged, so the
 * next bind finds it there.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.SalesOrderDetail;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EShopOrderProductAdapter extends AdapterBase<SalesOrderDetail> {
    /**
     * Set of GUIDs being downloaded: the key and the value are both the GUID, and lookups use
     * containsValue, which scans every entry.
     */
    private HashMap<String, String> doanloadGuids = new HashMap<String, String>();
    private Context context;

    public EShopOrderProductAdapter(Context context,
                                    String _PreImageDownPath,
                                    String dir,
                                    ArrayList<SalesOrderDetail> _listgifts) {
        this.context = context;
        imageDir = dir;
        PreImageDownPath = _PreImageDownPath;
        setList(_listgifts);
    }

    /**
     * Empty, so this adapter adds no behavior for this hook.
     */
    @Override
    protected void onReachBottom() {

    }

    /**
     * Holds the row's child views in the convertView tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView giftImage;
        TextView giftName, tv_points, tv_count;
        LinearLayout ll_gift1, ll_gift2;
    }

    /**
     * imageDir holds downloaded images as <GUID>.jpg and is also the download target.
     * PreImageDownPath is put in front of the GUID to form the attachment name, e.g. prefix "p/"
     * and GUID "ab" give "p/ab".
     */
    private String imageDir, PreImageDownPath;

    /**
     * 设置礼品图片
     *
     * @param position
     * @param gisImageView
     * @param imageGUID
     */
    private void setGifImage(final int position,
                             final ImageView gisImageView,
                             final String imageGUID) {
        // A memory-cache hit skips disk and network entirely.
        Bitmap image = ImageLoader.getInstance().getBitmapFromMemoryCache(imageGUID);
        if (image == null) {
            // While this GUID is still downloading, disk and network are left alone. The view
            // keeps the placeholder image set in getExView, and only its background changes.
            if (!doanloadGuids.containsValue(imageGUID)) {
                File localImageFile = new File(imageDir, imageGUID + ".jpg");
                if (localImageFile.exists()) {
                    try {
                        image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
                        if (image != null) {
                            ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID, image);
                            gisImageView.setImageBitmap(image);
                        } else {
                            // A file that exists but decodes to null is deleted and fetched again.
                            localImageFile.delete();
                            downloadImage(imageGUID, PreImageDownPath);
                        }
                    } catch (OutOfMemoryError oome) {
                        // Running out of memory while decoding leaves the row on the company logo.
                        // Any other exception is swallowed and the placeholder stays.
                        gisImageView.setImageResource(R.drawable.company_logo);
                    } catch (Exception e) {

                    }
                } else {
                    // There is no memory or disk copy, so a download starts. The row keeps the
                    // placeholder until the callback refreshes the list.
                    downloadImage(imageGUID, PreImageDownPath);
                }

            } else {
                gisImageView.setBackgroundResource(R.drawable.ic_launcher);
            }
        } else {
            gisImageView.setImageBitmap(image);
        }
    }

    private void downloadImage(final String guidKey,
                               String imageUrl) {
        Attachment att = new Attachment();
        att.setAttName(imageUrl + guidKey);
        att.setExtName("jpg");
        att.setGUID(guidKey);
        // The GUID is marked as in flight before the request starts, so a rebind during the
        // download finds it in doanloadGuids.
        doanloadGuids.put(guidKey, guidKey);
        MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {

            @Override
            public void execute(DONERESULT.ERRORCODE errcode,
                                Object obj) {
                // Cleared on every result, success or not, so a failed GUID is tried again on a
                // later bind.
                doanloadGuids.remove(guidKey);
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    try {
                        // obj.toString() is decoded as a file path, the same way the local file is
                        // decoded in setGifImage.
                        Bitmap image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
                        ImageLoader.getInstance().addBitmapToMemoryCache(guidKey, image);
                        // Rebinding every row lets getExView pick the new bitmap from the memory
                        // cache. Decode failures are swallowed and the placeholder stays.
                        EShopOrderProductAdapter.this.notifyDataSetChanged();
                    } catch (Exception | OutOfMemoryError e) {

                    }
                }
            }

            @Override
            public void onDownloadSize(int size) {

            }
        });
    }

    @Override
    protected View getExView(final int position,
                             View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent ViewGroup, so the row is not attached to the list here.
            convertView = LayoutInflater.
                    from(context).
                    inflate(R.layout.myordergift_item, null);
            viewHolder = new ViewHolder();
            viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
            viewHolder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            viewHolder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.giftName.setText(getList().get(position).getProductName());
        // The price gets a 元 suffix and the quantity an "x" prefix.
        viewHolder.tv_points.setText(getList().get(position).getPrice() + "元");
        viewHolder.tv_count.setText("x" + getList().get(position).getBookQuantity());
        // Reset to the placeholder on every bind, because a recycled view may still show the
        // previous row's image.
        viewHolder.giftImage.setImageResource(R.drawable.company_logo);
        // Rows whose GUID is the all-zero value skip loading and keep the placeholder.
        // getImageGUID() must not be null, because equals is called on it.
        if (!getList().get(position).
                getImageGUID().
                equals("00000000-0000-0000-0000-000000000000")) {
            setGifImage(position,
                    viewHolder.giftImage,
                    getList().get(position).getImageGUID());
        }
        return convertView;
    }
}
