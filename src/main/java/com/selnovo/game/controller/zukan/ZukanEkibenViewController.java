/*
 * Runs a paged picture-book screen of ekiben: ten pages, each with six items in a three-by-two
 * grid and two station names. setup wires the icon and next/prev listeners, then draws page 1. The
 * buttons fade the parent's child container out, redraw the neighbouring page when the fade-out
 * ends, and fade it back in. Icon tags carry the item id that onClickIcon reads to open a popup
 * only for created items. destroy detaches the listeners before the base class cleanup.
 */
package com.selnovo.game.controller.zukan;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.StationCSV;
import com.selnovo.game.view.popup.EkibenPopup;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class ZukanEkibenViewController extends ControllerBase {
	/**
	 * One-based page on screen; written at the end of setupCurrentPage and read by the button
	 * callbacks to pick the neighbouring page.
	 */
	private int mCurrentPage;
	
	/**
	 * With six items per page, the last page reaches item 60.
	 */
	private final int mMaxPage;
	
	public ZukanEkibenViewController(){
		mMaxPage=10;
	}
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		this.mActivity=act;
		this.mParent=parent;
		this.mView=view;
		
		setupEkibenIconsListener();
		setupNextButton();
		setupPrevButton();
		setupCurrentPage(1);
	}
	@Override
	public void destroy() {
		releaseEkibenIconsListener();
		releaseNextButton();
		releasePrevButton();
		
		super.destroy();
	}
	
	private void setupEkibenIconsListener(){
		for(int i=0;i<3;i++){
			for(int j=0;j<2;j++){
				// Icon view ids are row*10+column, both one-based: row j=1, column i=2 gives
				// icon_23.
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				View v=mActivity.findViewById(resId);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickIcon(v);
					}
				});
			}
		}
	}
	private void releaseEkibenIconsListener(){
		for(int i=0;i<3;i++){
			for(int j=0;j<2;j++){
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				View v=mActivity.findViewById(resId);
				// The null and exception checks let destroy go on when a view is no longer found.
				if(v!=null){
					try{
						v.setOnClickListener(null);
					}catch(Exception e){/*ignore*/}
				}
			}
		}
	}
	private void onClickIcon(View v){
		// The tag is the item id written by setupCurrentPage for the page on screen; taps on items
		// not yet created are ignored without sound.
		int ekibenId=(Integer)v.getTag();
		boolean created=PrefDAO.isEkibenCreated(mActivity, ekibenId);
		if(created){
			Sound.buttonTouch.start();
			
			RelativeLayout container=(RelativeLayout)mActivity.findViewById(__("container_popup"));
			
			EkibenPopup popup=new EkibenPopup();
			popup.ekibenId=ekibenId;
			popup.setup(mActivity, mParent,container);
		}
	}

	private void setupNextButton(){
		View v=mActivity.findViewById(__("next_button"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				
				//fade out, switch page, fade in
				Animation a=AnimationUtils.loadAnimation(mActivity,___2("fade_out","anim"));
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The page switch waits for the fade-out to end, so new content appears
						// only while the container is faded out.
						setupCurrentPage(mCurrentPage+1);
						Animation a2=AnimationUtils.loadAnimation(mActivity,___2("fade_in","anim"));
						mParent.getChildContainer().startAnimation(a2);
					}
				});
				
				mParent.getChildContainer().startAnimation(a);
			}
		});
	}
	private void releaseNextButton(){
		View v=mActivity.findViewById(__("next_button"));
		if(v!=null){
			try{
				v.setOnClickListener(null);
			}catch(Exception e){/*ignore*/}
		} 
	}
	private void setupPrevButton(){
		View v=mActivity.findViewById(__("prev_button"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				
				//fade out, switch page, fade in
				Animation a=AnimationUtils.loadAnimation(mActivity,___2("fade_out","anim"));
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						setupCurrentPage(mCurrentPage-1);
						Animation a2=AnimationUtils.loadAnimation(mActivity,___2("fade_in","anim"));
						mParent.getChildContainer().startAnimation(a2);
					}
				});
				
				mParent.getChildContainer().startAnimation(a);
			}
		});
	}
	private void releasePrevButton(){
		View v=mActivity.findViewById(__("prev_button"));
		if(v!=null){
			try{
				v.setOnClickListener(null);
			}catch(Exception e){/*ignore*/}
		} 
	}
	
	private void setupCurrentPage(int page){
		// Out-of-range pages wrap, so the buttons cycle: 0 becomes 10 and 11 becomes 1.
		if(page<1){
			page=mMaxPage;
		}else if(page>mMaxPage){
			page=1;
		}
		
		// count runs 1 to 6 row by row (top row left to right, then bottom) and gives each slot
		// its offset within the page.
		int count=0;
		for(int j=0;j<2;j++){
			for(int i=0;i<3;i++){
				count++;
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				ImageView v=(ImageView)mActivity.findViewById(resId);
				// Page 3, slot 5 gives (3-1)*6+5 = 17.
				int ekibenId=(page-1)*6+count;
				v.setTag(ekibenId);
				
				int itemLabelId=__("item_label_"+String.valueOf(id));
				TextView itemLabel=(TextView)mActivity.findViewById(itemLabelId);
				int noLabelId=__("number_label_"+String.valueOf(id));
				TextView noLabel=(TextView)mActivity.findViewById(noLabelId);
				
				boolean created=PrefDAO.isEkibenCreated(mActivity, ekibenId);
				
				if(created){
					int drawableId=_drawable("ekiben_item_ekiben_"+String.valueOf(ekibenId));
					// Decoded bitmaps are cached in the view's bitmap list by drawable id, so
					// revisiting a page skips decoding.
					Bitmap bm=mView.getBitmapList().get(drawableId,null);
					if(bm==null){
						Resources res=mActivity.getResources();
						BitmapFactory.Options opts=new BitmapFactory.Options();
						// A sample size of 2 decodes at half width and height, before the bitmap
						// is scaled to 150 by 109 for display.
						opts.inSampleSize=2;
						bm=BitmapFactory.decodeResource(res,drawableId,opts);
						mView.getBitmapList().put(drawableId, bm);
					}
					v.setImageBitmap(Util.setBitmapSize(mActivity, bm, 150, 109));
					
					String ekibenName=ProductCSV.getInstance(mActivity).getName(ekibenId);
					itemLabel.setText(ekibenName);
				}else{
					// The placeholder is read straight from the bitmap list, with no decode
					// fallback.
					v.setImageBitmap(mView.getBitmapList().get(_drawable("zukan_no_image_ekiben")));
					
					String text="？？？";
					itemLabel.setText(text);
				}
				
				// Shown for every slot, zero-padded to two digits: 7 becomes No. 07.
				String text="No. "+String.format("%02d", ekibenId);
				noLabel.setText(text);
			}
		}
		
		// Each page shows stations page*2-1 and page*2: page 3 shows 5 and 6.
		String name=StationCSV.getInstance(mActivity).getName(page*2-1);
		TextView label=(TextView)mActivity.findViewById(__("station_label1"));
		label.setText(name);
		name=StationCSV.getInstance(mActivity).getName(page*2);
		label=(TextView)mActivity.findViewById(__("station_label2"));
		label.setText(name);
		
		TextView pageLabel=(TextView)mActivity.findViewById(__("page_label"));
		pageLabel.setText(String.valueOf(page)+" / "+String.valueOf(mMaxPage));
		
		// Stored after wrapping, so the callbacks always start from a page between 1 and 10.
		mCurrentPage=page;
	}
}
