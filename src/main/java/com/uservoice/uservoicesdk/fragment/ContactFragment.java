/*
 * Builds the feedback form screen: the user enters email, name, message text and server-defined
 * custom fields, can attach up to nine images, and the form is sent as a ticket. init asks
 * TicketService for the client config and ticket form, and the custom field views and the attach
 * menu item appear only once that config is stored in mClientConfig. Attachment state is kept in
 * mPathRecord, mAttachmentPic, mPictureNumber and mAttTotalSize, updated together on add and
 * remove, and saved and restored across recreation. doSubmit validates in a fixed order, encodes
 * attachments to Base64 and hands everything to TicketService.createTicket.
 */
package com.uservoice.uservoicesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.babayaga.Babayaga.Event;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.CustomField;
import com.uservoice.uservoicesdk.bean.LocalAttachment;
import com.uservoice.uservoicesdk.service.TicketService;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactFragment extends ClientConfigCheckFragment {

    /**
     * Images to upload, kept in step with mPathRecord; handleScreenRotation rebuilds entries from
     * the saved paths and doSubmit encodes each one.
     */
    ArrayList<File> mAttachmentPic = new ArrayList<>();
    /**
     * Absolute paths of the attached images; unlike the File list, this is what goes into the
     * saved-state bundle, so attachments can be redrawn after recreation.
     */
    ArrayList<String> mPathRecord = new ArrayList<>();
    LinearLayout mAttachmentArea;
    LinearLayout mAttachmentList;
    Button mSubmitButton;
    Map<String, String> mCustomFieldValues;

    private static final String TAG = "ContactFragment";
    private static final String LOG_TAG_ACTIVITY_RESULT = "(onActivityResult) ";
    private static final String LOG_TAG_ACTIVITY_CREATED = "(onActivityCreatd) ";
    private static final int ATTACHED_PICTURE_NUMBER_UPPER_BOUND = 9;
    private static final String GET_SAVED_TOTAL_PICTURE_SIZE = "mAttTotalSize";
    private static final String GET_SAVED_PICTURE_NUMBER = "mPictureNumber";
    private static final String GET_SAVED_PATH_RECORD = "mPathRecord";
    /**
     * Combined image limit in bytes, 3 * 1024 * 1024 = 3145728, matching the "/ 3 MB" text shown
     * beside the running total.
     */
    private static final int MAX_ATTACHMENT_PIC_TOTAL_SIZE = 3 * 1024 * 1024;
    /**
     * Size limit in bytes for the log file added by tryGetLog: 2097152, and only files strictly
     * smaller are sent.
     */
    private static final int MAX_ATTACHMENT_FILE_SIZE =  2 * 1024 * 1024;
    private static final String SEND_TICKET_EMAIL_FORMAT_ERROR = "422 Unprocessable Entity";

    /**
     * Running byte total of accepted images, held as a double so it can be divided down to
     * megabytes for display and stored with putDouble.
     */
    double mAttTotalSize;
    /**
     * Count of accepted images; an add is refused once this is already 9, so at most nine images
     * are attached.
     */
    int mPictureNumber;
    private TicketService mTicketService;

    private EditText mEmailAddress;
    private EditText mName;
    private EditText mContactText;
    TextView mAttTotalSizeView;
    private ViewGroup mCustomFieldArea;

    public static final String DEFAULT_SELECT_CATAGORY_INDEX = "default_select_catagory_index";
    private static final int FEED_TYPE_ID = 117562;
    public static final int BUG_REPORT_ID = 2529543;
    private static final int RESULT_SELECT_PHOTO = 1;
    private static final String SPKEY_SHOW_HINT = "show_hint";
    private static final int REQUEST_READ_EXTERNAL_PERMISSIONS = 1;
    private SharedPreferences mPermissionState;
    private ImageLoader mImageLoader;
    private ClientConfig mClientConfig;
    /**
     * Accepts a local part that starts with a word character followed by word or listed symbol
     * characters, then "@", one or more labels each ending in a dot, and a final label of 2 to 9
     * ASCII letters; \A and \z anchor the whole string.
     */
    private Pattern mEmailFormat = Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");

    public static ContactFragment getInstance() {
        return getInstance(null);
    }

    /**
     * Always sets an argument bundle, even when the index is null, so getArguments() in
     * addPredefinedFeild returns a bundle, and the missing key falls back to -1 there.
     */
    public static ContactFragment getInstance(Integer selectedCatagotyIndex) {
        ContactFragment instance = new ContactFragment();
        Bundle args = new Bundle();
        if (selectedCatagotyIndex != null) {
            args.putInt(DEFAULT_SELECT_CATAGORY_INDEX, selectedCatagotyIndex);
        }
        instance.setArguments(args);
        return instance;
    }

    static public void startContactFragment(FragmentActivity activity, int id) {
            // Replaces the container's content with a new instance and adds it to the back stack
            // under the class name, so back or popBackStack returns to the previous fragment.
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                    R.anim.activity_close_enter, R.anim.activity_close_exit).replace(id, getInstance(), ContactFragment.class.getName()).
                    addToBackStack(ContactFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only paths, count and size are saved; File objects and views are rebuilt from these in
        // handleScreenRotation.
        outState.putStringArrayList(GET_SAVED_PATH_RECORD, mPathRecord);
        outState.putInt(GET_SAVED_PICTURE_NUMBER, mPictureNumber);
        outState.putDouble(GET_SAVED_TOTAL_PICTURE_SIZE, mAttTotalSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("ContactFragment onActivityCreated");
        setTitle(R.string.uf_sdk_send_feedback);
        // The image loader singleton is initialised here because attachedPictureAreaInit, which
        // can run during restore below, uses it to draw thumbnails.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(imageLoaderConfig);
        mAttachmentArea = (LinearLayout) findViewById(R.id.attachment_area);
        mAttachmentList = (LinearLayout) findViewById(R.id.attachment_list);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mPermissionState = getSharedPreferences();

        // Must come after the attachment views are looked up, because the restore path changes
        // their visibility and adds thumbnails to them.
        handleScreenRotation(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so its fields keep their values;
        // this is why handleScreenRotation checks for existing File entries before adding.
        setRetainInstance(true);
        log("ContactFragment onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("ContactFragment onDestroy");

    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_contact;
    }

    @Override
    protected void init() {
        FragmentActivity activity = getActivity();
        // The nested callbacks run in order: client config, then the ticket form for the config's
        // forum id, and only then are the config stored and the custom fields built.
        mTicketService = new TicketService(getActivity(), new ClientConfig.Callback(activity) {
            @Override
            public void onModel(ClientConfig config) {
                mTicketService.getTicketForm(config.getForum().getId(), new TicketService.TicketFormCallback(ContactFragment.this, activity) {
                    @Override
                    public void case1(TicketService.TicketFormCallback callback) {

                    }

                    @Override
                    public void case2(TicketService.TicketFormCallback callback) {
                        mClientConfig = callback.config;
                        setupCustomField();
                        // Rebuilds the options menu so onCreateOptionsMenu, which now sees a
                        // non-null config, adds the attach item.
                        activity.invalidateOptionsMenu();
                    }
                });
            }
        });

        // Copies the globally configured custom field values so the fields built later start
        // pre-filled, and edits here don't change the global map.
        mCustomFieldValues = new HashMap<String, String>(UserVoice.getConfig().getCustomFields());
    }

    /**
     * Opens the picker directly when read access is granted; otherwise it either asks for the
     * permission or, once the stored hint flag is set, shows a dialog pointing to the app settings
     * instead.
     */
    private void addAttachmentWithPermissionChecking() {
        if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (mPermissionState.getBoolean(SPKEY_SHOW_HINT, false)) {
                showPermissionHint();
            } else {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_READ_EXTERNAL_PERMISSIONS);
            }
        } else {
            addAttachment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_PERMISSIONS: {
                // An empty grantResults array means the request was interrupted, so it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addAttachment();
                } else if (!shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mPermissionState.edit().putBoolean(SPKEY_SHOW_HINT, true).apply();
                }
                return;
            }
        }
    }

    /**
     * Two-button dialog: the positive button opens the system permission settings for the app, the
     * negative one only closes the dialog.
     */
    private void showPermissionHint() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getResources().getString(R.string.uf_sdk_grant_permission_title));
        b.setMessage(getResources().getString(R.string.uf_sdk_storage_permission_description));
        b.setPositiveButton(R.string.uf_sdk_setting_btn_content, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                launchPermissionSetting();
            }
        });
        b.setNegativeButton(R.string.uf_sdk_cancel_btn_content, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        b.show();
    }

    final void launchPermissionSetting() {
        Utils.launchPermissionSetting(getActivity());
    }

    @Override
    protected void setupView(View view) {
        mEmailAddress = (EditText) findViewById(R.id.email_address);
        mEmailAddress.setText(getEMail());

        mName = (EditText) findViewById(R.id.name);
        mName.setText(getName());

        mContactText  = (EditText) findViewById(R.id.contact_text);

        // The hint names the app: the configured title is preferred, otherwise the label of the
        // configured app id's package is loaded; any failure leaves title null and the default
        // hint stays.
        String title = null;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            title = UserVoice.getConfig().getAppTitle();
            if (title == null) {
                ApplicationInfo applicationInfo = packageManager.getPackageInfo(UserVoice.getConfig().getAppId(), PackageManager.GET_CONFIGURATIONS).applicationInfo;
                title = applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (Exception e) {
            // ignore
        }
        if (title != null) {
            mContactText.setHint(getResources().getString(R.string.uf_sdk_ticket_hint, title));
        }

        mCustomFieldArea = (ViewGroup) findViewById(R.id.custom_feild_area);
    }

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // An empty message is left with the default back handling; otherwise the back press is
        // consumed and the fragment is popped only if the user confirms discarding the text.
        if (TextUtils.isEmpty(this.mContactText.getText().toString())) {
            return super.onBackPressed();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getActivity());
            alertBuilder.setTitle(R.string.uv_confirm);
            alertBuilder.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
            alertBuilder.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactFragment.this.popBackStack();
                }
            });
            alertBuilder.setNegativeButton(R.string.uv_no, null);
            alertBuilder.show();
            return true;
        }
    }

    /**
     * Adds one view per custom field in the config's order, a spinner for fields with predefined
     * values and a text input for the rest.
     */
    private void setupCustomField() {
        for (CustomField customField : mClientConfig.getCustomFields()) {
            if (customField.isPredefined()) {
                addPredefinedFeild(customField);
            } else {
                addTextFeild(customField);
            }
        }
    }

    private void addPredefinedFeild(CustomField customField) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.uv_select_field_item, mCustomFieldArea, false);
        mCustomFieldArea.addView(view);

        // Value already held for this field, from the global config or earlier edits, used below
        // to pre-select the matching spinner entry.
        final String selectedValue = mCustomFieldValues.get(customField.getName());
        final CustomField field = customField;
        TextView headerText = (TextView) view.findViewById(R.id.uv_header_text);
        headerText.setText(customField.getResourceName(getActivity()));
        Spinner selectField = (Spinner) view.findViewById(R.id.uv_select_field);
        // Setup on change listener
        selectField.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows resource-based labels, but the raw predefined value at the
                // same position is what is stored and sent.
                mCustomFieldValues.put(field.getName(), field.getPredefinedValues().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCustomFieldValues.put(field.getName(), null);
            }
        });

        // Setup adapter
        selectField.setAdapter(new SpinnerAdapter(getActivity(), field.getResourcePredefinedValues(getActivity())));
        // A stored value that isn't among the predefined values is ignored and the spinner keeps
        // its first entry.
        if (selectedValue != null && field.getPredefinedValues().contains(selectedValue)) {
            selectField.setSelection(field.getPredefinedValues().indexOf(selectedValue));
        }

        // Runs after the stored-value selection, so for the field whose id equals FEED_TYPE_ID an
        // index passed to getInstance wins; -1 means no index was passed.
        int selectedIndex = getArguments().getInt(DEFAULT_SELECT_CATAGORY_INDEX, -1);
        if ((selectedIndex != -1) && (field.getId() == FEED_TYPE_ID)) {
            selectField.setSelection(selectedIndex);
        }

    }

    private void addTextFeild(CustomField customField) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.uv_text_field_item, mCustomFieldArea, false);
        mCustomFieldArea.addView(view);
        // Setup view
        TextView headerText = (TextView) view.findViewById(R.id.uv_header_text);
        final EditText textInput = (EditText) view.findViewById(R.id.uv_text_field);

        final CustomField field = customField;
        // May be null when the field has no stored value, which leaves the input empty.
        String selectedValue = mCustomFieldValues.get(customField.getName());
        headerText.setText(field.getName());
        textInput.setHint(R.string.uv_value);
        textInput.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        textInput.setText(selectedValue);
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The map is written only when the input loses focus, so typed text reaches
                // mCustomFieldValues on blur, not on each keystroke.
                if (!hasFocus) {
                    mCustomFieldValues.put(field.getName(), textInput.getText().toString());
                }
            }
        });

    }

    /**
     * Returns true while no config is loaded; otherwise it stops at the first field that disallows
     * blanks and has a null or empty value. Example: a required field whose input was never
     * focused and left has no entry, so this returns false.
     */
    private boolean validateCustomFields() {
        boolean validation = true;
        if (mClientConfig != null) {
            for (CustomField customField : mClientConfig.getCustomFields()) {
                if (!customField.isAllowBlank()) {
                    String value = mCustomFieldValues.get(customField.getName());
                    if (value == null || value.length() == 0) {
                        validation = false;
                        break;
                    }
                }
            }
        }
        return validation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mClientConfig != null) {
            inflater.inflate(R.menu.uv_menu_contact, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass call still runs after starting the attach flow, so the item is not
        // reported as handled here.
        if (item.getItemId() == R.id.uv_action_attact) {
            addAttachmentWithPermissionChecking();
        }
        return super.onOptionsItemSelected(item);
    }

    public void addAttachment() {
        // ACTION_GET_CONTENT with an image type, openable category and local-only extra asks for a
        // locally stored image; the result comes back to onActivityResult with
        // RESULT_SELECT_PHOTO.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(photoPickerIntent, RESULT_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("ContactFragment onActivityResult");

        if (requestCode == RESULT_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            mAttachmentArea.setVisibility(View.VISIBLE);
            // Turns the returned content URI into a file path; a null path ends the handling
            // without a message.
            final String filePath = Utils.getPath(getActivity(), data.getData());
            if (filePath != null) {
                // The MIME type is derived from the path's extension; an unknown extension or a
                // non-image type is rejected with the same toast.
                String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (type == null) {
                    // check the attached file is image or not, if not showToast
                    showToast(R.string.uf_sdk_attachment_format_warning);
                } else {
                    if (!type.startsWith("image")) {
                        showToast(R.string.uf_sdk_attachment_format_warning);
                    } else {
                        mPathRecord.add(filePath);
                        log("(onActivityResult) After add, the mPathRecord is:" + mPathRecord);
                        final File file = new File(filePath);
                        // The new file is counted before the checks so the limit applies to the
                        // total including it, and it is undone in the rejection branch.
                        mAttTotalSize += file.length();
                        log("mAttTotalSize is:" + (double) (mAttTotalSize/ 1024/ 1024) + "MB");


                        // Example: with 2.5 MB already attached, a 1 MB image brings the total to
                        // 3.5 MB, above 3145728 bytes, so size and path are rolled back and a
                        // warning toast is shown; a tenth image is refused the same way.
                        if (mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE  ||
                                    (mPictureNumber >= ATTACHED_PICTURE_NUMBER_UPPER_BOUND)) {
                            mAttTotalSize = mAttTotalSize - file.length();
                            mPathRecord.remove(filePath);
                            log("mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE, now mAttTotalSize is:" + (double) (mAttTotalSize / 1024 / 1024) + "MB");
                            showToast(R.string.uf_sdk_attachment_warning);
                        } else {
                            mPictureNumber++;
                            log("Total picture number is:" + mPictureNumber);
                            mAttachmentPic.add(file);
                            attachedPictureAreaInit(filePath, file, LOG_TAG_ACTIVITY_RESULT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only drops the File from the upload list; count, size, path and view are handled by the
     * remove handler in attachedPictureAreaInit.
     */
    public void attRemove(File file) {
        mAttachmentPic.remove(file);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPop is true only between onResume and onPause; a ticket that succeeds while paused sets
        // mNeedPop, and the pop happens here on the next resume.
        mPop = true;
        if (mNeedPop) {
            popBackStack();
        }
        mNeedPop = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        mPop = false;
    }

    boolean mPop;
    boolean mNeedPop;

    /**
     * Checks run in this order: email present, email format, message not empty or blank-only,
     * required custom fields; only the first failure is reported, and email and name are saved
     * once the email passes, even if a later check fails.
     */
    public void doSubmit() {
            final String emailAddress = mEmailAddress.getText().toString();
            final String contactText = mContactText.getText().toString();
            final String name = mName.getText().toString();
            final boolean hasContinuousBlanks = continuousBlank(contactText);
            if (TextUtils.isEmpty(emailAddress)) {
                ShowAlertDialog(R.string.uv_error, R.string.uv_msg_user_identity_validation);
            } else if (!mEmailFormat.matcher(emailAddress).matches()) {
            	ShowAlertDialog(R.string.uv_error, R.string.uv_msg_bad_email_format);
            } else {
                saveEmailAndName(emailAddress, name);
                if (TextUtils.isEmpty(contactText) || hasContinuousBlanks) {
                    ShowAlertDialog(R.string.uv_error, R.string.uv_msg_custom_fields_validation);
                } else if (validateCustomFields()) {
                    hideKeyboard();
                    List<LocalAttachment> attachments = new ArrayList<LocalAttachment>();
                    // When the "Feedback type" value is "Bug report" (case-insensitive), the list
                    // is replaced by the one from tryGetLog, which holds the log file when it
                    // qualifies; images are appended after.
                    for (String key : mCustomFieldValues.keySet()) {
                        String keyString = key.toString();
                        if (keyString.equalsIgnoreCase("Feedback type") && mCustomFieldValues.get(keyString).equalsIgnoreCase("Bug report")) {
                            attachments = tryGetLog();
                        }
                    }
                    // only support jpg
                    for (File f : mAttachmentPic) {
                        String encoded = encodeFileToBase64(f);
                        if (encoded != null) {
                            attachments.add(new LocalAttachment(f.getName(), "image/jpeg", encoded));
                        }
                    }
                    // Disabled until either callback runs, so repeated taps can't send the ticket
                    // twice while the request is in flight.
                    mSubmitButton.setEnabled(false);
                    mTicketService.createTicket(emailAddress, name, contactText, attachments, mCustomFieldValues,
                                           new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement result,
                                Response response) {
                            Babayaga.track(Event.SUBMIT_TICKET);
                            mSubmitButton.setEnabled(true);
                            showToast(R.string.uf_sdk_msg_ticket_created);
                            // Popping the back stack while paused is deferred: mNeedPop makes
                            // onResume pop instead.
                            if (mPop) {
                                popBackStack();
                            } else {
                                mNeedPop = true;
                            }
                        }

                            @Override
                        public void failure(RetrofitError error) {
                            mSubmitButton.setEnabled(true);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), R.string.uv_msg_custom_fields_validation, Toast.LENGTH_SHORT).show();
                }
            }
    }

    /**
     * Returns an empty list when there is no config, no attachment path, the file is missing, is 2
     * MB or larger, or encodes to an empty string; otherwise one text/plain entry named
     * "attachment".
     */
    private List<LocalAttachment> tryGetLog() {
        List<LocalAttachment> attachments = new ArrayList<LocalAttachment>();
        String path = UserVoice.getConfig() == null ? null : UserVoice.getConfig().getAttachmentPath();
        if (path != null) {
            File f = new File(path);
            if (f.exists() && f.length() < MAX_ATTACHMENT_FILE_SIZE) {
                String attachmentString = encodeFileToBase64(f);
                if (!TextUtils.isEmpty(attachmentString)) {
                    attachments.add(new LocalAttachment("attachment", "text/plain", attachmentString));
                }
            }
        }
        return attachments;
    }

    /**
     * Reads the file in one read call into a buffer 100 bytes larger than its length and encodes
     * the bytes read with flag 0 (Base64.DEFAULT); returns null if the file can't be opened or
     * read.
     */
    private String encodeFileToBase64(File file) {
        String res = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            int read;
            byte[] buffer = new byte[(int) file.length() + 100];
            read = fis.read(buffer);
            res = Base64.encodeToString(buffer, 0, read, 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void onClientConfigLoaded(ClientConfig config) {
        mClientConfig = config;

        setupCustomField();
        getActivity().invalidateOptionsMenu();
    }

    final void log(String content) {
        Log.v(TAG, content);
    }

    /**
     * With saved state, restores the three attachment values and redraws one thumbnail per saved
     * path; without it, the attachment area starts hidden.
     */
    private void handleScreenRotation(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            log("ContactFragment savedInstanceState != null");

            mPathRecord = savedInstanceState.getStringArrayList(GET_SAVED_PATH_RECORD);
            mPictureNumber = savedInstanceState.getInt(GET_SAVED_PICTURE_NUMBER);
            mAttTotalSize = savedInstanceState.getDouble(GET_SAVED_TOTAL_PICTURE_SIZE);
            log("(onActivityCreated) mPathRecord original is:" + mPathRecord);

            if ( mPictureNumber == 0) {
                mAttachmentArea.setVisibility(View.GONE);
            } else {
                mAttachmentArea.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < mPathRecord.size(); i++) {
                log("onActivityCreated, for loop");
                final String filePathRestore = mPathRecord.get(i);
                final File fileRestore = new File(filePathRestore);
                // Because the instance is retained, mAttachmentPic may already hold these files,
                // and the check avoids adding the same File twice.
                if (!mAttachmentPic.contains(fileRestore)) {
                    mAttachmentPic.add(fileRestore);
                }
                attachedPictureAreaInit(filePathRestore, fileRestore, LOG_TAG_ACTIVITY_CREATED);
            }
        } else {
            mAttachmentArea.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one thumbnail with a remove button to the list and refreshes the total label. Example:
     * 1572864 bytes is 1.5 after dividing by 1024 twice, rounded half-up to two places and printed
     * as "1.5 MB / 3 MB".
     */
    private void attachedPictureAreaInit(final String filePath, final File file, final String logPrefix) {
        // Inflated without a parent and added to mAttachmentList below, so the remove handler can
        // take out exactly this view.
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.uv_fragment_contact_attachment, null);
        ImageView iv = (ImageView) contentView.findViewById(R.id.uv_attachment_image);
        mImageLoader.displayImage("file://" + filePath, iv);
        mAttTotalSizeView = (TextView) findViewById(R.id.attachment_total_size);
        mAttachmentList.addView(contentView);
        BigDecimal attTotalSizeBigD = new BigDecimal(mAttTotalSize/ 1024.0/ 1024.0);
        String discripton = getString(R.string.uf_sdk_attachment_total_size);
        mAttTotalSizeView.setText(discripton + String.format(": %s MB / 3 MB ",
                        attTotalSizeBigD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));

        contentView.findViewById(R.id.uv_attachment_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes everything the add path changed for this file (size, count, upload list,
                // saved path, view) and hides the area when the list has no thumbnails left.
                mAttTotalSize = mAttTotalSize - file.length();
                mPictureNumber--;
                attRemove(file);
                log(logPrefix + "After delete, The picture number is:" + mPictureNumber);
                log(logPrefix + "After delete, The total attachment size is:" + mAttTotalSize + " bytes");
                mPathRecord.remove(filePath);
                log(logPrefix + "After delete, The current mPathRecord is:" + mPathRecord);
                mAttachmentList.removeView(contentView);
                int attTotalSize = mAttachmentList.getChildCount();
                if (attTotalSize == 0) {
                    mAttachmentArea.setVisibility(View.GONE);
                }
                BigDecimal attTotalSizeBigD = new BigDecimal(mAttTotalSize/ 1024.0/ 1024.0);
                String discripton = getString(R.string.uf_sdk_attachment_total_size);
                mAttTotalSizeView.setText(discripton + String.format(": %s MB / 3 MB ",
                        attTotalSizeBigD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
            }
        });
    }



    /**
     * Shows a dialog with only a title and a message and no buttons, so it is dismissed by back or
     * tapping outside.
     */
    final void ShowAlertDialog(int title, int message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(title);
        ab.setMessage(message);
        AlertDialog dialog = ab.create();
        dialog.show();
    }

    /**
     * Returns true when the text is empty or made only of space characters. Example: "   " counts
     * 3 spaces, equal to its length, so true; " a" stops at 'a' with n = 1 against length 2, so
     * false. Only ' ' counts, not tabs or newlines.
     */
    private boolean continuousBlank(String contactText) {
        boolean ret = false;
        int i = 0;
        int n = 0;

        for (i = 0; i < contactText.length(); i++) {
            if (contactText.charAt(i) == ' ') {
                n++;
                continue;
            } else {
                break;
            }
        }

        if (n == contactText.length()) {
            ret = true;
        }

        return ret;
    }

}
