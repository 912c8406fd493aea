/*
 * Keeps two app-wide registries of live activities keyed by caller-chosen strings, so they can
 * later be finished in bulk. closeAllActivities finishes the activities in one map and
 * closeClosableActivities finishes those in the other. An activity is in a map only if it was
 * added to it explicitly, and each close method empties its map afterwards. All callers share the
 * single instance returned by getInstance.
 */
package com.evletix.originalring.utils;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityStack {
	
	private static ActivityStack instance;
	
	public Map<String, Activity> activities = new HashMap<String, Activity>();
	public Map<String, Activity> closableActivities = new ConcurrentHashMap<String, Activity>();
	
	
	private ActivityStack(){
		
	}
	
	/**
	 * The context argument is not used. Synchronizing keeps two threads from each creating an
	 * instance on the first call.
	 */
	public synchronized static ActivityStack getInstance(Context context){
		if(instance == null){
			instance = new ActivityStack();
		}
		return instance;
	}
	
	/**
	 * A second add under an existing key is ignored, so the first activity registered for that key
	 * stays.
	 */
	public void addActivity(String key, Activity activity){
		if (!activities.containsKey(key)) {
			activities.put(key, activity);
		}
		
	}
	
	public void addClosableActivity(String key, Activity activity){
		
		if (!closableActivities.containsKey(key)) {
			closableActivities.put(key, activity);
		}
	}
	
	public void closeClosableActivities(){
		
		// Iterating a ConcurrentHashMap view does not throw if entries are removed while the
		// activities finish.
		for (Activity ab:closableActivities.values()) {
			Logger.e("dev", "activity:" + ab.getClass().getName());
			ab.finish();
			Logger.e("activity:..............close..................");
		}
		closableActivities.clear();
	}
	
	public void removeClosableActivity(String key){
		if (closableActivities.containsKey(key)) {
			closableActivities.remove(key);
		}
	}
	
	public void removeActivity(String key){
		if (activities.containsKey(key)) {
			activities.remove(key);
		}
	}
	
	public void closeAllActivities(){
		
		for (Activity ab:activities.values()) {
			Logger.e("activity:" + ab.getClass().getName());
			ab.finish();
			Logger.e("activity:..............close..................");
		}
		activities.clear();
	}
	
	public boolean containsActivity(String key){
		return activities.containsKey(key);
	}
}
