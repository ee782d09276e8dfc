package com.uservoice.uservoicesdk.bean;

import com.google.b.aa;
import com.google.b.k;
import com.google.b.r;
import com.google.b.u;
import com.google.b.v;
import com.google.b.w;

import java.lang.reflect.Type;

/**
 * parse article view model
 * 
 */
public class ArticleDeserializer implements v<Article> {

	/**
	 * Accepts both a wrapped form with an "article" key and a bare article object.
	 */
	@Override
	public Article deserialize(w json, Type typeOfT, u context) throws aa {
		// A fresh builder is used so this deserializer is not registered and cannot recurse into
		// itself.
		r gsonBuilder = new r();
		gsonBuilder.a("yyyy/MM/dd HH:mm:ss '+0000'");
		k gson = gsonBuilder.c();
        w articleJson = json.k().b("article");
        Article article = (articleJson == null) 
                ? gson.a(json, Article.class)
                        : gson.a(articleJson, Article.class);

        return article;

	}

}
