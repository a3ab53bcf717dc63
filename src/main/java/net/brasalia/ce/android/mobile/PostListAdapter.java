package net.brasalia.ce.android.mobile;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

class PostListAdapter extends BaseAdapter {
    final ActivityPostList activity;

    PostListAdapter(ActivityPostList activity) {
        this.activity = activity;
    }

    public JSONObject getJsonItem(int position) {
        return activity.posts.optJSONObject(position);
    }

    @Override
    public int getCount() {
        // The count is read from activity.posts on every call, so assigning a new array to that
        // field changes what the list reports.
        return activity.posts.length();
    }

    @Override
    public Object getItem(int position) {
        return getJsonItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // 以下是完全运行于主线程中的
        View v = LayoutInflater.from(activity).inflate(R.layout.view_post_list, null);
        JSONObject post = getJsonItem(position);
        TextView title = v.findViewById(R.id.post_list_item_title);
        TextView content = v.findViewById(R.id.post_list_item_content);
        TextView author = v.findViewById(R.id.post_author);
        TextView postdate = v.findViewById(R.id.post_postdate);
        // 填上标题、发布人和发布日期
        title.setText(post.optString("subject"));
        author.setText(post.optString("author"));
        postdate.setText(post.optString("date"));
        // 分析原始内容，在适当的位置插入超链接
        String normalText = post.optString("content");
        String regex = "(http://[a-zA-Z0-9_\\.\\-/\\?\\&=#%]+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(normalText);
        int pos = 0;
        // 在正文中匹配所有的链接并一一使之成为超链接
        content.setText("");
        while (m.find()) {
            String text="[网页链接]";
            // Only a match ending in ".jpg" gets the picture label; any other ending, such as
            // .png, gets the web-link label.
            if(m.group().endsWith(".jpg")){
                text="[图片链接]";
            }
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new URLSpan(m.group()), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.d(activity.tag, "start="+m.start()+";end="+m.end()+";group="+m.group());
            // append with a start and end copies only the plain text between the previous match
            // end and this match start.
            content.append(normalText, pos, m.start());
            content.append(ss);
            pos=m.end();
        }
        // This appends the text after the last link, or the whole content when no link matched,
        // because pos is still 0.
        content.append(normalText, pos, normalText.length());
        // LinkMovementMethod makes the URLSpans in the text respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }
}
