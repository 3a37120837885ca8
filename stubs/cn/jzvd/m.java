// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd, minified): the
// data source of a clip, its URLs or values by key (b) and its title.
package cn.jzvd;

import java.util.LinkedHashMap;

public class m {
    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";

    /** URLs or values by key. */
    public LinkedHashMap<String, Object> b = new LinkedHashMap<>();
    public String title = "";

    public m(Object url, String title) {
        b.put(URL_KEY_DEFAULT, url);
        this.title = title;
    }

    public m(LinkedHashMap<String, Object> values, String title) {
        b.clear();
        b.putAll(values);
        this.title = title;
    }

    /** The default URL, or the first value when there is none. */
    public Object getCurrentUrl() {
        if (b.containsKey(URL_KEY_DEFAULT)) {
            return b.get(URL_KEY_DEFAULT);
        }
        return b.isEmpty() ? null : b.values().iterator().next();
    }
}
