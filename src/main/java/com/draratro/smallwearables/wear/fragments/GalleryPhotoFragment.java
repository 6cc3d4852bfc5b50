/*
 * Shows one gallery photo picked by its index rather than by URL, by overriding the hooks that the
 * base photo fragment calls. The base fragment asks these overrides whether to draw bytes handed
 * over at creation, what request to send once connected, and which reply belongs to this page.
 * Only the page whose index equals the configured first gallery index draws preloaded bytes and
 * sends no request. Every other index asks the phone for its photo, sized to this display.
 */
package com.draratro.smallwearables.wear.fragments;

import android.os.Bundle;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Device;
import com.draratro.smallwearables.common.models.GalleryPhotoDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoRequestDto;
import com.draratro.smallwearables.common.models.PhotoDataDto;
import com.draratro.smallwearables.common.models.PhotoRequestDto;

public class GalleryPhotoFragment extends PhotoFragment {

    private final static String PHOTO_INDEX = "photoIndex";
    private final static String PRE_LOADED_PHOTO = "preloadedPhoto";

    /**
     * Creates a new instance of the photo fragment
     *
     * @param photoIndex         the photo index
     * @param preloadedPhotoData the preloaded photo data, or null
     * @return the photo fragment
     */
    public static GalleryPhotoFragment create(int photoIndex, byte[] preloadedPhotoData) {
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PHOTO_INDEX, photoIndex);
        // Bytes are stored only when given. A missing key later reads back as null, and the base
        // fragment then shows the not-found image for the first index.
        if (preloadedPhotoData != null) {
            arguments.putSerializable(PRE_LOADED_PHOTO, preloadedPhotoData);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the requested photo index
     *
     * @return the requested photo index
     */
    private int getPhotoIndex() {
        return getArguments().getInt(PHOTO_INDEX, 0);
    }

    @Override
    protected boolean usePreloadedPhotoData() {
        // For the first index the base fragment decodes the preloaded bytes in onCreateView and
        // skips the request in onConnected.
        return getPhotoIndex() == Constants.Defaults.Photos.FirstGalleryPhotoIndex;
    }

    @Override
    public byte[] getPreloadedPhotoData() {
        return (byte[]) getArguments().getSerializable(PRE_LOADED_PHOTO);
    }

    @Override
    protected PhotoRequestDto getPhotoRequestDto() {
        return new GalleryPhotoRequestDto(getPhotoIndex(), Device.getDisplaySize(getActivity()));
    }

    @Override
    protected boolean isRequestedPhoto(PhotoDataDto photoDataDto) {
        boolean result = false;
        // Replies of another DTO type, or for another gallery index, are ignored, so pages sharing
        // the message path each keep only their own photo.
        if (photoDataDto instanceof GalleryPhotoDataDto) {
            GalleryPhotoDataDto galleryPhotoDataDto = (GalleryPhotoDataDto) photoDataDto;
            if (galleryPhotoDataDto.getGalleryIndex() == getPhotoIndex()) {
                result = true;
            }
        }
        return result;
    }
}
