/*
 * Binds comments to rows showing the commenter's avatar, name, time and content. A tap on a row's
 * content area is reported through OnReplyClickListener with that row's position. Content that
 * starts with 回复 and contains an ASCII colon gets the text between those two markers colored with
 * btn_textcolor, built as a SpannableString before it is set on the row. Avatars start as the
 * company logo and are passed to ImageTool.setGifImage with dir unless their GUID is all zeros.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.KBComment;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.util.ArrayList;

public class KbCommentAdapter extends AdapterBase<KBComment> {

    private Context context;
    private String dir;

    /**
     * Gets the position of a tapped row. It must be non-null, because onClick calls it without a
     * check.
     */
    private OnReplyClickListener replyclick;

    public KbCommentAdapter(Context context,
                            ArrayList<KBComment> _list,
                            String _dir,
                            OnReplyClickListener clicklistener) {
        this.context = context;
        dir = _dir;
        setList(_list);
        replyclick = clicklistener;
    }

    @Override
    protected View getExView(final int position,
                             View convertView,
                             ViewGroup parent) {
        // The inflater is fetched from the context on every bind.
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.childcaretips_commentitem, null);
            holder.iv_pdtview = (ImageView) convertView.findViewById(R.id.iv_babypic);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_inserttime = (TextView) convertView.findViewById(R.id.tv_inserttime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on every bind, replacing the earlier listener, so a recycled view reports the
        // position it is bound to now rather than the one it was first created for.
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyclick.onClickSet(position);
            }
        });
        SpannableString ss1 = new SpannableString(getList().get(position).getContent());
        // Coloring applies only when the content begins with 回复 and has ":" after it. A full-width
        // colon does not match.
        if (getList().get(position).getContent().indexOf("回复") == 0

                &&
                getList().get(position).getContent().
                        indexOf(":") > 0) {
            int namecololr = context.getResources().
                    getColor(R.color.btn_textcolor);

            // Because 回复 is at index 0, this equals the colon's index. The span runs from 2, just
            // past the two-character 回复, up to the colon, e.g. "回复Ann:hi" has ":" at 5, so "Ann"
            // (indices 2 to 4) is colored.
            int userlength =
                    getList().get(position).getContent().
                            indexOf(":") -
                            getList().get(position).getContent().
                                    indexOf("回复");
            ss1.setSpan(new ForegroundColorSpan(namecololr),
                    2,
                    userlength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The placeholder is reset before the avatar GUID check, so a recycled row does not show
        // another commenter's avatar.
        holder.iv_pdtview.setImageResource(R.drawable.company_logo);
        // Avatars whose GUID is all zeros keep the placeholder. getCommentUserImageGUID() must be
        // non-null.
        if (!getList().get(position).
                getCommentUserImageGUID().
                equals("00000000-0000-0000-0000-000000000000")) {
            ImageTool.
                    setGifImage(dir,
                            holder.iv_pdtview,
                            getList().get(position).getCommentUserImageGUID());
        }
        holder.tv_name.setText(getList().get(position).getCommentUser());
        // The spanned text is set, not the raw string, so any name coloring appears.
        holder.tv_content.setText(ss1);
        holder.tv_inserttime.setText(getList().get(position).getCommentTime());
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
        public LinearLayout ll_content;
        public TextView tv_name, tv_content, tv_inserttime;
    }

    /**
     * Callback given the adapter position of a row whose content area was tapped.
     */
    public interface OnReplyClickListener {

        public void onClickSet(final int position);
    }

}
