/*
 * Backs a suggestion detail list whose rows are the suggestion itself, then the admin response
 * when there is one, then the comments. Comment pages arrive through addListComments and are
 * sorted by range start and flattened into mCommentData. getCount, getItem and getItemViewType
 * index that list with an offset of one or two rows. getView dispatches on getItemViewType to
 * three row builders, one per layout, so a recycled view only returns for rows of its own type.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.Response;
import com.uservoice.uservoicesdk.bean.Status;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
    /**
     * Row types returned by getItemViewType; they run from 0 to 2 to fit getViewTypeCount of 3.
     */
    private static final int SUGGESTION_TYPE = 0;
    private static final int COMMENT_TYPE = 1;
    private static final int RESPONESE_TYPE = 2;

    /**
     * Supplies row 0 and, through getResponse, the optional row 1; addNewComment replaces it.
     */
    private Suggestion mSuggestion;
    /**
     * Comment pages received so far; all of them are kept so each new page rebuilds mCommentData
     * from every page.
     */
    private List<ListComments> mListComments;
    private List<Comment> mCommentData;
    private Context mContext;

    public CommentAdapter(Context context, Suggestion suggestion) {
        mSuggestion = suggestion;
        mListComments = new ArrayList<>();
        mCommentData = new ArrayList<>();
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, so addNewComment and clear change that list.
     */
    public CommentAdapter(Context context, Suggestion suggestion, List<Comment> data) {
        mSuggestion = suggestion;
        mListComments = new ArrayList<>();
        mCommentData = data;
        mContext = context;
    }

    public void addListComments(ListComments listComment) {
        mListComments.add(listComment);
        // Replaces the flat list with one rebuilt from the pages, so a comment added only through
        // addNewComment, and not present in any page, no longer appears afterwards.
        mCommentData = getComments();
        this.notifyDataSetChanged();
    }

    public List<Comment> getListComments(){
        return mCommentData;
    }
    public void addNewComment(Suggestion suggestion, Comment comment) {
        mSuggestion = suggestion;
        // Inserts at the front of the comment rows, just after the suggestion and any response.
        mCommentData.add(0, comment);
        this.notifyDataSetChanged();
    }

    public Suggestion getSuggestion() {
        return mSuggestion;
    }

    public void clear() {
        mListComments.clear();
        mCommentData.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One suggestion row, one response row if present, plus the comments; a response and 5
        // comments give 7.
        return 1 + (mSuggestion.getResponse() == null ? 0 : 1) + mCommentData.size();
    }

    @Override
    public Object getItem(int position) {
        int prefix = mSuggestion.getResponse() == null ? 0 : 1;

        // Case 1 without a response falls through to default, and the offset maps position 1 to
        // comment 0. With a response, position 3 maps to comment 3 - 1 - 1 = 1.
        switch (position) {
        case 0:
            return mSuggestion;
        case 1:
            if (prefix == 1) {
                return mSuggestion.getResponse();
            }
        default:
            return mCommentData.get(position - 1 - prefix);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType returns only these three values, so the default branch is not reached.
        switch (getItemViewType(position)) {
        case SUGGESTION_TYPE:
            return getSuggestionView(position, convertView, parent);
        case RESPONESE_TYPE:
            return getResponseView(position, convertView, parent);
        case COMMENT_TYPE:
            return getCommentView(position, convertView, parent);
        default:
            return null;
        }
    }

    private View getSuggestionView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion_detail, parent, false);
        }

        Suggestion suggestion = mSuggestion;

        TextView suggestionTextField = ViewHolder.get(convertView, R.id.uv_suggestion_text);
        suggestionTextField.setText(suggestion.getText());

        TextView suggestionNameField = ViewHolder.get(convertView, R.id.uv_suggestion_name);
        if (suggestion.getCreater() != null) {
            suggestionNameField.setText(suggestion.getCreater().getName());
        }

        TextView suggestionTimeField = ViewHolder.get(convertView, R.id.uv_suggestion_time);
        // Dates use the default locale's date format.
        suggestionTimeField.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));

        TextView commentCountField = ViewHolder.get(convertView, R.id.uv_comment_count);
        commentCountField.setText(Utils.getQuantityString(commentCountField, R.plurals.uv_comments, suggestion.getCommentsCount()));

        TextView suggestionTitleField = ViewHolder.get(convertView, R.id.uv_suggestion_title);
        suggestionTitleField.setText(suggestion.getTitle());

        TextView subscribersField = (TextView) ViewHolder.get(convertView, R.id.uv_subscriber_count);
        // getQuantityString picks the plural form for the count, and String.format then inserts
        // the count into it.
        subscribersField.setText(String.format(subscribersField.getContext().getResources()
                .getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()), suggestion.getSubscriberCount()));

        TextView statusTextField = ViewHolder.get(convertView, R.id.uv_suggestion_status);
        View statusContainerField = ViewHolder.get(convertView, R.id.uv_suggestion_status_area);
        View statusColorField = ViewHolder.get(convertView, R.id.uv_suggestion_status_color);
        // A recycled row hides or reshows all three status views, so a suggestion without a status
        // shows none of them.
        if (suggestion.getStatus() == null) {
            statusTextField.setVisibility(View.GONE);
            statusColorField.setVisibility(View.GONE);
            statusContainerField.setVisibility(View.GONE);
        } else {
            statusContainerField.setVisibility(View.VISIBLE);
            // A bad or missing status colour keeps the default colours rather than crashing.
            statusTextField.setVisibility(View.VISIBLE);
            statusTextField.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));
            statusColorField.setVisibility(View.VISIBLE);
            try {
                int color = Color.parseColor(suggestion.getStatus().getHexColor());
                statusTextField.setTextColor(color);
                statusColorField.setBackgroundColor(color);
            } catch (RuntimeException e) {
            }
        }

        return convertView;
    }

    private View getResponseView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion_response, parent, false);
        }

        // Only reached when getResponse is non-null; the response's creator is read without a null
        // check.
        Response response = mSuggestion.getResponse();
        TextView statusTextField = (TextView) ViewHolder.get(convertView, R.id.uv_response_status);
        TextView name = (TextView) ViewHolder.get(convertView, R.id.uv_name);
        TextView date = (TextView) ViewHolder.get(convertView, R.id.uv_date);
        TextView text = (TextView) ViewHolder.get(convertView, R.id.uv_text);
        final ImageView avatarField = ViewHolder.get(convertView, R.id.uv_avatar);

        name.setText(response.getCreater().getName());
        date.setText(DateFormat.getDateInstance().format(response.getCreatedAt()));
        text.setText(response.getText());

        Status status = mSuggestion.getStatus();
        if (status != null) {
            // The label is written only when the status has a name, as the admin response format
            // filled with the translated status in upper case.
            if (!TextUtils.isEmpty(status.getName())) {
                statusTextField.setText(String.format(parent.getContext().getString(R.string.uv_admin_response_format), Suggestion.getTranslationStatus(mContext,status.getName()).toUpperCase(Locale.getDefault())));
            }
            // A bad or missing status colour keeps the default text colour rather than crashing.
            try {
                int color = Color.parseColor(status.getHexColor());
                statusTextField.setTextColor(color);
            } catch (RuntimeException e) {
            }
        }

        String avatar = response.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            // the avatar image is not loaded
        }

        return convertView;
    }

    private View getCommentView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_comment, parent, false);
        }

        // The position goes through getItem, so the one- or two-row offset is applied there.
        Comment comment = (Comment) getItem(position);
        TextView name = ViewHolder.get(convertView, R.id.uv_name);
        TextView date = ViewHolder.get(convertView, R.id.uv_date);
        TextView text = ViewHolder.get(convertView, R.id.uv_text);
        final ImageView avatarField = ViewHolder.get(convertView, R.id.uv_avatar);

        name.setText(comment.getCreater().getName());
        date.setText(DateFormat.getDateInstance().format(comment.getCreatedAt()));
        text.setText(comment.getText());

        String avatar = comment.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            // the avatar image is not loaded
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItem's fallthrough: without a response, position 1 is already a comment row.
        switch (position) {
        case 0:
            return SUGGESTION_TYPE;
        case 1:
            if (mSuggestion.getResponse() != null) {
                return RESPONESE_TYPE;
            }
        default:
            return COMMENT_TYPE;
        }
    }

    private List<Comment> getComments() {
        // Orders pages by ascending range start, whatever their arrival order; Collections.sort is
        // stable, so pages with equal starts keep their order. Pages starting at 20 and 0, added
        // in that order, put the comments of the page at 0 first.
        Collections.sort(mListComments, new Comparator<ListComments>() {
            @Override
            public int compare(ListComments lhs, ListComments rhs) {
                if (lhs.getRange().getStart() > rhs.getRange().getStart()) return 1;
                if (lhs.getRange().getStart() == rhs.getRange().getStart()) return 0;
                return -1;
            }
        });
        List<Comment> datas = new ArrayList<>();
        for (ListComments listComment: mListComments) {
            datas.addAll(listComment.getComments());
        }
        // The concatenated comments pass through CollectionUtils.removeDuplicateWithOrder before
        // they become the displayed list.
        return CollectionUtils.removeDuplicateWithOrder(datas);
    }
}
