/*
 * Binds a list of video objects to grid cells showing a title, an image and a favorite toggle, and
 * handles taps on them. Tapping a cell opens MediaPlayerActivity with the tapped index, the whole
 * list and the URL the list came from. Tapping the favorite mark, when a user id is set, runs two
 * asynchronous data-manager steps: request 8 checks the favorite status, and its reply in
 * onTaskCompleted sends request 12 to add or 13 to remove. favPosition and favView carry the
 * tapped item between these steps.
 */
package com.dorridex.bibleholytales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

public class searchResAdapter extends  BaseAdapter implements AsyncTaskListner {
   private LayoutInflater inflater;
   private ArrayList<Object_Vods> vodList;
   private Context ctx;
   /**
    * Static, so it is shared by all adapters; the latest favorite tap anywhere decides which item
    * a pending reply acts on.
    */
   private static int favPosition= -1;
   private searchResAdapter selfRef = null;
   /**
    * Row whose icon is flipped when request 12 or 13 succeeds; reassigned on each favorite tap.
    */
   private RelativeLayout favView =null;
   private String loadedUrl="";
   

   public searchResAdapter(Context ctxObj, ArrayList<Object_Vods> vods, String url) {
       Utilities.logDebug("searchresAdapter: searchResAdapter(): called");
       this.vodList = vods;
       this.loadedUrl = url;
       this.inflater = (LayoutInflater) ctxObj.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       this.ctx = ctxObj;
       // Click handlers read the list, URL and context through this reference, so each acts on
       // its own adapter.
       selfRef =this;
   }
   @Override
   public int getCount() {
       return vodList.size();
   }

   @Override
   public Object getItem(int position) {
       // No item or id lookup is offered; the click handlers take the index from the view tags
       // instead.
       return null;
   }

   @Override
   public long getItemId(int position) {
       return 0;
   }

   @Override
   public View getView(int position, View view, ViewGroup viewGroup) {
       Utilities.logDebug("searchresAdapter: getView(): called for position: "+ String.valueOf(position));
       // Listeners are attached only when a view is first inflated; recycled views keep them and
       // read the position from tags reset on every bind.
       if (view == null) {
               view = inflater.inflate(R.layout.homescreen_cols, viewGroup, false);
               view.setOnClickListener(new View.OnClickListener() {
                   
                   @Override
                   public void onClick(View v) {
                       Utilities.logDebug("SearchResAdapter: onclick: loadedUrl" +loadedUrl );
                       Intent i = new Intent (ctx, MediaPlayerActivity.class);
                       i.putExtra("position", ((Integer)v.getTag()));
                       i.putExtra("vodList",selfRef.vodList);
                       i.putExtra("url",selfRef.loadedUrl);
                       ctx.startActivity(i);
                   }
               });
               view.findViewById(R.id.favInd).setOnClickListener(new View.OnClickListener() {
                   
                   @Override
                   public void onClick(View v) {
                       // The mark's parent is cast to RelativeLayout here, so the cell layout must
                       // keep it that way for the icon lookup to work later.
                       favPosition = (Integer) v.getTag();
                       selfRef.favView = (RelativeLayout) v.getParent();
                       // A uid of 0 is treated as logged out, so a login dialog is shown instead
                       // of sending a request.
                       if(GlobalObject.uid !=0 ){
                       Utilities.showProgressDialog("", "Please Wait", selfRef.ctx);
                       // first check whether the video is already a favorite
                       GlobalObject.dataManagerObj.getData(selfRef.vodList.get(favPosition),8, selfRef);
                       }
                       else{
                           AlertDialog.Builder adb = Utilities.handleLoginFeature(selfRef.ctx);
                           adb.show();
                       }
                   }
               });
       }
       // Refreshed on each bind so a recycled view reports its current row; a view first built for
       // row 0 and reused for row 12 opens row 12.
       view.setTag(position);
       view.findViewById(R.id.favInd).setTag(position);
       ((TextView) view.findViewById(R.id.vodTitle)).setText(vodList.get(position).title);
       GlobalObject.imageLoader.displayImage(vodList.get(position).imageUrl,
               (ImageView) view.findViewById(R.id.vodImg));
       // The icon shows remove only when the data manager returns the string true for this video,
       // and add otherwise.
       if(GlobalObject.dataManagerObj.isUserFavorite(vodList.get(position)).equals("true"))
       view.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
       else{
           view.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
       }
          
       return view;
   }

   @Override
   public void onTaskCompleted(int reqid, Object response,
           Object viewObject, ViewGroup parent, Map args) {
      switch(reqid){
      case 12:
          Utilities.closeProgressDialog();
          String msg = (String) response;
          // Only a reply equal to true, ignoring case, flips the icon and replaces the message;
          // any other reply is shown as the toast text itself.
          if(msg.equalsIgnoreCase("true")){
              msg = "This video has been added to your favorites";
              favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
          }
          // Toasts use the main activity's static context rather than the adapter's own.
          Toast toast = Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
          toast.setText(msg);
          toast.show();
          break;
          
      case 13:
          Utilities.closeProgressDialog();
          msg = (String) response;
          if(msg.equalsIgnoreCase("true")){
              favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
              msg = "This video has been removed from your favorites list";
          }
          toast = Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
          toast.setText(msg);
          toast.show();
          break;
          
      case 8:
          // not yet a favorite: add it, otherwise remove it
          msg =  (String) response;
          // A reply of false, in any case, means not yet a favorite, so request 12 adds it; any
          // other reply sends 13 to remove it. The progress dialog opened on the tap stays up
          // until that reply closes it.
          if(msg.equalsIgnoreCase("false"))
              GlobalObject.dataManagerObj.getData(selfRef.vodList.get(favPosition),12, this);
          else
              GlobalObject.dataManagerObj.getData(selfRef.vodList.get(favPosition),13, this);
          break;
      }
      
   }
}
