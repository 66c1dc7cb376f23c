package app.dialogs;

/**
 * Keeps a typed reference to the zoom view it wraps.
 */
public final class PhotoViewHolder extends v0.e1_2 {

	public final ZoomImageView photo;

	public PhotoViewHolder(ZoomImageView photo) {
		super(photo);
		this.photo = photo;
	}
}
