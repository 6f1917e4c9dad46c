/*
 * A row view that fills its parent, inflates a layout found by name into itself, and swaps two
 * ImageViews when the user swipes sideways. Touches go to a GestureDetector that is created on the
 * first touch. Its onScroll shows attentionImage on a left swipe and cancelAttentionImage on a
 * right swipe, hiding the other image.
 */
package com.torrono.imusic.kalaok.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;

public class MyAttentionItem extends RelativeLayout
{

	// 更多按钮
	 ImageView attentionImage;
	 ImageView cancelAttentionImage;
	// layout根视图
	View viewRoot;
	//GestureDetector
	GestureDetector m_gestureDetector;

	LayoutInflater m_inflater;
	Context m_context;
	
    /** 手势监听 */
    GestureDetector.OnGestureListener m_GestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e)
        {
        	
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY)
        {
        	// Swipes under 100 px in x, measured from the press, are ignored.
        	boolean isSlide = Math.abs(e1.getX() - e2.getX()) < 100;
        	if(isSlide)
        	{
        		return false;
        	}
        	// e1 is the first press, so a positive value means the finger moved left. Pressing at
        	// x 300 and dragging to 150 gives 150 and shows attentionImage.
        	float dis = e1.getX() - e2.getX();
        	if(dis > 0)
        	{//向左滑动
        		attentionImage.setVisibility(View.VISIBLE);
        		cancelAttentionImage.setVisibility(View.GONE);
        	}
        	else
        	{	
        		attentionImage.setVisibility(View.GONE);
        		cancelAttentionImage.setVisibility(View.VISIBLE);
        	}
            // The toggle runs on every scroll event past the threshold, so the image shown follows
            // the latest direction within one drag.
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) 
        {
        	
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY)
        {
            return false;
        }
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true here makes onTouchEvent report the down event as handled, so Android
            // keeps sending the move events that reach onScroll.
            return true;
        }
    };
	
	public MyAttentionItem(Context context)
	{
		super(context);
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		LayoutParams rl_param = new LayoutParams(
				LayoutParams.MATCH_PARENT, 		// 填满宽度
				LayoutParams.MATCH_PARENT 	// 填满高度
		);
		this.setLayoutParams(rl_param);
		
		// The layout ID is looked up by name, but the two child views are found by R IDs. If the
		// named layout lacks either ID, findViewById returns null and the first swipe throws
		// NullPointerException.
		int id_item = MyReSources.getIdByName(m_context.getApplicationContext(),"layout","ack_myspace_my_attention_item");
		// With attachToRoot set to true, the layout is added under this view and inflate returns
		// this view itself, so viewRoot refers to this.
		viewRoot = m_inflater.inflate
		(
			/* resource */	id_item,//用id方法
			/* root */		MyAttentionItem.this,
			/* attachToRoot*/true 
		);
		
		attentionImage = (ImageView) this.findViewById(R.id.ivMyAttentionMore);
		cancelAttentionImage = (ImageView)this.findViewById(R.id.ivCancelAttention);
	}
	
	 /**
     * @description 触摸反馈
     */
    @Override  
    public boolean onTouchEvent(MotionEvent event)   
    {  
    	// The detector is created on the first touch and reused for every later event, because it
    	// tracks a gesture across calls.
    	if (m_gestureDetector == null)
    	{
    		m_gestureDetector = new GestureDetector(m_GestureListener);
    	}
        return m_gestureDetector.onTouchEvent(event);  
    }  
	
}
