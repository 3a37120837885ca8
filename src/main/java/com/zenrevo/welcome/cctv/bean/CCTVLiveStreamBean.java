package com.zenrevo.welcome.cctv.bean;

/**
 * data of the live stream request reply: the stream id, the access token and where the stream is
 * served (host, port, application, stream name).
 */
public class CCTVLiveStreamBean {
    private String streamid;
    private String token;
    private StreamBean stream;

    public String getStreamid() {
        return streamid;
    }

    public String getToken() {
        return token;
    }

    public StreamBean getStream() {
        return stream;
    }

    public static class StreamBean {
        private String host;
        private int port;
        private String application;
        private String name;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getApplication() {
            return application;
        }

        public String getName() {
            return name;
        }
    }
}
