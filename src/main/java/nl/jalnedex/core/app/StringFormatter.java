package nl.jalnedex.core.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces {key} tags with the values set through with(). For example, "Hi {name}!" with name=Ann
 * gives "Hi Ann!".
 */
public class StringFormatter {
    private final String format;
    private final Map<String, Object> tags = new LinkedHashMap<String, Object>();

    private StringFormatter(String format) {
        this.format = format;
    }

    public static StringFormatter from(String format) {
        return new StringFormatter(format);
    }

    public static StringFormatter fromResource(Context context, int resourceId) {
        return new StringFormatter(context.getString(resourceId));
    }

    public StringFormatter with(String key, Object value) {
        this.tags.put(key, value);
        return this;
    }

    /**
     * A tag without a value stays as "{tag}". The loop stops before the last char, which is copied
     * afterwards, so a lone '{' at the end is kept literally, as is a '{' never closed and the
     * text after it.
     */
    public String format() {
        StringBuffer sb = new StringBuffer();
        char strArray[] = format.toCharArray();
        int cur = 0;

        while(cur < strArray.length - 1) {
            if (strArray[cur] == '{') {
                int begin = ++cur;

                while (cur < strArray.length && strArray[cur] != '}') {
                    cur++;
                }

                String tag = format.substring(begin, cur++);
                if (cur <= strArray.length && this.tags.containsKey(tag)) {
                    sb.append(this.tags.get(tag));
                } else {
                    sb.append("{" + tag + (cur <= strArray.length ? "}" : ""));
                }
            } else {
                sb.append(strArray[cur++]);
            }
        }

        if (cur < strArray.length) {
            sb.append(strArray[cur]);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return format();
    }
}
