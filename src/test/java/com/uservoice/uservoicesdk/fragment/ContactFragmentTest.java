/*
 * Drives the contact form on the feedback screen and checks what the local FeedbackServer records.
 * The first test opens the form from the action menu, fills both custom fields, attaches a picture
 * by answering the picker's result, submits, and reads back the recorded ticket and the success
 * toast. The second test gives a malformed email and checks that an alert appears, that no ticket
 * request reaches the server, and that submit stays enabled. openContactForm waits until the
 * custom field area holds two children, so the tests start only after the field definitions have
 * loaded and been laid out.
 */
package com.uservoice.uservoicesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private static UserVoiceActivity openContactForm() {
        UserVoiceActivity activity = FeedbackTesting.openFeedbackScreen();
        shadowOf(activity).clickMenuItem(R.id.uv_action_contact);
        // Both checks are needed: the area view can exist before its fields arrive, and the first
        // test reads children 0 and 1 directly.
        FeedbackTesting.await(() -> activity.findViewById(R.id.custom_feild_area) != null
                && ((ViewGroup) activity.findViewById(R.id.custom_feild_area)).getChildCount() == 2);
        return activity;
    }

    /**
     * The name is always Ann; only the email and the message differ between the tests.
     */
    private static void fill(Activity activity, String email, String message) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.contact_text)).setText(message);
    }

    @Test
    public void contactFormSendsATicketWithACustomFieldAndAPicture() throws Exception {
        FeedbackServer server = FeedbackTesting.server();
        UserVoiceActivity activity = openContactForm();
        ViewGroup fields = activity.findViewById(R.id.custom_feild_area);
        assertEquals("Feedback type", ((TextView) fields.getChildAt(0).findViewById(R.id.uv_header_text)).getText().toString());
        assertEquals("Phone model", ((TextView) fields.getChildAt(1).findViewById(R.id.uv_header_text)).getText().toString());
        ((Spinner) fields.getChildAt(0).findViewById(R.id.uv_select_field)).setSelection(1);
        EditText model = fields.getChildAt(1).findViewById(R.id.uv_text_field);
        // The value is typed between gaining and losing focus, as a user editing the field would;
        // the Phone model assertion below checks that it reaches the ticket.
        model.requestFocus();
        model.setText("Pixel 8");
        model.clearFocus();

        // The permission is granted up front so that the attach flow does not stop at a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's MimeTypeMap starts with no mappings, so without this the .jpg file would
        // have no MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        File picture = new File(activity.getCacheDir(), "screen.jpg");
        // Three bytes are enough content; the ticket must carry exactly these bytes,
        // Base64-encoded.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).clickMenuItem(R.id.uv_action_attact);
        // The attach item starts a picker for a result; its intent is taken here and answered with
        // the file's URI, as if the user had picked it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        fill(activity, "ann@example.com", "The alarm rang late.");
        activity.findViewById(R.id.submit_button).performClick();
        // The ticket is sent off the main thread, so the test polls until the server has recorded
        // exactly one.
        FeedbackTesting.await(() -> server.tickets().size() == 1);
        JsonObject ticket = server.tickets().get(0);
        assertEquals("ann@example.com", ticket.get("email").getAsString());
        JsonObject body = ticket.getAsJsonObject("ticket");
        assertEquals("The alarm rang late.", body.get("message").getAsString());
        assertEquals("Bug report", body.getAsJsonObject("custom_field_values").get("Feedback type").getAsString());
        assertEquals("Pixel 8", body.getAsJsonObject("custom_field_values").get("Phone model").getAsString());
        JsonObject attachment = body.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("screen.jpg", attachment.get("name").getAsString());
        // Flag 0 is Base64.DEFAULT, which ends the output with a newline, so bytes 1, 2, 3 must
        // arrive as "AQID" followed by a newline.
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, 0), attachment.get("data").getAsString());
        // The toast comes after the server's answer, so it needs its own wait even though the
        // ticket is already stored.
        FeedbackTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.uf_sdk_msg_ticket_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactFormRefusesABadEmailAddress() throws Exception {
        FeedbackServer server = FeedbackTesting.server();
        UserVoiceActivity activity = openContactForm();
        // The address has no @ sign, so the form must refuse it before sending anything.
        fill(activity, "ann.example.com", "The alarm rang late.");
        activity.findViewById(R.id.submit_button).performClick();
        FeedbackTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.uv_msg_bad_email_format),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The whole request log is searched for "tickets", so any request that mentions tickets
        // would fail this check.
        assertFalse(server.requests().toString().contains("tickets"));
        // Submit stays enabled so that the user can correct the address and send again.
        assertTrue(activity.findViewById(R.id.submit_button).isEnabled());
    }
}
