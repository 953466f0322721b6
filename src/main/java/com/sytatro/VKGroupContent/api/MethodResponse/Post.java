/*
 * Models one post from an API response and turns its raw attachment array into typed attachment
 * objects. The scalar fields are public and are filled from outside this class. setAttachments
 * walks a JSON array and picks an Attachment subclass by each element's "type" string. It fills
 * that object from the nested object stored under the same key, appends it to attachments and
 * bumps the matching per-type counter, which the getters expose. AccountInfo holds the author's
 * names and avatar and builds a display name from them.
 */
package com.sytatro.VKGroupContent.api.MethodResponse;

import android.util.Log;

import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.Response;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class Post extends Response {

    public static final String STATUS_PUBLISHED="published";
    public static final String STATUS_WAITING="waiting";
    public static final String STATUS_DECLINED="declined";

    private static final long serialVersionUID = -1905519988050350602L;

    public String id;
    public int comments_count;
    public int votes_count;
    public int created;
    public int modified;
    public String status;
    public String account_id;
    public int category_id;
    public String text;
    /**
     * Created empty; setAttachments adds to it without clearing it first.
     */
    public Collection<Attachment> attachments=new ArrayList<>();
    public AccountInfo account_info;

    /**
     * Per-type tallies of entries added by setAttachments, read through the getters below.
     */
    protected int attachmentPhotosCount=0;
    protected int attachmentVideosCount=0;
    protected int attachmentPollsCount=0;
    protected int attachmentPageCount=0;
    protected int attachmentLinksCount=0;

    public int getAttachmentPhotosCount() {
        return attachmentPhotosCount;
    }

    public int getAttachmentPollsCount() {
        return attachmentPollsCount;
    }

    public int getAttachmentVideosCount() {
        return attachmentVideosCount;
    }

    public int getAttachmentPageCount() {
        return attachmentPageCount;
    }

    public int getAttachmentLinksCount() {
        return attachmentLinksCount;
    }

    /**
     * Throws JSONException when an element lacks a "type" string or lacks the object named by its
     * type, e.g. {"type":"photo"} with no "photo" key. Elements processed before the failing one
     * stay in attachments and in the counts.
     */
    public void setAttachments(JSONArray jArray) throws JSONException, InstantiationException, IllegalAccessException {

        attachmentPhotosCount=0;
        attachmentPollsCount=0;
        for (int i = 0; i < jArray.length(); i++) {
            String type = jArray.getJSONObject(i).getString("type");

            // The type string is compared case-sensitively, so "Photo" falls through to the
            // logging branch.
            if (type.equals("photo")) {
                Attachment.Photo attachmentObj = new Attachment.Photo();
                attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject("photo"));
                attachments.add(attachmentObj);
                attachmentPhotosCount++;
            }else if(type.equals("poll")) {
                Attachment.Poll attachmentObj = new Attachment.Poll();
                attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject("poll"));
                attachments.add(attachmentObj);
                attachmentPollsCount++;
            }else if (type.equals("page")) {
                Attachment.Page attachmentObj = new Attachment.Page();
                attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject("page"));
                attachments.add(attachmentObj);
                attachmentPageCount++;
            }else if (type.equals("video")) {
                Attachment.Video attachmentObj = new Attachment.Video();
                attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject("video"));
                attachments.add(attachmentObj);
                attachmentVideosCount++;
            }else if(type.equals("link")) {
                Attachment.Link attachmentObj = new Attachment.Link();
                attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject("link"));
                attachments.add(attachmentObj);
                attachmentLinksCount++;
            } else {
                Log.d("AppApi", "New Attachment TYPE: "+ type);
            }
        }
    }

    public static class AccountInfo extends Response {

        public String firstname;
        public String lastname;
        public String nickname;
        public String avatar_url;

        /**
         * Prefers "firstname lastname" whenever firstname is non-empty, e.g. "Ann" and "Lee" give
         * "Ann Lee". With a null or empty firstname the nickname is returned as is, possibly null.
         */
        public String getFullName(){
            String result=nickname;
            if (firstname!=null && firstname.length()>0){
                result=firstname+" "+lastname;
            }
            return result;
        }
    }
}
