/*
 * A menu row with an icon, a label and a notification count badge, set from XML attributes and
 * updated by setters. The badge is hidden whenever the count is zero or less. The one-argument
 * constructor does not inflate, so there the child views stay null and the setters only store
 * values, which is why they check for null.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class MenuOptionView extends LinearLayout {

	private ImageView menuIconView;
	private TextView menuTextView;
	private TextView menuNotificationView;
	private String text;
	private int textStyle;
	private int notifications;
	private int imageDrawable;

	public MenuOptionView(Context context) {
		super(context);
	}

	public MenuOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public MenuOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/**
	 * Attributes are read through the theme, with defaults of null text, -1 for no text
	 * appearance, 0 notifications and menu_icon_default. recycle sits in finally so the TypedArray
	 * is released even if a read throws.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuOptionView, 0, 0);
		try {
			text = styledAttributes.getString(R.styleable.MenuOptionView_menuText);
			textStyle = styledAttributes.getResourceId(R.styleable.MenuOptionView_menuTextAppearance, -1);
			notifications = styledAttributes.getInt(R.styleable.MenuOptionView_menuNotifications, 0);
			imageDrawable = styledAttributes.getResourceId(R.styleable.MenuOptionView_menuIcon, R.drawable.menu_icon_default);
		} finally {
			styledAttributes.recycle();
		}
		// then inflate the views from XML
		LayoutInflater.from(context).inflate(R.layout.menu_item, this);
		menuIconView = (ImageView) findViewById(R.id.menu_option_icon);
		menuIconView.setImageResource(imageDrawable);
		menuTextView = (TextView) findViewById(R.id.menu_option_text);
		menuTextView.setText(text);
		// -1 is the sentinel set when no appearance attribute is given, so the label's layout
		// styling is kept in that case.
		if (textStyle > -1)
			menuTextView.setTextAppearance(context, textStyle);
		menuNotificationView = (TextView) findViewById(R.id.menu_option_notifications);
		// GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
		if (notifications > 0)
			menuNotificationView.setText(Integer.toString(notifications));
		else
			menuNotificationView.setVisibility(View.GONE);
	}
	
	public String getMenuText() {
		return this.text;
	}

	/**
	 * The text is stored even when the views were never inflated, so getMenuText still returns it.
	 */
	public void setMenuText(String text) {
		this.text = text;
		if(this.menuTextView != null)
			this.menuTextView.setText(this.text);	
	}
	
	public int getNotifications() {
		return this.notifications;
	}

	/**
	 * The badge is set VISIBLE again here because an earlier zero count may have hidden it:
	 * setting 0 then 3 hides the badge, then shows "3".
	 */
	public void setNotifications(int notifications) {
		this.notifications = notifications;
		if(this.menuNotificationView != null) {
			if(this.notifications > 0) {
				this.menuNotificationView.setText(Integer.toString(this.notifications));
				this.menuNotificationView.setVisibility(View.VISIBLE);
			} else {
				this.menuNotificationView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expects a drawable resource id; it is stored and applied at once if the icon view exists.
	 */
	public void setMenuIcon(int imageDrawable) {
		this.imageDrawable = imageDrawable;
		if(this.menuIconView != null)
			this.menuIconView.setImageResource(this.imageDrawable);
	}
}
