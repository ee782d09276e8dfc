package com.uservoice.uservoicesdk.bean;

import com.google.b.aa;
import com.google.b.k;
import com.google.b.u;
import com.google.b.v;
import com.google.b.w;

import java.lang.reflect.Type;

/**
 * parse forum
 * 
 */
public class ForumDeserializer implements v<Forum> {

	@Override
	public Forum deserialize(w json, Type typeOfT, u context) throws aa {

        // Unwraps a "forum" key when present, otherwise treats the whole object as the forum.
        Forum forum = json.k().a("forum") 
        		?  new k().a(json.k().b("forum"), Forum.class)
        				: new k().a(json, Forum.class);

        return forum;
	}

}
