/*
 * Hosts the SDK's feedback fragments in one container. onCreate restores the SDK config, then
 * opens the FAQ list only on a fresh start, because after recreation the fragment manager brings
 * back the saved stack itself. A back-stack listener puts the FAQ title back whenever the stack
 * empties and refreshes the menu, whose search and contact actions show only at the root. Back and
 * Up are offered first to the fragment in the container, which may handle them.
 */
package com.uservoice.uservoicesdk.activity;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.ContactFragment;
import com.uservoice.uservoicesdk.fragment.FAQFragment;
import com.uservoice.uservoicesdk.fragment.OnArticleSelectedListener;
import com.uservoice.uservoicesdk.fragment.SearchFragment;
import com.uservoice.uservoicesdk.fragment.UserVoiceBaseFragment;

/**
 * The feedback screen: the SDK's fragments take turns in its container, starting with the FAQ list of the
 * app's catalogue, whose action bar offers search and the contact form.
 */
public class UserVoiceActivity extends FragmentActivity implements OnArticleSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate because super.onCreate recreates saved fragments, so
        // they find the SDK configured.
        UserVoice.onRestoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uv_activity_uservoice);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.uf_sdk_faq);
        // A title set by onArticleSelected stays until the stack is empty again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(R.string.uf_sdk_faq);
                }
                // This re-runs onPrepareOptionsMenu, so the portal actions follow the stack depth.
                invalidateOptionsMenu();
            }
        });
        // On recreation the container is already restored; adding the FAQ again would stack a
        // second copy.
        if (savedInstanceState == null) {
            FAQFragment.startFAQFragment(this, FAQFragment.class, R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uv_menu_portal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For example, once search is pushed the count is 1 and the group hides; going back to 0
        // shows it again.
        menu.setGroupVisible(R.id.uv_portal_actions, getSupportFragmentManager().getBackStackEntryCount() == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.uv_action_portal_search) {
            SearchFragment.startSearchFragment(this, R.id.container, false);
        } else if (id == R.id.uv_action_contact) {
            ContactFragment.startContactFragment(this, R.id.container);
        } else if (id == android.R.id.home) {
            // Up behaves like Back, so a fragment's own back handling applies to it too.
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment that is not a UserVoiceBaseFragment, or whose onBackPressed returns false,
        // lets the activity pop the stack or finish.
        if (!(fragment instanceof UserVoiceBaseFragment) || !((UserVoiceBaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onArticleSelected(String title, String id) {
        // Only the title is shown here.
        setTitle(title);
    }
}
