/*
 * Lays out children by scaling a design size to the screen. The design width and height come from
 * configuration as dimension strings, and the ratio of screen pixels to design pixels on each axis
 * scales fixed child sizes and margins, and also, on the first measure, TextView text sizes. When
 * wrap_content, onMeasure sizes the layout from its children's scaled extents; otherwise it scales
 * a positive requested size. onLayout then places each child from its scaled margins and the
 * align-parent-bottom, align-parent-right and center-vertical rules, without calling
 * RelativeLayout's own layout.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritia.android.framework.Configure;

public class GHWRelativeLayout extends RelativeLayout {
	
	/**
	 * Design size in pixels, parsed from the ui.design.width and ui.design.height configuration
	 * strings; the scale ratio is screen pixels divided by these values.
	 */
	private int designWidth = 0;
	private int designHeight = 0;

	/**
	 * Requested size of this layout, taken from XML layout_width and layout_height, which can be a
	 * pixel size or a negative MATCH_PARENT or WRAP_CONTENT constant, or else the screen size when
	 * built in code; onMeasure scales only positive values.
	 */
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	
	/**
	 * Turns true after the first onMeasure, so the text sizes of TextView children are scaled once
	 * rather than on every measure pass.
	 */
	private boolean isAdjustment = false;
	
	/**
	 * Kept aside from construction until the end of onMeasure, where it is set back.
	 */
	private Drawable background = null;

	public GHWRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initXMLAttributes(attrs);
	}

	public GHWRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initXMLAttributes(attrs);
	}

	public GHWRelativeLayout(Context context) {
		super(context);
		initXMLAttributes();
	}
	
	private void initXMLAttributes() {
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		
		layoutWidth = w;
		layoutHeight = h;

		// stringToPixel throws NumberFormatException when a configured value is not a number
		// followed by a known unit.
		designWidth = GHWTool.stringToPixel(Configure.instance().getString("ui.design.width"), metrics);
		designHeight = GHWTool.stringToPixel(Configure.instance().getString("ui.design.height"), metrics);

		background = getBackground();
		setBackgroundDrawable(null);
	}

	private void initXMLAttributes(AttributeSet attrs) {

		int[] attributes = new int[] {
			android.R.attr.layout_width,
			android.R.attr.layout_height
		};
		
		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(attrs, attributes);
		
		layoutWidth = a.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutHeight = a.getLayoutDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		designWidth = GHWTool.stringToPixel(Configure.instance().getString("ui.design.width"), metrics);
		designHeight = GHWTool.stringToPixel(Configure.instance().getString("ui.design.height"), metrics);

		a.recycle();
		
		background = getBackground();
		setBackgroundDrawable(null);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		int count = getChildCount();

		// Per-axis ratio of screen to design pixels, e.g. a 720-pixel-wide screen and a 360-pixel
		// design give 2.0.
		GHWScale scaleRate = GHWTool.getScaleRate(getContext(), GHWSize.instance(designWidth, designHeight));

		// getScaleRate gives 0 on an axis only when the screen size on that axis is 0; the
		// children then keep their previous positions.
		if(scaleRate.width == 0 || scaleRate.height == 0) {
			return;
		}

		for(int i = 0 ; i < count ; i++) {

			int t = 0;
			int b = 0;
			int l = 0;
			int r = 0;

			//calc marginRatio
			View child = getChildAt(i);

			LayoutParams lp = (LayoutParams)child.getLayoutParams();

			// Margins are design values scaled to the screen, e.g. a leftMargin of 10 at scale 2
			// becomes 20.
			int topMargin = (int) (lp.topMargin * scaleRate.height);
			int leftMargin = (int) (lp.leftMargin * scaleRate.width);
			int rightMargin = (int) (lp.rightMargin * scaleRate.width);
			int bottomMargin = (int) (lp.bottomMargin * scaleRate.height);
			
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			
			GHWSize screenSize = GHWTool.getDisplayScreenSize(getContext());

			int width = 0;
			int height = 0;

			// A size above the MeasureSpec.EXACTLY constant is replaced by the parent's size.
			if(getWidth() > MeasureSpec.EXACTLY) {
				width = ((ViewGroup)getParent()).getWidth();
			} else {
				width = getWidth();
			}
			
			if(getHeight() > MeasureSpec.EXACTLY) {
				height = ((ViewGroup)getParent()).getHeight();
			} else {
				height = getHeight();
			}

			int[] rules = lp.getRules();

			if(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) {
				// For a bottom-aligned child, the bottom edge sits at the nearest ancestor height
				// from findParentViewHeight, e.g. 800 with a 100-pixel child gives t=700 and
				// b=800.
				t = GHWTool.findParentViewHeight(child) - childHeight;
				b = t + childHeight;
			} else {
				// -1 marks an edge not yet placed; the fallbacks after the margin block fill in
				// any edge that is still negative.
				b = -1;
				t = -1;
			}

			if(rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
				l = GHWTool.findParentViewWidth(child) - childWidth;
				r = width;
			} else {
				l = -1;
				r = -1;
			}

			// With all margins zero and no center-vertical rule, only the parent-edge rules above and
			// the fallbacks place the child.
			if(lp.leftMargin == 0 && lp.topMargin == 0 && lp.rightMargin == 0 && lp.bottomMargin ==0 && rules[RelativeLayout.CENTER_VERTICAL] != RelativeLayout.TRUE) {
			} else {

				// Horizontal order: a positive left margin wins, then a positive right margin,
				// then align-parent-right; otherwise only r is set, to the child's width. With
				// width 720, a scaled right margin of 20 and a 100-pixel child, r=700 and l=600.
				if(lp.leftMargin > 0) {
					r = leftMargin + childWidth;
					l = leftMargin;
				} else {
					
					if(lp.rightMargin > 0) {
						r = width - rightMargin;
						l = width - childWidth - rightMargin;
					} else {
						
						if(rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
							r = width;
							l = width - childWidth;
						} else {
							r = childWidth;
						}
						
					}

				}
							
				// Centering takes t from this layout's height, e.g. (800 - 100) / 2 = 350, and a
				// scaled top margin of 20 then moves it to 370.
				if(rules[RelativeLayout.CENTER_VERTICAL] == RelativeLayout.TRUE) {
					t = (height - childHeight)/2;
				}

				if(lp.topMargin > 0) {
					t = t + topMargin;
				}

				b = t + childHeight;

				// A bottom margin lifts only children aligned to the parent bottom, moving both
				// edges up by the scaled margin.
				if(lp.bottomMargin > 0) {
					if(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) {
						b = b - bottomMargin;
						t = t - bottomMargin;
					}
				}

				if(l >= screenSize.width) l = 0;
				if(t >= screenSize.height) t = 0;

				// An r or b at or above the EXACTLY constant is replaced by the nearest ancestor
				// width or by the parent's height.
				if(r >= MeasureSpec.EXACTLY) {
					r = GHWTool.findParentViewWidth(child);
				}

				if(b >= MeasureSpec.EXACTLY) {
					b = ((ViewGroup)getParent()).getHeight();
				}

			}


			// For a top edge still unplaced, match_parent children get 0 and others get the
			// unscaled topMargin from their layout params.
			if(t < 0) {
				if(lp.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
					t = 0;
				} else {
					t = lp.topMargin;
				}
			}

			if(l < 0) {
				if(lp.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
					l = 0;
				} else {
					l = lp.leftMargin;
				}
			}

			if(r < 0) {
				r = childWidth;
			}

			if(b < 0) {
				b = childHeight;
			}

			child.layout(l, t, r, b);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int _width = widthMeasureSpec;
		int _height = heightMeasureSpec;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		boolean widthNotExact = widthMode != MeasureSpec.EXACTLY;
		boolean heightNotExact = heightMode != MeasureSpec.EXACTLY;

		GHWScale scaleRate = GHWTool.getScaleRate(getContext(), GHWSize.instance(designWidth, designHeight));

		// With a zero scale, the plain RelativeLayout measurement is used.
		if(scaleRate.width == 0 || scaleRate.height == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// tallest child including its scaled vertical margins
		int maxHeight = 0;
		// widest child including its scaled horizontal margins
		int maxWidth = 0;

		if(getChildCount() > 0) {

			for (int i = 0; i < getChildCount(); i++) {

				View child = getChildAt(i);

				if (child.getVisibility() == View.GONE) {
					continue;
				}

				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				
				int w = lp.width;
				int h = lp.height;

				// Nested GHWRelativeLayout children get their raw layout width and height as spec
				// sizes. Other children get scaled fixed sizes, e.g. 100 at scale 1.5 gives 150,
				// or this layout's spec size for 0, match_parent or wrap_content.
				if(child instanceof GHWRelativeLayout == false) {
					
					if(lp.width > 0) {
						w = (int) (lp.width * scaleRate.width);
					} else {
						w = widthSize;
					}

					if(lp.height > 0) {
						h = (int) (lp.height * scaleRate.height);
					} else {
						h = heightSize;
					}
					
				}
				
				if(isAdjustment == false) {
					if(child instanceof TextView) {
						TextView tv = (TextView) child;
						float size = tv.getTextSize();
						// Text is scaled by the smaller axis ratio, e.g. 20px at scales of 2.0 and
						// 1.5 becomes 30px.
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(scaleRate.width, scaleRate.height) * size);
					}
				}
				
				int childWidthMode = MeasureSpec.EXACTLY;
				int childHeightMode = MeasureSpec.EXACTLY;

				if(lp.width == LayoutParams.WRAP_CONTENT) {
					childWidthMode = MeasureSpec.AT_MOST;
				}

				if(lp.height == LayoutParams.WRAP_CONTENT) {
					childHeightMode = MeasureSpec.AT_MOST;
				}
				
				// An AT_MOST size of 0 or less becomes size 0 with mode 0, which is
				// MeasureSpec.UNSPECIFIED, so the child picks its own size.
				if(childHeightMode == MeasureSpec.AT_MOST && h <= 0) {
					h = 0;
					childHeightMode = 0;
				}

				if(childWidthMode == MeasureSpec.AT_MOST && w <= 0) {
					w = 0;
					childWidthMode = 0;
				}

				child.measure(MeasureSpec.makeMeasureSpec(w, childWidthMode),
						MeasureSpec.makeMeasureSpec(h, childHeightMode));

				int height1 = (int) (lp.topMargin * scaleRate.height);
				int height2 = child.getMeasuredHeight();
				int height3 = (int) (lp.bottomMargin * scaleRate.height);

				maxHeight = Math.max(maxHeight, height1 + height2 + height3);
				maxWidth = Math.max(maxWidth, (int) (lp.leftMargin * scaleRate.width) + child.getMeasuredWidth() + (int) (lp.rightMargin * scaleRate.width));

			}

		}

		// A wrap_content height uses the tallest child, and a wrap_content width the widest.
		if (heightNotExact && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			_height = Math.max(maxHeight, getSuggestedMinimumHeight());
			_height = resolveSize(_height, heightMeasureSpec);
		} else {
			if(layoutHeight > 0) {
				// Otherwise a positive requested height is scaled, e.g. 200 at scale 1.5 gives
				// 300.
				_height = (int) (layoutHeight * scaleRate.height);
			}
		}

		if (widthNotExact && getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			_width = Math.max(maxWidth, getSuggestedMinimumWidth());
			_width = resolveSize(_width, widthMeasureSpec);
		} else {
			if(layoutWidth > 0) {
				_width = (int) (layoutWidth * scaleRate.width);
			}
		}

		isAdjustment = true;

		// A value that still holds an EXACTLY spec, meaning the mode constant plus the size, is
		// cut down to its size.
		if(_width > MeasureSpec.EXACTLY) _width = _width - MeasureSpec.EXACTLY;
		if(_height > MeasureSpec.EXACTLY) _height = _height - MeasureSpec.EXACTLY;

		setMeasuredDimension(_width, _height);
		setBackgroundDrawable(background);
	}


}
