/*
 * Builds and shows PopupWindow prompts and menus, and routes taps on them. Each show method
 * inflates or builds a view and registers this object as its click listener. It then stores the
 * new window in popupWindow, replacing the earlier one, and onClick and Dimiss act on that stored
 * window. Fixed buttons are handled by id in onClick. Menu buttons built by showActionWindow carry
 * their tab index as a tag, and that index is reported through PopClickListener. One instance
 * keeps the last window, listener, context and location type, so a show call must come before the
 * taps it serves.
 */
package com.telvolia.yslpublicapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.ui.LoginBaseActivity;
import com.telvolia.yslpublicapp.ui.RegisterActivity;

import java.util.ArrayList;

public class PopupWindowUtil implements OnClickListener {
    int width = 0;
    /**
     * Each show call overwrites this, and Dimiss and onClick dismiss only the window held here.
     */
    PopupWindow popupWindow;
    /**
     * Receives onClick(0) from bt_OK and the tab index from menu buttons. showRegisterPop does not
     * set it, so it keeps whatever an earlier call stored.
     */
    PopClickListener clicklistener;
    /**
     * Only showRegisterPop and showUpLoadPicPop assign this. onClick needs it to start the
     * register and login activities, whose buttons are wired in showRegisterPop.
     */
    Context context;
    /**
     * Read by getView and getButton to choose the Center styling, so it must be assigned before
     * the menu view is built.
     */
    LocationType locationtype;

    /**
     * The prompt is centered on the parent's window. It is the screen width less
     * Tools.dip2px(context2, 40) pixels wide and as tall as its content. Any exception while
     * inflating or showing is swallowed, so no popup appears.
     */
    public void showRegisterPop(View parent, Context context2) {
        try {
            context = context2;
            LayoutInflater inflater = (LayoutInflater) context2
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_toregister, null);
            view.findViewById(R.id.bt_Register).setOnClickListener(this);
            view.findViewById(R.id.bt_login).setOnClickListener(this);
            view.findViewById(R.id.bt_Cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(view,
                    Tools.GetMetrics(context2).widthPixels-Tools.dip2px(context2, 40), LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable, together with outside touch and focus, lets a tap outside the
            // window or the back key close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }

    }

    /**
     * bt_UP has no case in onClick, so its tap falls to the default branch. That branch parses the
     * view's tag as an int and passes it to clicklistener.
     */
    public void showUpLoadPicPop(View parent, Context context2,
                                 PopClickListener clicklistener) {
        try {
            this.clicklistener = clicklistener;
            context = context2;
            LayoutInflater inflater = (LayoutInflater) context2
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_uploadpic, null);
            view.findViewById(R.id.bt_UP).setOnClickListener(this);
            view.findViewById(R.id.bt_Cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(view,
                    Tools.GetMetrics(context2).widthPixels-Tools.dip2px(context2, 40), LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }
    }
    /**
     * With a null listener, bt_OK exits the app through MCApplication. Otherwise it forwards index
     * 0 and closes the window.
     */
    public void showLogoutPop(View parent, Context context2,
                                 PopClickListener clicklistener) {
        try {
            this.clicklistener = clicklistener;
            LayoutInflater inflater = (LayoutInflater) context2
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_logout, null);
            view.findViewById(R.id.bt_OK).setOnClickListener(this);
            view.findViewById(R.id.bt_Cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(view,
                    Tools.GetMetrics(context2).widthPixels-Tools.dip2px(context2, 40), LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Taps on ll_shopcar and ll_orderlist reach onClick's default branch, which reports each
     * view's tag as an index.
     */
    public void showCustomWindow(View parent, Context context,
                                 PopClickListener clicklistener) {
        try {
            this.clicklistener=clicklistener;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.intefralexchangelist_funshop, null);
            view.findViewById(R.id.ll_shopcar).setOnClickListener(this);
            view.findViewById(R.id.ll_orderlist).setOnClickListener(this);
            popupWindow = new PopupWindow(view,Tools.GetMetrics(context).widthPixels-Tools.dip2px(context, 40), LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * All three entries go through onClick's default branch, like the shop menu.
     */
    public void showPreViewWindow(View parent, Context context,
                                     PopClickListener clicklistener) {
        try {
            this.clicklistener=clicklistener;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.anonymitychildcaretips, null);
            view.findViewById(R.id.ll_addbaby).setOnClickListener(this);
            view.findViewById(R.id.ll_preview).setOnClickListener(this);
            view.findViewById(R.id.ll_maininfo_login).setOnClickListener(this);
            popupWindow = new PopupWindow(view,Tools.GetMetrics(context).widthPixels-Tools.dip2px(context, 40), LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a menu built from the given tabs, sized and positioned by the location type.
     */
    public void showActionWindow(View parent, Context context,
                                 ArrayList<DicDataItem> tabs, LocationType location,
                                 PopClickListener clicklistener) {
        try {
            this.clicklistener = clicklistener;
            // Stored before getView runs, because getView and getButton read it to pick the
            // backgrounds and button sizes.
            this.locationtype = location;
            int[] mLocation = new int[2];
            // The fixed dimension width is used only for AtLocation and DropDown. The Above
            // variants use half the screen and Center uses the screen width less
            // Tools.dip2px(context, 40).
            int popWidth = context.getResources().getDimensionPixelOffset(
                    R.dimen.popupWindow_width);
            // mLocation[1] is the parent's top edge in screen pixels, the base for the AtLocation
            // and Above y positions.
            parent.getLocationOnScreen(mLocation);
            View view = getView(context, tabs);
            switch (location) {
                case Above:
                case Above0:
                case Above1:
                    this.popupWindow = new PopupWindow(view,
                            Tools.GetMetrics(context).widthPixels/2,
                            LayoutParams.WRAP_CONTENT);
                    break;
                case Center:
                    this.popupWindow = new PopupWindow(view,
                            Tools.GetMetrics(context).widthPixels-Tools.dip2px(context, 40), LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    this.popupWindow = new PopupWindow(view, popWidth,
                            LayoutParams.WRAP_CONTENT);
                    break;

            }
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.menushow);

            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // This puts the window's right edge one margin in from the display edge. For example,
            // a 1080-pixel display, a 400-pixel popup and a 30-pixel margin give x = 650, so the
            // right edge is at 1050. Only AtLocation uses it.
            int xPos = (int) (windowManager.getDefaultDisplay().getWidth()
                    - popupWindow.getWidth() - context.getResources()
                    .getDimension(R.dimen.popupWindow_margin));
            switch (location) {
                case AtLocation:
                    // The top edge sits 10 pixels below the parent's bottom edge.
                    popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xPos,
                            mLocation[1] + parent.getHeight() + 10);
                    break;
                case DropDown:
                    popupWindow.showAsDropDown(parent,
                            -(parent.getWidth() / 2), 0);
                    break;
                case Above:
                    // This raises the window by the parent's height plus 15 for each tab. For
                    // example, a parent at y = 1000 that is 40 pixels high, with 3 tabs, gives y =
                    // 1000 - 55 * 3 = 835. At x = width/4 the half-width window is centered, 270
                    // to 810 on a 1080 display.
                    popupWindow.showAtLocation(parent,Gravity.NO_GRAVITY, windowManager.getDefaultDisplay().getWidth()/4,mLocation[1]-(parent.getHeight()+15)*tabs.size());
                    break;
                case Center:
                    popupWindow.showAtLocation(parent,Gravity.CENTER, 0,0);
                    break;
                case Above0:
                    // Same height as Above, but aligned to the left half of the screen.
                    popupWindow.showAtLocation(parent,Gravity.NO_GRAVITY, 0,mLocation[1]-(parent.getHeight()+15)*tabs.size());
                    break;
                case Above1:
                    // Same height as Above, but starting at mid-screen so the window fills the
                    // right half.
                    popupWindow.showAtLocation(parent,Gravity.NO_GRAVITY, windowManager.getDefaultDisplay().getWidth()/2,mLocation[1]-(parent.getHeight()+15)*tabs.size());
                    break;
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Dismisses only a window that is still showing. popupWindow stays null until a show method
     * has run.
     */
    public void Dimiss()
    {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @SuppressLint("NewApi")
    private View getView(Context context, ArrayList<DicDataItem> tabs) {
        // The vertical layout alternates buttons and dividers with no divider after the last
        // button. Three tabs give button, divider, button, divider, button, so n tabs give 2n - 1
        // children.
        LinearLayout layout = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        layout.setAlpha(50);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Center menus get the popbg background and every other location gets pdt_search_bottom,
        // matching the button styles in getButton.
        if(locationtype==LocationType.Center)
            layout.setBackgroundResource(R.drawable.popbg);
        else
            layout.setBackgroundResource(R.drawable.pdt_search_bottom);
        for (int i = 0; i < tabs.size(); i++) {
            // 添加Menu按钮
            if (i != tabs.size() - 1) {
                String name = tabs.get(i).getName();
                Button btn = getButton(context, name, i);
                TextPaint tp = btn.getPaint();
                tp.setFakeBoldText(true);
                ImageView img = getImageView(context);
                layout.addView(btn);
                layout.addView(img);
            } else {
                String name = tabs.get(i).getName();
                Button btn = getButton(context, name, i);
                TextPaint tp = btn.getPaint();
                tp.setFakeBoldText(true);
                layout.addView(btn);
            }

        }

        return layout;
    }

    private Button getButton(Context context, String text, int i) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextColor(context.getResources().getColor(R.color.btn_textcolor));
        // The index stored here is what onClick's default branch parses and passes to
        // clicklistener.onClick.
        btn.setTag(i);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        // Center buttons fill the width, use 16 sp text and have margins of 20 pixels above and 10
        // below. Other locations keep wrap-content buttons with the funbt_bg background.
        if(locationtype==LocationType.Center) {
            btn.setBackgroundResource(R.drawable.bg_btn);
            btn.setTextSize(16);
            params = new LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 10);
        }else
            btn.setBackgroundResource(R.drawable.funbt_bg);
        btn.setOnClickListener(this);
        btn.setLayoutParams(params);
        return btn;
    }

    private static ImageView getImageView(Context context) {
        ImageView img = new ImageView(context);
        img.setBackgroundResource(R.drawable.pdt_div);
        img.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return img;
    }

    @Override
    public void onClick(View v) {
        // Known ids are handled first. Every other view, such as menu buttons and custom layout
        // entries, reaches the default branch.
        switch (v.getId()) {
            case R.id.bt_OK:
                if(clicklistener==null)
                {
                    // With no listener, confirming exits through MCApplication and does not
                    // dismiss the window first.
                    MCApplication.getInstance().exit();
                }else {
                    clicklistener.onClick(0);
                    popupWindow.dismiss();
                }
                break;
            case R.id.bt_Cancel:
                popupWindow.dismiss();
                break;
            case R.id.bt_Register:
                Intent intent = new Intent();
                intent.setClass(context,RegisterActivity.class);
                // Both the register and login intents carry "third" = 1 and use the context saved
                // by showRegisterPop.
                intent.putExtra("third",1);
                context.startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.bt_login:
                Intent intent1 = new Intent();
                intent1.setClass(context,LoginBaseActivity.class);
                intent1.putExtra("third",1);
                context.startActivity(intent1);
                popupWindow.dismiss();
                break;
            default:
                // The view's tag must hold an integer string. getButton stores the tab index, so a
                // menu tap reports its position in tabs.
                clicklistener.onClick(Integer.parseInt(v.getTag().toString()));
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * The index is the tapped tab's position for showActionWindow menus and 0 for bt_OK.
     */
    public interface PopClickListener {
        void onClick(int index);
    }

    /**
     * Selects both width and placement in showActionWindow. AtLocation and DropDown use the
     * dimension width, the three Above variants use half the screen above the parent, and Center
     * uses a centered wide window with distinct styling.
     */
    public enum LocationType {
        AtLocation, DropDown, Above
        , Center, Above0, Above1;
    }
}
