/*
 * Gson fills the private fields by name from the JSON, so the snake_case field names must match
 * the server's keys; the getters only expose them.
 */
package rensarel.com.rensarel.api;

import java.util.List;

/**
 * Gson model of the videosapi.php answer: the installation videos and the FAQ videos.
 */
public class model {
    /**
     * Gson leaves a list null when its key is missing from the answer, so callers must check
     * before iterating.
     */
    private List<InfoVideosBean> info_videos;
    private List<InfoVideosBean> faq_videos;

    public List<InfoVideosBean> getInfoVideos() {
        return info_videos;
    }

    public List<InfoVideosBean> getFaqVideos() {
        return faq_videos;
    }

    public static class InfoVideosBean {
        private String title;
        private String path;
        private String thumb;
        private String updated_time;

        public String getTitle() {
            return title;
        }

        public String getPath() {
            return path;
        }

        public String getThumb() {
            return thumb;
        }

        public String getUpdatedTime() {
            return updated_time;
        }
    }
}
