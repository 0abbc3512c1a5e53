/*
 * Shows up to three assist icons in fixed slots on a panel, each slot a circular progress image,
 * driven by bundles passed to update. update reads an update type, an assist type and a speed
 * value, and dispatchUpdate routes them to show, progress or hide handling. assistList mirrors the
 * slots: entry i is drawn in progressViews[i], so adding, replacing or removing entries must keep
 * that index alignment. Hiding takes two calls: the first fills the ring to 100 and posts a
 * delayed message through NaviGuideManager's handler, and a later hide with the ring already full
 * removes the entry and redraws the remaining slots.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.AppPaths;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.ui.widget.CircleProgressImageView;
import com.baidu.navi.util.Logger;

import java.util.ArrayList;

public class AssistantView extends BaseNaviView {
	/**
	 * Values of the "updatetype" bundle key that dispatchUpdate switches on; any other value is
	 * ignored.
	 */
	public static final int UPDATE_TYPE_SHOW = 1;
    public static final int UPDATE_TYPE_UPDATE = 2;
    public static final int UPDATE_TYPE_HIDE = 3;
	
    /**
     * Slot count; it must match the length of ASSIST_PROGRESS_IDS, since initView looks up one
     * view per slot by index.
     */
    private static final int MAX_ASSIST_COUNT = 3;
    private static final int[] ASSIST_PROGRESS_IDS = {R.id.assist_top1_progressbar, R.id.assist_top2_progressbar, 
    	R.id.assist_top3_progressbar};
    /**
     * Filled in initView; every other method dereferences it, so initView must run before any
     * update, show or hide.
     */
    private CircleProgressImageView[] progressViews;
    private View assistInfoPanel;
	private static final String TAG = AssistantView.class.getSimpleName();
	/**
	 * Active assists in slot order. Entries are matched by assistType, and receiveShowInfo reuses
	 * an existing entry for a known type, so each type appears at most once.
	 */
	private ArrayList<AssistInfo> assistList = new ArrayList<AssistantView.AssistInfo>(3);
    
    {
    	int len = AppPaths.assistIconRes.length;
    }    
	

	@Override
	public void initView(Context context, View parentView) {
		assistInfoPanel = parentView.findViewById(R.id.assist_info_panel);
    	// All slots start GONE; show and hide toggle only the panel, and individual slots become
    	// visible when an assist is shown.
    	progressViews = new CircleProgressImageView[MAX_ASSIST_COUNT];
        for(int i = 0; i < progressViews.length; i++) {
        	progressViews[i] = (CircleProgressImageView)parentView.findViewById(ASSIST_PROGRESS_IDS[i]);
        	progressViews[i].setVisibility(View.GONE);
        }
	}	

	@Override
	public void show() {
		// The check keeps repeated calls from logging and setting visibility again.
		if (assistInfoPanel.getVisibility() != View.VISIBLE) {
			Logger.debug(TAG, "AssistantIconUpdate show");
			assistInfoPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (assistInfoPanel.getVisibility() == View.VISIBLE) {
			Logger.debug(TAG, "AssistantIconUpdate hide");
			assistInfoPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Bundle info) {
        // Missing keys read as 0 from Bundle.getInt, so an empty bundle gives update type 0, which
        // dispatchUpdate ignores.
        int updateType = info.getInt("updatetype");                      // 更新类型
        int assistType = info.getInt("assisttype");
        int speed = info.getInt("speed");
        dispatchUpdate(updateType, assistType, speed);
	}

	@Override
	public void release() {
		
	}
	/**
	 * Type 0 indexes speedIconRes through speedIndexes, using the speed value as the index; type 4
	 * treats the speed value as a direction index and falls back to 0 outside directionIconRes
	 * (for example -1 or the array length both give entry 0); any other type indexes assistIconRes
	 * directly by type.
	 */
	private int getAssistIcon(int assistType,int speedStauts)
	{
		 int resId;
		 if (assistType == 0) {
	         resId = AppPaths.speedIconRes[AppPaths.speedIndexes[speedStauts]];
		 }
		 else if(assistType == 4) {
			 int index = (speedStauts < AppPaths.directionIconRes.length && speedStauts >= 0) ? speedStauts : 0;
			 resId = AppPaths.directionIconRes[index];
		 }
		 else {
		     resId = AppPaths.assistIconRes[assistType];
		 }
		 return resId;
	}
	/**
	 * Resets the slot's ring to 0, makes it visible and sets the icon; for type 8 the text is the
	 * speed divided by 1000 with integer division (60000 gives "60", 1500 gives "1"), and other
	 * types clear the text. An index past the slot count is only logged.
	 */
	private void showAssistIconAt(int resId, int index,int nAssistType,int nSpeed) {
        if(index >= progressViews.length) {
            Logger.warn(TAG, "set assist view failed!", new IndexOutOfBoundsException("index=" + index));
        } else {
            Logger.debug(TAG, "AssistantIconUpdate resid: " + resId + " index:" + index);
            CircleProgressImageView v = progressViews[index];
            v.setMainProgress(0);
            v.setVisibility(View.VISIBLE);
            if (nAssistType == 8) {
            	v.setText(nSpeed/1000 +"");
            }
            else
            {
            	v.setText(null);
            }
            v.setImageResource(resId);
        }
    }
	/**
	 * An empty list puts the assist in slot 0. A type already present is redrawn in its own slot
	 * with the new speed; its stored progress is kept while the view resets to 0. A new type takes
	 * slot size when one is free. With all three slots used, the first entry with a larger type is
	 * overwritten, so smaller type numbers win: types [2,5,7] plus type 4 gives [2,4,7]. If no
	 * entry is larger the new assist is dropped.
	 */
	private void receiveShowInfo(int resid,int assistType,int nSpeed) {
        int arraySize = assistList.size();
        Logger.debug(TAG, "recieveShowInfo " + " size=" + arraySize);

        if(arraySize == 0) {
        	showAssistIconAt(resid, 0,assistType,nSpeed);
            AssistInfo info = new AssistInfo();
            info.assistType = assistType;
            info.speedLimit = nSpeed;
            assistList.add(info);
        } else {
            int index = findIndexByType(assistType);
            if(index != -1) {
            	showAssistIconAt(resid, index,assistType,nSpeed);
            	assistList.get(index).assistType = assistType;
            	assistList.get(index).speedLimit = nSpeed;
            } else{
                if(arraySize >= MAX_ASSIST_COUNT) {
                    // all slots are taken: replace the first entry with a larger type
                    int i = 0;
                    for(; i < assistList.size(); i++){
                        if(assistType < assistList.get(i).assistType){
                        	showAssistIconAt(resid, i,assistType,nSpeed);
                        	assistList.get(i).assistType = assistType;
                        	assistList.get(i).speedLimit = nSpeed;
                        	assistList.get(i).progress = 0;
                        	break;
                        }
                    }
                } else {
                	showAssistIconAt(resid, arraySize,assistType,nSpeed);
                	AssistInfo info = new AssistInfo();
                    info.assistType = assistType;
                    info.speedLimit = nSpeed;
                    assistList.add(info);                    
                }
            }
        }
    }
	/**
	 * The speed value from the bundle is passed on as the new progress for the slot of that type.
	 */
	private void handleUpdate(int asssistTypeIndex, final int assistType,final int nSpeed)
    {
        updateProgress(assistType, nSpeed);
    }
	/**
	 * Linear search returning the first slot index holding the type, or -1.
	 */
	private int findIndexByType(int assistType) {
		int ret = -1;
		AssistInfo findItem = null;
		for(int i = 0; i < assistList.size(); i++) {
			findItem = assistList.get(i);
			if(findItem.assistType == assistType) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	/**
	 * A type not in the list is ignored. The first hide for a type fills the ring, posts a message
	 * carrying the type and speed with a 50 ms delay, and returns with the slot still visible.
	 * Only a hide arriving when the ring is already at 100 removes the entry.
	 */
	private void receiveHideInfo(int resid, int assistType,int nSpeed) {
        int index = findIndexByType(assistType);
        if(index != -1) {
        	if(progressViews[index].getMainProgress() != 100)
        	{
        		// fill the progress first, then hide on the delayed message
        		progressViews[index].setMainProgress(100);
        		Message msg = NaviGuideManager.getInstance().handler.obtainMessage(265486339, assistType, nSpeed);
        		NaviGuideManager.getInstance().handler.sendMessageDelayed(msg, 50);
        		return;
        	}
        	else
        	{
        		// Removing first shifts later entries down by one index, which the redraw loop
        		// below relies on.
        		assistList.remove(index);
        		progressViews[index].setMainProgress(100);
        		progressViews[index].setVisibility(View.GONE);
        	}
            // When the list is now empty nothing more runs; the removed slot is already hidden.
            if(!assistList.isEmpty()) {
            	
                if(assistList.size() <= MAX_ASSIST_COUNT) {
                	for(int i = 0;i < assistList.size(); i++)
                	{
                		// Same icon choice as getAssistIcon, repeated here with the entry's stored
                		// speedLimit.
                		if(assistList.get(i).assistType == 0)
                		{
                			resid = AppPaths.speedIconRes[AppPaths.speedIndexes[assistList.get(i).speedLimit]];
                		}
                		else if (assistList.get(i).assistType == 4) {
                			int index2 = assistList.get(i).speedLimit;
                			if(index2 >= AppPaths.directionIconRes.length || index2 < 0 ) {
                				index2=0;
    				        }
                			resid = AppPaths.directionIconRes[index2];
    					}
                		else
                		{
                			resid = AppPaths.assistIconRes[assistList.get(i).assistType];
                		}
                		progressViews[i].setImageResource(resid);
                		 if (assistList.get(i).assistType == 8) {
                			 progressViews[i].setText(assistList.get(i).speedLimit/1000 +"");
                		 }
                		 else
                		 {
                			 progressViews[i].setText("");
                		 }
                		 // Restores the stored progress instead of resetting it to 0 as
                		 // showAssistIconAt does.
                		 progressViews[i].setMainProgress(assistList.get(i).progress);
                		 progressViews[i].setVisibility(View.VISIBLE);
                	}
                    
                }
                // Example: [A,B,C] with B hidden becomes [A,C]; the loop above redraws slot 0 with
                // A and slot 1 with C, and this loop hides slot 2.
                if(assistList.size() != MAX_ASSIST_COUNT) {
                	for(int i = assistList.size(); i < MAX_ASSIST_COUNT; i++)
                	{
                		 Logger.debug(TAG, "AssistantIconUpdate recieveHideInfo resid: " + resid + " mAssistProgressView" + i);
                         progressViews[i].setVisibility(View.GONE);
                	}
                  
                }
            }
        } 
    }

    private void dispatchUpdate(int updateType, final int assistType,final int nSpeed) {
        // Only the show case computes an icon; update and hide get 0, and receiveHideInfo works
        // out icons itself.
        int resId = 0; 
        switch(updateType) {
        case UPDATE_TYPE_SHOW:
        	resId = getAssistIcon(assistType, nSpeed);
            Logger.debug(TAG, "AssistantIconUpdate UPDATE_TYPE_SHOW! nAssistType:"+assistType+",nSpeed:"+nSpeed);
            receiveShowInfo(resId,assistType,nSpeed);
            break;
        case UPDATE_TYPE_UPDATE:
        	Logger.debug(TAG, "AssistantIconUpdate UPDATE_TYPE_UPDATE! nAssistType:"+assistType+",nSpeed:"+nSpeed);
            handleUpdate(resId, assistType,nSpeed);
            break;
        case UPDATE_TYPE_HIDE:
        	Logger.debug(TAG, "AssistantIconUpdate UPDATE_TYPE_HIDE! nAssistType:"+assistType+",nSpeed:"+nSpeed);
            receiveHideInfo(resId,assistType,nSpeed);
            break;
        default:
            break;
        }
    }
	/**
	 * The progress is kept in the entry so a later redraw, from the hide reshuffle or refreshAll,
	 * restores it. Types without a slot are ignored.
	 */
	private void updateProgress(int assistType, int progress) {
        int index = findIndexByType(assistType);
        if(index != -1 && index < progressViews.length) {
            assistList.get(index).assistType  = assistType;
            assistList.get(index).progress = progress;
            progressViews[index].setMainProgress(progress);
        }
    }
	
	@Override
	public boolean isVisible() {
		return assistInfoPanel.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Empties the list and hides every slot but leaves the panel's own visibility as it is.
	 */
	public void clearAll() {
        assistList.clear();
        Logger.warn(TAG, "AssistantIconUpdate Clear");
        for(int i = 0; i < progressViews.length; i++) {            
            progressViews[i].setVisibility(View.GONE);
        }
    }
	
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("assist array list= " + assistList.size() + "[");
		for(AssistInfo ap : assistList) 
			buffer.append("(" + ap.assistType + "," + ap.speedLimit+")");
		buffer.append("]");
		buffer.append("text view = [");
		for(CircleProgressImageView tv : progressViews) {
			buffer.append("(" + tv.getText() + ", " + tv.getVisibility() + ")"); 
		}
		buffer.append("]");
		return buffer.toString();
	}
	/**
	 * Differs from showAssistIconAt by deriving the icon from the entry and keeping its stored
	 * progress instead of resetting it to 0.
	 */
	private void updateViewAt(int index, AssistInfo info) {
        if(index >= progressViews.length) {
            Logger.warn(TAG, "set assist view failed!", new IndexOutOfBoundsException("index=" + index));
        } else {
        	int resid = getAssistIcon(info.assistType, info.speedLimit);
            Logger.debug(TAG, "AssistantIconUpdate resid: " + resid + " index:" + index);
            CircleProgressImageView v = progressViews[index];
            v.setVisibility(View.VISIBLE);
            if (info.assistType == 8) 
            	v.setText(info.speedLimit/1000 +"");
            else
            	v.setText(null);

            v.setImageResource(resid);

            v.setMainProgress(info.progress);
        }
    }
	/**
	 * Redraws slots 0 to size-1 from assistList; slots past the list are left as they are.
	 */
	public synchronized void refreshAll() {
        if(assistList == null || assistList.size() <= 0) {
            return;
        }
        for(int ii = 0; ii < assistList.size(); ii++) {
            AssistInfo ap = assistList.get(ii);
            Logger.warn(TAG, "AssistantIconUpdate" + ap.toString());
            updateViewAt(ii, ap);
        }
    }
	
	/**
	 * Equality, hashing and ordering all use assistType only, so two entries with the same type
	 * but different speed or progress compare equal.
	 */
	private static class AssistInfo implements Comparable{
        
        public int assistType;
        public int speedLimit;
        public int progress;
        
        public int compareType(AssistInfo another) {
        	int offset = assistType - another.assistType;
        	// Returns the sign of the type difference: type 3 against type 7 gives -1.
        	return offset > 0 ? 1 : offset < 0 ? -1 : 0;
        }

		@Override
		public int compareTo(Object anotherObj) {
			return compareType((AssistInfo)anotherObj);
		}
		
		@Override
		public int hashCode() {
			return 31 + assistType;
		}
		
		@Override
		public boolean equals(Object obj) {			
			if (this == obj) {
				return true;
			}				
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			AssistInfo other = (AssistInfo) obj;			
			if (assistType != other.assistType) {
				return false;
			}			
			return true;
		}
		@Override
		public String toString()
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append("AssistType: ")
			      .append(assistType)
			      .append(" SpeedLimit: ")
			      .append(speedLimit);
			return buffer.toString();
		}
        
    }

}
