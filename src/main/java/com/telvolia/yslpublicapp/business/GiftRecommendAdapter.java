/*
 * Binds recommended gifts to rows showing a shortened name, the exchange points and an image. The
 * company logo is set as a placeholder on every bind. ImageTool.setGifImage is called only for
 * gifts whose GUID is not all zeros, and it is given dir as the image folder.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GiftRecommendAdapter extends AdapterBase<Gift> {
    private Context context;
    private String dir;

    public GiftRecommendAdapter(Context context,
                                ArrayList<Gift> _list,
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
            convertView = layoutInflater.inflate(R.layout.giftrm_item, null);
            holder.iv_pdtview = (ImageView) convertView.findViewById(R.id.iv_pdtview);
            holder.tv_pdtname = (TextView) convertView.findViewById(R.id.tv_pdtname);
            holder.giftslist_actpoints = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset to the placeholder so a recycled row does not keep another gift's image.
        holder.iv_pdtview.setImageResource(R.drawable.company_logo);
        String catalogname = getList().get(position).getName();
        // Text from the first "(" on is removed only when "(" is not at index 0: "Cup(2)" shows
        // "Cup", "(new)Cup" stays whole.
        if (catalogname.indexOf("(") > 0) {
            catalogname = catalogname.substring(0, catalogname.indexOf("("));
        }
        holder.tv_pdtname.setText(catalogname);
        // "#.###" keeps up to three decimals and drops trailing zeros: 12.5 shows as 12.5, 10.0 as
        // 10, 3.14159 as 3.142. The result sits between a label prefix and a 分 suffix.
        DecimalFormat formatter = new DecimalFormat("#.###");
        holder.giftslist_actpoints.setText("兑换分值:" +
                formatter.format(getList().get(position).getActPoints()) + "分 ");
        // Gifts with the all-zero GUID keep the placeholder. getImageGUID() must not be null,
        // because equals is called on it.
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
        public TextView tv_pdtname, giftslist_actpoints;
    }

}
