/*
 * Overlays a popup with two choices on a container. It dims the container and makes it clickable
 * so touches behind the popup are taken, then forwards taps to a ChoosePieceListener. show must
 * run before dismiss, which undoes the background and clickability, removes the popup and clears
 * the references. dismiss and both taps call the listener directly, so it must be given through
 * the constructor first.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;

public class ShareLocChoosePiece implements View.OnClickListener {
	
	private View popupView;
	private boolean showing; 
	private RelativeLayout destinationButton;
	private RelativeLayout contactsButton;
	private ViewGroup parentView;
	private ChoosePieceListener listener;
	
	public ShareLocChoosePiece(){
		
	}
	
	public ShareLocChoosePiece(ChoosePieceListener gotoListener){
		listener = gotoListener;
	}
	
	public void show(LayoutInflater inflater, ViewGroup container){
		parentView = container;

		// Half-transparent black behind the popup; dismiss sets it back to fully transparent.
		parentView.setBackgroundColor(0x7F000000);
		parentView.setClickable(true);
		
		// Inflated without a parent and then added to the container, so it is laid out by the
		// container's own rules.
		popupView = inflater.inflate(R.layout.sharelocation_guide_popup, null, false);
		destinationButton = (RelativeLayout) popupView.findViewById(R.id.goto_destination_set);
		contactsButton =  (RelativeLayout) popupView.findViewById(R.id.goto_contacts_select);
		
		destinationButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		container.addView(popupView);
		showing = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_destination_set:
			listener.onDestinationSet();
			break;
		case R.id.goto_contacts_select:
			// The contacts choice only asks the listener to hide the keyboard.
			listener.hideKeyboard();
			break;
		default:
			break;
		}
	}
	
	public void dismiss(){
		listener.onDismiss();
		parentView.setBackgroundColor(0x00000000);
		parentView.setClickable(false);
		if(popupView != null){
			parentView.removeView(popupView);
		}
		// Clearing the references means a second dismiss without a new show has no parent view to
		// work on.
		parentView = null;
		popupView = null;
		showing = false;
	}
	
	public boolean isShowing(){
		return showing;
	}

	public interface ChoosePieceListener{
		void onDestinationSet();
		void hideKeyboard();
		void onDismiss();
	}
}
