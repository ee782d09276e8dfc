package com.uservoice.uservoicesdk.bean;

import com.google.b.aa;
import com.google.b.k;
import com.google.b.u;
import com.google.b.v;
import com.google.b.w;

import java.lang.reflect.Type;

public class TokenDeserializer implements v<Token>{

	@Override
	public Token deserialize(w json, Type typeOfT, u context) throws aa {
		
		// Expects the token under a "token" key; a plain converter avoids recursing into this
		// deserializer.
		k gson = new k();
        w clientJson = json.k().b("token");
        Token token = gson.a(clientJson, Token.class);

        return token;
	}

}
