/*
 * Recycler holder that keeps a typed reference to its zoomable image, which is also its item view.
 */
package app.dialogs;

import androidx.recyclerview.widget.RecyclerView;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {

	public final ZoomImageView photo;

	public PhotoViewHolder(ZoomImageView photo) {
		super(photo);
		this.photo = photo;
	}
}
