/*
 * Extracts the Token from the "token" member of the response object with a plain Gson; if that
 * member is absent, the result is null.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class TokenDeserializer implements JsonDeserializer<Token>{

	@Override
	public Token deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		Gson gson = new Gson();
        JsonElement clientJson = json.getAsJsonObject().get("token");
        Token token = gson.fromJson(clientJson, Token.class);

        return token;
	}

}
