package com.draratro.smallwearables.wear.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Device;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.PhotoThumbnail;
import com.draratro.smallwearables.common.models.PhotoDataDto;
import com.draratro.smallwearables.common.models.PhotoRequestDto;

import java.lang.ref.SoftReference;

/**
 * Shows one photo, either from preloaded bytes when the view is created or from a "/Photos/Photo"
 * reply once connected. This base class matches replies by URL; subclasses override the protected
 * hooks.
 */
public class PhotoFragment extends WearFragment {

    private final static String PHOTO_URL = "photoUrl";
    private ImageView imageView;
    /**
     * Held softly, so this field alone does not keep the bitmap alive; cleanup must cope with a
     * cleared reference.
     */
    private SoftReference<Bitmap> displayedBitmap;

    /**
     * Creates a new instance of the photo fragment
     *
     * @param url the photo url
     * @return the photo fragment
     */
    public static PhotoFragment create(String url) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PHOTO_URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates the photo fragment
     *
     * @param inflater           The inflater to create the view with
     * @param container          The view container
     * @param savedInstanceState The previously saved fragment state (unused)
     * @return The view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        this.imageView = (ImageView) view.findViewById(R.id.imageView);
        if (usePreloadedPhotoData()) {
            // Releases any bitmap left from an earlier view before a new one is set.
            cleanupDisplayedBitmap();
            try {
                byte[] photoData = getPreloadedPhotoData();
                if (photoData != null) {
                    Bitmap photoBitmap = PhotoThumbnail.open(photoData);
                    this.imageView.setImageBitmap(photoBitmap);
                    displayedBitmap = new SoftReference<>(photoBitmap);
                } else {
                    this.imageView.setImageResource(R.drawable.photo_not_found);
                    displayedBitmap = null;
                }
            } catch (Exception ex) {
                // A decode failure is only logged; the image view keeps whatever the layout set.
                Logger.error("Error creating bitmap for display.", ex);
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // After stop the bitmap is recycled and detached; a new image appears only when
        // onCreateView or a later reply sets one.
        cleanupDisplayedBitmap();
    }

    /**
     * Handle when connected
     */
    @Override
    public void onConnected() {
        // Pages that use preloaded data never send a request.
        if (!usePreloadedPhotoData()) {
            showActivityIndicator();
            getCommunicationsHandler().sendMessage(Constants.MessagePaths.Photos.Photo, getPhotoRequestDto());
        }
    }

    /**
     * Callback for when a message is received from the android app.
     *
     * @param path The path of the message
     * @param data The message data, when available
     */
    @Override
    public void onMessageReceivedUi(String path, Object data) {
        // Check for photo data
        if (Constants.MessagePaths.Photos.Photo.equals(path)) {
            // Casting null does not throw; the null check below comes before any use.
            PhotoDataDto photoDataDto = (PhotoDataDto) data;
            if (data != null && isRequestedPhoto(photoDataDto)) {
                hideActivityIndicator();
                // Old bitmap is recycled before the new one is decoded and set.
                cleanupDisplayedBitmap();
                try {
                    if (photoDataDto.isPhotoNotFound()) {
                        this.imageView.setImageResource(R.drawable.photo_not_found);
                        displayedBitmap = null;
                    } else {
                        Bitmap photoBitmap = PhotoThumbnail.open(photoDataDto.getPhotoData());
                        this.imageView.setImageBitmap(photoBitmap);
                        displayedBitmap = new SoftReference<>(photoBitmap);
                    }
                } catch (Exception ex) {
                    Logger.error("Error creating bitmap for display.", ex);
                }
            }
        }
    }

    /**
     * Cleans up the displayed photo thumbnail
     */
    private void cleanupDisplayedBitmap() {
        // Exceptions are logged, not thrown, so onStop and view setup still finish.
        try {
            if (displayedBitmap != null && displayedBitmap.get() != null) {
                if (imageView != null) {
                    // Detached from the view first so the view never draws a recycled bitmap.
                    imageView.setImageBitmap(null);
                }
                if (!displayedBitmap.get().isRecycled()) {
                    displayedBitmap.get().recycle();
                }
                displayedBitmap = null;
            }
        } catch (Exception ex) {
            Logger.error("Error cleaning up displayed bitmap.", ex);
        }
    }

    /**
     * Returns the requested photo URL
     *
     * @return the requested photo URL
     */
    protected String getPhotoUrl() {
        return getArguments().getString(PHOTO_URL);
    }

    /**
     * Returns a value indicating whether the preloaded photo should be used.
     *
     * @return a value indicating whether the preloaded photo should be used.
     */
    protected boolean usePreloadedPhotoData() {
        // The base page always requests its photo by URL.
        return false;
    }

    /**
     * The preloaded photo
     *
     * @return the preloaded photo
     */
    protected byte[] getPreloadedPhotoData() {
        return null;
    }

    /**
     * Returns the photo request DTO
     *
     * @return the photo request DTO
     */
    protected PhotoRequestDto getPhotoRequestDto() {
        return new PhotoRequestDto(getPhotoUrl(), Device.getDisplaySize(getActivity()));
    }

    /**
     * Returns a value indicating whether the current photo DTO is the requested photo.
     *
     * @param photoDataDto the photo DTO to check against
     * @return a value indicating whether the current photo DTO is the requested photo.
     */
    protected boolean isRequestedPhoto(PhotoDataDto photoDataDto) {
        // Exact string match; replies for other URLs are ignored.
        return photoDataDto.getUrl().equals(getPhotoUrl());
    }
}
