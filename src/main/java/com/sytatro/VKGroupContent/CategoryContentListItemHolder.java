package com.sytatro.VKGroupContent;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sytatro.VKGroupContent.api.MethodResponse.Post;
import com.sytatro.VKGroupContent.api.MethodResponse.Vote;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.entity.ShareInfo;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.usercontent.AppApiException;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Row of a content-server post (category feed, "my content"): the author is shown, the like button
 * votes through the content server, and favorites and comments are keyed by the post's id.
 */
public class CategoryContentListItemHolder extends GroupContentListItemHolder {

	protected String contentId;
	protected int maxWidth;

	public CategoryContentListItemHolder(UniversalContentListAdapter adapter, View v) {
		super(adapter, v);
	}

	public void fill(int position, Context ctx, Post post, int maxWidth) {
		this.position = position;
		// Kept so the like thread can tell whether this row still shows the voted post after the
		// row is reused.
		this.contentId = post.id;
		this.maxWidth = maxWidth;

		fillText(post.text);

		fillAttachments(ctx, (ArrayList<Attachment>) post.attachments, maxWidth);

		FavoritesManager fm = Application.getInstance().getFavoriteManager();
		updateFavoritesButtonState(fm.inFavorites(getFavoriteId(post)) > -1);

		// The post carries no "voted" flag, so the button starts unselected on every bind.
		likesCountView.setText(String.valueOf(post.votes_count));
		updateLikeButtonState(false);

		commentsCountView.setText(String.valueOf(post.comments_count));
		commentsCountView.setVisibility(View.VISIBLE);

		showAuthorLayout(post.account_info);
		// created is in seconds.
		this.created.setText(android.text.format.DateFormat.getDateFormat(ctx).format(post.created * 1000L));
	}

	@Override
	protected String getContentType() {
		// For example, a content_id string of "x" gives "x_categorypost".
		return new StringBuilder(this.adapter.ctx.getString(R.string.content_id)).append("_").append("categorypost").toString();
	}

	/**
	 * A content-server post is stored and commented under its own id.
	 */
	@Override
	protected String getFavoriteId(Serializable obj) {
		return ((Post) obj).id;
	}

	@Override
	protected ArrayList<Attachment> getAttachments() {
		// The item is read at the row's current position, so this is only meaningful while the row
		// is bound.
		Post item = (Post) this.adapter.getItem(position);
		return (ArrayList<Attachment>) item.attachments;
	}

	/**
	 * The photos are not VK photos, so they are handed to the share dialog as "photo:" entries
	 * naming the shown image in the image loader's disc cache; it uploads them to VK.
	 */
	@Override
	protected void share() {
		Post post = (Post) this.adapter.getItem(position);
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.description = post.text;
		ArrayList<Attachment> attachments = getAttachments();
		for (int i = 0; i < attachments.size(); i++) {
			if (attachments.get(i).getType().equals("photo")) {
				Attachment.Photo photo = (Attachment.Photo) attachments.get(i);
				// With several photos, imgUrl ends up as the largest URL of the last one.
				shareInfo.imgUrl = Utils.getMaxPhotoUrl(photo);
				// maxWidth picks the same URL the row displays, which names the file in the image
				// loader's cache.
				shareInfo.attachments.add("photo:" + Utils.getPhotoUrl(photo, maxWidth));
			} else if (attachments.get(i).getType().equals("video")) {
				Attachment.Video video = (Attachment.Video) attachments.get(i);
				// For example, owner 5 and id 7 give "video5_7".
				shareInfo.attachments.add(new StringBuilder("video").append(String.valueOf(video.owner_id)).append("_").append(String.valueOf(video.id)).toString());
			}
		}

		DialogManager.showShare(this.adapter.ctx, shareInfo);
	}

	/**
	 * Votes for the post on the content server; the answer (Vote) gives the new count.
	 */
	@Override
	protected void like() {
		if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()) {
			DialogManager.showRequireAuth(this.adapter.ctx);
			return;
		}

		// Copied so that a later bind of this row to another post changes neither the vote nor the
		// later comparison.
		final String votedContentId = contentId;
		// The adapter's context must be an Activity, because the answer is delivered with
		// runOnUiThread.
		final Activity activity = (Activity) adapter.ctx;

		new Thread() {
			public void run() {
				try {
					String url = String.format(Constants.URL_VOTE, votedContentId,
							Application.getInstance().getVKApi().getVkAccount().app_access_token);
					JSONObject apiJsonObj = Application.getInstance().getVKApi().getUrlLoader().loadUrlJSONObjectData(url);

					// An "error" object in the answer becomes an AppApiException, and its message
					// is shown as a toast.
					if (!apiJsonObj.isNull("error"))
						throw new AppApiException(apiJsonObj.getJSONObject("error").optInt("code"),
								apiJsonObj.getJSONObject("error").optString("message"),
								apiJsonObj.getJSONObject("error").optString("field_name"),
								apiJsonObj.getJSONObject("error").optString("field_value"));

					final Vote vote = new Vote();
					vote.fillResponse(apiJsonObj.getJSONObject("data"));

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The row may show another post by now; only the entity is updated then.
							Object item = adapter.getItem(position);
							Post post = null;
							if (item instanceof Post && ((Post) item).id.equals(votedContentId)) {
								post = (Post) item;
							}
							if (post != null) {
								post.votes_count = vote.votes_count;
							}
							// contentId is the row's current post, so the button and count change
							// only while the row still shows the voted post.
							if (votedContentId.equals(contentId)) {
								updateLikeButtonState(true);
								likesCountView.setText(String.valueOf(vote.votes_count));
							}
						}
					});
				} catch (final AppApiException e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty message falls back to the generic error text.
							if (e.getMessage() != null && e.getMessage().length() > 0)
								Utils.showToast(e.getMessage());
							else
								Utils.showToast(R.string.errorText);
						}
					});
				} catch (SocketTimeoutException e) {
					// A timeout gets the connection error text; every other failure gets the
					// generic text.
					showLikeError(R.string.error_ConnectionError);
				} catch (Exception e) {
					e.printStackTrace();
					showLikeError(R.string.errorText);
				}
			}
		}.start();
	}
}
