/*
 * Builds a comment entry form tied to one content id and type, with a live character counter and
 * OK, cancel and rules buttons. Tapping OK trims and checks the text and requires an authorized
 * account. It then posts the URL-encoded comment on a background thread and turns the JSON reply
 * into a CommentInfo. On the UI thread the field is cleared and that comment goes to the OnAdd
 * listener. Cancel only forwards to the OnCancel listener, and rules opens RulesDialog as its own
 * activity. Several methods cast getContext() to Activity, so the view must be created and kept
 * inside an Activity.
 */
package com.sytatro.comments.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.api.Api;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.comments.CommentInfo;
import com.sytatro.comments.dialogs.RulesDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AddCommentView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Used only as the second half of the counter text, so 12 typed characters show "12/500".
	 */
	public static int COMMENT_MAX_MESSAGE_CHARS = 500;
	
	/**
	 * Called on the UI thread with the comment built from a successful server reply.
	 */
	public interface OnAdd {
		public void onAdd(CommentInfo comment);
	}

	public interface OnCancel {
		public void onCancel();
	}

	/**
	 * Identify the item being commented on; both are formatted into the add-comment URL together
	 * with the token.
	 */
	protected String contentId;
	protected String contentType;


	protected TextView commentText;


	protected TextView commentChars;


	protected EditText commentEdit;


	protected Button buttonOk;


	protected Button buttonCancel;


	protected Button buttonRules;
	
	/**
	 * Both listeners are optional and checked for null before each call.
	 */
	protected OnAdd onAddListener;
	protected OnCancel onCancelListener;
	
	public AddCommentView(Activity context, String contentId, String contentType) {
		super(context);
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the layout's children reachable through findViewById
		// below.
		vi.inflate(R.layout.comments_addcomment, this);

		commentText = (TextView) findViewById(R.id.commentText);
		commentChars = (TextView)findViewById(R.id.commentChars);
		commentEdit = (EditText)findViewById(R.id.commentEdit);
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// The counter is refreshed after every edit; the update goes through the host
			// Activity, and on the UI thread runOnUiThread runs it at once.
			@Override
			public void afterTextChanged(Editable s) {
				((Activity)AddCommentView.this.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateChars();
					}
				});
			}
		});
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				   if (actionId == EditorInfo.IME_ACTION_DONE) {
					   hideSoftKeyboard();
			        }					   
				// Returning false leaves the default handling of the action to the editor, so it
				// still runs after the keyboard is hidden.
				return false;
			}
		});
		
		buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);
		
		buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		
		buttonRules = (Button)findViewById(R.id.buttonRules);
		buttonRules.setOnClickListener(this);	
		
		this.contentId = contentId;
		this.contentType = contentType;
	}
	
	public void hideSoftKeyboard() {
		// The window token comes from the focused view, so nothing is done when no view has focus.
		if (((Activity)getContext()).getCurrentFocus()!=null) {
			InputMethodManager imm = (InputMethodManager)((Activity)getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(((Activity)getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Resets the form for the next comment: the counter is recomputed from the current text and OK
	 * is re-enabled after a send.
	 */
	public void prepareView() {
		updateChars();
		buttonOk.setEnabled(true);
	}
	
	protected void clearEditText() {
		commentEdit.setText("");
	}
	
	protected void updateChars() {
		commentChars.setText(commentEdit.getText().length() + "/" + COMMENT_MAX_MESSAGE_CHARS);		
	}
	
	public void setOnAddListener(OnAdd listener) {
		onAddListener = listener;
	}
	
	public void setOnCancelListener(OnCancel listener) {
		onCancelListener = listener;
	}
	
	@Override
	public void onClick(View v) {		
		// The keyboard is hidden for every button before the click is dispatched.
		hideSoftKeyboard();
		if (v.getId() == R.id.buttonOk) {
			addComment();
		}
		if (v.getId() == R.id.buttonCancel && onCancelListener != null)  {
			onCancelListener.onCancel();
		}
		if (v.getId() == R.id.buttonRules)  {
			showRulesDialog();
		}
	}
	
	protected void showRulesDialog() {
    	Intent intent = new Intent(getContext(), RulesDialog.class);
		getContext().startActivity(intent);	
		Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "dialog", "showRulesDialog", "", 1);		
	}
	
	/**
	 * Writes the trimmed text back into the field, so "  hi " becomes "hi" (length 2, passes) and
	 * "   " becomes "" (length 0, fails).
	 */
	public Boolean isFormFilled() {
		
		Boolean requiredFilled = true;
		commentEdit.setTextColor(getResources().getColor(R.color.black));
		String comment = String.valueOf(commentEdit.getText());
		commentEdit.setText(comment.trim());
		
		// An empty field is marked by recoloring the edit text; its color is reset first so a
		// later valid attempt clears it.
		if (commentEdit.length() <= 0) {
			requiredFilled = false;	
			commentEdit.setTextColor(getResources().getColor(R.color.primary));			
		}			

		return requiredFilled;
	}
	
	protected void addComment() {

		if (isFormFilled()) {	
			
			// An unauthorized account gets the auth dialog and returns before OK is disabled, so
			// the form stays usable.
			if (!Application.getInstance().getVKApi().getVkAccount().isAuthorized()) {
					DialogManager.showRequireAuth(getContext());			
			    	return;
			}			
							

			
			// Disabled before the thread starts so repeated taps cannot send the same comment
			// twice; the success and the error path re-enable it.
			buttonOk.setEnabled(false);
			// The text is read here, on the UI thread, once for both the request and the stored
			// comment.
			final String commentValue = commentEdit.getText().toString();
			
			Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "comments", "addComment_send", "send", 1);			
			
			(new Thread () {
				@Override
				public void run() {
					try  {
						Api api = Application.getInstance().getVKApi();
						String encodedComment = commentValue;
						try  {
							// If encoding fails the raw text is sent unchanged.
							encodedComment = URLEncoder.encode(encodedComment, "UTF-8");
						}
						catch (Exception e) { }
						// The arguments fill the URL template's placeholders in this order:
						// content id, content type, the fixed "ru" value, the encoded text and the
						// app access token.
						String url = String.format(Constants.URL_COMMENT_ADD, contentId, contentType, "ru", encodedComment, api.getVkAccount().app_access_token);
						
						JSONObject content = api.getUrlLoader().loadUrlJSONObjectData(url);
						// Any non-null "error" field becomes a plain exception so it takes the
						// same catch path as network or parse failures.
						if (!content.isNull("error")) {
							throw new Exception();
						}						
						else {
							final CommentInfo comment = new CommentInfo();
							comment.id = content.getJSONObject("data").getString("comment_id");
							comment.accountId = String.valueOf(api.getVkAccount().user_id);
							comment.fullName = api.getVkAccount().getFullName();
							comment.avatarUrl = api.getVkAccount().getAvatarUrl();
							comment.comment = commentValue;
							// Milliseconds divided by 1000 give whole seconds, so 5999 ms becomes
							// 5.
							comment.created = System.currentTimeMillis() / 1000; 
							// The UI update is skipped when the view has no context.
							if (AddCommentView.this.getContext() != null) {
								((Activity)AddCommentView.this.getContext()).runOnUiThread(new Runnable() {
									public void run() {	
										Utils.showToast(R.string.comments_AddComment_CommentAdded);										
										// The text is cleared before prepareView so the counter
										// then reads "0/500".
										clearEditText();
										prepareView();
										if (onAddListener != null) {
											onAddListener.onAdd(comment);
										}								
										Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "comments", "addComment_added", "", 1);										
									}
								});
							}						
						}
					}
					catch (Exception e) {
						// On any failure the typed text is kept, the error is tracked, and OK is
						// re-enabled on the UI thread so the user can retry.
						e.printStackTrace();
						Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);
						Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "comments", "addComment_error", e.getMessage(), 1);							
						if (AddCommentView.this.getContext() != null) {
							((Activity)AddCommentView.this.getContext()).runOnUiThread(new Runnable() {
								public void run() {									
									Utils.showToast(R.string.comments_AddComment_ErrorOnAdd);				
									buttonOk.setEnabled(true);
								}
							});																		
						}
					}
			    }				
			}).start();
		}
		
	}

}
