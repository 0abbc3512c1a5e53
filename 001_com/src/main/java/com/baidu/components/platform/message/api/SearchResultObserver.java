/*
 * Relays search results from SearchResultFacade to one waiting callback at a time. A command
 * attaches a CallbackHolder; when the facade notifies with a result type, update sends either a
 * no-result error or the result JSON to that callback and then detaches it, so each attach gets at
 * most one reply.
 */
package com.baidu.components.platform.message.api;

import com.baidu.components.platform.message.api.model.CallbackHolder;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;

import java.util.Observable;
import java.util.Observer;

public class SearchResultObserver implements Observer {
	
	private CallbackHolder callback = null;

	private static SearchResultObserver instance;
	
	/**
	 * Registers the observer with the facade on every call, not only when the instance is first
	 * created.
	 */
	public static SearchResultObserver getInstance() {
		if(instance == null){
		  instance = new SearchResultObserver();
		}
		SearchResultFacade.getInstance().addObserver(instance);
		return instance;
	}
	
	
	public void unregister(){
		if(instance != null){
		  SearchResultFacade.getInstance().removeObserver(instance);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
        if(callback != null &&callback.getCallback() != null){
        	// data is cast to Integer: type 0 means there is no result, and any other value
        	// selects which result the facade returns.
        	int type = (Integer)data;
   		    if(type == 0) {
   			   callback.getCallback().onMessageWithCallback("本次搜索无结果", EngineApi.ErrorCode.EngineError);
   		   } else {
   			   SearchResultFacade facade = SearchResultFacade.getInstance();
   			   String result = facade.getResult(type, 0).toString();
   			   callback.getCallback().onMessage(result);
   		   }
   		   // Because the holder is detached after any reply, later notifications are dropped until
   		   // another attach.
   		   detach();
        }
	}

	
    /**
     * 设置监听
     */
	public void attach(CallbackHolder callbackItem){
		// The first attach only stores the holder; later attaches also cancel the running search
		// through SearchRequestManager before swapping the holder.
		if(callback == null){
			this.callback = callbackItem;
		}else{
			SearchRequestManager.getInstance().runCancel(new ResetTask());
			//只允许一个监听: 替换掉已存在的监听, ,执行onClose
			callback.getCallback().onClose();
			this.callback = callbackItem;
		}
	}
	
	public void detach(){
		 this.callback = null;
	}
}
