/*
 * Turns JSON into an Article, accepting either an object wrapped under an "article" key or the
 * bare article object. It builds its own Gson with the same date pattern, because deserializing
 * Article through the passed context would call this deserializer again.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * parse article view model
 * 
 */
public class ArticleDeserializer implements JsonDeserializer<Article> {

	@Override
	public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss Z");
		Gson gson = gsonBuilder.create();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object. For
        // {"article":{...}} the inner object is used; otherwise the whole object is used.
        JsonElement articleJson = json.getAsJsonObject().get("article");
        Article article = (articleJson == null) 
                ? gson.fromJson(json, Article.class)
                        : gson.fromJson(articleJson, Article.class);

        return article;

	}

}
