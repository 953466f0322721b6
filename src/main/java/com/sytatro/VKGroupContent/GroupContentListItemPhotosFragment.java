/*
 * Shows the photo attachments passed in the fragment arguments as full-screen swipeable pages with
 * a circle page indicator. onCreateView inflates the layout and adds a pager built in code;
 * onActivityCreated later installs that layout through setContentView, connects adapter and
 * indicator, and turns each "photo" attachment into a URL sized to fragmentWidth. The inner
 * adapter keeps those URLs and builds one zoomable image page per URL, loading each through the
 * shared ImageLoader, and tapping any photo shows or hides the host activity's action bar.
 */
package com.sytatro.VKGroupContent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.VKGroupContent.views.HViewPager;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GroupContentListItemPhotosFragment extends
		AbstractContentFragment {
	/**
	 * Argument key under which the caller stores a serializable ArrayList of Attachment; without
	 * it the pager stays empty but the content is still marked shown.
	 */
	public static final String FIELD_ATTACHMENTS = "attachments";

	/**
	 * Hands every caller a new fragment, so each photo screen shows its own photos and no closed
	 * screen's views are kept.
	 */
	public static GroupContentListItemPhotosFragment getInstance() {
		return new GroupContentListItemPhotosFragment();
	}

	protected ViewGroup fragmentView;
	protected HViewPager viewPager;
	protected CirclePageIndicator pageIndicator;
	protected PhotoPageAdapter pageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = (ViewGroup) inflater.inflate(
				R.layout.fragment_groupcontentlist_itemphotos, null);
		// The pager is added as child 0, so it is laid out and drawn before the layout's own
		// children, such as the indicator found next.
		viewPager = new HViewPager(getActivity());
		fragmentView.addView(viewPager, 0);
		pageIndicator = (CirclePageIndicator) fragmentView
				.findViewById(R.id.pageIndicator);
		// The inflated layout is not returned here; it is kept in fragmentView and installed
		// through setContentView once the activity exists.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Restore fragment configuration on orientation changes, etc.
	 */
	protected void restoreSavedInsatnceState(Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(fragmentView);
		pageAdapter = new PhotoPageAdapter(getActivity());
		// The adapter has to be set before the indicator is bound, because
		// CirclePageIndicator.setViewPager throws when the pager has no adapter.
		viewPager.setAdapter(pageAdapter);
		pageIndicator.setViewPager(viewPager);
		@SuppressWarnings("unchecked")
		ArrayList<Attachment> attachments = (ArrayList<Attachment>) getArguments()
				.getSerializable(FIELD_ATTACHMENTS);
		if (attachments != null) {
			ArrayList<String> imgUrls = new ArrayList<String>(
					attachments.size());
			for (int i = 0; i < attachments.size(); i++) {
				// Only "photo" attachments become pages: for three attachments where one has
				// another type, imgUrls ends with two URLs and the indicator shows two dots.
				if (attachments.get(i).getType().equals("photo")) {
					imgUrls.add(Utils.getPhotoUrl(
							(Attachment.Photo) attachments.get(i), fragmentWidth));
				}
			}
			// Capacity was reserved for every attachment, so trimming drops the slots left by
			// skipped ones.
			imgUrls.trimToSize();
			pageAdapter.addItems(imgUrls);
		}
		setContentShown(true);
		restoreSavedInsatnceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void init(Boolean reInit) {
		super.init(reInit);
		loadContentPage();
	}

	protected void loadContentPage() {
	}

	protected class PhotoPageAdapter extends PagerAdapter {

		protected Context ctx;
		protected ArrayList<String> contentList;

		public PhotoPageAdapter(Context ctx) {
			super();
			this.ctx = ctx;
			contentList = new ArrayList<String>();
		}

		/**
		 * Add items with ad cells enabled.
		 */
		public void addItems(ArrayList<String> array) {
			this.addItems(array, false);
		}

		public void addItems(ArrayList<String> array, Boolean disableAd) {
			contentList.addAll(array);
			notifyDataSetChanged();
		}

		public void addItem(String item) {
			contentList.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		/**
		 * Get image url string.
		 */
		public String getItem(int position) {
			return contentList.get(position);
		}

		protected class PhotoViewHolder {
			protected PhotoView imageView;

			public PhotoViewHolder(View v) {
				super();
				imageView = (PhotoView) v.findViewById(R.id.image);
				imageView
						.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

							@Override
							public void onPhotoTap(View view, float x, float y) {
								// Needs the host to be an AppCompatActivity with a support action
								// bar; each tap flips whether that bar is showing.
								if (((AppCompatActivity) getActivity())
										.getSupportActionBar().isShowing()) {
									((AppCompatActivity) getActivity())
											.getSupportActionBar().hide();
								} else {
									((AppCompatActivity) getActivity())
											.getSupportActionBar().show();
								}
							}
						});
			}

			public void fill(String imageUrl) {
				ImageLoader.getInstance().displayImage(imageUrl, imageView);
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Every page is inflated fresh with no recycling; the holder is kept in the view's
			// tag, and the URL for this position is loaded only after the view joins the
			// container.
			View v = ((LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.groupcontentlist_photoitem, null);
			PhotoViewHolder holder = new PhotoViewHolder(v);
			v.setTag(holder);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.fill(getItem(position));
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity and destroyItem can remove it directly.
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
