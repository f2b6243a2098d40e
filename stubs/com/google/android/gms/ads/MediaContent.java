// Stand-in for the Google Mobile Ads SDK's MediaContent: an ad's media, here without video.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public MediaContent() {
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
