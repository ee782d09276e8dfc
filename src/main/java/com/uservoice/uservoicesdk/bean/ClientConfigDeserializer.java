/*
 * Reads the config from the "client" member of the response object. It uses a plain Gson so this
 * deserializer is not called again.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * parse client config
 * 
 */
public class ClientConfigDeserializer implements JsonDeserializer<ClientConfig> {

	@Override
	public ClientConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		Gson gson = new Gson();
        // If "client" is absent, get returns null, and Gson.fromJson returns null for a null
        // element.
        JsonElement clientJson = json.getAsJsonObject().get("client");
        ClientConfig clientConfig = gson.fromJson(clientJson, ClientConfig.class);

        return clientConfig;
	}

}
