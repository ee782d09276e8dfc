/*
 * Adapter for a list of FAQ articles in which each row shows a title and a single-line plain-text
 * excerpt of the answer HTML, cut to fit the content view's line count. Taps on a row's layout go
 * to the listener given to setListener. The excerpt character limit is measured on each bind until
 * one excerpt spans at least the view's max lines of screen width, and it is then fixed for every
 * later row.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Portal FAQ article list adapter
 */
public class FAQAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_ARTICLE = 0;
    List<Article> mArticleList = new ArrayList<>();
    FAQAdapter.OnPortalItemClick mListener;
    private int mTextMaxLength = -1;
    private Context mContext;

    public FAQAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the passed list do not
     * affect it.
     */
    public void setArticles(List<Article> articles) {
        mArticleList.clear();
        mArticleList.addAll(articles);
        this.notifyDataSetChanged();
    }

    public List<Article> getArticles() {
        return mArticleList;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mArticleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArticleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View createView(View convertView, ViewGroup parent, int type) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.uf_sdk_adapter_article, parent, false);
        }
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = createView(convertView, parent, VIEW_TYPE_ARTICLE);
        TextView title = (TextView) ViewHolder.get(view, R.id.articleTitle);
        TextView readCount = (TextView) ViewHolder.get(view, R.id.read_count);
        TextView content = (TextView) ViewHolder.get(view, R.id.content);
        View layout = ViewHolder.get(view, R.id.layout);
        title.setText(mArticleList.get(position).getTitle());
        // The read-count text is filled in, but the view is hidden on every bind.
        readCount.setText(mContext.getString(R.string.uf_sdk_article_read_count, mArticleList.get(position).getUses()));
        readCount.setVisibility(View.GONE);
        // Turns the answer HTML into one line: newlines become spaces, runs of whitespace collapse
        // to one space, and a single leading space is dropped. For example, plain text "  a\n\nb"
        // becomes " a b" after collapsing and "a b" after the trim.
        String description = "";
        String articleAnswer = mArticleList.get(position).getAnswerHTML();

        if (articleAnswer != null) {
            description += Html.fromHtml(articleAnswer).toString().replace("\n", " ");
            description = description.replaceAll("\\s+", " ");
        }
        if (description.startsWith(" ")) {
            description = description.substring(1, description.length());
        }
        content.setText(checkMaxLength(description, content.getTextSize(), content.getMaxLines()));
        // setListener must be called before a row is tapped; the click passes the row position
        // captured here.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, position);
            }
        });
        return view;
    }

    public void setListener(FAQAdapter.OnPortalItemClick listener) {
        mListener = listener;
    }

    public interface OnPortalItemClick {
        void onItemClick(View view, int position);
    }

    /**
     * Once set, mTextMaxLength is reused for every later text. It is set only when the text, drawn
     * at the view's text size, spans at least maxLine full screen widths, counted by integer
     * division. For example, 3300 pixels on a 1080-pixel screen gives 3 lines; with maxLine 2 and
     * 300 characters the limit becomes 300 * 2 / 3 = 200, and longer texts are cut to 200
     * characters.
     */
    private String checkMaxLength(String text, float textSize, int maxLine) {
        if (mTextMaxLength == -1) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Rect bound = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bound);
            int width = (int) Math.ceil(bound.width());
            int wantLine = width / dm.widthPixels;
            if (wantLine >= maxLine) {
                mTextMaxLength = text.length() * maxLine / wantLine;
            }
        }
        if (mTextMaxLength != -1 && mTextMaxLength < text.length()) {
            return text.substring(0, mTextMaxLength);
        }
        return text;
    }
}
