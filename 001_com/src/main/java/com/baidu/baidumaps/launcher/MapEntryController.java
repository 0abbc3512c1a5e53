/*
 * Turns a launching intent into an app page, with the map page as the fallback. handleIntent
 * stores the intent and registers sticky on EventBus, then waits for a StubLayerItem event. When
 * that event arrives, it shows a progress dialog, builds a fresh parser queue and handler chain,
 * observes search results, and dispatches the intent. Search outcomes reach update and are
 * forwarded to the queued parsers. Work ends either in onRedirect, which applies the chosen launch
 * mode to the task stack, or in showError, which falls back to the map page. Both paths call
 * release, which tears down all per-launch state.
 */
package com.baidu.baidumaps.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.action.BaseAction;
import com.baidu.baidumaps.b.intent.ApiUriHandler;
import com.baidu.baidumaps.b.intent.BaiduLaunchHandler;
import com.baidu.baidumaps.b.intent.CloudResourceHandler;
import com.baidu.baidumaps.b.intent.ContactsAddressHandler;
import com.baidu.baidumaps.b.intent.GeoHandler;
import com.baidu.baidumaps.b.intent.JMapRouteHandler;
import com.baidu.baidumaps.b.intent.PushHandler;
import com.baidu.baidumaps.b.intent.ShortcutHandler;
import com.baidu.baidumaps.b.intent.ShortcutKeyHandler;
import com.baidu.baidumaps.b.parser.BaseParser;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.overlay.EmptyBaseItem;
import com.baidu.mapframework.common.overlay.item.StubLayerItem;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.chain.HandlerChain;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.greenrobot.event.EventBus;

public class MapEntryController implements Observer {
    public static final String TAG = MapEntryController.class.getSimpleName();

    private Activity activity;
    /**
     * Chosen through setMode; applyMode treats null as MAP_MODE.
     */
    private LaunchModeHelper.LaunchMode mode;
    private HandlerChain<Intent> dispatcher;
    /**
     * Non-null only between initParsers and release; isIdle and addParser depend on this.
     */
    private ConcurrentLinkedQueue<BaseParser> parsers;
    private ProgressDialog progressDialog;
    private Intent intent;
    private LocationWaiter locationWaiter;

    public MapEntryController(Activity activity) {
        this.activity = activity;
    }

    public void handleIntent(Intent intent) {
        // A null intent skips the event wait and goes straight to the parse-error fallback.
        if (intent == null) {
            showParseError();
        } else {
            this.intent = intent;
            // Because the registration is sticky, a StubLayerItem that was already posted is
            // delivered immediately; otherwise dispatch waits until one is posted.
            EventBus.getDefault().registerSticky(this);
        }
    }

    // Called by the event bus; dispatches the pending intent once the event arrives.
    private void onEventMainThread(StubLayerItem event) {
        // Unsubscribing before any work means a later StubLayerItem cannot dispatch the same
        // intent a second time.
        EventBus.getDefault().unregister(this, new Class[]{StubLayerItem.class});
        
        try {
            initParsers();
            // If dispatch reports false, the empty message makes showError open the map page
            // without showing a toast.
            if (!dispatcher.dispatch(intent))
                showError("");
        } catch (Exception e) {
            Log.d(TAG, "onEventMainThread Exception", e);
            showError("");
        }
    }

    public boolean isIdle() {
        return parsers == null;
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            // If data is null or not an Integer, the cast throws, and the catch below treats that
            // as an error. A value of 0 means failure, and the facade's message for its last error
            // is shown; any other value is passed to every queued parser.
            int what = (Integer)data;
            if (what == 0) {
                SearchResultFacade facade = SearchResultFacade.getInstance();
                showError(facade.getErrorMessage(facade.getLastError()));
            } else {
                for (BaseParser parser : parsers) {
                    parser.onResult(what);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "update Exception", e);
            showError("");
        }
    }

    public void addParser(BaseParser parser) {
        // Parsers added while the controller is idle, before initParsers or after release, are
        // silently dropped.
        if (parser == null || parsers == null) {
            return;
        }
        Log.d(TAG, "onParse : " + parser.getClass().getName());
        parsers.add(parser);
    }

    public void onRedirect(BaseAction redirector) {
        if(progressDialog!=null) {
        	// Removing the key listener means a back press before the dialog closes cannot run the
        	// cancel path, which would release again and open the map page.
        	progressDialog.setOnKeyListener(null);
        }
    	
    	// Posting sticky lets subscribers that register later still receive the EmptyBaseItem.
    	EventBus.getDefault().postSticky(new EmptyBaseItem());
        release();
        
        // This runs after release so that the task stack reflects whatever mode was set during
        // parsing.
        applyMode();
    }

    public void showError(String message) {
        Log.d(TAG, "onError");

        // A null message shows the generic parse_error text, and an empty message shows no toast
        // at all. Either way, the mode is forced to MAP_MODE, state is released and the map page
        // opens; for example, showError("") does all of this silently.
        if (message == null) {
            Toast.makeText(activity, R.string.parse_error, Toast.LENGTH_SHORT)
                            .show();
        } else if (!message.equals("")) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        setMode(LaunchMode.MAP_MODE);
        release();
        openMapFrame();
    }

    public void showParseError() {
        showError((String)null);
    }

    public Activity getActivity() {
        return activity;
    }

    public LocationWaiter getLocationWaiter() {
        // The waiter is created lazily; release unregisters and drops it, so the next call gets a
        // new one.
        if (locationWaiter == null)
            locationWaiter = new LocationWaiter();
        return locationWaiter;
    }

    public void setMode(LaunchMode mode) {
        this.mode = mode;
    }

    private void applyMode() {
        if (mode == null)
            mode = LaunchMode.MAP_MODE;

        // MAP_MODE always installs a map root record tagged with this activity's id. CLEAN_MODE
        // empties the stack. NORMAL_MAP_MODE installs the root only when the history is empty, so
        // an existing stack is kept. Any other mode leaves the stack untouched.
        switch (mode) {
        case MAP_MODE:
            HistoryRecord hr = new HistoryRecord(MapsActivity.class.getName(),
                            MapFramePage.class.getName());
            hr.taskTag = HistoryRecord.objectIdString(activity);

            TaskManagers.get().setRootRecord(hr);

            break;
        case CLEAN_MODE:
            TaskManagers.get().clearStack();
            
            break;
        case NORMAL_MAP_MODE:
        	TaskManager taskManager = TaskManagers.get();
        	
        	if (taskManager.getHistory().size() == 0) {
        		HistoryRecord hr2 = new HistoryRecord(MapsActivity.class.getName(), MapFramePage.class.getName());
             
        		hr2.taskTag = HistoryRecord.objectIdString(activity);
        		TaskManagers.get().setRootRecord(hr2);
        	}
        	
        	break;
        default:
        	break;
        }
    }

    private void initParsers() {
        showProgressDialog();

        // Each dispatch gets a new queue and chain, so nothing from an earlier intent carries
        // over.
        parsers = new ConcurrentLinkedQueue<>();

        dispatcher = new HandlerChain<>();
        dispatcher.addHandler(new JMapRouteHandler(this));
        dispatcher.addHandler(new PushHandler(this));
        dispatcher.addHandler(new ApiUriHandler(this));
        dispatcher.addHandler(new ShortcutHandler(this));
        dispatcher.addHandler(new ShortcutKeyHandler(this));
        dispatcher.addHandler(new GeoHandler(this));
        dispatcher.addHandler(new ContactsAddressHandler(this));
        dispatcher.addHandler(new BaiduLaunchHandler(this));
        dispatcher.addHandler(new CloudResourceHandler(this));

        // Registering as an observer routes search outcomes into update; release removes it again.
        SearchResultFacade.getInstance().addObserver(this);
    }

    /**
     * Resets the controller to idle: clears the dispatcher and parsers, detaches location
     * listeners, stops observing search results, unsubscribes from every EventBus event and hides
     * the dialog.
     */
    private void release() {
        dispatcher = null;

        if (parsers != null) {
            parsers.clear();
            parsers = null;
        }

        if (locationWaiter != null) {
            locationWaiter.unregisterAll();
            locationWaiter = null;
        }

        SearchResultFacade.getInstance().removeObserver(this);

        EventBus.getDefault().unregister(this);

        hideProgressDialog();
    }

    private void openMapFrame() {
        TaskManagers.get().startPage(activity,MapFramePage.class.getName());
    }

    private void showProgressDialog() {
        Log.d(TAG, "showProgressDialog");
        if (progressDialog != null && progressDialog.isShowing()) {
            // Any dialog still showing is cancelled before its reference is replaced, so it does
            // not stay on screen unreferenced.
            progressDialog.cancel();
        }
        // No dialog is created for a finishing activity; in that case the field keeps its previous
        // value.
        if(!activity.isFinishing()) {
        	progressDialog = ProgressDialog
                    .show(getActivity(),
                            null, getActivity()
                                    .getString(R.string.onloading),true);
        	// The dialog is not cancelable, so the back key reaches keyListener instead of simply
        	// closing the dialog.
        	progressDialog.setCancelable(false);
        	progressDialog.setOnKeyListener(keyListener);
        	progressDialog.show();
        }
    }
    
    
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
    	// This flag is never reset, and the listener lives as long as the controller, so the
    	// back-key cancel path runs at most once per controller.
    	private boolean handled = false;
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing() && !handled){
				handled = true;				
				// hideProgressDialog closes the dialog through cancel(), so the cancel listener is
				// cleared first to keep it from firing.
				progressDialog.setOnCancelListener(null);
				hideProgressDialog();
				// Cancels any running search with a ResetTask before the controller state is
				// released and the map page opens.
				SearchRequestManager.getInstance().runCancel(new ResetTask());
				MapEntryController.this.release();
				MapEntryController.this.openMapFrame();
			}
			// Returning true consumes every key while the dialog is attached, not only the back
			// key.
			return true;
		}
    	
    };

    private void hideProgressDialog() {
        Log.d(TAG, "hideProgressDialog");
        if (progressDialog != null && progressDialog.isShowing()) {
            try
            {
                // Exceptions from cancel are logged and swallowed, so release and the callers
                // after it keep going.
                progressDialog.cancel();
            }
            catch (Exception e){
                Log.d(TAG, "hideProgressDialog fails");
            }
        }
    }
}
