package com.uservoice.uservoicesdk.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

/**
 * A screen that needs the server's client config, and the user's e-mail and name kept from earlier.
 */
public abstract class ClientConfigCheckFragment extends UserVoiceBaseFragment {

    /** Its actions show in the action bar once the config has come. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected abstract void onClientConfigLoaded(ClientConfig config);

    public String getEMail() {
        return UserAccountUtils.getEMail(getActivity());
    }

    public String getName() {
        return UserAccountUtils.getName(getActivity());
    }

    public void saveEmailAndName(String email, String name) {
        UserAccountUtils.saveEmailAndName(getActivity(), email, name);
    }

    public SharedPreferences getSharedPreferences() {
        return UserVoice.getSharedPreferences(getActivity());
    }
}
