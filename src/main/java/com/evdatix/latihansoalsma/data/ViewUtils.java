/*
 * Small view helpers: one opens the settings screen and one sizes a ListView to the full height of
 * its items.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdatix.latihansoalsma.SettingsActivity;

public class ViewUtils 
{
	
	public static void openSettings(Context context)
	{
    	Intent i = new Intent(context, SettingsActivity.class);
        context.startActivity(i);
	}

   /**
    * Measures every adapter item, reusing one view as the convert view, and sets the list's height
    * to the sum of their heights plus 20 pixels per item plus the dividers. For example, three
    * 100-pixel items with 2-pixel dividers give 3 × 120 + 2 × 2 = 364. A list without an adapter
    * is left unchanged.
    */
   public static void fitListViewHeight(ListView  listView) 
   {
	   ListAdapter  listAdapter  = listView.getAdapter();
	   if (listAdapter  == null)
       {
           return;
       }
       int totalHeight                  = 0;
       View listItem                    = null;
       int listViewMeasureSpecWidth     = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),  View.MeasureSpec.UNSPECIFIED);
       ViewGroup.LayoutParams listViewParams;

       for (int i  = 0; i  < listAdapter.getCount(); i++) 
       {
           listItem = listAdapter.getView(i, listItem, listView);
           if(i==0) 
           {
	           listItem.setLayoutParams(new ViewGroup.LayoutParams(listViewMeasureSpecWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
           }

           listItem.measure(listViewMeasureSpecWidth, View.MeasureSpec.UNSPECIFIED);
           totalHeight += listItem.getMeasuredHeight() + 20;
       }
       listViewParams = listView.getLayoutParams();
       int totalDividersHeight  = listView.getDividerHeight() * (listAdapter.getCount() - 1);
       listViewParams.height    = totalHeight + totalDividersHeight;
       listView.setLayoutParams(listViewParams);
       listView.requestLayout();
   }  	
	
}
