/*
 * Popup window for the floating menu that reports taps on its item views as menu ids to a listener
 * and passes the badge count to its badge view.
 */
package com.melrolor.sdk.floatview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class MenuPopup extends PopupWindow implements View.OnClickListener {
	
	private BadgeView badgeView;
	
	// 子菜单项点击事件监听
    private ItemClickListener listener;
    
    /**
     * 子菜单项点击事件接口
     *
     */
    public interface ItemClickListener {
        void onItemClick(int menuId);
    }
    
    public MenuPopup(View contentView, BadgeView badgeView, ItemClickListener listener) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.badgeView = badgeView;
        this.listener = listener;
    }

    /**
	 * 设置右上角的小红点上显示的内容的文本
	 * @param badgeText
	 */
	public void setBadgeText(int badgeText) {
		if (badgeView != null) {
			badgeView.setBadgeCount(badgeText);
		}
	}
	
	@Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer menu id; a missing tag fails on unboxing.
        int menuId = (Integer) v.getTag();
        if (listener != null) {
            listener.onItemClick(menuId);
        }
    }
	
	 /**
     * 设置悬浮窗的停靠状态
     * @param docked 悬浮窗是否靠左吸附
     */
    public void setDocked(boolean docked){}

}
