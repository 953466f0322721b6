/*
 * Binds one post from the list adapter into a row view and handles that row's buttons. fill copies
 * the post's text, attachments, favorite state and like and comment counts into the views, and
 * records the row position. Later click handlers use that position to read the current post back
 * from the adapter. Liking and saving images run on background threads and pass their results back
 * to the UI thread. Favorites go through a category dialog. Comments and photo taps open
 * ContentActivity with a fragment class and a settings bundle.
 */
package com.sytatro.VKGroupContent;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.api.MethodResponse.Post;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.dialogs.FavoritesCategorySelectModalDialog;
import com.sytatro.VKGroupContent.entity.ShareInfo;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.VKGroupContent.views.GifItemView;
import com.sytatro.VKGroupContent.views.VideoItemView;
import com.sytatro.comments.CommentsContentListFragment;
import com.sytatro.vkapi.VKApi;
import com.sytatro.vkapi.VKApiValidationRequiredException;
import com.sytatro.vkapi.classes.MethodParams.Likes;
import com.sytatro.vkapi.classes.MethodParams.RequestObjectParams;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.sytatro.vkapi.classes.MethodResponse.LikesAddDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * The holder is the click listener for all five row buttons itself, and onClick tells them apart
 * by view id.
 */
public class GroupContentListItemHolder implements View.OnClickListener{

	protected View bottomPanelSeparator;
	protected LinearLayout authorLayout;
	protected ImageView authorAvatar;
	protected TextView authorName;
	protected TextView created;
	protected TextView itemText;
	protected LinearLayout itemImages;
	protected LinearLayout itemButtonslayout;
	protected ImageButton likeButton;
	protected TextView likesCountView;
	protected ImageButton favouritesButton;
	protected ImageButton saveButton;
	protected ImageButton shareButton;
	protected ImageButton commentButton;
	protected TextView commentsCountView;
	
	/**
	 * Index of the post in the adapter. Every click handler fetches the post again through it, and
	 * a refill of a reused row replaces it.
	 */
	protected int position;
	protected int postId;
	protected int ownerId;
	/**
	 * Mirrors whether the like button is drawn as selected. like() sends the opposite of this
	 * value, so it must stay in step with the drawn state.
	 */
	protected Boolean likeButtonSelected = false;
	protected UniversalContentListAdapter adapter;
	
	/**
	 * The view must contain every id used here. A missing button makes its setOnClickListener call
	 * fail at once. The comment count starts hidden, and fill sets its text without changing its
	 * visibility.
	 */
	public GroupContentListItemHolder(UniversalContentListAdapter adapter, View v) {
		this.adapter = adapter;
		this.authorLayout = (LinearLayout) v.findViewById(R.id.authorLayout);	
		this.authorAvatar = (ImageView) v.findViewById(R.id.authorAvatar);
		this.authorName = (TextView) v.findViewById(R.id.authorName);
		this.created = (TextView) v.findViewById(R.id.created);
		this.itemText = (TextView) v.findViewById(R.id.itemText);
		this.itemImages = (LinearLayout) v.findViewById(R.id.itemImages);
		this.itemButtonslayout = (LinearLayout) v.findViewById(R.id.itemButtonslayout);
		this.likeButton = (ImageButton) v.findViewById(R.id.likeButton);
		this.likeButton.setOnClickListener(this);
		this.likesCountView = (TextView) v.findViewById(R.id.likesCountView);
		this.favouritesButton = (ImageButton) v.findViewById(R.id.favouritesButton);
		this.favouritesButton.setOnClickListener(this);
		this.saveButton = (ImageButton) v.findViewById(R.id.saveButton);
		this.saveButton.setOnClickListener(this);
		this.shareButton = (ImageButton) v.findViewById(R.id.shareButton);
		this.shareButton.setOnClickListener(this);
		this.commentButton = (ImageButton) v.findViewById(R.id.commentButton);
		this.commentButton.setOnClickListener(this);
		this.commentsCountView = (TextView) v.findViewById(R.id.commentsCountView);
		this.commentsCountView.setVisibility(View.INVISIBLE);
	}
	
	public void hideAuthorLayout() {
		this.authorLayout.setVisibility(View.GONE);
	}
	
	public void showAuthorLayout() {
		// Passing null only makes the layout visible, so the name and avatar keep whatever they
		// showed before.
		this.showAuthorLayout(null);
	}
	
	public void showAuthorLayout(Post.AccountInfo accountInfo) {
		if (accountInfo!=null) {
			this.authorName.setText(accountInfo.getFullName());
		     ImageLoader.getInstance().displayImage(accountInfo.avatar_url, this.authorAvatar);
		}
		this.authorLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideCommentButton() {
		this.commentButton.setVisibility(View.INVISIBLE);
		this.commentsCountView.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Joins the app's content_id string resource with "_grouppost". If that resource were X, the
     * result would be "X_grouppost". comment() sends it as the content type.
     */
    protected String getContentType() {
    	return new StringBuilder(this.adapter.ctx.getString(R.string.content_id)).append("_").append("grouppost").toString();
    }
	
	/**
	 * Steps run in a fixed order, ending with the author layout hidden, so a caller that wants the
	 * author shown must call showAuthorLayout after fill. attachments, likes and comments must be
	 * non-null, since each is read directly.
	 */
	public void fill(int position, Context ctx, com.sytatro.vkapi.classes.MethodResponse.Post post, int maxWidth) {
		this.position = position;
		this.postId = post.id;
		this.ownerId = post.from_id;

		//enumerate text		
		fillText(post.text);
		
		//enumerate attachments
		fillAttachments(ctx, (ArrayList<Attachment>)post.attachments, maxWidth);

		//fill buttons
		FavoritesManager fm = Application.getInstance().getFavoriteManager();
		// The favorite id is from_id and id joined by "_"; from_id -5 and id 42 give "-5_42". Any
		// result from inFavorites above -1 counts as already in favorites.
		String favoriteId = this.getFavoriteId(post);
		updateFavoritesButtonState(fm.inFavorites(favoriteId)>-1);
		
		likesCountView.setText(String.valueOf(post.likes.count));
		updateLikeButtonState(post.likes.user_likes);

		commentsCountView.setText(String.valueOf(post.comments.count));
		
		this.hideAuthorLayout();
	}
	
	protected void fillText(String text) {
		// Null or empty text uses GONE rather than INVISIBLE, so the text view takes no space in
		// the row.
		if ((text != null)&&(text.length()!=0)) { 			
     	  this.itemText.setVisibility(View.VISIBLE);
     	  this.itemText.setText(text);
		}
		else
     	  this.itemText.setVisibility(View.GONE);		
	}
	
	/**
	 * Reused row views still hold the previous post's images, so they are cleared first. The save
	 * button stays hidden until the loop has seen every attachment.
	 */
	protected void fillAttachments(Context ctx, ArrayList<Attachment> attachments, int maxWidth) {
		this.saveButton.setVisibility(View.INVISIBLE);
		this.itemImages.removeAllViews();

		System.gc();
		
		if (attachments.size()==0) {
			this.itemImages.setVisibility(View.GONE);
			return;
		}
		
		this.itemImages.setVisibility(View.VISIBLE);
		Boolean hasVideo = false; 
		// Each attachment is matched against "photo", "video" and "doc", and other types add
		// nothing. A doc sets hasVideo even when it is not a gif. So photo plus photo shows the
		// save button, while photo plus doc hides it.
		for(int i=0; i<attachments.size(); i++) {
			if (attachments.get(i).getType().equals("photo"))
				this.addPhoto(ctx, (Attachment.Photo)attachments.get(i), maxWidth);
			
			if (attachments.get(i).getType().equals("video")) {
				this.addVideo(ctx, (Attachment.Video)attachments.get(i), maxWidth);
				hasVideo = true;
			}
			
			if (attachments.get(i).getType().equals("doc")) {
				this.addDoc(ctx, (Attachment.Doc)attachments.get(i), maxWidth);
				hasVideo = true;
			}

		}
		
		if (!hasVideo)
			this.saveButton.setVisibility(View.VISIBLE);
	}
	
	protected void addDoc(Context ctx, Attachment.Doc doc, int maxWidth) {
		// Only docs with the gif extension get a view; other docs add nothing to the row.
		if (doc.ext.equals("gif")) {
			GifItemView gifView = new GifItemView(ctx);
			gifView.load(doc, maxWidth);
			this.itemImages.addView(gifView);
		}
	}
	
	protected void addVideo(Context ctx, Attachment.Video video, int maxWidth) {
		VideoItemView viv = new VideoItemView(ctx);
		viv.fill(video, maxWidth);
		this.itemImages.addView(viv);
	}
	
	protected void addPhoto(final Context ctx, final Attachment.Photo photo, int maxWidth) {
		// The row height is set from the photo's height/width ratio before the image arrives.
		// Example: an 800x600 photo gives 0.75. With maxWidth 1080 and 20dp equal to 60px,
		// calcImgWidth is 1020 and the height is ceil(765) = 765.
		float desiredAspect = (float)photo.height/(float)photo.width;
		int calcImgWidth = maxWidth-Utils.convertDpToPixel(20, ctx);
		
    	StretchyImageView  iv = new StretchyImageView(ctx);
    	// The fixed height keeps the row from changing size when ImageLoader finishes its
    	// asynchronous load.
    	iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Math.ceil(calcImgWidth*desiredAspect)));
    	iv.setBackgroundResource(R.drawable.img_icon_background);
	    iv.setPadding(0, 0, 0, 0);
	    iv.setAdjustViewBounds(true);
	    ImageLoader.getInstance().displayImage(Utils.getPhotoUrl(photo, maxWidth), iv);
	    iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// getAttachments reads the adapter item at the row's position at click time, so
				// the viewer gets every attachment of that post, not just the tapped photo.
				bundle.putSerializable("attachments", getAttachments());
	    
				Intent intent = new Intent();
				intent.setClass(ctx, ContentActivity.class);
				intent.putExtra("fragmentSettings", bundle);
				intent.putExtra("fragmentClass", GroupContentListItemPhotosFragment.class);
				intent.putExtra("activityShowAlways", true);
				ctx.startActivity(intent);
			}});		
	    this.itemImages.addView(iv);
	}
	
	@Override
	public void onClick(View v) {
		// The checks are independent ifs, but the ids differ, so at most one action runs per
		// click.
		if (v.getId() == R.id.likeButton)
			this.like();		

		if (v.getId() == R.id.favouritesButton)
			this.favorites();	

		if (v.getId() == R.id.saveButton)
			this.saveImages();

		if (v.getId() == R.id.shareButton)
			this.share();	

		if (v.getId() == R.id.commentButton)
			this.comment();	
	}
	
	/**
	 * Requires an authorized account; otherwise only the require-auth dialog is shown. The
	 * fragment receives the post itself plus the same id that favorites use.
	 */
	protected void comment() {		
		if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()) {
     	   DialogManager.showRequireAuth(this.adapter.ctx);
     	   return;
		}
		
		Serializable item = (Serializable)this.adapter.getItem(position);		
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentTitle",this.adapter.ctx.getString(R.string.fragmentCommentsContentList_Title));
        bundle.putString("contentId", getFavoriteId(item));
        bundle.putString("contentType", getContentType());
        bundle.putSerializable("content", item);
        
        Intent intent = new Intent();
        intent.setClass(this.adapter.ctx, ContentActivity.class);
        intent.putExtra("fragmentSettings", bundle);
        intent.putExtra("fragmentClass", CommentsContentListFragment.class);
        intent.putExtra("activityShowAlways", true);
        this.adapter.ctx.startActivity(intent);
	}
	
	/**
	 * Each photo becomes "photo<owner_id>_<id>" and each video becomes "video<owner_id>_<id>".
	 * Owner -5 and id 7 give "photo-5_7". imgUrl ends up as the largest URL of the last photo in
	 * the list.
	 */
	protected void share() {
		com.sytatro.vkapi.classes.MethodResponse.Post post = (com.sytatro.vkapi.classes.MethodResponse.Post)this.adapter.getItem(position);
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.description = post.text;
		ArrayList<Attachment> attachments = getAttachments();
		for(int i=0; i<attachments.size(); i++) {
			if (attachments.get(i).getType().equals("photo")) {
				Attachment.Photo photo = (Attachment.Photo)attachments.get(i);
				shareInfo.imgUrl = Utils.getMaxPhotoUrl(photo);
				shareInfo.attachments.add(new StringBuilder("photo").append(String.valueOf(photo.owner_id)).append("_").append(String.valueOf(photo.id)).toString());
			}
			else if (attachments.get(i).getType().equals("video")) {
				Attachment.Video video = (Attachment.Video)attachments.get(i);
				shareInfo.attachments.add(new StringBuilder("video").append(String.valueOf(video.owner_id)).append("_").append(String.valueOf(video.id)).toString());
			}
		}
		
		DialogManager.showShare(this.adapter.ctx, shareInfo);
	}
	
	/**
	 * The argument must be a Post, or the cast throws ClassCastException. fill and favorites()
	 * both build the key here, so the dialog and the button state use the same id.
	 */
	protected String getFavoriteId(Serializable obj) {
		com.sytatro.vkapi.classes.MethodResponse.Post post = (com.sytatro.vkapi.classes.MethodResponse.Post)obj;		
		return new StringBuilder(String.valueOf(post.from_id)).append("_").append(post.id).toString();
	}
	
	/**
	 * The dialog is given the content id of the current post. Its plain click listener only
	 * dismisses it, and a category selection does the actual change.
	 */
	protected void favorites() {
		final FavoritesManager fm = Application.getInstance().getFavoriteManager();
		final Serializable post = (Serializable)this.adapter.getItem(position); 
		final String favoriteId = getFavoriteId(post);
		
	    final FavoritesCategorySelectModalDialog dialog = new FavoritesCategorySelectModalDialog(this.adapter.ctx);
	    dialog.setTitle(R.string.fragmentFavoritesContentList_selectCategoryDialog_Title);
	    dialog.setButtonCancelText(R.string.fragmentFavoritesContentList_selectCategoryDialog_ButtonCancel);
	    dialog.setContentId(favoriteId);
	    dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.setCategorySelectListener(new FavoritesCategorySelectModalDialog.OnFavoriteCategorySelect() {
				@Override
				public void onSelect(int categoryId) {
					// When the permission check returns false, the selection is dropped and the
					// dialog stays open.
					if (!Utils.checkAndRequestPermission((Activity)GroupContentListItemHolder.this.adapter.ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						return;
					
					//this category id means "remove from favorites"
					if (FavoritesCategorySelectModalDialog.RADIOBUTTON_NOT_IN_FAVORITE_ID == categoryId) {
						 // removeFromFavorites is negated, so a successful removal draws the
						 // button unselected.
						 updateFavoritesButtonState(!fm.removeFromFavorites(favoriteId));
						 Utils.showToast(R.string.fragmentGroupContentList_favorites_removed);
					} 
					else {
						 // The button is drawn as added only when addToFavorites returns true.
						 updateFavoritesButtonState(fm.addToFavorites(categoryId, favoriteId, post));
						 Utils.showToast(R.string.fragmentGroupContentList_favorites_added);
					}
						
					dialog.dismiss();
				}  
		 });  
	    
	    dialog.show();
	}

	protected void like() {
		if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()) {
     	   DialogManager.showRequireAuth(this.adapter.ctx);
     	   return;
		}
		
		 // The tapped post and its new like state (the inverse of the button state) are taken on
		 // the UI thread; two quick taps before the first reply can still both send the same add
		 // or delete.
		 final com.sytatro.vkapi.classes.MethodResponse.Post likedPost = (com.sytatro.vkapi.classes.MethodResponse.Post)adapter.getItem(position);
		 final Boolean isAddLike = (!likeButtonSelected);
		 // The API call blocks, so it runs on a new thread and posts its results back through
		 // runOnUiThread.
		 new Thread() {
		        public void run() {
		        	LikesAddDelete response;
		            try{
			            RequestObjectParams methodParams;
			            // Both branches set the same three fields: type "post", the post id, and
			            // from_id as the owner. Only the request class differs.
			            if (!isAddLike) {
			            	methodParams = new Likes.delete();
			            	((Likes.delete)methodParams).type = "post";
			            	((Likes.delete)methodParams).item_id = likedPost.id;
			            	((Likes.delete)methodParams).owner_id = likedPost.from_id;			            	
			             }
			            else {
			            	methodParams = new Likes.add();
			            	((Likes.add)methodParams).type = "post";
			            	((Likes.add)methodParams).item_id = likedPost.id;
			            	((Likes.add)methodParams).owner_id = likedPost.from_id;			            	
			            }

		                // The reply's likes field holds the new total count, which replaces the
		                // local count instead of adding or subtracting one.
		                response = (LikesAddDelete)Application.getInstance().getVKApi().api(methodParams); 
		                final LikesAddDelete ftResponse = response;
		                ((Activity)adapter.ctx).runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					// The row shows the reply only while it still shows the liked post.
		    					if (adapter.getItem(position) == likedPost) {
		    						updateLikeButtonState(isAddLike);
		    						likesCountView.setText(String.valueOf(ftResponse.likes));
		    					}
		    					//update state in entity list
		    					likedPost.likes.user_likes = isAddLike;
		    					likedPost.likes.count = ftResponse.likes; 
		    				 }
		                  });  
		            }
		          	catch(VKApiValidationRequiredException e) { 
		          		// When the API asks for validation, the validation activity is opened with
		          		// the redirect URL, and no toast is shown.
		          		VKApi.getInstance().showValidationActivity((Activity)adapter.ctx, e.getRedirectUrl());
		        	}		            
		            catch(SocketTimeoutException e) {
		            	// Timeouts get the connection-error text. Any other exception is printed
		            	// and gets the generic error text.
		            	showLikeError(R.string.error_ConnectionError);
		            }
		            catch(Exception e){
		                e.printStackTrace();
		                showLikeError(R.string.errorText);
		            }
		        }
		    }.start();
	}

	// A failed like is told with a toast, shown on the UI thread.
	protected void showLikeError(final int resourceStringId) {
		((Activity)adapter.ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(resourceStringId);
			}
		});
	}

	/**
	 * Reads the post at the row's current position, so the result follows any refill of the row.
	 */
	protected ArrayList<Attachment> getAttachments() {
		com.sytatro.vkapi.classes.MethodResponse.Post item = (com.sytatro.vkapi.classes.MethodResponse.Post)this.adapter.getItem(position);
		return (ArrayList<Attachment>)item.attachments;
	}
	
	/**
	 * Returns at once when write permission is missing. Otherwise it picks the external storage
	 * root, or the download cache directory when external storage is not mounted.
	 */
	public void saveImages() {		
		if (!Utils.checkAndRequestPermission((Activity)this.adapter.ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return;

		String folderToSave = "";        
		//if there is an sd card then save there
		if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			folderToSave = Environment.getExternalStorageDirectory().toString();    	      
		} else {
			//otherwise use the download cache directory
			folderToSave = Environment.getDownloadCacheDirectory().toString();
		}	  		      
		// The app_folder string is appended directly to the root path, so it has to supply its own
		// leading separator.
		folderToSave = folderToSave+this.adapter.ctx.getResources().getString(R.string.app_folder);
		
		final String imgFolderToSave = folderToSave;
		// The Handler is created on the calling thread, so toasts posted through it run there and
		// not on the save thread.
		final Handler handler = new Handler();
		
		Runnable saveImages = new Runnable() {
			 protected void showToast(final int resourceStringId) {
				 handler.post(new Runnable() {
				     public void run() {
							Utils.showToast(GroupContentListItemHolder.this.adapter.ctx.getResources().getString(resourceStringId));
				     }
				 });	   
			 }
		
			 @Override
			 public void run() {
				try {
					ArrayList<Attachment> attachments = getAttachments();						
	    			// Photos are saved in order, and the first failed save shows the error and
	    			// stops; files saved before it stay on disk. The index passed is the position
	    			// in the whole list, so [video, photo] saves the photo with index 1.
	    			for(int i=0; i<attachments.size(); i++) {
	    				if (attachments.get(i).getType().equals("photo")) {
	    					if (!savePicture(i, Utils.getMaxPhotoUrl((Attachment.Photo)attachments.get(i)), imgFolderToSave)) {
	    						showToast(R.string.errorText);
	    						return;
	    					}
	    				}
	    			}
	    			
	    			showToast(R.string.imgSavedToGallery);
					
				} catch (Exception e) {
					System.out.println(e);						
				}						
			 }	
		};

		Thread thread = new Thread(saveImages);
		// The save thread is started at maximum priority.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();		
	}
	
	/**
	 * Returns false when the download or any later step throws, and true once the file is written
	 * and registered.
	 */
	protected Boolean savePicture(int iterator, String imgUrl, String folderToSave) {
		Time time = new Time();
		time.setToNow();
		
		try
		{				
            File dir = new File(folderToSave);
            if(!dir.exists()) {
           	    // mkdirs also creates any missing parent folders of the target path.
           	    dir.mkdirs();
            }
            						
			// The name joins the zero-padded date and time and the photo index, so different times
			// never give the same name; two saves in the same second with the same index still
			// write over each other.
			String fileName = time.format("%Y%m%d%H%M%S") + "_" + Integer.toString(iterator) + ".jpg";						
							  
			File filePath = new File(folderToSave+"/"+fileName);
			
			//download file
		    URL downloadFile;
		    try {
	     		downloadFile = new URL(imgUrl);
	     		// copyURLToFile streams the image into filePath and replaces any file already at
	     		// that path.
	     		FileUtils.copyURLToFile(downloadFile, filePath);
		    } catch (Exception e) {
		        System.out.println(e);		        
		        return false;
			}			
					
			// Registers the file with MediaStore using the file name as title, seconds since the
			// epoch as the added date, and the absolute path as DATA.
			ContentValues content = new ContentValues();
			content.put(MediaStore.Images.ImageColumns.TITLE, fileName);
			content.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);		
			content.put(MediaStore.Images.ImageColumns.DATA, filePath.getAbsolutePath());
					
			ContentResolver resolver = this.adapter.ctx.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);    
            // The scan broadcast uses the URI returned by the insert.
            this.adapter.ctx.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));    

            // No reference is kept. The MCC object connects in its constructor and disconnects
            // itself once the scan completes.
            new MCC(filePath.getAbsolutePath());
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
        }		
		
		return true;	
	}
	
	/**
	 * Call order: the constructor connects, onMediaScannerConnected scans searchPath, and
	 * onScanCompleted disconnects and broadcasts the scanned URI.
	 */
	protected class MCC implements MediaScannerConnection.MediaScannerConnectionClient {
		protected MediaScannerConnection msc = null;
		protected String searchPath;
		
		MCC(String path) {
			this.searchPath = path;
			this.msc = new MediaScannerConnection(adapter.ctx, this);
			this.msc.connect();			
		}
		
		@Override
		public void onMediaScannerConnected() {
			this.msc.scanFile(this.searchPath, null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.msc.disconnect();
		    adapter.ctx.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}		
	}
	
	/**
	 * Stores the new state as well as drawing it, so the next tap on the like button sends the
	 * opposite request.
	 */
	protected void updateLikeButtonState(Boolean isAddLike) {
		if (isAddLike)
			likeButton.setBackgroundResource(R.drawable.button_like_selected_states);
		else
			likeButton.setBackgroundResource(R.drawable.button_like_states);
		
		likeButtonSelected = isAddLike;		
	}

	/**
	 * Favorite state is not kept in a field. fill and the dialog work it out again from the
	 * favorites manager each time.
	 */
	protected void updateFavoritesButtonState(Boolean isAdd) {
		if (isAdd)
			favouritesButton.setBackgroundResource(R.drawable.button_favourites_selected_states);
		else
			favouritesButton.setBackgroundResource(R.drawable.button_favourites_states);
	}
	
}
