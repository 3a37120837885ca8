// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): the data source of a
// clip, its URLs or values by key and its title.
package cn.jzvd;

import java.util.LinkedHashMap;

public class JZDataSource {
    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";

    /** URLs or values by key. */
    public LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
    public String title = "";

    public JZDataSource(Object url, String title) {
        urlsMap.put(URL_KEY_DEFAULT, url);
        this.title = title;
    }

    public JZDataSource(LinkedHashMap<String, Object> values, String title) {
        urlsMap.clear();
        urlsMap.putAll(values);
        this.title = title;
    }

    /** The default URL, or the first value when there is none. */
    public Object getCurrentUrl() {
        if (urlsMap.containsKey(URL_KEY_DEFAULT)) {
            return urlsMap.get(URL_KEY_DEFAULT);
        }
        return urlsMap.isEmpty() ? null : urlsMap.values().iterator().next();
    }
}
