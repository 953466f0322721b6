/*
 * Models one wall post filled by fillResponse, with comments, reposts and likes parsed as nested
 * Response objects. The attachments collection cannot be filled by type, so fillResponse calls
 * setAttachments by name with the raw JSON array; that method builds one Attachment subclass per
 * known item and keeps per-type counts that the getters expose.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Post extends Response {
	// Set at class load from the appPackage system property, as in Attachment.
	private static final long serialVersionUID;
	static {
		if(System.getProperty("appPackage").equals("com.sytatro.interestingness")) {
			serialVersionUID = -539205130527760419L;
		} else {
			serialVersionUID = -1905519988050350602L;
		}
	}
	
	public static final String POST_TYPE_POST = "post"; //обычные записи (в том числе и на стены сообществ);
	public static final String POST_TYPE_COPY = "copy"; //записи, скопированные с чужой стены с помощью кнопки «Поделиться»;
	public static final String POST_TYPE_REPLY = "reply"; //комментарии под записями на стене;
	public static final String POST_TYPE_POSTPONE = "postpone"; //отложенные записи;
	public static final String POST_TYPE_SUGGEST = "suggest"; //предложенные записи на стене сообщества.
	
	public int id;
	public int from_id;
	public int to_id;
	public int date;
	public String post_type;
	public int friends_only;
	public int signer_id;
	public String text;
	public Comments comments;
	public Reposts reposts;
	public Likes likes;
	public int copy_owner_id;
	public int copy_post_id;
	public int copy_post_date;
	public String copy_post_type;
	public String copy_text;
	public int reply_owner_id; 
	public int reply_post_id;
	
	// As a Collection field, this is not parsed directly; fillResponse hands its JSON array to
	// setAttachments.
	public Collection<Attachment> attachments = new ArrayList<Attachment>();
	
	//Attachments count
	protected int attachmentPhotosCount = 0;
	// These counts change only in setAttachments, so they stay 0 for a post without an attachments
	// key.
	protected int attachmentVideosCount = 0;
	protected int attachmentPollsCount = 0;
	protected int attachmentPageCount = 0;
	protected int attachmentLinksCount = 0;
	protected int attachmentDocsCount = 0;
	
	public int getAttachmentPhotosCount() { return attachmentPhotosCount; }
	public int getAttachmentPollsCount() { return attachmentPollsCount; }
	public int getAttachmentVideosCount() { return attachmentVideosCount; }
	public int getAttachmentPageCount() { return attachmentPageCount; }
	public int getAttachmentLinksCount() { return attachmentLinksCount; }
	public int getAttachmentDocsCount() { return attachmentDocsCount; }
	
	// Reached only by name: fillResponse looks up a declared setAttachments(JSONArray) on the
	// object's own class, so renaming it or changing its parameter makes parsing fail with
	// IllegalAccessException.
	@SuppressWarnings("unused")
	public void setAttachments(JSONArray jArray) throws JSONException, InstantiationException, IllegalAccessException {
		String type;
		// Counters restart at zero on every call, so they reflect only the array passed in.
		attachmentPhotosCount = 0;
		attachmentPollsCount = 0;
		attachmentPageCount = 0;
		attachmentVideosCount = 0;
		attachmentLinksCount = 0;
		attachmentDocsCount = 0;

		for(int i = 0; i < jArray.length(); i++) {
			// Each item carries a type string and a nested object under the key of the same name,
			// e.g. {"type":"photo","photo":{...}}; a missing type makes getString throw
			// JSONException.
			type = jArray.getJSONObject(i).getString("type");

			if (type.equals(Attachment.TYPE_PHOTO)) {
				Attachment.Photo attachmentObj = new Attachment.Photo();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_PHOTO));
				attachments.add(attachmentObj);
				attachmentPhotosCount++;
			} else if (type.equals(Attachment.TYPE_POLL)) {
				Attachment.Poll attachmentObj = new Attachment.Poll();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_POLL));
				attachments.add(attachmentObj);
				attachmentPollsCount++;
			} else if (type.equals(Attachment.TYPE_PAGE)) {
				Attachment.Page attachmentObj = new Attachment.Page();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_PAGE));
				attachments.add(attachmentObj);
				attachmentPageCount++;
			} else if (type.equals(Attachment.TYPE_VIDEO)) {
				Attachment.Video attachmentObj = new Attachment.Video();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_VIDEO));
				attachments.add(attachmentObj);
				attachmentVideosCount++;
			} else if (type.equals(Attachment.TYPE_LINK)) {
				Attachment.Link attachmentObj = new Attachment.Link();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_LINK));
				attachments.add(attachmentObj);
				attachmentLinksCount++;
			} else if (type.equals(Attachment.TYPE_DOC)) {
				Attachment.Doc attachmentObj = new Attachment.Doc();
				attachmentObj.fillResponse(jArray.getJSONObject(i).getJSONObject(Attachment.TYPE_DOC));
				attachments.add(attachmentObj);
				attachmentDocsCount++;
			} else {
				// Unknown types are logged and skipped: with items photo, photo, link and audio
				// the list gains 3 entries, the photo count is 2 and the link count is 1.
				Log.d("VKApi", "New Attachment TYPE: " + type);
			}
		}
	}
	
	// Filled from the post's comments object; can_post stays true when its key is absent.
	public static class Comments extends Response {
		public int count;
		public Boolean can_post = true;
	}
	
	// Distinct from Attachment.Likes; the fields defaulting to true keep that value only when
	// their keys are absent.
	public static class Likes extends Response {
		public int count;
		public Boolean user_likes = false;
		public Boolean can_like = true;
		public Boolean can_publish = true;
	}
	
	public static class Reposts extends Response {
		public int count;
		public Boolean user_reposted = false;
	}
}
