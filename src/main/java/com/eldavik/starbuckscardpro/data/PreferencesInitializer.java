/*
 * Constructing it makes sure the default shared preferences hold a "guid" string, storing a random
 * UUID only when none exists, so the value stays the same across later constructions and app runs;
 * commit writes synchronously.
 */
package com.eldavik.starbuckscardpro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class PreferencesInitializer
{
	public PreferencesInitializer(Context context)
	{
		// Get default share preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        
        if (preferences.contains("guid") == false)
        {
        	UUID uuid = UUID.randomUUID();
        	editor.putString("guid", uuid.toString());
        }
        editor.commit();
	}
}
