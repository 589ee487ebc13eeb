/*
 * Plays a list of videos full screen, starting from the list and index passed in the launching
 * intent; next, previous, completion and error all wrap around the list ends. Every local playback
 * request goes through ScheduleVideoPlayback, which may show an ad first; the ad-finished reply
 * then calls loadVideo, which stops the old video, requests the clip's info, sets the new path and
 * prefetches more videos near the list end. Replies from the data manager, ad SDK and cast handler
 * arrive in onTaskCompleted, keyed by an integer type, and update the info strip, favorite icon
 * and cast state. The control strip, its panels and the auto-hide timer share curMode and
 * loadedInfoView, which record the open panel so it can be reopened after the strip is rebuilt.
 */
package com.dorridex.bibleholytales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorridex.bibleholytales.Utilities.SetTimeout;
import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_VideoInfo;
import com.dorridex.datamanager.Object_VideoInfoContent;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Receives network, ad and cast replies through onTaskCompleted, timer expiry through onTimeOut,
 * and touches on the root layout through onTouch.
 */
public class MediaPlayerActivity extends Activity implements AsyncTaskListner, SettimeoutListener, View.OnTouchListener
{
	/**
	 * Delay handed to every SetTimeout created here, with this activity as its listener; when it
	 * elapses, onTimeOut decides whether to hide the info strip.
	 */
	private static final int timeoutInterval= 3000;
	private VideoView videoView=null;
	private MediaController mediaCtrlInst=null;
	/**
	 * Deserialized from the "vodList" extra; grows when a type 20 reply appends more entries, and
	 * curPosition indexes into it.
	 */
	private ArrayList<Object_Vods> vods=null;
	/**
	 * Set in onCreate so the anonymous listeners can reach the activity, where "this" would mean
	 * the listener itself.
	 */
	public MediaPlayerActivity selfRef=null;
	/**
	 * Index of the current video in vods; navigation moves it with wrap-around, so for a size of
	 * 5, next from 4 gives 0.
	 */
	private int curPosition=0;
	private boolean firstTimeFlag=true;
	/**
	 * Set only by the Twitter share button; onSaveInstanceState stores the playback position only
	 * while this is true.
	 */
	private boolean twitterBreak=false;
	/**
	 * Restored from saved state in onCreate; onPrepared seeks to it once and then resets it to 0,
	 * so 0 means no seek.
	 */
	private int twitterBreakPlaybackOffset=0;
	private int curPlaybackPos=0;
	/**
	 * True when a favorite tap had to go through login first; a type 8 reply then only refreshes
	 * the icon instead of toggling the favorite, and the flag is cleared after that reply.
	 */
	private boolean loginBeforeFavFlag=false;
	/**
	 * Guards against a second "more videos" request while one is pending; cleared by the type 20
	 * reply.
	 */
	private boolean fetchContentRequested=false;
	/**
	 * An empty value disables prefetching in loadVideo.
	 */
	private String loadedCategoryUrl="";
	
	/**
	 * Title of the open info panel; used to recognise a second tap that closes it and to find its
	 * control again after a rebuild.
	 */
	private String loadedInfoTitle="";
	
	/**
	 * -1 when no panel is open, otherwise one of PLAYLIST, SHARE, CAST or INFO.
	 */
	private int curMode=-1;
	/**
	 * Control view whose tag describes the open panel; a type 5 reply passes that tag to
	 * loadSelectedControl to reopen the panel.
	 */
	private RelativeLayout loadedInfoView=null;
	
	private FrameLayout adFrameLayout;
	
	private static final int PLAYLIST=0;
	private static final int SHARE=1;
	private static final int CAST=2;
	private static final int INFO=3;
	
	/**
	 * Set when the info strip was visible before a new video loads, or when casting switches
	 * video; the type 5 reply reopens the panel and then clears it.
	 */
	private boolean showInfoFlag=false;
	/**
	 * Pair written by pauseVideo and consumed by resumeVideo; resumePoint of -1 means there is no
	 * saved point.
	 */
	private boolean resumeVideo=false;
	private int resumePoint=-1;
	private Object_VideoInfo loadedVideoInfo=null;
	private SetTimeout setTimeOutHandler=null;
	private LayoutInflater inflater=null;
	/**
	 * Static, so it outlives this activity instance; updatePlaylistFocus checks it against the
	 * current child count before using it.
	 */
	private static int prevPlaylistFocusPos=-1;
	private Random rndNumGen=new Random();
	/**
	 * Used by the error listener; onTaskCompleted declares its own local of the same name.
	 */
	private Toast shortToast=null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		selfRef=this;
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Must run before setContentView, or the window rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	//hiding title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                  WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide time and notification bars
		setContentView(R.layout.media_player);
		firstTimeFlag=true;
		if(GlobalObject.castObj!=null)
		  GlobalObject.castObj.initializeChromecastHandler(this);
		final RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.mediaPlayerRoot);
		mainLayout.setOnTouchListener(this);
		//loading base data on load
		Intent i=this.getIntent();
		// Unchecked cast: the launcher must put an ArrayList of Object_Vods under "vodList".
		vods=(ArrayList<Object_Vods>)i.getSerializableExtra("vodList");
		// Defaults to the first video when no position is passed.
		curPosition=i.getIntExtra("position",0);
		loadedCategoryUrl=i.getStringExtra("url");
		// Normalised to "" so the length check in loadVideo never sees null.
		if(loadedCategoryUrl==null)
			loadedCategoryUrl="";
		findViewById(R.id.clearButton).setOnClickListener(onClearButtonListener);
		videoView=(VideoView)findViewById(R.id.videoView);
		videoView.setOnPreparedListener(onMediaLoaded);
		videoView.setOnCompletionListener(onVideoCompleted);
		videoView.setOnErrorListener(onErrorListener);
		
		//setting up media controller with prev/next listeners
		mediaCtrlInst=new MediaController(this);
		// MediaController takes the next listener first and the previous listener second, so this
		// order is correct.
		mediaCtrlInst.setPrevNextListeners(onNextListener,onPrevListener);
		mediaCtrlInst.setAnchorView(videoView);
		videoView.setMediaController(mediaCtrlInst);
		
		findViewById(R.id.buttonFacebook).setOnClickListener(shareViaFacebook);
		findViewById(R.id.buttonTwitter).setOnClickListener(shareViaTwitter);
		
		//get water mark
		Utilities.logDebug("watermark url: "+GlobalObject.watermarkUrl+" GlobalObject.imageLoader: "+GlobalObject.imageLoader);
		// When shown, the watermark image is loaded asynchronously into the logo view.
		if(GlobalObject.showWatermark)
		{
			findViewById(R.id.watermarkLogo).setVisibility(View.VISIBLE);
			GlobalObject.imageLoader.displayImage(GlobalObject.watermarkUrl,(ImageView)findViewById(R.id.watermarkLogo));
		}
		
		//Init Yume ADs
		if(GlobalObject.showAds)
		{
		   adFrameLayout = (FrameLayout)findViewById(R.id.vidAdFrame);
		   // Sizes the ad frame to the full screen; onConfigurationChanged repeats this after a
		   // rotation.
		   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.getScreenWidth(this), Utilities.getScreenHeight(this));
		   adFrameLayout.setLayoutParams(lp);
		   GlobalObject.yumeInst.setPlayView(this);
		   GlobalObject.yumeInst.sdkSetParentView(adFrameLayout);
		   GlobalObject.yumeInst.setCallback(this);
		}
		
		// The key exists only when onSaveInstanceState ran during a Twitter share; when it is
		// missing, getInt returns 0 and onPrepared does no seek.
		if(savedInstanceState!=null)
		{ 
			 twitterBreakPlaybackOffset=savedInstanceState.getInt("resumePosition");
             System.out.println("player offset"+twitterBreakPlaybackOffset);
		}
		// When a cast session is already running, the list goes to the cast handler and no local
		// playback is scheduled.
		if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
			GlobalObject.castObj.playSelectedVideo(vods,curPosition,this);
		else
		   ScheduleVideoPlayback();
		
	}
	
	/**
	 * Loads the video at curPosition and requests its info with type 5. The progress dialog shown
	 * here is closed by whichever comes first: onPrepared, onError or any onTaskCompleted reply.
	 */
	public void loadVideo()
	{
		Utilities.logDebug("MediaPlayerActivity: loadVideo(): called");
		Utilities.showProgressDialog("","Loading",this);
		if(videoView!=null)
		{
		  videoView.stopPlayback();
		  // Remembers that the info strip was open, so the type 5 reply can reopen the same panel
		  // once the new info has arrived.
		  if(findViewById(R.id.infoSec).isShown())
			  showInfoFlag=true;	
		  findViewById(R.id.infoSec).setVisibility(View.GONE); //Hiding info before loading new video
		  String infoUrl=GlobalObject.VIDEO_INFO_URL+vods.get(curPosition).id;
		  GlobalObject.dataManagerObj.getData(infoUrl,5,this); //video information request
		  String url=vods.get(curPosition).url;
		  videoView.setVideoPath(url);
		  videoView.requestFocus();
		  // Prefetches once the current index is within the last five entries; for example, with
		  // 20 videos this triggers from index 15 on, but only when a category URL exists and no
		  // request is pending.
		  if(curPosition>=vods.size()-5 && fetchContentRequested==false && loadedCategoryUrl.length()>0)
		  {
			  Utilities.logDebug("Mediaplayer: loadVideo(): Gonna fetch mroe vods");
			  fetchContentRequested=true;
			  // The type 20 reply appends the fetched videos to vods.
			  GlobalObject.dataManagerObj.getData(loadedCategoryUrl,20,this,null); //vods request
		  }
		}
		else
		{
			Utilities.logDebug("MediaPlayerActivity: loadVideo(): Videoview null");
		}		
	}
	
	/**
	 * Decides whether an ad plays before the video at curPosition. When AdInterval is 0, a random
	 * value from 0 to 9 is compared with AdProbability; for example, a probability of 2 shows an
	 * ad for 0, 1 or 2, which is 3 cases in 10. Otherwise an ad shows only when AdCount is 0, and
	 * the type 7 reply is where that counter advances.
	 */
	public void ScheduleVideoPlayback()
	{
		if(GlobalObject.showAds)//showing ad logic
		{
			// Stops the old video so it does not keep running while the ad or the next load takes
			// over.
			videoView.stopPlayback();
			if(GlobalObject.AdInterval == 0) //used as probabilty
			{
				int rndNum = rndNumGen.nextInt(10);
				if(rndNum <= GlobalObject.AdProbability)
				{
					// Hides the player and brings the ad frame to the front before the SDK shows
					// the ad; the type 7 reply reverses these steps.
					findViewById(R.id.mediaPlayerSec).setVisibility(View.GONE);
					findViewById(R.id.vidAdFrame).bringToFront();
					findViewById(R.id.videoView).setVisibility(View.GONE);
					GlobalObject.yumeInst.sdkShowAd();
				}
				else
					loadVideo();
			}
			else
			{
				if(GlobalObject.AdCount == 0)
				{
					findViewById(R.id.mediaPlayerSec).setVisibility(View.GONE);
					findViewById(R.id.vidAdFrame).bringToFront();
					findViewById(R.id.videoView).setVisibility(View.GONE);
					GlobalObject.yumeInst.sdkShowAd();
				}
				else
				  loadVideo();
			}
		}
		else
		{
			loadVideo();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent,Map args) 
	{
		String retVal="";
		String displayMsg="";
		Utilities.closeProgressDialog();
		Toast shortToast=null;
		switch(rspType)
		{
		 case 20: //vods request
			 fetchContentRequested=false;
			 if(data!=null && vods!=null)
			 {
				 // Appended to the same list that curPosition and the playlist use; nothing is
				 // removed or deduplicated.
				 vods.addAll((ArrayList<Object_Vods>)data);
			 }
			 break; 
		 case 5: //video information
			                                 // A missing info reply still rebuilds the strip, but
			                                 // with only the four fixed action controls.
			                                 if(data==null)
			                                 {
			                                	 loadVideoInformation(null);
			                                	 loadedVideoInfo=null;
			                                 }
			                                 else
			                                 {
			                                	 loadedVideoInfo=(Object_VideoInfo)data;
			                                	 loadVideoInformation(loadedVideoInfo);
			                                 }
			                                 // Passes reloadFlag true so the old panel is shown
			                                 // again instead of toggled shut.
			                                 if(showInfoFlag)
			                                 {
			                                	 Utilities.logDebug("MediPlayerActivity: onTaskCompleted: showflag true");
			                                	 if(loadedInfoView!=null)
			                                	    loadSelectedControl((Object_VideoInfoContent)loadedInfoView.getTag(),true);
			                                 }
			                                 showInfoFlag=false;
			                                 break; 
		 case 12: //add favorite
			                            retVal=(String)data;
		                                // A case-insensitive "true" means success; any other
		                                // string is shown as the message itself.
		                                if(retVal.equalsIgnoreCase("true"))
		                                {
		                                	displayMsg="This video has been added to your favorites";
		                                	RelativeLayout layout=(RelativeLayout)findViewById(R.id.playerFavIconId);
		                                	ImageView view=(ImageView)layout.findViewById(R.id.player_icon);
		                                	view.setBackgroundResource(R.drawable.rmv_favorite);
		                                }
		                                else
		                                	displayMsg=retVal;
		                                shortToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		                                shortToast.setText(displayMsg);
		                                shortToast.show();
		                                break; 
		 case 13: //remove favorite
			                                retVal=(String)data;
		                                    if(retVal.equalsIgnoreCase("true"))
		                                    {
		                                    	RelativeLayout layout=(RelativeLayout)findViewById(R.id.playerFavIconId);
		                                    	ImageView view=(ImageView)layout.findViewById(R.id.player_icon);
		                                    	view.setBackgroundResource(R.drawable.add_fav);
		                                    	displayMsg="This video has been removed from your favorites list";
		                                    }
		                                    else
		                                    	displayMsg=retVal;
		                                shortToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		                                shortToast.setText(displayMsg);
		                                shortToast.show();
		                                break;                                							
		 case 7: //video ad finished
			                               // The ad has ended, so the counter advances and wraps
			                               // to 0 when it reaches AdInterval; then the hidden
			                               // views are restored and the held video loads.
			                               GlobalObject.AdCount++;
		                                   if(GlobalObject.AdCount == GlobalObject.AdInterval)
		                					  GlobalObject.AdCount = 0;
		                                   findViewById(R.id.mediaPlayerSec).setVisibility(View.VISIBLE);
		 									findViewById(R.id.mediaPlayerSec).bringToFront();
		 									findViewById(R.id.videoView).setVisibility(View.VISIBLE);
		 									loadVideo();
		                                   break;
		 case 8: //user favorite response
			                                  // A reply of "false" means the video is not a
			                                  // favorite, so an add request (type 12) follows;
			                                  // otherwise a remove request (type 13) follows.
			                                  // After a login, the icon is only refreshed: login,
			                                  // then the type 9 reply "true", then this status
			                                  // check, and a "true" reply here calls
			                                  // loadVideoInformation instead of removing the
			                                  // favorite.
			                                  if(((String)data).equalsIgnoreCase("false"))
			                                      GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition), 12,this);
		                                      else
		                                      {
		                                    	  if(loginBeforeFavFlag==false)
		                                    	     GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition), 13,this);
		                                    	  else
		                                    	  {
		                                    		  loadVideoInformation(loadedVideoInfo);		                                    		  
		                                    	  }
		                                      }
		                                      loginBeforeFavFlag=false;
		                                      break;
		 case 9: //logged in response
			                                   Utilities.closeProgressDialog();
		                                       // A successful login checks the favorite status and
		                                       // marks that the check follows a login.
		                                       if(((String)data).equalsIgnoreCase("true"))
		                                       {
		                                    	   Utilities.showProgressDialog("","Please Wait",selfRef);
		                                    	   loginBeforeFavFlag=true;
		                                    	   GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition), 8,selfRef);
		                                       }
		                                       else
		                                    	   Utilities.showErrorMsg(7,this);
		                                       break; 
			
		 case 17: //chromecast started
			                               Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting started");
			                               // Local playback stops while the video plays on the
			                               // cast device.
			                               videoView.stopPlayback();
			                               break;
		 case 19: //casting video updated
			                              Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting video updated");
			                              if(data!=null && GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
			                              {
			                            	  // Index of the video now casting; out-of-range
			                            	  // values are ignored. In range, the index is adopted
			                            	  // and its info is fetched, and showInfoFlag makes
			                            	  // that reply reopen the open panel.
			                            	  int idx=(Integer)data;
			 							     if(idx>=0 && idx<vods.size())		
			 							     {
			 							    	 showInfoFlag=true;
			 							    	 curPosition=idx;
			 							    	 //getting info for selected vod
			 									 String infoUrl=GlobalObject.VIDEO_INFO_URL+vods.get(curPosition).id;
			 									 GlobalObject.dataManagerObj.getData(infoUrl,5,this);
			 							     }
			                              }
			                              break;
		case 18: //chromecast ended
			                      Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting ended");
	                              // Casting ended, so local playback restarts through
	                              // ScheduleVideoPlayback, which may show an ad first.
	                              if(videoView!=null)
	                              {
	                                  videoView.stopPlayback();
	                                  ScheduleVideoPlayback();
	                              }
	                              break;
		// Falls into the empty default, so nothing more runs after the resume.
		case 21: resumeVideo(); //playback
		default:
		}
	}
	
	/**
	 * Moves back with wrap-around: from index 0 in a list of 5 it goes to 4. When casting, the
	 * cast handler is told the new index explicitly.
	 */
	private View.OnClickListener onPrevListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(curPosition==0)
				curPosition=vods.size()-1;
			else
				curPosition--;
			
			videoView.stopPlayback();
			ScheduleVideoPlayback();
			//Sending message to chromecast to start the previous video if casting
			if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
				GlobalObject.castObj.playSelectedVideo(vods,curPosition,selfRef);
		}
	};
	
	/**
	 * Moves forward with wrap-around. While casting, the cast handler is told to advance on its
	 * own instead of being given curPosition.
	 */
	private View.OnClickListener onNextListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(curPosition==vods.size()-1)
				curPosition=0;
			else
				curPosition++;
			videoView.stopPlayback();
			
			ScheduleVideoPlayback();
			//Sending message to chromecast to start new video if casting
			if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
			{
				GlobalObject.castObj.playNextVideo();
			}
		}
	};
	
	/**
	 * Once the video is ready, this closes the dialog, logs the view, applies any Twitter-break
	 * offset once and restarts the auto-hide timer. When not casting, it also applies a pause
	 * point saved by pauseVideo and starts playback.
	 */
	private MediaPlayer.OnPreparedListener onMediaLoaded =  new MediaPlayer.OnPreparedListener() 
	{
       @Override
       public void onPrepared(MediaPlayer mp) 
       {
    	   Utilities.closeProgressDialog();
    	   if(videoView!=null)
           {
        	  videoView.requestFocus();
        	  logVideoView(vods.get(curPosition)); //sending logging signal
        	  if(selfRef.twitterBreakPlaybackOffset!=0)
        	  {
        		  videoView.seekTo(twitterBreakPlaybackOffset); //to implement playback on twitter break
        		  selfRef.twitterBreakPlaybackOffset=0;
        	  }
        	  setTimeOutHandler =new SetTimeout(timeoutInterval,selfRef);
        	  if(GlobalObject.castObj==null || !GlobalObject.castObj.isCasting())
        	  {
        		  // Seeks to and starts from the point saved by pauseVideo, if one exists; the
        		  // start call after it then has no further effect on position.
        		  resumeVideo();
        	      videoView.start();
        	  }	
           }
       }
	};
	
	/**
	 * At the end of a video, advances with wrap-around and schedules the next one, which may first
	 * show an ad.
	 */
	private MediaPlayer.OnCompletionListener onVideoCompleted=new MediaPlayer.OnCompletionListener() 
	{
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			
			Utilities.logDebug("MediaPlayerActivity: onCompletionLisner(): called");
			Utilities.closeProgressDialog();
			if(curPosition==vods.size()-1)
				curPosition=0;
			else
			  curPosition++;
			
			mp.stop();
			ScheduleVideoPlayback();
		}
	};
	
	/**
	 * Without a network connection, this shows an error and stays on the same video. With a
	 * connection, it skips ahead with wrap-around. Returning true marks the error as handled, so
	 * VideoView does not show its own error dialog.
	 */
	private MediaPlayer.OnErrorListener onErrorListener=new MediaPlayer.OnErrorListener() 
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) 
		{
			Utilities.closeProgressDialog();
			if(Utilities.isNetworkConnected(selfRef)==false)
			{
				Utilities.showErrorMsg(3,selfRef); //network error
			}
			else //do not know the cause of error.
			{//skipping to next video
				shortToast = Toast.makeText(selfRef, "", Toast.LENGTH_SHORT);
                shortToast.setText("Skipping to Next Video");
                shortToast.show();
                if(curPosition==vods.size()-1)
				   curPosition=0;
			    else
			      curPosition++;
                ScheduleVideoPlayback();
			}
			return true;
		}
	};
	
	/**
	 * Closes the content panel, forgets the open panel and starts a fresh auto-hide timer.
	 */
	public View.OnClickListener onClearButtonListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			findViewById(R.id.contentView).setVisibility(View.GONE);
			setTimeOutHandler= new SetTimeout(timeoutInterval,selfRef);
			curMode=-1;
			loadedInfoView=null;
		}
	};
	
	//logging video view
	private void logVideoView(Object_Vods vodObj)
	{
		//calling datamanager to log vod
		String loggingUrl=GlobalObject.LOG_URL+GlobalObject.deviceId;
		// The query is built as LOG_URL plus device id, then the id and type parameters. The
		// request is sent with type 6 and no listener, so its reply is not handled.
		loggingUrl+="&id="+vodObj.nodeId;
		loggingUrl+="&type="+vodObj.type;
		//logging signnal
		GlobalObject.dataManagerObj.getData(loggingUrl,6,null);
	}
	
	
	//Loading info sections and player controls
	private void loadVideoInformation(Object_VideoInfo data)
	{
		Utilities.logDebug("MediaPlayerActivity: loadVideoInformation(): called");
		findViewById(R.id.rightinfosec).setVisibility(View.GONE);
		findViewById(R.id.infoSec).setVisibility(View.VISIBLE);
		LinearLayout rightlayout =(LinearLayout)findViewById(R.id.rightinfosec); //get right side layout
		TextView videoTitle=(TextView)findViewById(R.id.videoTitle);
		videoTitle.setText(vods.get(curPosition).title); // set title
		//load player controls
		loadPlayerControls(data,rightlayout); 
		if(GlobalObject.showVideoInfo && data!=null)
		{   
			int rightcounter = 0;
			// Relies on loadPlayerControls adding the info icons first and in the same order, so
			// child i receives infoContent i.
			for (int i = 0;i < data.infoContent.size();i++) 
        	{
					RelativeLayout layout = (RelativeLayout)rightlayout.getChildAt(rightcounter++); //get a right layout
					layout.setTag(data.infoContent.get(i));
					// Keeps track of the open info panel's new control so the type 5 reply can
					// reopen it.
					if(curMode==INFO && loadedInfoTitle.equalsIgnoreCase(data.infoContent.get(i).title))
					   loadedInfoView=layout;
        	}
		}
		else //no video info is availble for this vod
		{
			findViewById(R.id.contentView).setVisibility(View.GONE);
		}
		//setting favorite icon
		if(GlobalObject.dataManagerObj.isUserFavorite(vods.get(curPosition)).equals("true"))
		{
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.playerFavIconId);
			ImageView view=(ImageView)layout.findViewById(R.id.player_icon);
			view.setBackgroundResource(R.drawable.rmv_favorite);
		}
		else
		{
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.playerFavIconId);
			ImageView view=(ImageView)layout.findViewById(R.id.player_icon);
			view.setBackgroundResource(R.drawable.add_fav);
		}
		
		rightlayout.setVisibility(View.VISIBLE); //showing the layout
	}
	
	//loading player controls based on info
    private void loadPlayerControls(Object_VideoInfo data,LinearLayout rightlayout)
    {
    	rightlayout.removeAllViews();
    	if(GlobalObject.showVideoInfo && data!=null)
		{
        	//loading info icons
        	for (int i = 0;i < data.infoContent.size();i++) 
        	{
        	     RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons, null);
        	     // Every control shares handleControlsClick, which reads the control's tag to
        	     // decide what to show.
        	     layout.setOnClickListener(handleControlsClick);
                 ImageView icon = (ImageView)layout.findViewById(R.id.player_icon);
                 GlobalObject.imageLoader.displayImage(data.infoContent.get(i).iconUrl, icon);
              	 rightlayout.addView(layout);
        	}
		}
    	// The resulting child order is info icons, share, favorite, playlist, cast.
    	    	
    	//adding share feature
    	RelativeLayout slayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons, null);
    	slayout.setOnClickListener(handleControlsClick);
    	ImageView sview=(ImageView)slayout.findViewById(R.id.player_icon);
 	    sview.setBackgroundResource(R.drawable.share);
 	   
 	    Object_VideoInfoContent objSh=new Object_VideoInfoContent();
 	    objSh.title="Share";
 	    objSh.content="Share this video";
 	    objSh.type="action";
 	    objSh.iconId=R.drawable.share;
 	    objSh.iconSelId=R.drawable.share_sel;
 	    
 	    slayout.setTag(objSh);
 	    rightlayout.addView(slayout);
 	    if(curMode==SHARE)
 	    	loadedInfoView=slayout;
 	   
 	    //adding favorite feature
 	   RelativeLayout flayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons, null);
 	   // This id lets loadVideoInformation and the favorite replies find this control to swap its
 	   // icon.
 	   flayout.setId(R.id.playerFavIconId);
 	   flayout.setOnClickListener(handleControlsClick);
 	    ImageView fview=(ImageView)flayout.findViewById(R.id.player_icon);
 	    fview.setBackgroundResource(R.drawable.add_fav);
 	    
 	    Object_VideoInfoContent objfav=new Object_VideoInfoContent();
 	    objfav.title="Favorite";
 	    objfav.content="Add to favorites";
 	    objfav.type="action";
 	   flayout.setTag(objfav);
 	   rightlayout.addView(flayout);
 		
 		
    	//adding playlist icon
    	RelativeLayout playout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons, null);
 	    playout.setOnClickListener(handleControlsClick);
 	    ImageView pview=(ImageView)playout.findViewById(R.id.player_icon);
 	    pview.setBackgroundResource(R.drawable.playlist);
 	   
 	    Object_VideoInfoContent objplaylist=new Object_VideoInfoContent();
 	    objplaylist.title="Playlist";
 	    objplaylist.content="Show playlist";
 	    objplaylist.type="action";
 	    objplaylist.iconId=R.drawable.playlist;
 	    objplaylist.iconSelId=R.drawable.playlist_sel;
 	    
 	    
 	    playout.setTag(objplaylist);
 	    rightlayout.addView(playout);
 	   if(curMode==PLAYLIST)
	    	loadedInfoView=playout;
 	 
 	  //adding Cast Icon
		 RelativeLayout cclayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons, null);
		 cclayout.setOnClickListener(handleControlsClick);
		 ImageView ccview=(ImageView)cclayout.findViewById(R.id.player_icon);
		 ccview.setBackgroundResource(R.drawable.cast);
 	   
		 Object_VideoInfoContent objCcast=new Object_VideoInfoContent();
		 objCcast.title="Cast Video";
		 objCcast.content="Cast this Video";
		 objCcast.type="action";
		 objCcast.iconId=R.drawable.cast;
		 objCcast.iconSelId=R.drawable.cast_sel;
 	    
		 cclayout.setTag(objCcast);
		 rightlayout.addView(cclayout);
		 if(curMode==CAST)
		    	loadedInfoView=cclayout;
        
    }
	
	/**
	 * The tag set on each control says which panel to open; reloadFlag false marks a real tap, so
	 * tapping the control of an open panel closes it.
	 */
	private View.OnClickListener handleControlsClick=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		  {  Object_VideoInfoContent data=(Object_VideoInfoContent)v.getTag();
		     loadSelectedControl(data,false);
     	  }
	};
	
	/**
	 * Toggles the panels so that at most one of content, share buttons, playlist or cast menu is
	 * open, and records it in curMode. A tap on the control of the open panel closes it, while a
	 * reload always reopens it. Info panels also compare titles, because several info items share
	 * the INFO mode.
	 */
	private void loadSelectedControl(Object_VideoInfoContent data,boolean reloadFlag) //display information
	{
		Utilities.logDebug("MediaPlayerActivity: handleControlsClick(): button pressed"+data.title);
	     if("info".equals(data.type))
	     { 
	    	 // Closes the panel only when the same info item is tapped again; a different info
	    	 // item replaces the content instead.
	    	 if(curMode==INFO && loadedInfoTitle.equalsIgnoreCase(data.title) && reloadFlag==false) //user is self touching the button to hide
	    	 {
	    		 findViewById(R.id.contentDetail).setVisibility(View.GONE);
	    		 findViewById(R.id.contentView).setVisibility(View.GONE);
	    		 curMode=-1;
	    		 loadedInfoView=null;
	    	 }
	    	 else
	    	 {
	    		 curMode=INFO;
	    		 loadedInfoTitle=data.title;
	    		 
	    		 if(GlobalObject.castObj!=null)
	    		   GlobalObject.castObj.hide(); 
	    		 findViewById(R.id.shareButtons).setVisibility(View.GONE);
	    		 findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
		    	 TextView contentHeading  = (TextView)findViewById(R.id.contentHeading);
		    	 contentHeading.setText(data.title);
	    	     TextView  contentDetail = (TextView)findViewById(R.id.contentDetail);
	    	     contentDetail.setText(data.content);
	    	     findViewById(R.id.contentDetail).setVisibility(View.VISIBLE);
	    	     findViewById(R.id.contentView).setVisibility(View.VISIBLE);
	    	 }
	     }
	     else if(data.type=="action")
     	 {
	    	 if(data.title.equalsIgnoreCase("share"))
	    	 {
	    		 if(curMode==SHARE && reloadFlag==false)
	    		 { 
	    			 findViewById(R.id.shareButtons).setVisibility(View.GONE);
	    			 findViewById(R.id.contentView).setVisibility(View.GONE);
	    			 curMode=-1;
		    		 loadedInfoView=null;
	    		 }
	    		 else
	    		 {
	    			 curMode=SHARE;
	    			 TextView contentHeading  = (TextView)findViewById(R.id.contentHeading);
			    	 contentHeading.setText("Share this video");
	    			 if(GlobalObject.castObj!=null)
	    			   GlobalObject.castObj.hide();
	    			 findViewById(R.id.contentDetail).setVisibility(View.GONE);
	    			 findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
			    	 findViewById(R.id.shareButtons).setVisibility(View.VISIBLE);
			    	 findViewById(R.id.contentView).setVisibility(View.VISIBLE);
	    		 }
	    	 }
	    	 else if(data.title.equalsIgnoreCase("playlist"))
	    	 {
	    		 if(curMode==PLAYLIST && reloadFlag==false)
	    		 {
	    			 findViewById(R.id.playlist).setVisibility(View.GONE);
	    			 curMode=-1;
		    		 loadedInfoView=null;
	    		 }
	    		 else
	    		 {
	    			 curMode=PLAYLIST;
	    			 findViewById(R.id.contentView).setVisibility(View.GONE);
	    			 findViewById(R.id.shareButtons).setVisibility(View.GONE);
	    			 if(GlobalObject.castObj!=null)
	    			   GlobalObject.castObj.hide();
	    			 launchPlaylist();
	    		 }
	    	 }
	    	 else if(data.title.equalsIgnoreCase("Cast Video"))
	    	 {
	    		 if(curMode==CAST && reloadFlag==false)
	    		 { 
	    			 if(GlobalObject.castObj!=null)
	    			   GlobalObject.castObj.hide();
	    			 curMode=-1;
		    		 loadedInfoView=null;
	    		 }
	    		 else
	    		 {
	    			 curMode=CAST;
	    			 findViewById(R.id.contentView).setVisibility(View.GONE);
   	    			 findViewById(R.id.shareButtons).setVisibility(View.GONE);
   	    			 findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
	    			 // showMenu reports whether the menu appeared; if there is no cast handler or
	    			 // it returns false, the mode is reset so the next tap tries again.
	    			 boolean menuShown=GlobalObject.castObj!=null && GlobalObject.castObj.showMenu(vods, selfRef.curPosition, selfRef);
	    			 if(!menuShown)
	    			 {
	    				curMode=-1;
	    			    loadedInfoView=null;
	    			 }
	    		 }
	    	 }
	    	 else if(data.title.equalsIgnoreCase("Favorite"))
	    	 {
	    		 // A uid of 0 is treated as not logged in, so the login dialog opens first, and
	    		 // the flag makes the later status reply only refresh the icon.
	    		 if(GlobalObject.uid==0 || reloadFlag==true)
	    		 {
	    			 loginBeforeFavFlag=true;
	    			 findViewById(R.id.contentView).setVisibility(View.GONE);
     	    		 findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
     	    		 findViewById(R.id.shareButtons).setVisibility(View.GONE);
					 AlertDialog.Builder dialog=Utilities.handleLoginFeature(selfRef);
					 dialog.show();
	    		 }
	    		 else
	    		 {
	    			 Utilities.showProgressDialog("","Please Wait",selfRef);
	 				// Type 8 asks whether the video is already a favorite; the reply decides
	 				// between adding and removing it.
	 				GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition), 8,selfRef);
	    		 }
	    	 }
             		
     		
     	 }
	}
	
	private View.OnClickListener shareViaFacebook=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
	        // Saves the position first, so a later resumeVideo call, from the type 21 reply or
	        // onPrepared, continues from it.
	        pauseVideo();
			Utilities.logDebug("Ging to facebook sharing");
			GlobalObject.utils.postToFacebook("",vods.get(selfRef.curPosition).title,vods.get(selfRef.curPosition).webUrl,"by streamhub.example",vods.get(selfRef.curPosition).imageUrl,selfRef,selfRef);
		}
    };
    
    private View.OnClickListener shareViaTwitter=new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			String msg="";
			msg+=vods.get(selfRef.curPosition).title+"\n";
			msg+=vods.get(selfRef.curPosition).url+"\n";
			msg+="by streamhub.example";
			// Marks the share so that, if the activity state is saved while the user is away, the
			// position is stored and restored through onCreate and onPrepared.
			twitterBreak=true;
			GlobalObject.utils.postToTwitter(msg,vods.get(selfRef.curPosition).imageUrl,selfRef);
		}
	};
	
	
	
	//display playlist
	private void launchPlaylist()
	{
		Utilities.logDebug("MediaPlayerActivity: launchPlaylist() called");
		if(vods!=null)
		{
			LinearLayout rowContainer= (LinearLayout)findViewById(R.id.playlistContent);
			// Each playlist launch rebuilds every cell.
			rowContainer.removeAllViews();
			int newCellCount=vods.size();
			for(int k=0;k<newCellCount;k++)
			{
				// Each cell is tagged with its index, which the click handler and
				// updatePlaylistFocus read back.
				RelativeLayout cell=getNewPlaylistCell(k, rowContainer,false);
				rowContainer.addView(cell);
			}
			for(int i=0;i<vods.size();i++)	
			{
				RelativeLayout cell=(RelativeLayout)rowContainer.getChildAt(i);
				((TextView)cell.findViewById(R.id.playlistTitle)).setText(vods.get(i).title);
				GlobalObject.imageLoader.displayImage(vods.get(i).imageUrl,(ImageView)cell.findViewById(R.id.playlistImg));
			}
			updatePlaylistFocus();
			findViewById(R.id.playlist).setVisibility(View.VISIBLE);
			if(mediaCtrlInst.isShown())
				mediaCtrlInst.hide();
		}	
	}
	
	/**
	 * Swaps the previously focused cell back to the normal layout and the current cell to the
	 * selected layout, by removing and re-inserting each at the same index. For example, with a
	 * previous position of 2 and a current one of 5, cell 2 becomes normal, cell 5 becomes
	 * selected, and the stored position becomes 5. curPosition must be a valid child index of the
	 * container.
	 */
	private void updatePlaylistFocus()
	{
		LinearLayout rowContainer= (LinearLayout)findViewById(R.id.playlistContent);
		RelativeLayout unfocusedCell;
		RelativeLayout focusedCell;
		//explicitly reloads as selected image is set on load only; the position is static and may come from an earlier, longer playlist
		if(prevPlaylistFocusPos!=-1 && prevPlaylistFocusPos<rowContainer.getChildCount())
		{
			// The cell's tag equals its index, because launchPlaylist tagged cells in order.
			int listItemTag=(Integer)rowContainer.getChildAt(prevPlaylistFocusPos).getTag();
			unfocusedCell=getNewPlaylistCell(listItemTag,rowContainer,false);
			((TextView)unfocusedCell.findViewById(R.id.playlistTitle)).setText(vods.get(prevPlaylistFocusPos).title);
			GlobalObject.imageLoader.displayImage(vods.get(prevPlaylistFocusPos).imageUrl,(ImageView)unfocusedCell.findViewById(R.id.playlistImg));
			rowContainer.removeViewAt(prevPlaylistFocusPos);
			rowContainer.addView(unfocusedCell, prevPlaylistFocusPos);
		}
		focusedCell=getNewPlaylistCell(curPosition,rowContainer,true);
		((TextView)focusedCell.findViewById(R.id.playlistTitle)).setText(vods.get(curPosition).title);
		GlobalObject.imageLoader.displayImage(vods.get(curPosition).imageUrl,(ImageView)focusedCell.findViewById(R.id.playlistImg));
		rowContainer.removeViewAt(curPosition);
		rowContainer.addView(focusedCell, curPosition);
		prevPlaylistFocusPos=curPosition;
	}
	
	
	
	/**
	 * Inflates with the parent so the layout params resolve, but without attaching; the caller
	 * adds or inserts the cell.
	 */
	private RelativeLayout getNewPlaylistCell(int index,ViewGroup parent,boolean hasFocus)
	{
	    RelativeLayout cell;
	    if(hasFocus)
		   cell = (RelativeLayout)inflater.inflate(R.layout.player_playlist_selected, parent, false);
	    else
	       cell = (RelativeLayout)inflater.inflate(R.layout.player_playlist_cell, parent, false);
		   
		cell.setTag(index);
		cell.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A tap on the already-playing video is ignored. Otherwise focus moves, and the
				// video is either sent to the cast device or scheduled locally.
				int newPos=(Integer)v.getTag();
				if(curPosition!=newPos)
				{
				  Utilities.logDebug("getNewPlaylistCell: playlist click");
				  curPosition=newPos;
				  updatePlaylistFocus();
				  if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
				  {
					  GlobalObject.castObj.playSelectedVideo(vods,curPosition, selfRef);
				  }
				  else
				     ScheduleVideoPlayback();
				  
				}  
			}
		});
		return cell;
	}
	   
	
   //on Touch Listener for hiding info blocks and player controls
	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{
		boolean consumed=false;
		if(me.getActionMasked()==MotionEvent.ACTION_DOWN)
			{
				if(findViewById(R.id.playlist).isShown())
				{
					findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
					loadedInfoView=null;
    			    curMode=-1;
					consumed=true;
				}else
				{
					findViewById(R.id.infoSec).setVisibility(View.VISIBLE);
					if(setTimeOutHandler!=null)
						setTimeOutHandler.clearTimeOut();
					setTimeOutHandler=new SetTimeout(timeoutInterval,selfRef);
				}	
			}
		return consumed;
	}


    //implementing settimeout listener
	@Override
	public void onTimeOut() 
	{
		Utilities.logDebug("MediaPlayerActivity: onTimeOut(): called");
		if(videoView!=null)
		{
			// Any open panel or a paused or stopped video keeps the controls on screen; a later
			// touch starts a new timer.
			if(findViewById(R.id.contentView).isShown() || findViewById(R.id.playlist).isShown() || !videoView.isPlaying())
		    {	
		    	Utilities.logDebug("MediaPlayerActivity: onTimeOut(): details visibleso not hiding controls");
		    }
			else
			  {
					if(GlobalObject.castObj!=null)
					{
						if(GlobalObject.castObj.isCasting()) //not hiding player controls while casting
							Utilities.logDebug("MediaPlayerActivity: onTimeOut(): casting so not hiding controls");
						else
						{
							findViewById(R.id.infoSec).setVisibility(View.GONE);
							curMode=-1;
							loadedInfoView=null;
							setTimeOutHandler=null;
						}	
					}	
					else
					{
						findViewById(R.id.infoSec).setVisibility(View.GONE);
						curMode=-1;
						loadedInfoView=null;
						setTimeOutHandler=null;
					}	
			}
		}	
	}
	
	/**
	 * The image-holder variant of the callback is not used by this activity.
	 */
	@Override
	public void onTimeOut(String url, ImageView imgHolder) 
	{}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Utilities.logDebug("MediaPlayerActivity: onStop() called");
		// Cancels the pending timeout so onTimeOut does not run while the activity is stopped.
		if(setTimeOutHandler!=null)
		{
			setTimeOutHandler.clearTimeOut();
			setTimeOutHandler=null;
		}
		
		if(GlobalObject.castObj!=null)
		  GlobalObject.castObj.onActivityStop();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Utilities.logDebug("MediaPlayerActivity: onDestroy() called");
		if(setTimeOutHandler!=null)
		{
			setTimeOutHandler.clearTimeOut();
			setTimeOutHandler=null;
		}
		// Nulled so the null checks in loadVideo, onPrepared and onTimeOut skip work after
		// destruction.
		videoView=null;
		if(GlobalObject.castObj!=null)
		  GlobalObject.castObj.onActivityDestroyed();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves the position before pausing, so resumeVideo can continue from it later.
		pauseVideo();
		//Yume ADs
		GlobalObject.yumeInst.onActivityPause();
		
		if(GlobalObject.castObj!=null)
			  GlobalObject.castObj.onActivityPaused();			 
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Utilities.logDebug("MediaPlaerActivity: onResume");
		if(GlobalObject.castObj!=null)
		{
			 Utilities.logDebug("MediaPlaerActivity: castObj not null");
	         GlobalObject.castObj.onActivityResumed();	
	         // While casting, local playback stays stopped; otherwise the view resumes its video.
	         if(GlobalObject.castObj.isCasting())
	        	 videoView.stopPlayback();
	         else
	        	 videoView.resume();
		}
		else
		  videoView.resume();
	}
	
	@Override
	public void onBackPressed() 
	{
	     // The super call handles the back press first, then the ad SDK is notified.
	     super.onBackPressed();
	     Utilities.logDebug(">>>>>>>>>> Back key pressed");
	     GlobalObject.yumeInst.onBackKeyPress();
	 }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig); 
		// Runs only when the activity handles the configuration change itself; the ad frame is
		// resized to the new screen size.
		if(GlobalObject.showAds) //resizing the ad frame to the new screen size
		{
			adFrameLayout = (FrameLayout)findViewById(R.id.vidAdFrame);
			   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.getScreenWidth(this), Utilities.getScreenHeight(this));
			   adFrameLayout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Stores the current position and marks that a resume is pending. It needs a live videoView,
	 * so it must not run after onDestroy.
	 */
	private void pauseVideo()//Saving current playing position for resuming later
	{
		 resumeVideo=true;
        resumePoint=videoView.getCurrentPosition();
        videoView.pause();
	}
	
	private void resumeVideo()
	{
		// Acts once per pause: for example, paused at 42000, it seeks there, starts playback and
		// resets the pair to false and -1, so later calls do nothing.
		if(resumeVideo==true && resumePoint!=-1)
		{
			videoView.seekTo(resumePoint);
			resumeVideo=false;
			resumePoint=-1;
			videoView.start();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the position only during a Twitter share; onCreate reads it back as the restart
		// offset.
		if(twitterBreak)
		{
			int pos=videoView.getCurrentPosition();
			System.out.println("New: player position: "+pos);
			outState.putInt("resumePosition", pos);
		}
    
	}
}
