/*
 * Home screen that shows root categories as action bar tabs and the chosen category's items in a
 * vertical list. Each request goes through GlobalObject.dataManagerObj.getData(url, type, this),
 * and the reply comes back to onTaskCompleted, which branches on the same type code: 1 rebuilds
 * the tabs, 0 fills the list, 11 opens favorites, and 9, 10 and 14 carry string replies. Tab
 * selection records the category URL so onResume can fetch it again. Static flags such as
 * reloadCategory, reloadViews and prev_user_status carry state between lifecycle callbacks and
 * replies. GlobalObject.init must run before any request is made.
 */
package com.dorridex.bibleholytales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements AsyncTaskListner,TabListenerInterface {

	/**
	 * Set in onCreate so other classes can reach the current instance; each new instance
	 * overwrites them.
	 */
	public static Context ActivityContext;	// Variables to store the activity reference
	public static Activity ActivityRef;
	
	/**
	 * Set before a refresh so that the next type-0 reply restores list focus; the type-0 and
	 * type-1 branches clear it again.
	 */
	static boolean reloadCategory = false;
	
	private HomeScreen_list_Adapter curAdapter = null;
	
	/**
	 * Written by onActivityResult and reset to -1 at the end of every onResume.
	 */
	private int lastFocusedVal = -1;
	/**
	 * Lets onResume skip its reload on the first resume after onCreate, because onCreate has
	 * already started the initial load.
	 */
	private boolean firstTimeFlag = true;
	/**
	 * Empty until a tab has been selected, and onResume only refetches the category when this is
	 * non-empty.
	 */
	private String loadedCatUrl = "";
	/**
	 * Snapshot of GlobalObject.uid taken in onPause; onResume compares it to detect a login or
	 * logout made elsewhere.
	 */
	private static int prev_user_status = 0;
	/**
	 * Records that favorites were asked for while logged out, so a successful type-9 reply can
	 * fetch them right away.
	 */
	private static boolean login_before_fav_flag = false;
	public static boolean reloadViews = false;
	private static Object_Vods fav_vod_obj = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	
		// The permit-all thread policy stops StrictMode from flagging disk or network work done on
		// this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				
		ActivityRef = this;
    	ActivityContext = this;
    	
    	firstTimeFlag = true;
    	
    	// Must come before the getData call below, which uses GlobalObject.dataManagerObj.
    	GlobalObject.init(ActivityContext);
    	
    	super.setContentView(R.layout.activity_main);
    	
    	// Check if root category data is passed to activity otherwise retrieve it from the server
    	
    	Intent i = getIntent();
    	
    	// A caller that has already fetched the root categories passes them as "rootData", which
    	// avoids a second type-1 request.
    	if (i.getSerializableExtra("rootData") != null){
	        @SuppressWarnings("unchecked")
			ArrayList<Object_Categories> rootCats = (ArrayList<Object_Categories>) i.getSerializableExtra("rootData");
		    loadHomeScreen(rootCats);
	    } else{
	    	// Requests the root categories; the type-1 reply builds the tabs through
	    	// loadHomeScreen.
	    	GlobalObject.dataManagerObj.getData("",1,this);
	    }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        ActionBar actionbar = getSupportActionBar();
        // Tab navigation mode is required before the tabs added by loadHomeScreen are shown.
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	// Hide the title
    	actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }
    
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuItem btn = menu.findItem(R.id.action_login);
        MenuItem title = menu.findItem(R.id.login_status);
        // A uid of 0 means guest. supportInvalidateOptionsMenu calls elsewhere in this class
        // re-run this method, so the labels follow login changes.
        if (GlobalObject.uid == 0){
        	// User not logged in
        	btn.setTitle("Login");
        	title.setTitle("Hi Guest");
        	} else{
        		btn.setTitle("Logout");
        		title.setTitle("Hi "+GlobalObject.uname);
        	}
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
    	switch (item.getItemId()) {
	        case R.id.action_search:
	        	Intent dataIntent = new Intent(getBaseContext(), SearchActivity.class);
		        startActivity(dataIntent);
	            break;
	        
	        
	        case R.id.action_fav:
	        	// A guest is shown the login dialog first, and the flag makes the type-9 reply
	        	// open favorites once login succeeds.
	        	if (GlobalObject.uid == 0){
		        	// User not logged in
	        		login_before_fav_flag = true;
	        		AlertDialog.Builder loginDialog = Utilities.handleLoginFeature(MainActivity.this);
	    	        loginDialog.show();
		        } else{
		        	Utilities.showProgressDialog("", "", this);
    		    	// The progress dialog stays open until the type-11 reply closes it.
    		    	GlobalObject.dataManagerObj.getData("",11,this);
		        }
	            break;
	            
	        case R.id.action_login:
	        	AlertDialog.Builder dialog = Utilities.handleLoginFeature(MainActivity.this);
		        dialog.show();
	            break;
	            
	        case R.id.action_register:
	        	if (GlobalObject.uid == 0){
		        	// User not logged in
	        		AlertDialog.Builder regDialog = Utilities.handleRegistrationFeature(MainActivity.this);
	        		regDialog.show();
		        } else{
		        	// Registration is only offered to guests; a logged-in user gets error 8
		        	// instead.
		        	Utilities.showErrorMsg(8, this);
		        }
	            break;
	            
	        default:
	            break;
        }

        return true;
    }
    
    /**
     * Removes all tabs before rebuilding, so repeated type-1 replies do not stack up tabs. Tabs
     * follow list order, one per category, and an empty list leaves no tabs.
     */
    private void loadHomeScreen(ArrayList<Object_Categories> cats){
    	ActionBar actionbar = getSupportActionBar();
    	actionbar.removeAllTabs();
    	for (int i = 0; i < cats.size(); i++){
    		actionbar.addTab(actionbar.newTab().setText(cats.get(i).title).setTabListener(new TabListener(cats.get(i),this)));
    	}
    }

	/**
	 * Replaces the list adapter while keeping the selected row. For example, if the old adapter
	 * had row 3 selected, the new one starts at row 3; with no previous adapter it starts at row
	 * 0.
	 */
	public void loadCategory(ArrayList<Object_Categories> data){
		if (data == null){
	    	Utilities.showErrorMsg(0, this);
	    } else{
	    	// Record selected row
	    	int val = 0;
	    	if (curAdapter != null){
	    		val = curAdapter.getSelectedRow();
	    		// The old adapter is freed before the new one is attached, and its row is read
	    		// before it is dropped.
	    		curAdapter.freeUpAdapter();
	    		curAdapter = null;
	    	}
	    	ListView listView = (ListView) findViewById(R.id.VerticallistView); 
	    	curAdapter = new HomeScreen_list_Adapter(data, listView);
		    listView.setAdapter(curAdapter);
		    
		    curAdapter.setSelectedRow(val);
	    }
	}
	
	 public void onTaskCompleted(int rspType,Object data,Object holderObj,ViewGroup parent,Map args){
	     Utilities.logDebug("MainActivity: onTaskCompleted(): called");
	     switch (rspType){
	     case 0:
	    	 if (data == null){
		    	Utilities.showErrorMsg(3, this);
		    } else{
		    	
		    	Utilities.closeProgressDialog();
		    	// Reads the flag before clearing it, so focus is restored once per refresh and not
		    	// on later tab switches.
		    	boolean restoreFocus = reloadCategory;
		    	reloadCategory = false;
		    	loadCategory((ArrayList<Object_Categories>) data);
		    	// Runs after loadCategory, because updateListFocus acts on the new adapter.
		    	if ((restoreFocus) && (curAdapter != null))
		    		curAdapter.updateListFocus();
		    }	    	
	         break;
	    case 1:
	    	if (data == null){
	    		Utilities.showErrorMsg(3, this);
	    	} else{
	    		Utilities.closeProgressDialog();
	    		reloadCategory = false;
	    		loadHomeScreen((ArrayList<Object_Categories>) data);
	    	}   	
	        break;
	        
	    case 9:
	    	if (data == null){
	        	Utilities.showErrorMsg(3, this);
	        } else{
        		Utilities.closeProgressDialog();
	        	// Only the literal "true", in any case, counts as success; any other string shows
	        	// GlobalObject.loginMsg.
	        	if (((String)data).equalsIgnoreCase("true")){
	        		reloadViews = true;
			    	reloadCategory = true;
        		    
			    	ListView listView = (ListView) findViewById(R.id.VerticallistView);
        		    listView.invalidateViews();
        		    
        			// A login change reloads the root tabs and redraws the menu with the new
        			// greeting and button label.
        			GlobalObject.dataManagerObj.getData("",1,this);
        		    supportInvalidateOptionsMenu();
        		    if (login_before_fav_flag){
        		    	Utilities.showProgressDialog("", "", this);
        		    	GlobalObject.dataManagerObj.getData("",11,this);
        		    	// Cleared here, so a later login without a favorites click does not open
        		    	// favorites.
        		    	login_before_fav_flag = false;
        		    }
        		    	        		    
				} else{
					Utilities.showMsg(GlobalObject.loginMsg, this);
				}
	        	}
	    	break;
	    	
	    case 11:
	    	// Unlike the other branches, this one closes the progress dialog before its null
	    	// check, so the dialog is dismissed even when an error is shown.
	    	Utilities.closeProgressDialog();
	    	if (data == null){
	        	Utilities.showErrorMsg(10, this);
	        } else{
	        	Intent favIntent = new Intent(getBaseContext(), SearchResultsActivity.class);
		        
		        favIntent.putExtra("dataObj", (ArrayList<Object_Vods>) data);
		        // The key 11 matches this request's type code.
		        favIntent.putExtra("key", 11);
		        favIntent.putExtra("title", "Favorites");
		        startActivity(favIntent);
	        }
	    	break;
	    	
	    case 10:
	    	if (data == null){
	        	Utilities.showErrorMsg(3, this);
	        } else{
        		Utilities.closeProgressDialog();
	        	if (((String)data).equalsIgnoreCase("true")){
	        		supportInvalidateOptionsMenu();
	        		reloadViews = true;
			    	reloadCategory = true;
					
        			GlobalObject.dataManagerObj.getData("",1,this);	
				} else{
					Utilities.showErrorMsg(6, this);
				}
	        }
	    	break;
	        
	    case 14:
	    	if (data == null){
	        	Utilities.showErrorMsg(3, this);
	        } else{
	        	Utilities.closeProgressDialog();
	        	Utilities.showMsg((String)data, this);
	        	// The menu is refreshed only for a logged-in user.
	        	if (GlobalObject.uid != 0)
	        		this.supportInvalidateOptionsMenu();
	        }
	    	break;
	        
	     default:
	         Utilities.logDebug("MainActivity: onTaskCompleted(): Incorrect data type");
	         break;
	     }
	 }
	
	 @Override
	 protected void onPause(){
		 super.onPause();
		 // Get user status to compare it latter on restart
		 prev_user_status = GlobalObject.uid;		 
	 }
	 
	 @Override
	 protected void onResume(){
		 super.onResume();
		 Utilities.logDebug(">>>>>> On recume: called");
		 // Does nothing on the first resume. Later resumes reload the root tabs if the uid changed
		 // since onPause, and otherwise refetch the last selected category.
		 if (!firstTimeFlag){
			 reloadViews = true;
			 reloadCategory = false;
			if (prev_user_status != GlobalObject.uid){
				// User login changed, so do reset
		    	reloadCategory = true;
				ListView listView = (ListView) findViewById(R.id.VerticallistView);
				listView.invalidateViews();
				
				// A type-1 reply clears reloadCategory, so focus is not restored on this path.
				GlobalObject.dataManagerObj.getData("",1,this);
				supportInvalidateOptionsMenu();
			} else{
				reloadCategory = true;
				ListView listView = (ListView) findViewById(R.id.VerticallistView);
				listView.invalidateViews();
				// No category has been selected yet when loadedCatUrl is empty, so there is
				// nothing to refetch.
				if (loadedCatUrl.length() != 0){
					GlobalObject.dataManagerObj.getData(loadedCatUrl,0,this);				
				}
			}
		 }	
		 firstTimeFlag = false;
		 lastFocusedVal = -1;
	 }
	 
	@Override
	public void onTabSelected(Object tag) {
		Utilities.logDebug("Mainactivity: onTabSelected: url: "+((Object_Categories)tag).url);
		String url = ((Object_Categories)tag).url;
		// Stored so that onResume can fetch this category again.
		loadedCatUrl = url;
		GlobalObject.dataManagerObj.getData(url,0,this);	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Utilities.logDebug("MainActivity: onDestroy called");		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utilities.logDebug("MainActivity: onActivityResult called");
		 // Only request code 1 with a result intent is read; the index defaults to 0 when
		 // "lastVidIdx" is absent.
		 if (requestCode == 1 && data != null) {
			 int val = data.getIntExtra("lastVidIdx", 0);
			 lastFocusedVal = val;
		 }
	}
	 
}
