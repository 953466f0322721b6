/*
 * Runs a dialog activity that shares one ShareInfo item, received as a serializable intent extra,
 * through VK, email, SMS or a system chooser. onCreate rewrites the item's link and description,
 * so every channel sends the app link and a "sent from" header. The email, SMS and chooser paths
 * pass built text to another activity and then finish. The VK path needs an authorized account. It
 * uploads photos and posts to the wall on a background thread, then returns to the UI thread to
 * report and finish. Auth and validation screens answer through onActivityResult, which starts the
 * VK post again on success.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.entity.ShareInfo;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.VKApi;
import com.sytatro.vkapi.VKApiException;
import com.sytatro.vkapi.VKApiValidationRequiredException;
import com.sytatro.vkapi.classes.MethodParams.CollectionParams;
import com.sytatro.vkapi.classes.MethodParams.Photos;
import com.sytatro.vkapi.classes.MethodParams.Wall;
import com.sytatro.vkapi.classes.MethodResponse.WallPhoto;
import com.sytatro.vkapi.classes.MethodResponse.WallPost;
import com.sytatro.vkapi.classes.MethodResponse.WallUploadServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Share extends AbstractDialog{		

	/**
	 * Item being shared; it is set and changed in onCreate, then read by every send method and by
	 * the VK background thread.
	 */
	protected ShareInfo entityInfo;
	
	/**
	 * Request code passed to the auth activity and matched again in onActivityResult.
	 */
	protected static final int VKAUTH_REQUESTCODE = 101;
	/**
	 * Intent extra key. The caller must store a ShareInfo here before starting the dialog, because
	 * onCreate reads its fields directly.
	 */
	public static final String FIELD_ENTITYINFO = "shareEntityInfo";
	
	protected ScrollView contentLayout;
	protected ProgressBar progressBar;
	
	protected Button buttonVkontakte;
	protected Button buttonSMS;
	protected Button buttonEmail;
	protected Button buttonOther;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.share_dialog_layout);
		
		contentLayout = (ScrollView)findViewById(R.id.contentLayout);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
	    
		buttonVkontakte = (Button)findViewById(R.id.buttonVkontakte);
		buttonSMS = (Button)findViewById(R.id.buttonSMS);
		buttonEmail = (Button)findViewById(R.id.buttonEmail);
		buttonOther = (Button)findViewById(R.id.buttonOther);
		
		dialogTitle.setText(R.string.share_dialog_Title);
		buttonVkontakte.setText(R.string.shareType_VK);
		buttonSMS.setText(R.string.shareType_SMS);
		buttonEmail.setText(R.string.shareType_Email);
		buttonOther.setText(R.string.shareType_Other);
		
		// Whatever link the caller sent is replaced by the app link. The description gets the
		// formatted header (app name and link), a blank line, then the old text. For example, "X"
		// becomes "<header>\n\nX".
		entityInfo = (ShareInfo)getIntent().getSerializableExtra(FIELD_ENTITYINFO);
		entityInfo.link = getResources().getString(R.string.share_appLink);
		entityInfo.description = new StringBuilder(String.format(getResources().getString(R.string.share_SendedFrom), 
				getResources().getString(R.string.app_name), entityInfo.link)).append("\n\n").append(entityInfo.description).toString();

		// The progress bar starts hidden, so the share buttons show first.
		hideLoading();
	}
	
	protected void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);		
	}
	
	protected void hideLoading(){		
		progressBar.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	
	@Override
	public void onClick(View view) {
		// The else belongs to the inner if. An unauthorized user is sent to the auth activity and
		// the method returns, and the post resumes in onActivityResult. An authorized user starts
		// sendByVK, and the later id checks do not match this button.
		if(view.getId() == R.id.buttonVkontakte)
			if(!Application.getInstance().getVKApi().getVkAccount().isAuthorized())
			{
				Application.getInstance().getVKApi().showAuthActivity(this, VKAUTH_REQUESTCODE);
				return;
			}
			else
				sendByVK(this, entityInfo);
		
		if(view.getId() == R.id.buttonEmail){
			// These paths only start another activity, so loading is shown and hidden around the
			// synchronous call and the dialog closes at once.
			showLoading();
			sendByEmail(this, entityInfo);
			hideLoading();
			finish();
		}
		if(view.getId() == R.id.buttonSMS){
			showLoading();
			sendBySMS(this, entityInfo);
			hideLoading();
			finish();
		}
		if(view.getId() == R.id.buttonOther){
			showLoading();
			openOtherIntents(this, entityInfo);
			hideLoading();
			finish();
		}
	}
	
	/**
	 * Method for send data to vk
	 * @param ctx - UI context
	 * @param entityInfo - information for send
	 */
	protected void sendByVK(Context ctx, final ShareInfo entityInfo){
		// Loading stays visible until one of the thread's UI callbacks hides it.
		showLoading();
		new Thread(){
			/**
			 * Method for uploading images to VK server and get link to this images
			 */
			protected ArrayList<WallPhoto> uploadPhoto(String postData) throws JSONException, IOException, VKApiException, IllegalAccessException, InstantiationException{
				// Upload takes three calls in order. First it fetches an upload server, then it
				// posts the file form data to its upload_url, then it saves with the photo, server
				// and hash fields from that reply. It returns the saved photos.
				VKApi vkApi = Application.getInstance().getVKApi();
				
				Photos.getWallUploadServer methodParams = new Photos.getWallUploadServer();
				WallUploadServer response = (WallUploadServer)vkApi.api(methodParams);
				
				JSONObject uploadResponse = vkApi.getUrlLoader().loadUrlJSONObjectData(response.upload_url, postData);
				
				Photos.saveWallPhoto saveWallPhotoMethodParams = new Photos.saveWallPhoto();
				saveWallPhotoMethodParams.user_id = response.user_id;
				saveWallPhotoMethodParams.photo = uploadResponse.optString("photo");
				saveWallPhotoMethodParams.server = uploadResponse.optInt("server");
				saveWallPhotoMethodParams.hash = uploadResponse.optString("hash");
				return ((ArrayList<WallPhoto>) vkApi.api(saveWallPhotoMethodParams).items);		
			}
			
			/**
			 * Method for prepare attachments for post
			 */
			protected void prepareAttachments(CollectionParams<String> methodAttachments, ArrayList<String> shareAttachments) throws JSONException, IOException, VKApiException, IllegalAccessException, InstantiationException{				
				
				/**
				 * Collect all images and send all of them to VK server
				 */
				String startStr = "photo:";
				// Entries without the "photo:" prefix are added to the post unchanged. For a
				// prefixed entry, the rest is a key into the image loader's disc cache, and a file
				// that exists adds "file<i>=@<path>&". For example, ["photo:u", "v"] with u cached
				// gives "file0=@/path&", and "v" goes straight to the attachments. Field numbers
				// follow the full list index, and uncached photos are dropped.
				StringBuilder postData = new StringBuilder();
				
				int i;
				for(i = 0; i < shareAttachments.size(); i++){
					if(!shareAttachments.get(i).startsWith(startStr)){
						methodAttachments.add(shareAttachments.get(i));
						continue;
					}
					String filePath = shareAttachments.get(i).substring(startStr.length());
					File imageFile = ImageLoader.getInstance().getDiscCache().get(filePath);
					if(imageFile.exists())
						postData.append("file" + i).append("=@").append(imageFile.getAbsolutePath()).append("&");
				}
				
				/**
				 * If we have images to send
				 */
				if(postData.length() != 0){
					// The upload happens only when at least one cached file was found. Saved
					// photos are added after the non-photo entries.
					ArrayList<WallPhoto> saveWallPhoto = uploadPhoto(postData.toString());
					
					if(saveWallPhoto.size() > 0){
						for(i = 0; i < saveWallPhoto.size(); i++){
							// A photo with owner 5 and id 7 becomes the attachment "photo5_7".
							methodAttachments.add("photo" + String.valueOf(saveWallPhoto.get(i).owner_id) + "_" + String.valueOf(saveWallPhoto.get(i).id));
						}
					}
				}			
			}
			
			@Override
			public void run() {				
				try {							
					Wall.post methodParams = new Wall.post();
					methodParams.friends_only = false;
					// The message is the title, a newline, then the description that already
					// carries the header from onCreate.
					methodParams.message = new StringBuilder(entityInfo.title).append("\n").append(entityInfo.description).toString();
					methodParams.attachments = new CollectionParams<String>();
				
					if(entityInfo.attachments != null && entityInfo.attachments.size() > 0)
						prepareAttachments(methodParams.attachments, entityInfo.attachments);
					// The link goes last, after any photos.
					if(entityInfo.link.length() > 0)
						methodParams.attachments.add(entityInfo.link);
					
					@SuppressWarnings("unused")
					WallPost post = (WallPost)Application.getInstance().getVKApi().api(methodParams);
					// Success shows a toast, hides loading and closes the dialog.
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							Utils.showToast(getResources().getString(R.string.share_Sucessfully));							
							hideLoading();
							finish();
						}
					});	
				} catch (final VKApiValidationRequiredException e) {					
					// Loading stays visible and the dialog stays open while the validation screen
					// runs. Its result comes back to onActivityResult.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							VKApi.getInstance().showValidationActivity(Share.this, e.getRedirectUrl());
						}
					});
				} catch(SocketTimeoutException e){
					// After a timeout the dialog stays open with its buttons shown, so the user
					// can try again.
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							hideLoading();
							Utils.showToast(R.string.error_ConnectionError);
						}
					});						
				}catch (Exception e) {
					e.printStackTrace();
					// Any other failure is logged to the app tracker, shown as an error toast, and
					// closes the dialog.
					Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), true);
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							Utils.showToast(getResources().getString(R.string.share_Error));							
							hideLoading();
							finish();
						}
					});
				}			
			}
		}.start();
	}
		
	/**
	 * Method for send info using email
	 */
	protected void sendByEmail(Context ctx, ShareInfo entityInfo){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_SUBJECT, entityInfo.title);		
		// The email body is the description, the image URL, then the app link after a blank line.
		intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(entityInfo.description).append("\n").append(entityInfo.imgUrl).append("\n\n").append(entityInfo.link).toString());
		ctx.startActivity(intent);
	}
	
	/**
	 * Method for send info using SMS
	 */
	protected void sendBySMS(Context ctx, ShareInfo entityInfo){
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);		
		smsIntent.setType("vnd.android-dir/mms-sms");					
		// The SMS body uses the link when it is non-empty and falls back to the image URL
		// otherwise.
		smsIntent.putExtra("sms_body", new StringBuilder().append(entityInfo.title).append("\n").append(entityInfo.description).append("\n\n").
				append((entityInfo.link != null && entityInfo.link.length() > 0) ? entityInfo.link : entityInfo.imgUrl).toString());
		ctx.startActivity(smsIntent);
	}

	/**
	 * Method for send data using other client
	 */
	protected void openOtherIntents(Context ctx, ShareInfo entityInfo) {
		    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/plain");		        
		    // The chooser is titled with the app name. Exceptions from starting it are swallowed,
		    // so onClick still finishes the dialog.
		    try {
		    	intent.putExtra(android.content.Intent.EXTRA_TEXT, entityInfo.description + "\n" + entityInfo.link);
		        Intent in = Intent.createChooser(intent, ctx.getResources().getString(R.string.app_name));
		        ctx.startActivity(in);
		    } catch (Exception e) {

		    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog finishes after the auth or validation result (the validation screen answers
		// with request code 0) whether or not sendByVK was started; a successful one first starts
		// the post on its thread.
		if(requestCode == VKAUTH_REQUESTCODE || requestCode == 0){
			if(resultCode == Activity.RESULT_OK){
				sendByVK(this, entityInfo);
			}
			finish();
		}	
	}
	
	
}
