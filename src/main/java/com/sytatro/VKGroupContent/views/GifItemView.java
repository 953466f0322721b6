/*
 * Shows a GIF attachment as a preview image with its size and a play button, and on play loads the
 * GIF into a WebView as an inline HTML page. load stores the doc, resets the views to preview mode
 * and fetches the preview. play checks the network, shows the progress bar and posts the HTML to
 * the WebView. GifWebViewClient then swaps the views: page start shows progress, and page finish
 * reveals the WebView and hides the preview. load must run before play, because play reads
 * gifDoc's URL.
 */
package com.sytatro.VKGroupContent.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.StretchyImageView;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;

/** GIF */
public class GifItemView extends LinearLayout {
	protected ViewGroup layoutItem; // область
	protected WebView webView; // для показа GIF
	protected StretchyImageView imgView; // Превьюшка
	protected TextView titleView; // Заголовок (title)
	protected TextView sizeView; // Размер футажа
	protected ProgressBar progressBar; // процесс загрузки GIF-а
	protected ImageView buttonPlay; // кнопка Смотреть
	protected int maxWidth;
	/**  Инфо по GIF в виде документа VK-а */
	protected Attachment.Doc gifDoc;

	public GifItemView(Context context) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.gif_item, this);

		layoutItem = findViewById(R.id.item);
		webView = findViewById(R.id.webView);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setJavaScriptEnabled(true); // разрешить JavaScript
        webView.setWebViewClient(new GifWebViewClient());

		imgView = findViewById(R.id.imgView);
		// Keeps the preview at least 100 dp tall before its bitmap arrives.
		imgView.setMinimumHeight(Utils.convertDpToPixel(100, getContext()));
		titleView = findViewById(R.id.titleView);
		sizeView = findViewById(R.id.sizeView);
		progressBar = findViewById(R.id.progressBar);
		// MULTIPLY blends the primary colour with the spinner drawable's own colours.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
		buttonPlay = findViewById(R.id.buttonPlay);
		// Обработчики
		buttonPlay.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
        				play();
					}
				}
		);
		// Tapping the whole item starts playback the same way the play button does.
		layoutItem.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
        				play();
					}
				}
		);

		// Reserves 300 dp of height on a black background so the row keeps its size while the
		// preview or GIF loads.
		setMinimumHeight(Utils.convertDpToPixel(300, getContext()));
		setBackgroundColor(getResources().getColor(R.color.black));
	}


	public void load(Attachment.Doc gifDoc, int maxWidth) {
		this.maxWidth = maxWidth;
		this.gifDoc = gifDoc;

		// The runnable reads gifDoc when it runs, not when it is posted, so if load is called
		// again before then, the newer doc's preview is shown.
		imgView.post(
				new Runnable() {
					@Override
					public void run() {
						String photoUrl = GifItemView.this.gifDoc.photo_320; // URL превьюшки
						// photo_320 is preferred, and a null or empty one falls back to photo_130.
						if (photoUrl == null || photoUrl.length() == 0) photoUrl = GifItemView.this.gifDoc.photo_130;
						ImageLoader.getInstance().displayImage(photoUrl, imgView);
					}
				}
		);

		// byteCountToDisplaySize rounds down to whole units; for example, 1,572,864 bytes shows as
		// "1 MB".
		sizeView.setText(FileUtils.byteCountToDisplaySize(this.gifDoc.size)); // размер GIFа

		// Resets to preview mode, which matters when the view is reused for another doc after a
		// GIF was shown.
		imgView.setVisibility(VISIBLE);
		buttonPlay.setVisibility(VISIBLE);
		webView.setVisibility(GONE);
		progressBar.setVisibility(GONE);
	}

	// Вызов для показа GIF-а
	protected void play() {
		// Offline, nothing changes on screen; only a toast is shown and the play button stays.
		if (!Utils.isNetworkAvailable()) {
			Utils.showToast(R.string.fragmentGroupContentList_video_ErrorPlayInOfflineMode);
			return;
		}

		buttonPlay.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);

		// Формируем HTML-ку
		final String html =
				"<html style='margin: 0 0 0 0;'>" +
						"<body style='margin: 0 0 0 0;'>" +
						"<center>" +
						"<img width='100%' src='" + TextUtils.htmlEncode(String.valueOf(gifDoc.url)) + "'>" +
						"</center>" +
						"</body>" +
						"</html>";

		// The URL is HTML-escaped before it goes into the src attribute, and String.valueOf turns
		// a null URL into the text "null" instead of throwing. The page is loaded from inline data
		// with no base URL.
		webView.post(
				new Runnable() {
					@Override
					public void run() {
						// Показываем GIF
						webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					}
				}
		);
	}

	// Клиент WebView: переключает превью, индикатор загрузки и GIF
	public class GifWebViewClient extends WebViewClient {
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The WebView stays hidden while the page loads, so the preview and spinner remain on
			// screen.
			webView.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			buttonPlay.setVisibility(GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setBackgroundColor(0x00000000); // прозрачный фон
			// setLayerType exists only from Honeycomb on, so older devices get only the
			// transparent background colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // прозрачный фон
			webView.setVisibility(VISIBLE);
			// The preview is hidden only once the page has finished, so the row never goes empty
			// while the GIF loads.
			imgView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			buttonPlay.setVisibility(GONE);
		}

	}


}
