/*
 * Singleton bridge that registers itself as the sync-data listener on first use and passes each
 * onResult action on to java.util.Observer subscribers as an Integer, keeping the user id from
 * actions 1 and 2 for getResult.
 */
package com.baidu.baidumaps.account;

import com.baidu.platform.comapi.syncdata.SyncDataListener;
import com.baidu.platform.comapi.syncdata.SyncDataManager;

import java.util.Observable;

public class AccountObservable extends Observable implements  SyncDataListener {
	
	private static AccountObservable instance = null;
	private String uid;
	public static AccountObservable getInstance(){
		
		if(instance == null){
			instance = new AccountObservable();		
		}
		return instance;
	}

	private AccountObservable(){
		SyncDataManager.getInstance().setListener(this);
	
	}
	/**
	 * Observers and the sync listener are removed, but the cached instance stays, so a later
	 * getInstance returns it without registering the listener again.
	 */
	public void release(){
		deleteObservers();
		SyncDataManager.getInstance().removeListener();
		
	}
	public String getResult(){
		return uid;
	}

	@Override
	public void onResult(String userId, int action) {
		
		switch(action){
			case 1:
			case 2:
				// 保存返回的用户id
				uid = userId;
				break;
			default:
				break;
		}

		// java.util.Observable sends nothing unless setChanged runs first.
		this.setChanged();
		if (hasChanged()) {
			this.notifyObservers(action);
			clearChanged();
		}

	}

}
