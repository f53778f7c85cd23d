/*
 * Gives subclasses a private SharedPreferences file and a shared editor: beginEdit opens the
 * editor once, and commitEdit writes it synchronously.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesBase 
{
	protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;
    protected Context context;
    protected boolean editing = false;
    
    protected PreferencesBase(Context context, String name)
    {
    	this.context = context;
    	preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    
    protected void beginEdit()
    {
    	if (editor == null || !editing)
    	{
    		editor = preferences.edit();
    		editing = true;
    	}
    }
    
    /**
     * Returns false when beginEdit was never called; otherwise it returns commit's success flag.
     */
    protected boolean commitEdit()
    {
    	if (editor != null && editing)
    	{
    		return editor.commit();
    	}
        return false;
    }
}
