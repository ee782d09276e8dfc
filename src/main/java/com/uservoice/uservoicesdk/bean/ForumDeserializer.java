/*
 * Builds a Forum from either {"forum": {...}} or a bare forum object. It uses a new plain Gson so
 * this deserializer is not invoked recursively.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * parse forum
 * 
 */
public class ForumDeserializer implements JsonDeserializer<Forum> {

	@Override
	public Forum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // has() checks only that the key is present; for any other object the whole object is
        // mapped.
        Forum forum = json.getAsJsonObject().has("forum") 
        		?  new Gson().fromJson(json.getAsJsonObject().get("forum"), Forum.class)
        				: new Gson().fromJson(json, Forum.class);

        return forum;
	}

}
