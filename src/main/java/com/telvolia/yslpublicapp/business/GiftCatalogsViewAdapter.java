/*
 * Binds each gift catalog to a row showing a shortened name and an image. The image is set in a
 * fixed order: first the company logo placeholder, then the allproduct drawable for the catalog
 * whose ID is "0", then ImageTool.setGifImage for any GUID that is not all zeros.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.GiftCatalog;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.util.ArrayList;

public class GiftCatalogsViewAdapter extends AdapterBase<GiftCatalog> {

    private Context context;
    private String dir;

    public GiftCatalogsViewAdapter(Context context,
                                   ArrayList<GiftCatalog> _list,
                                   String _dir) {
        this.context = context;
        dir = _dir;
        setList(_list);
    }

    @Override
    protected View getExView(int position,
                             View convertView,
                             ViewGroup parent) {
        // The inflater is fetched from the context on every bind.
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.intefralexchangedir_item, null);
            holder.iv_pdtview = (ImageView) convertView.findViewById(R.id.iv_pdtview);
            holder.tv_pdtname = (TextView) convertView.findViewById(R.id.tv_pdtname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder goes first on every bind, so a recycled row does not keep another
        // catalog's image.
        holder.iv_pdtview.setImageResource(R.drawable.company_logo);
        String catalogname = getList().get(position).getName();
        // Text from the first "(" on is cut only when "(" is not the first character: "Toys(12)"
        // becomes "Toys", while "(new)Toys" stays whole because indexOf returns 0. getName() must
        // be non-null.
        if (catalogname.indexOf("(") > 0) {
            catalogname = catalogname.substring(0, catalogname.indexOf("("));
        }
        holder.tv_pdtname.setText(catalogname);
        // The catalog with ID "0" gets the allproduct drawable. Because this runs after the
        // placeholder, it takes the placeholder's place.
        if (getList().get(position).getID().equals("0")) {
            holder.iv_pdtview.setImageResource(R.drawable.allproduct);
        }
        // Rows with the all-zero GUID keep whatever drawable the steps above set. Other rows hand
        // dir and the GUID to ImageTool.
        if (!getList().get(position).
                getImageGUID().
                equals("00000000-0000-0000-0000-000000000000")) {
            ImageTool.
                    setGifImage(dir,
                            holder.iv_pdtview,
                            getList().get(position).getImageGUID());
        }
        return convertView;
    }

    /**
     * Empty, so this adapter adds no behavior for this hook.
     */
    @Override
    protected void onReachBottom() {

    }

    /**
     * Child views cached in the row's tag for reuse.
     */
    static class ViewHolder {
        public ImageView iv_pdtview;
        public TextView tv_pdtname;
    }

}
