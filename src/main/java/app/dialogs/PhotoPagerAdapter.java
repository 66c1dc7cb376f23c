/*
 * Supplies the photo viewer's pager with one full-size zoomable image for each URL in the
 * activity's photoUrls list. Views are recycled, so binding resets each view's zoom and pan and
 * clears the previous picture before loading the new URL.
 */
package app.dialogs;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.fenmemex.tours.PhotoViewerActivity;

public final class PhotoPagerAdapter extends RecyclerView.Adapter {

	public final PhotoViewerActivity activity;

	public PhotoPagerAdapter(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getItemCount() {
		return activity.photoUrls.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PhotoViewHolder vh = (PhotoViewHolder) holder;
		String url = activity.photoUrls.get(position);
		// The scale field and the view's scale are reset together so the next pinch starts from 1.
		vh.photo.scale = 1f;
		vh.photo.setScaleX(1f);
		vh.photo.setScaleY(1f);
		vh.photo.setTranslationX(0f);
		vh.photo.setTranslationY(0f);
		// The tag records which URL this view now shows.
		vh.photo.setTag(url);
		vh.photo.setImageResource(android.R.color.transparent);
		ImageLoader.loadInto(vh.photo, url);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ZoomImageView iv = new ZoomImageView(activity, activity);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new PhotoViewHolder(iv);
	}
}
