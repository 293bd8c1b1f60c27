/*
 * A RelativeLayout that builds a navigation bar in code, with a left button, a right button and a
 * centred title, all plain TextViews. Their text, colours, backgrounds and visibility come from
 * navigationBarView XML attributes, which are read once during construction. A tap on either
 * button goes to the single OnNavigationBarClickListener. Callers must register it before the bar
 * can be tapped, because the click handlers call it directly. After construction, only the title
 * text and the right button's visibility can be changed.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

public class NavigationBarView extends RelativeLayout {
	/**导航按钮标题文本*/
	private String titleText;
	/**导航按钮标题大小*/
	private float titleSize;
	/**导航按钮标题颜色*/
	private int titleColor;
	/**左导航按钮文本*/
	private String leftText;
	/**左导航按钮文本颜色*/
	private int leftTextColor;
	/**左导航按钮的背景*/
	private Drawable leftBackground;
	/**左导航按钮是否显示*/
	private Boolean leftShowBoolean;
	/**右导航按钮文本*/
	private String rightText;
	/**右导航按钮文本颜色*/
	private int rightTextColor;
	/**右导航按钮的背景*/
	private Drawable rightBackground;
	/**右导航按钮是否显示*/
	private Boolean rightShowBoolean;
	/**导航按钮文本标题属性*/
	private TextView titleView;
	/**左导航按钮属性*/
	private TextView leftBtn;
	/**右导航按钮属性*/
	private TextView rightBtn;
	/**文本标题布局管理器*/
	private LayoutParams titleParams;
	/**左导航按钮布局管理器*/
	private LayoutParams leftParams;
	/**右导航按钮布局管理器*/
	private LayoutParams rightParams;	
	/**导航栏按钮监听接口*/
	private OnNavigationBarClickListener oNavigationBarClick;
	
	/**
	 * Every constructor chains to the three-argument one, so initView runs once for each instance.
	 */
	public NavigationBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);	
	}

	public NavigationBarView(Context context) {
		this(context, null);	
	}

	public NavigationBarView(Context context, AttributeSet attrs,
			int defStyle) {		
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs ){
		// The attribute array must be recycled once all values are read, so every read comes
		// before the recycle call below.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.navigationBarView);
		// 导航标题的属性
		titleText = typedArray.getString(R.styleable.navigationBarView_titleText);
		titleSize = typedArray.getDimension(R.styleable.navigationBarView_titleSize, 0f);
		titleColor = typedArray.getColor(R.styleable.navigationBarView_titleColor, Color.BLACK);
		
		// 左导航标题的属性
		leftText = typedArray.getString(R.styleable.navigationBarView_leftText);
		// If an attribute is missing, the buttons get white text and the title gets black text.
		// Both buttons are shown by default.
		leftTextColor = typedArray.getColor(R.styleable.navigationBarView_leftTextColor, Color.WHITE);
		leftBackground = typedArray.getDrawable(R.styleable.navigationBarView_leftBackground);	
		leftShowBoolean = typedArray.getBoolean(R.styleable.navigationBarView_leftShow, true);
		
		// 右导航标题的属性
		rightText = typedArray.getString(R.styleable.navigationBarView_rightText);
		rightTextColor = typedArray.getColor(R.styleable.navigationBarView_rightTextColor, Color.WHITE);
		rightBackground = typedArray.getDrawable(R.styleable.navigationBarView_rightBackground);		
		rightShowBoolean = typedArray.getBoolean(R.styleable.navigationBarView_rightShow, true);
		
		typedArray.recycle();	 		
		
		/**左导航的TextView*/
		leftBtn = new TextView(context);
		leftBtn.setText(leftText);
		leftBtn.setTextColor(leftTextColor);
		// Padding and margin values in this method are raw pixels, not dp, so their visible size
		// depends on screen density.
		leftBtn.setPadding(15, 10, 15, 10);
		// A missing background attribute gives a null drawable, which leaves the button without a
		// background.
		leftBtn.setBackgroundDrawable(leftBackground);
		if(leftShowBoolean){
			leftBtn.setVisibility(View.VISIBLE);
		}else{
			leftBtn.setVisibility(View.GONE);
		}
		
		/**关联左导航监听*/
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oNavigationBarClick.onLeftClickListener();
			}
		});
		leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// No ALIGN_PARENT_LEFT rule is needed, because RelativeLayout places children at the left
		// edge by default.
		leftParams.leftMargin = 15;
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Children are added left, right, then title. The title is drawn last, so it appears on
		// top wherever it overlaps a button.
		addView(leftBtn, leftParams);
		
		/**右导航的TextView*/
		rightBtn = new TextView(context);
		// The right button gets padding only when it has text. A right button that shows only a
		// background gets no extra padding.
		if(rightText != null && rightText.length() >0){
			rightBtn.setPadding(15, 10, 15, 10);
		}
		rightBtn.setText(rightText);
		rightBtn.setTextColor(rightTextColor);
		rightBtn.setBackgroundDrawable(rightBackground);
		if(rightShowBoolean){
			rightBtn.setVisibility(View.VISIBLE);
		}else{
			rightBtn.setVisibility(View.GONE);
		}
				
		/**关联右导航监听*/
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oNavigationBarClick.onRightClickListener();
			}
		});

		rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The right button's margin is twice the left button's.
		rightParams.rightMargin = 30;
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rightBtn, rightParams);
		
		
		/**导航栏标题*/
		titleView = new TextView(context);
		titleView.setText(titleText);
		titleView.setTextColor(titleColor);
		// Sets the title to 20 scaled pixels.
		titleView.setTextSize(20);
		titleView.setGravity(Gravity.CENTER);
		titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred on the whole bar, not on the space between the buttons, so a long
		// title can run under them.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(titleView, titleParams);
			
	}
	
	/**
	 * 更改导航文本标题
	 * @param title 标题
	 */
	public void setTitleText(String title){
		titleView.setText(title);
	}
	
	/**
	 * 根据用户角色显示或隐藏右导航按钮
	 * @param role 为1时显示，其余隐藏
	 */
	public void setRole(int role){
		// Role 1 shows the right button; any other value removes it from layout with GONE. Either
		// way this overrides the rightShow attribute.
		if(role==1){
			rightBtn.setVisibility(View.VISIBLE);				
		}else{
			rightBtn.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * 导航栏按钮监听
	 */
	public interface OnNavigationBarClickListener{
		public void onLeftClickListener();
		public void onRightClickListener();
	}
	
	/**
	 * 设置导航栏按钮监听器
	 * @param oNavigationBarClick
	 */
	public void setOnNavigationBarClickListener(OnNavigationBarClickListener oNavigationBarClick){
		// Replaces any earlier listener; both buttons share this one object.
		this.oNavigationBarClick = oNavigationBarClick;
	}
}
