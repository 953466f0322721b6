/*
 * Builds a new post: the user picks a category, writes text, adds photos, checks a preview and
 * sends it. The form lives in three fields, itemStates, selectedCategoryIndex and previewMode.
 * saveFormState copies these out of the views, and fillForm turns them back into views.
 * onDestroyView and onSaveInstanceState save them, while onCreate restores them and init refills
 * the views, so the form lasts across view rebuilds and process restarts. Chosen photos are shrunk
 * on a background thread before they become items. Sending builds a key=value body, which the URL
 * loader posts as multipart when photos are in it.
 */
package com.sytatro.usercontent;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytatro.VKGroupContent.AbstractContentFragment;
import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.api.Api;
import com.sytatro.VKGroupContent.dialogs.DialogManager;
import com.sytatro.VKGroupContent.utils.BitmapUtils;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.imagechooser.ImageChooser;
import com.sytatro.usercontent.views.Item;
import com.sytatro.usercontent.views.PhotoItem;
import com.sytatro.usercontent.views.TextItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Form for a new post on the content server: a category, a text and photos, a preview and sending
 * with the user's app token. The form outlives its views, so it is still there when the fragment
 * is shown again, unless "fragmentCanClear" asks for a fresh one.
 */
public class AddNewContentFragment extends AbstractContentFragment {

	public static final String FIELD_CATEGORIES = "categories";
	public static final String FIELD_FRAGMENTCANCLEAR = "fragmentCanClear";
	public static final String FIELD_ITEMS = "items";
	public static final String FIELD_SELECTEDCATEGORY = "selectedCategory";
	public static final String FIELD_PREVIEWMODE = "previewMode";

	private static AddNewContentFragment instance;

	/**
	 * Created on the first call and reused after that, which keeps the form fields between
	 * openings.
	 */
	public static AddNewContentFragment getInstance() {
		if (instance == null) {
			instance = new AddNewContentFragment();
		}
		return instance;
	}

	protected View fragmentView;
	protected ScrollView scrollView;
	protected TextView errorView;
	protected TextView categoriesHeaderView;
	protected LinearLayout categoriesLayout;
	protected TextView selectedCategoryView;
	protected LinearLayout itemsLayout;
	protected Button buttonAddPhoto;
	protected Button buttonPreview;
	protected Button buttonEdit;
	protected Button buttonSend;

	/**
	 * Rebuilt by every fillForm, so its selection must be saved into the fields before a rebuild.
	 */
	protected CategoriesAdapter categoriesAdapter;
	/**
	 * Created lazily by getImageChooser and kept, because the picker's result comes back to it
	 * through onActivityResult.
	 */
	protected ImageChooser imageChooser;

	// The form itself: item states as Item.getState gives them, the chosen category and the mode.
	protected ArrayList<HashMap<String, String>> itemStates;
	/**
	 * -1 means no category has been chosen.
	 */
	protected int selectedCategoryIndex = -1;
	protected boolean previewMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Stored with putSerializable in onSaveInstanceState. It is null when no items had
			// been saved.
			itemStates = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(FIELD_ITEMS);
			selectedCategoryIndex = savedInstanceState.getInt(FIELD_SELECTEDCATEGORY, -1);
			previewMode = savedInstanceState.getBoolean(FIELD_PREVIEWMODE, false);
		} else if (getArguments() != null && getArguments().getBoolean(FIELD_FRAGMENTCANCLEAR, false)) {
			// Opened anew: a form left from an earlier opening is dropped.
			clearForm();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated form is kept and handed to setContentView in onActivityCreated, while the
		// view returned here comes from the base class.
		fragmentView = inflater.inflate(R.layout.fragment_addnewcontent, null);
		scrollView = (ScrollView) fragmentView.findViewById(R.id.addNewContentScrollView);
		errorView = (TextView) fragmentView.findViewById(R.id.addNewContentErrorView);
		categoriesHeaderView = (TextView) fragmentView.findViewById(R.id.addNewContentCategoriesHeaderView);
		categoriesLayout = (LinearLayout) fragmentView.findViewById(R.id.addNewContentCategoriesLayout);
		selectedCategoryView = (TextView) fragmentView.findViewById(R.id.addNewContentSelectedCategoryView);
		itemsLayout = (LinearLayout) fragmentView.findViewById(R.id.addNewContentItemsLayout);
		buttonAddPhoto = (Button) fragmentView.findViewById(R.id.buttonAddPhoto);
		buttonPreview = (Button) fragmentView.findViewById(R.id.buttonPreview);
		buttonEdit = (Button) fragmentView.findViewById(R.id.buttonEdit);
		buttonSend = (Button) fragmentView.findViewById(R.id.buttonSend);
		buttonAddPhoto.setOnClickListener(this);
		buttonPreview.setOnClickListener(this);
		buttonEdit.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(fragmentView);
		super.onActivityCreated(savedInstanceState);
		// The form needs no loading, so it is shown at once.
		setContentShown(true);
	}

	@Override
	public void init(Boolean reInit) {
		super.init(reInit);
		// New arguments for a form already on screen.
		if (reInit) {
			if (getArguments().getBoolean(FIELD_FRAGMENTCANCLEAR, false)) {
				clearForm();
			} else {
				// Copies what the user typed from the current views before fillForm replaces them;
				// without this the edits would be lost.
				saveFormState();
			}
		}
		// Runs on every init, so the views are rebuilt from the fields each time.
		fillForm();
	}

	protected void clearForm() {
		itemStates = null;
		selectedCategoryIndex = -1;
		previewMode = false;
	}

	/**
	 * Copies the form from its views into the fields.
	 */
	protected void saveFormState() {
		// Before the first fillForm has built the views there is nothing to copy, and the fields
		// keep their values.
		if (itemsLayout == null || categoriesAdapter == null) {
			return;
		}
		itemStates = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			if (itemsLayout.getChildAt(i) instanceof Item) {
				itemStates.add(((Item) itemsLayout.getChildAt(i)).getState());
			}
		}
		selectedCategoryIndex = categoriesAdapter.getSelectedIndex();
	}

	/**
	 * Builds the views of the form from the fields: the categories of the arguments, the text item
	 * and the photo items.
	 */
	protected void fillForm() {
		categoriesAdapter = new CategoriesAdapter(getActivity());
		ArrayList categories = (ArrayList) getArguments().getSerializable(FIELD_CATEGORIES);
		// A copy, as the adapter keeps the list it is given.
		categoriesAdapter.setItems(categories != null ? new ArrayList(categories) : new ArrayList());
		// A saved index past the current categories is not applied, e.g. 4 when only 3 remain. -1
		// passes this check.
		if (selectedCategoryIndex < categoriesAdapter.getCount()) {
			categoriesAdapter.setSelectedIndex(selectedCategoryIndex);
		}
		// Each change the adapter reports, such as a new selection, redraws the radio rows.
		categoriesAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillCategoriesLayout();
			}
		});
		// Emptied first so fillCategoriesLayout finds no old rows and adds one fresh row per
		// category.
		categoriesLayout.removeAllViews();
		fillCategoriesLayout();

		itemsLayout.removeAllViews();
		// An empty form starts with a single blank text item.
		if (itemStates == null || itemStates.size() == 0) {
			itemsLayout.addView(new TextItem(getActivity()));
		} else {
			for (HashMap<String, String> state : itemStates) {
				Item item;
				// The type is stored as a string, and any state that is not the photo type becomes
				// a text item.
				if (String.valueOf(Item.TYPE_PHOTO).equals(state.get(Item.STATEFIELD_TYPE))) {
					item = new PhotoItem(getActivity(), getFragmentWidth());
				} else {
					item = new TextItem(getActivity());
				}
				itemsLayout.addView(item);
				item.restoreState(state);
			}
		}

		// The mode is applied last, after all items exist, so each item gets it.
		errorView.setVisibility(View.GONE);
		if (previewMode) {
			setPreviewMode();
		} else {
			setNormalMode();
		}
	}

	/**
	 * One radio row per category; rows already there are filled again, so a selection moves the
	 * check mark.
	 */
	protected void fillCategoriesLayout() {
		if (categoriesLayout == null) {
			return;
		}
		// Past the existing rows getChildAt returns null, so the adapter makes a new view and it
		// is added. Existing rows go in as convertView and are filled in place.
		for (int i = 0; i < categoriesAdapter.getCount(); i++) {
			View child = categoriesLayout.getChildAt(i);
			View v = categoriesAdapter.getView(i, child, categoriesLayout);
			if (child == null) {
				categoriesLayout.addView(v);
			}
		}
	}

	protected ArrayList<Item> getItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			if (itemsLayout.getChildAt(i) instanceof Item) {
				items.add((Item) itemsLayout.getChildAt(i));
			}
		}
		return items;
	}

	/**
	 * Preview hides the editing controls and shows the chosen category's title with the Edit and
	 * Send buttons; setNormalMode does the reverse.
	 */
	protected void setPreviewMode() {
		previewMode = true;
		for (Item item : getItems()) {
			item.setPreviewMode();
		}
		categoriesHeaderView.setVisibility(View.GONE);
		categoriesLayout.setVisibility(View.GONE);
		selectedCategoryView.setText(categoriesAdapter.getSelectedItemTitle());
		selectedCategoryView.setVisibility(View.VISIBLE);
		buttonAddPhoto.setVisibility(View.GONE);
		buttonPreview.setVisibility(View.GONE);
		buttonEdit.setVisibility(View.VISIBLE);
		buttonSend.setVisibility(View.VISIBLE);
	}

	protected void setNormalMode() {
		previewMode = false;
		for (Item item : getItems()) {
			item.setNormalMode();
		}
		categoriesHeaderView.setVisibility(View.VISIBLE);
		categoriesLayout.setVisibility(View.VISIBLE);
		selectedCategoryView.setVisibility(View.GONE);
		buttonAddPhoto.setVisibility(View.VISIBLE);
		buttonPreview.setVisibility(View.VISIBLE);
		buttonEdit.setVisibility(View.GONE);
		buttonSend.setVisibility(View.GONE);
	}

	protected void showError(String message) {
		errorView.setText(message);
		errorView.setVisibility(View.VISIBLE);
		// The error sits at the top of the form, so the scroll goes there to bring it into view.
		scrollView.scrollTo(0, 0);
	}

	/**
	 * A category is needed and at least one filled item; otherwise the reason is shown.
	 */
	protected Boolean isFormFilled() {
		// A negative id from the adapter means no category is selected.
		if (categoriesAdapter.getSelectedItemId() < 0) {
			showError(getString(R.string.fragmentAddNewContent_error_NoCategory));
			return false;
		}
		// One filled item is enough, and the error is hidden as soon as one is found.
		for (Item item : getItems()) {
			if (item.isFilled()) {
				errorView.setVisibility(View.GONE);
				return true;
			}
		}
		showError(getString(R.string.fragmentAddNewContent_error_NoContent));
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonAddPhoto) {
			// The picked image comes back through onActivityResult and the chooser's listener.
			getImageChooser().choosePicture();
		} else if (v.getId() == R.id.buttonPreview) {
			// Preview is reached only with a valid form; otherwise isFormFilled has already shown
			// the reason.
			if (isFormFilled()) {
				Utils.hideSoftKeyboard(getActivity(), v);
				setPreviewMode();
				scrollView.scrollTo(0, 0);
			}
		} else if (v.getId() == R.id.buttonEdit) {
			setNormalMode();
		} else if (v.getId() == R.id.buttonSend) {
			sendContent();
		}
	}

	protected ImageChooser getImageChooser() {
		if (imageChooser == null) {
			// The chooser gets this fragment, so the picker's result arrives in onActivityResult
			// below.
			imageChooser = new ImageChooser(this, getActivity().getCacheDir());
			imageChooser.setOnChooseListener(new ImageChooser.OnChooseListener() {
				@Override
				public void onSuccess(final String imagePath) {
					// Read before the thread starts, as the activity may be gone by the time the
					// thread runs.
					final File cacheDir = getActivity().getCacheDir();
					new Thread() {
						public void run() {
							// Decoding and scaling run off the UI thread. The item is added back
							// on the UI thread, and skipped if the activity went away in the
							// meantime.
							final String preparedPath = prepareImage(imagePath, cacheDir);
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										addPhotoItem(preparedPath);
									}
								});
							}
						}
					}.start();
				}

				@Override
				public void onError(String errorMsg) {
					// The chooser's error text is not shown; the user gets a fixed message.
					Utils.showToast(R.string.fragmentAddNewContent_error_ImageError);
				}
			});
		}
		return imageChooser;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is forwarded, so a cancelled picker changes nothing.
		if (requestCode == ImageChooser.REQUEST_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
			getImageChooser().onActivityResult(requestCode, data);
		}
	}

	protected void addPhotoItem(String imgPath) {
		if (itemsLayout == null || getActivity() == null) {
			return;
		}
		PhotoItem item = new PhotoItem(getActivity(), getFragmentWidth());
		itemsLayout.addView(item);
		item.setImage(imgPath);
		// A photo added while previewing is put in preview mode too, to match the other items.
		if (previewMode) {
			item.setPreviewMode();
		}
	}

	/**
	 * A photo wider than ImageChooser.MAX_BITMAP_WIDTH is scaled down to that width into a JPEG in
	 * the cache folder, keeping its EXIF orientation; others, and any that fail, stay as they are.
	 */
	protected String prepareImage(String imgPath, File cacheDir) {
		try {
			BitmapFactory.Options bounds = BitmapUtils.getBitmapOptions(imgPath);
			// Photos already within the limit keep their path and are not copied.
			if (bounds.outWidth <= ImageChooser.MAX_BITMAP_WIDTH) {
				return imgPath;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Picks the largest power-of-two subsample that keeps the width at or above the limit.
			// For a limit of 1000 and a 3000x2000 photo, 3000/2 = 1500 passes but 3000/4 = 750
			// does not. inSampleSize is then 2 and the decode is 1500x1000.
			while (bounds.outWidth / (options.inSampleSize * 2) >= ImageChooser.MAX_BITMAP_WIDTH) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
			// The exact scale to the limit keeps the aspect ratio in integer math: 1500x1000
			// becomes 1000 wide by 1000*1000/1500 = 666 high.
			if (bitmap.getWidth() > ImageChooser.MAX_BITMAP_WIDTH) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, ImageChooser.MAX_BITMAP_WIDTH,
						bitmap.getHeight() * ImageChooser.MAX_BITMAP_WIDTH / bitmap.getWidth(), true);
				// The larger bitmap is freed as soon as the scaled copy exists.
				bitmap.recycle();
				bitmap = scaled;
			}
			// The name carries the current time in milliseconds, so each new photo usually gets
			// its own file.
			File outFile = new File(cacheDir, "addnewcontent_" + System.currentTimeMillis() + ".jpg");
			BitmapUtils.saveBitmap(bitmap, outFile, Bitmap.CompressFormat.JPEG, 90, new ExifInterface(imgPath));
			bitmap.recycle();
			return outFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return imgPath;
		}
	}

	/**
	 * Sends the form as category_id, text and file0, file1, ... pairs; the photos go as a
	 * multipart upload.
	 */
	protected void sendContent() {
		// Checked again at send time. If the check fails, the form goes back to editing with the
		// reason shown.
		if (!isFormFilled()) {
			setNormalMode();
			return;
		}
		final Api api = Application.getInstance().getVKApi();
		// Sending needs a signed-in account, whose app token goes into the URL.
		if (!api.getVkAccount().isAuthorized()) {
			DialogManager.showRequireAuth(getActivity());
			return;
		}

		StringBuilder text = new StringBuilder();
		StringBuilder files = new StringBuilder();
		int fileIndex = 0;
		for (Item item : getItems()) {
			// Empty items add nothing to the body.
			if (!item.isFilled()) {
				continue;
			}
			if (item instanceof PhotoItem) {
				// Each photo becomes a pair like file0=@/path/to.jpg, numbered only over filled
				// photos. The =@ form makes UrlLoader send a multipart request and read the file
				// from that path.
				files.append("file").append(fileIndex++).append("=@").append(item.getState().get(PhotoItem.STATEFIELD_IMGPATH)).append("&");
			}
			String itemText = ((TextItem) item).getEditText().getText().toString().trim();
			if (itemText.length() > 0) {
				// Texts are joined with a blank line, so the paragraphs a and b become a, two
				// newlines, b.
				if (text.length() > 0) {
					text.append("\n\n");
				}
				text.append(itemText);
			}
		}
		String encodedText = text.toString();
		try {
			// URL-encoding keeps & and = in the text from splitting pairs, and UrlLoader decodes
			// plain fields again in a multipart body. If encoding fails, the raw text is sent.
			encodedText = URLEncoder.encode(encodedText, "UTF-8");
		} catch (Exception e) { }
		// The body ends with the file pairs and a trailing &, e.g.
		// category_id=5&text=Hi&file0=@/a.jpg&. Without photos it is category_id=5&text=Hi& and
		// goes out as a plain form POST.
		final String body = new StringBuilder("category_id=").append(categoriesAdapter.getSelectedItemId())
				.append("&text=").append(encodedText).append("&").append(files).toString();
		final String url = String.format(Constants.URL_ADD_CONTENT, api.getVkAccount().app_access_token);

		// The form is hidden behind the progress state until a result handler shows it again.
		setContentShown(false);
		Application.getInstance().getTracker().trackEvent(Tracker.TrackerName.APP_TRACKER, "addNewContent", "send", "", 1);

		new Thread() {
			public void run() {
				try {
					// The two-argument call makes UrlLoader send a POST with this body.
					JSONObject content = api.getUrlLoader().loadUrlJSONObjectData(url, body);
					if (!content.isNull("error")) {
						JSONObject error = content.getJSONObject("error");
						throw new AppApiException(error.optInt("code"), error.optString("message"),
								error.optString("field_name"), error.optString("field_value"));
					}
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(R.string.fragmentAddNewContent_toast_Sent);
								// The fields are cleared even when the view is gone, so the next
								// view starts with an empty form.
								clearForm();
								if (fragmentView != null) {
									fillForm();
								}
								setContentShown(true);
							}
						});
					}
				} catch (final Exception e) {
					e.printStackTrace();
					Application.getInstance().getTracker().trackException(Tracker.TrackerName.APP_TRACKER, e.getMessage(), false);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								setContentShown(true);
								setNormalMode();
								// An AppApiException with a message shows that message, and any
								// other failure shows the generic send error.
								if (e instanceof AppApiException && e.getMessage() != null && e.getMessage().length() > 0) {
									showError(e.getMessage());
								} else {
									showError(getString(R.string.fragmentAddNewContent_error_SendError));
								}
							}
						});
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Saved before the views are torn down, since saveFormState reads from them.
		saveFormState();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without a view, the fields already hold what onDestroyView saved.
		if (getView() != null) {
			saveFormState();
		}
		outState.putSerializable(FIELD_ITEMS, itemStates);
		outState.putInt(FIELD_SELECTEDCATEGORY, selectedCategoryIndex);
		outState.putBoolean(FIELD_PREVIEWMODE, previewMode);
	}
}
