/*
 * Shows one media item as a thumbnail overlay with a play button and a loading spinner, laid over
 * a VideoView. initValue has to run after construction to pick the mode: for a video it loads the
 * stream and shows the play button once the player is prepared, and for anything else it hides the
 * video and only shows the image. Tapping play hides the overlay and starts playback, and the
 * overlay comes back on completion. videoResume pauses, rewinds and restores the overlay on
 * demand.
 */
package com.dorvilix.repost.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dorvilix.repost.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class VideoPlayerComponent extends FrameLayout implements View.OnClickListener {
	
	private final String TAG = VideoPlayerComponent.class.getSimpleName();

	private VideoView mDisplayView;
	private ImageView mThunbnail;
	private ImageView mPlayButton;
	private ProgressBar mProgressBar;
	
	private Context mContext;
	
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public VideoPlayerComponent(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public VideoPlayerComponent(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
		init();
	}

	/**
	 * isShown also checks every ancestor, so this returns false while the component is detached or
	 * hidden, even if the spinner itself is visible.
	 */
	public boolean isImageLoading() {
		return mProgressBar.isShown();
	}

	public VideoView getVideoView() {
		return mDisplayView;
	}

	/**
	 * Seeking to zero after the pause makes the next play start from the beginning, with the
	 * thumbnail covering the stopped frame.
	 */
	public void videoResume() {
		mDisplayView.pause();
		mThunbnail.setVisibility(View.VISIBLE);
		mPlayButton.setVisibility(View.VISIBLE);
		mDisplayView.seekTo(0);
	}

	private void init() {
		// Inflates the layout into this FrameLayout itself, so the lookups below search its own
		// children.
		inflate(getContext(), R.layout.component_video_layout, this);
		mDisplayView = (VideoView) findViewById(R.id.video_display);
		mThunbnail = (ImageView) findViewById(R.id.video_thumbnail);
		mPlayButton = (ImageView) findViewById(R.id.video_play_button);
		mProgressBar = (ProgressBar) findViewById(R.id.video_progressbar);

		// Start state: the spinner is on and the play button stays hidden until the content is
		// ready.
		mProgressBar.setVisibility(View.VISIBLE);
		mPlayButton.setVisibility(View.GONE);
		mPlayButton.setOnClickListener(this);
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 5;
		
		options = new DisplayImageOptions.Builder()
				.decodingOptions(option)
				.showImageOnLoading(R.drawable.image_nomal_loader)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();		
	}

	public void initValue(String type,  final String url, final String thumbnail) {
		// Both the video and the thumbnail fill the frame, so the thumbnail covers the video
		// exactly.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mDisplayView.setLayoutParams(params);
		mThunbnail.setLayoutParams(params);

		// Any type other than "video" is treated as an image, and type must be non-null for equals
		// to be called on it.
		if(type.equals("video")) {
			mDisplayView.setVideoURI(Uri.parse(url));
			// The play button appears only once the player is prepared, so it cannot be tapped
			// before the video is ready.
			mDisplayView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mProgressBar.setVisibility(View.GONE);
					mPlayButton.setVisibility(View.VISIBLE);
				}
			});
			imageLoader.displayImage(thumbnail, mThunbnail, options);
		} else {
			// In image mode the play button stays hidden, because only the prepared listener shows
			// it.
			mDisplayView.setVisibility(View.GONE);
			// The spinner is hidden on success, failure or cancellation, so it goes away once the
			// load ends in any way.
			imageLoader.displayImage(thumbnail, mThunbnail, options, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mProgressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mProgressBar.setVisibility(View.GONE);					
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mProgressBar.setVisibility(View.GONE);
				}});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_play_button :
				mDisplayView.start();
				mThunbnail.setVisibility(View.GONE);
				mPlayButton.setVisibility(View.GONE);
				// Set again on each tap, replacing the previous listener; on completion the
				// thumbnail and play button return.
				mDisplayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mThunbnail.setVisibility(View.VISIBLE);
						mPlayButton.setVisibility(View.VISIBLE);
					}
				});
				break;
		}
	}
}
