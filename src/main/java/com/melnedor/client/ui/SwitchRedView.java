/*
 * Two-option toggle built from an inflated layout that holds a left and a right text view, both
 * routing their clicks to this view. The selected side, the boolean flag and the text colours
 * change together only through selectItem, so they stay in step. A click selects its side and then
 * notifies the optional listener with 0 for left or 1 for right, while a direct selectItem call
 * changes the state without notifying anyone.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class SwitchRedView extends LinearLayout implements View.OnClickListener {

	private TextView switchLeftSide;
	private TextView switchRightSide;
	/**
	 * Kept so initView, which every constructor calls, can reach the inflater service.
	 */
	private Context context;
	private boolean isFirstSelected = true;

	public SwitchRedView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SwitchRedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SwitchRedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children part of it, so the lookups below find
		// them.
		View view = layoutInflater.inflate(R.layout.switch_red_view, this, true);

		switchLeftSide = (TextView) view.findViewById(R.id.switch_left_side);
		switchLeftSide.setOnClickListener(this);
		switchRightSide = (TextView) view.findViewById(R.id.switch_right_side);
		switchRightSide.setOnClickListener(this);
		
		// Starts with the left side selected; no listener can be set yet, so nothing is notified.
		selectItem(true);
	}

	public void selectItem(boolean isFirstItem) {
		isFirstSelected = isFirstItem;
		switchLeftSide.setSelected(isFirstItem);
		switchRightSide.setSelected(!isFirstItem);
		changeTextColor();
	}

	/**
	 * The selected side gets white text and the other red_app, so selectItem(false) turns the left
	 * red_app and the right white.
	 */
	private void changeTextColor() {
		if (isFirstSelected) {
			switchLeftSide.setTextColor(getResources().getColor(R.color.white));
			switchRightSide.setTextColor(getResources().getColor(R.color.red_app));
		} else {
			switchLeftSide.setTextColor(getResources().getColor(R.color.red_app));
			switchRightSide.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public void setTextComponent(String leftSide, String rightSide) {
		switchLeftSide.setText(leftSide);
		switchRightSide.setText(rightSide);
	}
	
	public void setTextComponent(int leftSide, int rightSide) {
		switchLeftSide.setText(leftSide);
		switchRightSide.setText(rightSide);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.switch_left_side) {
			selectItem(true);
			if (onChangeListener != null)
				onChangeListener.onItemSelected(0);
		} else if (v.getId() == R.id.switch_right_side) {
			selectItem(false);
			if (onChangeListener != null)
				onChangeListener.onItemSelected(1);
		}
	}
	
	public boolean isFirstSelected() {
		return isFirstSelected;
	}

	public interface OnChangeListener {
		void onItemSelected(int position);
	}

	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
