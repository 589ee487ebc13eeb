/*
 * Bridges the ad SDK to the app for preroll ads, with one lazily built instance holding the
 * activity context, a completion listener and an adPlaying flag. The caller sets the activity and
 * listener, then drives the SDK through sdkInit, sdkSetParentView, sdkInitAd and sdkShowAd. The
 * SDK calls back into YuMeApp_EventListener and the context and view-info getters. When an ad is
 * absent, completes, errors or fails to show, the listener gets onTaskCompleted with request id 7
 * so the caller can go on. The adPlaying flag decides whether an expired ad is only reloaded or
 * also replayed.
 */
package com.dorridex.bibleholytales;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeParentViewInfo;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeStorageMode;

/*
 * Singleton implementation of YuMeAppInterface that drives preroll ads
 * and reports ad completion back to the registered callback.
 */
public class YumeInterface implements YuMeAppInterface{

    /**
     * Single shared instance. The SDK reference is static and is created in the constructor, and
     * again by sdkInit after sdkDeInit clears it.
     */
    private static YumeInterface yumeAppInterfaceImpl = null;
    /**
     * Methods other than sdkInit call through this handle without a null check, so it must already
     * be set when they run.
     */
    private static YuMeSDKInterface yumeSDKInterface = null;
    private Context playView = null;
    /**
     * Starts true. A successful ShowAd sets it true; de-init, back key, pause and the terminal ad
     * events set it false. It is read only when an ad expires.
     */
    private boolean adPlaying = true;
    /**
     * Reused buffer that YuMeApp_GetParentViewInfo refills on each call.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Must be set before any terminal ad event or failed show, since those paths call it directly.
     */
    private AsyncTaskListner callback =  null;
    
    /**
     * constructor
     * instantiates the YuMeSDKInterfaceImpl class of yumeSDK package only if Android API level >= 8, otherwise does not instantiate.
     */
    private YumeInterface() {
        
        // check minimum Android API level required.
            if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                if(yumeSDKInterface == null)
                    yumeSDKInterface = new YuMeSDKInterfaceImpl();
            } else {
                // Below level 8 the handle stays null here; sdkInit still creates one without
                // checking the level.
                Utilities.logDebug("YumeAppInterfaceImpl: Android API Level < 8. Hence, not instantiating YuMe SDK.");
               
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; every later call returns
     * that same object.
     */
    public static synchronized YumeInterface getYuMeInterface() {
        if( yumeAppInterfaceImpl == null)
            yumeAppInterfaceImpl = new YumeInterface ();
        return yumeAppInterfaceImpl;
    }
    
    /**
     * Kept as a Context and used for the playing toast and for both context callbacks the SDK
     * makes.
     */
    public void setPlayView(Activity playpage) {
        playView = playpage;
    }
    
    public void setCallback(AsyncTaskListner callbackActivity){
       this.callback = callbackActivity;       
   }

    /**
     * callback to receive ad events
     * called when ad event is received by the application from SDK
     * only prerolls are handled here
     * @param adBlockType
     * @param adEvent
     * @param strInfo
     */
    @Override
    public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String strInfo) {
        
        // Only the three readiness events filter on PREROLL, and they only log; the other cases
        // act for any block type.
        switch(adEvent){
            
            case AD_READY:
                if(adBlockType == YuMeAdBlockType.PREROLL) {
                    Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD READY (Preroll)"); 
                }
                break;
                
            case AD_AND_ASSETS_READY:
                if(adBlockType == YuMeAdBlockType.PREROLL) {
                    Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD AND ASSETS_READY (Preroll)"); 
                }
                break;
                
            case AD_NOT_READY:
                if(adBlockType == YuMeAdBlockType.PREROLL) {
                    Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD NOT READY (Preroll).");
               }
                break;
                
            case AD_PRESENT:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD PRESENT");
                break;
                
            case AD_PLAYING:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD PLAYING");
                // Built on the context from setPlayView, so that must be called before an ad
                // plays.
                Toast toast = Toast.makeText(playView, "", Toast.LENGTH_SHORT);
                toast.setText("You will see your video after this message");
                toast.show();
                break;
                
            case AD_ABSENT:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD ABSENT");
                // AD_ABSENT, AD_COMPLETED and AD_ERROR end the ad the same way: clear the flag,
                // then notify the listener with request id 7.
                adPlaying = false;
                callback.onTaskCompleted(7, null, null, null, null);
                break;
                
            case AD_COMPLETED:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD COMPLETED");
                adPlaying = false;
                callback.onTaskCompleted(7, null, null, null, null);
                break;
                
            case AD_ERROR:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): Ad Error Info: " + strInfo);
                adPlaying = false;
                callback.onTaskCompleted(7, null, null, null, null);
                break;
                
            case AD_EXPIRED:
                Utilities.logDebug("MediaPlayer: YuMeApp_EventListener(): AD EXPIRED");
                // The block is always reloaded on expiry, but shown again only if adPlaying is
                // still true; after a back press or pause cleared it, expiry just reloads.
                sdkInitAd();
                if( adPlaying) {
                    sdkShowAd();
                }
                break;

            default:
                break;
                
        }
    }

    /**
     * callback to provide activity context
     */
    @Override
    public Context YuMeApp_GetActivityContext()  {
        Utilities.logDebug("YumeAppInterfaceImpl: YuMeApp_GetActivityContext():");
        // Null until setPlayView is called.
        return playView;
    }


    /**
     * callback to provide application context
     */
    @Override
    public Context YuMeApp_GetApplicationContext() {
        Utilities.logDebug("YumeAppInterfaceImpl: YuMeApp_GetApplicationContext():");
        // Null until setPlayView is called, which in turn makes YuMeApp_GetParentViewInfo return
        // null.
        return (playView != null) ? playView.getApplicationContext() : null;
    }
    
    /**
     * Initializes YuMe SDK. 
     */
    public void sdkInit(){
        
            try{
                // Recreates the handle after sdkDeInit cleared it, so init can follow a de-init.
                if(yumeSDKInterface == null)
                    yumeSDKInterface = new YuMeSDKInterfaceImpl();
                //instantiate YuMeAdParams with server url, domain id, storage size 
                YuMeAdParams adParams = new YuMeAdParams();
                adParams.adServerUrl = GlobalObject.yumeUrl;
                adParams.domainId = GlobalObject.yumeDomainId;
                adParams.storageSize = 10F;
                adParams.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
                adParams.bRequireVastAds = true;
                //Initialize YuMe SDK by passing YuMeAdParams reference. 
                yumeSDKInterface.YuMeSDK_Init(adParams, this);
                
            }catch(YuMeException ex) {
                // Init failures are only logged; the handle is kept and later calls still go
                // through it.
                Utilities.logDebug("YumeAppInterfaceImpl: sdkInit(): YuMeException: " + ex.getMessage());
            }
    }
    
    /**
     * De-Initializes YuMe SDK.
     */
    public void sdkDeInit(){
        
            try{
                yumeSDKInterface.YuMeSDK_DeInit();
                adPlaying = false;
            }catch(YuMeException ex) {
                Utilities.logDebug("YumeAppInterfaceImpl: sdkDeInit(): YuMeException: " + ex.getMessage());
            }
        
        // Cleared even when DeInit throws, so sdkInit must run again before any other sdk method.
        yumeSDKInterface = null;
    }
    
    /**
     * Initializes the preroll ad block
     */
    public void sdkInitAd(){
            try{
                yumeSDKInterface.YuMeSDK_InitAd(YuMeAdBlockType.PREROLL);
            }catch(YuMeException ex) {
                Utilities.logDebug("YumeAppInterfaceImpl: sdkInitAd(): YuMeException: " + ex.getMessage());
            }
    }
    
    /**
     * Plays the Ad block
     */
    public void sdkShowAd(){
        
            try{
                yumeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
                // Set only when ShowAd returns without throwing.
                adPlaying = true;
            }catch(YuMeException ex) {
                Utilities.logDebug("YumeAppInterfaceImpl: sdkShowAd(): YuMeException: " + ex.getMessage());
                adPlaying = false;
                // On a failed show the block is reloaded for the next attempt and the listener is
                // told to continue, just as for a finished ad.
                sdkInitAd();
                callback.onTaskCompleted(7, null, null, null, null);
            }
        
    }
    
    /**
     * Sets the parent view for the ads
     */
    public void sdkSetParentView(FrameLayout fLayout){
       
            try{
                yumeSDKInterface.YuMeSDK_SetParentView( fLayout);
            }catch(YuMeException ex) {
                Utilities.logDebug("YumeAppInterfaceImpl: sdkSetParentView(): YuMeException: " + ex.getMessage());
            }
    }
    
    /**
     * Forwards the back key press to the SDK and marks the ad as no longer playing
     */
    public void onBackKeyPress() {
        
            try{
                // If the SDK throws, the exception is dropped and adPlaying keeps its previous
                // value; the same holds in onActivityPause.
                yumeSDKInterface.YuMeSDK_BackKeyPressed();
                adPlaying = false;
            }catch(YuMeException ex) {
            }
       
    }
    
    public void onActivityPause(){
       
            try{
                yumeSDKInterface.YuMeSDK_StopAd();
                adPlaying = false;
            }catch(YuMeException ex) {
               
            }
       
    }

    @Override
    public YuMeParentViewInfo YuMeApp_GetParentViewInfo() {
        YuMeParentViewInfo parentInfo =  null;

        Context appContext = YuMeApp_GetApplicationContext();
        
         if(appContext != null) {

             WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
           Display display = wm.getDefaultDisplay();  

           // Reports the full default display in pixels with zero offsets and zero bar height; for
           // example a 1080x1920 screen gives width 1080, height 1920, left 0, top 0.
           display.getMetrics(displayMetrics);

          parentInfo = new YuMeParentViewInfo();
           parentInfo.width = displayMetrics.widthPixels;
          parentInfo.height = displayMetrics.heightPixels;
          parentInfo.left = 0;
          parentInfo.top = 0;
          parentInfo.statusBarAndTitleBarHeight = 0;
         }

         return parentInfo;
    }

}
