package com.uservoice.uservoicesdk.bean;

import com.google.b.aa;
import com.google.b.k;
import com.google.b.u;
import com.google.b.v;
import com.google.b.w;

import java.lang.reflect.Type;

/**
 * parse client config
 * 
 */
public class ClientConfigDeserializer implements v<ClientConfig> {

	@Override
	public ClientConfig deserialize(w json, Type typeOfT, u context) throws aa {

		// A plain converter, so the registered deserializer is not reused and the result is not
		// wrapped again.
		k gson = new k();
        // Expects the config under a "client" key; a missing key yields a null source for the
        // converter.
        w clientJson = json.k().b("client");
        ClientConfig clientConfig = gson.a(clientJson, ClientConfig.class);

        return clientConfig;
	}

}
