/*
 * Shows one image, given as a file path or an http(s) URL, in an ImageView made zoomable by a
 * PhotoViewAttacher; tapping the photo finishes the host activity. The calls run in a fixed order:
 * newInstance stores the url in the arguments, onCreate reads it back, onCreateView builds the
 * views, and onActivityCreated loads the image. Remote images are looked up in the app-wide
 * ImageCache, first in memory and then on disk, and are fetched asynchronously only when both
 * lookups miss. Each way of loading hides the progress bar and calls photoAttacher.update after
 * the new image is set.
 */
package com.elvavik.android.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.photoview.PhotoViewAttacher;

import java.io.File;

public class ImageDetailFragment extends Fragment {
	private String url;
	private ImageView imageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher photoAttacher;
	

	/**
	 * The "url" key must match the one read in onCreate.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the url is null, so onActivityCreated loads nothing and the progress
		// bar stays visible.
		url = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		photoAttacher = new PhotoViewAttacher(imageView);
		photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}

		});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				if (imageView != null) {
					imageView.setImageURI(Uri.fromFile(new File(url)));
					progressBar.setVisibility(View.GONE);
					photoAttacher.update();
				}
			}
			else {
				// Memory is checked first and disk second, so an image that is already cached
				// never needs a network load.
				Bitmap bitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(url, null, 0, 0);

				if (bitmap == null) {
					bitmap = ElvaVikApp.mImageCache.getBitmapFormDiskCache(url, null, 0, 0);
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					progressBar.setVisibility(View.GONE);
					photoAttacher.update();
				}
				else {
					ElvaVikApp.mImageCache.loadImageAsync(url, 0, 0, new ImageCache.Callback() {

						@Override
						public void imageLoaded(String url, int urlTag, int imageTag, Bitmap bitmap) {
							// The callback can arrive after the view was created, so it checks
							// imageView before touching the views.
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
								progressBar.setVisibility(View.GONE);
								photoAttacher.update();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		System.gc();
	}

}
