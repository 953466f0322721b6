/*
 * Shows one video in a list (thumbnail, title and duration) and, when tapped, finds a playable
 * address for it and hands that to an external player. fill supplies the VK video key and display
 * data. playVideo checks connectivity and authorization, then on a worker thread asks the VK API
 * for the video, downloads its player page and passes the HTML to prepareVideoInfo.
 * prepareVideoInfo sets videoType, fullVideoUrl, vkVideoQualityLinks and maxHD. Back on the UI
 * thread, YouTube and Rutube videos open at once, and VK videos first pass through quality
 * selection. Those fields are written on the worker thread and read on the UI thread.
 */
package com.sytatro.VKGroupContent.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.StretchyImageView;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.dialogs.SelectVideoQualityModalDialog;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.VKApi;
import com.sytatro.vkapi.classes.MethodParams.CollectionParams;
import com.sytatro.vkapi.classes.MethodParams.Video;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.VideoGet;
import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoItemView extends LinearLayout {

    /**
     * videoType takes one of these values, set by prepareVideoInfo or prepareRutubeVideo.
     * openVideoIntent and playVideo branch on it.
     */
    public static final String VIDEO_TYPE_YOUTUBE = "youtube";
    public static final String VIDEO_TYPE_VK = "vk";
    public static final String VIDEO_TYPE_RUTUBE = "rutube";

    protected ViewGroup layoutItem;
    protected StretchyImageView imgView;
    protected TextView titleView;
    protected TextView durationView;
    protected ProgressBar progressBar;
    protected ImageView buttonPlay;

    /**
     * Built by fill as owner_id_id, with _access_key added when a key exists. For example owner
     * -5, id 42 and key k give -5_42_k. It is sent as the single entry of video.get's videos list.
     */
    protected String videoId;
    protected String videoType;

    /**
     * Highest HD level the VK page reports. 0 means no choice is offered and 240 is played.
     */
    protected int maxHD = 0;
    /**
     * Holds different things depending on the source: a YouTube video id, a Rutube stream URL, a
     * VK URL, or a VK template with a %s placeholder for the quality.
     */
    protected String fullVideoUrl = "";
    /**
     * Keyed by 240, 360, 480 and 720. A quality missing from the page is stored as an empty
     * string, not left absent.
     */
    protected HashMap<Integer, String> vkVideoQualityLinks = new HashMap<>();
    /**
     * Set on the UI thread before the worker starts and cleared by the worker in its finally
     * block. While it is set, further taps are ignored.
     */
    protected volatile boolean loading = false;


    public VideoItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the findViewById calls below search this item's own
        // children.
        inflater.inflate(R.layout.videolist_item, this);

        layoutItem = (ViewGroup) findViewById(R.id.item);

        imgView = (StretchyImageView) findViewById(R.id.imgView);
        imgView.setMinimumHeight(Utils.convertDpToPixel(100, getContext()));
        titleView = (TextView) findViewById(R.id.titleView);
        durationView = (TextView) findViewById(R.id.durationView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);

        buttonPlay = (ImageView) findViewById(R.id.buttonPlay);
        // Both the play button and a tap anywhere on the item start the same playVideo flow.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });

        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
    }

    /**
     * Returns capture group 1 of the first match anywhere in the text, or an empty string when
     * nothing matches. Every mask passed here has exactly one group. The pattern is compiled again
     * on each call.
     */
    protected String getByPattern(String HTML, String mask){
        Pattern pattern = Pattern.compile(mask);
        Matcher matcher = pattern.matcher(HTML);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Returns true whenever the HTML points at rutube, even if no playable link was found. In that
     * case the VK parsing in prepareVideoInfo is skipped and fullVideoUrl keeps its previous
     * value. Returns false on a lookup failure or when the page is not rutube; a failed links
     * request throws.
     */
    protected boolean prepareRutubeVideo(String HTML){
        String filename = "";
        Boolean isRutube = false;

        if (HTML.contains("video.rutube.ru")){
            videoType = VIDEO_TYPE_RUTUBE;
            isRutube = true;
            // A numeric id must end at a single quote. When there is none, the alphanumeric token
            // after the same host is used directly as the filename, and no trackinfo request is
            // made.
            String rutubeId = getByPattern(HTML, "video.rutube.ru/([0-9]*)'");
            if (rutubeId.length() == 0){
                filename = getByPattern(HTML, "video.rutube.ru/([0-9A-Za-z]*)'");
            } else {
                String getInfoUrl = "http://rutube.ru/api/play/trackinfo/" + rutubeId + "/?sqr4374_compat=1&format=json";
                try {
                    JSONObject info = VKApi.getInstance().getUrlLoader().loadUrlJSONObjectData(getInfoUrl);
                    String id = info.optString("filename");
                    // The trailing dot is unescaped, so it matches any character. For "abc123.mp4"
                    // the capture is "abc123".
                    filename = getByPattern(id, "([0-9A-Za-z]*).");
                } catch (Exception ex){
                    return false;
                }
            }
        } else if (HTML.contains("rutube.ru/video")) {
            videoType = VIDEO_TYPE_RUTUBE;
            isRutube = true;
            String rutubeId = getByPattern(HTML, "rutube.ru/video/([0-9A-Za-z]*)/");
            String getInfoUrl = "http://rutube.ru/api/play/trackinfo/" + rutubeId + "/?sqr4374_compat=1&format=json";
            try {
                JSONObject info = VKApi.getInstance().getUrlLoader().loadUrlJSONObjectData(getInfoUrl);
                String id = info.optString("filename");
                filename = getByPattern(id, "([0-9A-Za-z]*).");
            } catch (Exception ex){
                return false;
            }
        }

        // The stream-link request runs only when a filename was found. A Rutube page without one
        // returns true and leaves fullVideoUrl unchanged.
        if (isRutube && filename.length() != 0){
            try {
                String videoLinksUrl = "http://bl.rutube.ru/" + filename + ".json?referer=http%3A%2F%2Fandroid.rutube.ru%2F";
                JSONObject videoLinks = VKApi.getInstance().getUrlLoader().loadUrlJSONObjectData(videoLinksUrl);

                JSONArray resultsLinks = videoLinks.optJSONArray("results");
                if (resultsLinks == null || resultsLinks.length() == 0) return isRutube;

                // Only the first entry of results is used.
                fullVideoUrl = resultsLinks.getString(0);
            } catch (Exception e) {
                // A failed or malformed answer goes to playVideo's error path, not to a stale URL.
                throw new RuntimeException(e);
            }
        }

        return isRutube;
    }


    protected void prepareVideoInfo(String HTML) {

        if (HTML.contains("youtube.com/watch")){
            // The capture stops at the closing double quote. It is stored as-is in fullVideoUrl
            // and later passed to YouTubeIntents as the video id.
            String id = getByPattern(HTML, "youtube\\.com\\/watch\\?v=([0-9a-zA-Z./:\\-_]*)\"");
            fullVideoUrl = id;
            videoType = VIDEO_TYPE_YOUTUBE;

        } else if (!prepareRutubeVideo(HTML)){

            vkVideoQualityLinks.put(240, getByPattern(HTML, "url240\":\"([\\w:\\\\/.?=-]+)\"").replace("\\", ""));
            vkVideoQualityLinks.put(360, getByPattern(HTML, "url360\":\"([\\w:\\\\/.?=-]+)\"").replace("\\", ""));
            vkVideoQualityLinks.put(480, getByPattern(HTML, "url480\":\"([\\w:\\\\/.?=-]+)\"").replace("\\", ""));
            vkVideoQualityLinks.put(720, getByPattern(HTML, "url720\":\"([\\w:\\\\/.?=-]+)\"").replace("\\", ""));

            String videoHost = getByPattern(HTML, "video_host[ ]{0,}=[ ]{0,}'([0-9a-zA-Z./:]*)';");
            String videoUid = getByPattern(HTML, "video_uid[ ]{0,}=[ ]{0,}'([0-9a-zA-Z./]*)';");
            String videoVtag = getByPattern(HTML, "video_vtag[ ]{0,}=[ ]{0,}'([0-9a-zA-Z-]*)';");
            String videoNoFlv = getByPattern(HTML, "video_no_flv[ ]{0,}=[ ]{0,}[']?([0-9]*)[']?;");
            String videoMaxHD = getByPattern(HTML, "video_max_hd[ ]{0,}=[ ]{0,}[']?([0-9]*)[']?;");
            // A page without the variable offers no HD.
            maxHD = videoMaxHD.length() > 0 ? Integer.parseInt(videoMaxHD) : 0;

            String vkid = getByPattern(HTML, "vkid[ ]{0,}=[ ]{0,}[']?([0-9a-zA-Z]*)[']?&");

            if (!videoHost.contains("http")) videoHost = "http://" + videoHost;
            if (!videoHost.endsWith("/")) videoHost += "/";


            // The check is for a 0 anywhere in the captured digits. An empty or absent value takes
            // the mp4 branch.
            if (videoNoFlv.contains("0") && videoHost.endsWith("vkadre.ru/")) {
                fullVideoUrl = videoHost + "assets/videos/" + videoVtag + vkid + ".vk.flv";
            } else {
                fullVideoUrl = videoHost + "u" + videoUid + "/videos/" + videoVtag;

                if (videoNoFlv.contains("0")) fullVideoUrl += ".flv";
                else {
                    fullVideoUrl += ".%s.mp4";
                }
            }

            videoType = VIDEO_TYPE_VK;

        }

    }


    /**
     * Must run once per prepareVideoInfo, because it overwrites the template it reads from
     * fullVideoUrl. The quality must be a numeric string, or Integer.valueOf throws.
     */
    protected void setVideoQualityAndPlay(String quality){
        String templateUrl = fullVideoUrl;
        fullVideoUrl = vkVideoQualityLinks.get(Integer.valueOf(quality));
        if (fullVideoUrl == null || fullVideoUrl.length() <= 0) {
            // The fallback order is: the direct link for the requested quality, then the 240 link,
            // then the formatted template. For example, 720 with an empty 720 entry but a 240 link
            // plays the 240 link. With both empty, the template ...ab.%s.mp4 becomes
            // ...ab.720.mp4.
            if (Integer.valueOf(quality) != 240) {
                fullVideoUrl = vkVideoQualityLinks.get(240);
                if (fullVideoUrl != null && fullVideoUrl.length() > 0) return;
            }

            // A template without %s, such as the flv or vkadre forms, comes back unchanged,
            // because String.format ignores extra arguments.
            fullVideoUrl = String.format(templateUrl, quality);
        }
    }

    protected void openVideoIntent(){
        if (videoType.equals(VideoItemView.VIDEO_TYPE_YOUTUBE)) {
            // The two true flags ask the YouTube app to play full screen and to close when the
            // video ends.
            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(getContext(), fullVideoUrl, true, true);
            getContext().startActivity(intent);
            hideProgressBar();

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(fullVideoUrl), "video/*");
            getContext().startActivity(intent);
            hideProgressBar();
        }
    }


    protected void selectVideoQuality(){
        // With no HD, the 240 link or template is played without asking. Otherwise the dialog is
        // limited to maxHD, and the progress bar stays visible until a choice is made.
        if (maxHD == 0){
            setVideoQualityAndPlay("240");
            openVideoIntent();

        } else {
            final SelectVideoQualityModalDialog dialog = new SelectVideoQualityModalDialog(getContext());
            dialog.setMaxHD(maxHD);
            dialog.setOnQualitySelectListener(new SelectVideoQualityModalDialog.OnQualitySelect() {
                @Override
                public void onSelect(int quality) {
                    setVideoQualityAndPlay(String.valueOf(quality));
                    openVideoIntent();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Runs on the UI thread from the click listeners, so the check of loading and the later set of
     * loading cannot interleave between two taps.
     */
    protected void playVideo(){
        // A tap while the video info is still loading starts nothing more.
        if (loading) {
            return;
        }

        if (!Utils.isNetworkAvailable()) {
            Utils.showToast(R.string.fragmentGroupContentList_video_ErrorPlayInOfflineMode);
            return;
        }

        if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()){
            DialogManager.showRequireAuth(getContext());
            return;
        }

        showProgressBar();
        loading = true;

        // Records a tracker event before the load begins.
        Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "loadPage", "groupContent", "pullRefresh", 1L);

        new Thread(){
            public void run(){
                try {
                    Video.get methodParams = new Video.get();
                    methodParams.videos = new CollectionParams<>();
                    // Requests exactly one video by the key built in fill.
                    methodParams.videos.add(videoId);

                    VideoGet getResult = (VideoGet) VKApi.getInstance().api(methodParams);
                    // An empty result makes next() throw, which lands in the catch below and
                    // restores the play button.
                    Attachment.Video video = (Attachment.Video) getResult.items.iterator().next();

                    if (video.player != null){
                        String videoPageHTML =  VKApi.getInstance().getUrlLoader().loadUrlData(video.player);
                        prepareVideoInfo(videoPageHTML);

                        // The UI work is posted through the view's context, so that context must
                        // be an Activity.
                        if (getContext() != null) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Only VK videos go through quality selection. YouTube and
                                    // Rutube open with the address already in fullVideoUrl.
                                    if (videoType.equals(VideoItemView.VIDEO_TYPE_YOUTUBE) || videoType.equals(VIDEO_TYPE_RUTUBE)) {
                                        openVideoIntent();
                                    } else {
                                        selectVideoQuality();
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is logged to the tracker with its message, and the item is reset
                    // to its idle look.
                    Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);

                    if (getContext() != null){
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        });
                    }
                } finally {
                    // Runs whether or not loading succeeded, so a later tap can try again.
                    loading = false;
                }
            }
        }.start();
    }

    /**
     * The progress bar and the play button swap places. Only one of them is visible at a time.
     */
    protected void showProgressBar(){
        progressBar.setVisibility(VISIBLE);
        buttonPlay.setVisibility(GONE);
    }

    protected void hideProgressBar(){
        progressBar.setVisibility(GONE);
        buttonPlay.setVisibility(VISIBLE);
    }

    public void fill(Attachment.Video video, int maxWidth){
        videoId = video.owner_id + "_" + video.id + (video.access_key != null ? "_"+ video.access_key : "");
        setTitle(video.title);
        setDuration(video.duration);

        setImageUrl(video.photo_320, maxWidth);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setDuration(int duration) {
        // A zero duration leaves the view's current text as it is.
        if (duration != 0) {
            // Integer division already floors, so ceil changes nothing. For example 3725 seconds
            // gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05. 65 seconds gives 1:05, and
            // 5 seconds gives 05.
            int hours = (int) Math.ceil(duration / 3600);
            int mins = (int) Math.ceil((duration - (hours * 3600)) / 60);
            int secs = duration - (hours * 3600) - (mins * 60);

            StringBuilder strDuration = new StringBuilder();

            if (hours > 0) strDuration.append(hours).append(":");
            if (hours > 0 && mins < 10) strDuration.append("0");
            if (hours > 0 || mins > 0) strDuration.append(mins).append(":");
            if (secs < 10) strDuration.append("0");
            strDuration.append(secs);

            durationView.setText(strDuration.toString());
        }
    }

    public void setImageUrl(String imageUrl, int maxWidth) {
        float desiredAspect = 3f / 4f;

        // Height is three quarters of the width minus a 20dp margin. For example, with maxWidth
        // 1080 and 20dp converting to 60px, the height is ceil(1020 × 0.75) = 765.
        int calcVideoWidth = maxWidth - Utils.convertDpToPixel(20f, getContext());
        imgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.ceil(calcVideoWidth * desiredAspect)));

        ImageLoader.getInstance().displayImage(imageUrl, imgView);
    }

}
