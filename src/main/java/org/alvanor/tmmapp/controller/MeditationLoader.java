package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.alvanor.tmmapp.model.meditations.Meditation;

public class MeditationLoader {
	/**
	 * Reads a JSON file containing the entire set of meditations in its description and loads the contents into a map keyed by title.
	 * @param context the application's current context
	 * @param resourceID the resource ID for the json file containing all of the meditations
	 * @return a map of meditations keyed by title
	 */
	public static HashMap<String, Meditation> getMeditations(Context context, int resourceID) {
		HashMap<String, Meditation> meditationMap =  new HashMap<String, Meditation>();
		InputStream inputStream = context.getResources().openRawResource(resourceID);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		
		//Import the stream into a string (appending each line into a string buffer)
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			
			//Build the meditations from the json string
			Gson gson = new Gson();
			Meditation[] meditations = gson.fromJson(sb.toString(), Meditation[].class);
			
			//Add each of the meditations to the HashMap
			for (Meditation m : meditations) {
				meditationMap.put(m.getTitle(), m);
			}
			
		} catch (IOException e) { throw new RuntimeException("Unable to load meditations. Program exiting"); }
		
		return meditationMap;
	}
	
	/**
	 * Reads a JSON file containing a single meditation and translates description into a Meditation Object
	 * @param context the current context of the application
	 * @param meditationRID the resource ID containing the JSON text input
	 * @return a Meditation Object, or null if reading failed
	 */
	public static Meditation buildMeditation(Context context, int model, int width, int height, int meditationId, int meditationRID, boolean includeStrokeBitmaps, boolean includeFillBitmaps) {
		Gson gson = new Gson();
		InputStream is = context.getResources().openRawResource(meditationRID);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
        String line;
        Meditation meditation = null;
        
		try {
	        while ((line = bufferedReader.readLine()) != null) {
	                sb.append(line);
	        }
	        
			meditation = gson.fromJson(sb.toString(), Meditation.class);
			String modelString;
			if (model == 0) {
				modelString = "man";
			} else {
				modelString = "woman";
			}
			meditation.buildPaths(context, modelString, width, height);
			meditation.setSessionTime((int) (System.currentTimeMillis() / 1000L));			
			bufferedReader.close();
			Log.d("Meditation", "Meditation object built");
		} catch (IOException e) { 
			e.printStackTrace();
			meditation = null;
		}

		return meditation;
	}
}
