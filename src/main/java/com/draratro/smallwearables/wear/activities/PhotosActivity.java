/*
 * Shows a photo gallery on the watch as a grid of pages. Once connected, it shows a loading
 * indicator and requests the photo at the first gallery index, sending the screen size and a
 * forced refresh. The reply carries the first photo's bytes and the total photo count. The adapter
 * turns these into one row per photo: column 0 holds the photo and column 1 its metadata. Only row
 * 0 is given its bytes up front; every other photo fragment is created with null.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.ImageReference;
import android.view.View;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Device;
import com.draratro.smallwearables.common.models.GalleryPhotoDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoRequestDto;
import com.draratro.smallwearables.wear.fragments.GalleryPhotoFragment;
import com.draratro.smallwearables.wear.fragments.GalleryPhotoMetaDataFragment;

public class PhotosActivity extends WearActivity
{
    /**
     * Number of pages the grid keeps built beyond the one on screen, so neighbouring pages exist
     * before they are swiped to.
     */
    private static final int OFF_SCREEN_PAGE_COUNT = 4;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photos);
    }

    @Override
    public void onConnected()
    {
        showActivityIndicator();

        // Ask for the first photo and information about the photo library (the count) first.
        final GalleryPhotoRequestDto requestDto = new GalleryPhotoRequestDto(Constants.Defaults.Photos.FirstGalleryPhotoIndex, Device.getDisplaySize(this));
        // Set only on this first request, the one that also brings back the photo count.
        requestDto.setForceRefresh(true);

        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Photos.Photo, requestDto);
    }

    @Override
    public void onMessageReceivedUi(final String path, final Object data)
    {
        if(Constants.MessagePaths.Photos.Photo.equals(path))
        {
            final GalleryPhotoDataDto photoDataDto = (GalleryPhotoDataDto)data;
            // Replies for any other index are not handled here, so the grid is built once, from
            // the first-photo reply.
            if(photoDataDto.getGalleryIndex() == Constants.Defaults.Photos.FirstGalleryPhotoIndex)
            {
                // Show the first photo and then start pre-loading the others
                hideActivityIndicator();

                final GridViewPager gridViewPager = (GridViewPager)findViewById(R.id.gridViewPager);
                gridViewPager.setAdapter(new PhotosPagerAdapter(getFragmentManager(), photoDataDto));
                gridViewPager.setOffscreenPageCount(OFF_SCREEN_PAGE_COUNT);
                gridViewPager.setVisibility(View.VISIBLE);

                findViewById(R.id.loadingImageView).setVisibility(View.INVISIBLE);
            }
        }
    }

    public class PhotosPagerAdapter extends FragmentGridPagerAdapter
    {
        /**
         * Stays null when the reply reports the photo as not found, so row 0 then gets no
         * preloaded bytes.
         */
        private byte[] firstPhotoData;
        private int photosCount;

        public PhotosPagerAdapter(final FragmentManager fragmentManager, final GalleryPhotoDataDto firstPhotoResponseDto)
        {
            super(fragmentManager);

            photosCount = firstPhotoResponseDto.getTotalGalleryPhotosCount();

            if(!firstPhotoResponseDto.isPhotoNotFound())
                firstPhotoData = firstPhotoResponseDto.getPhotoData();
        }

        @Override
        public Fragment getFragment(final int row, final int column)
        {
            // Example: with 5 photos, (2, 0) gives the photo fragment for row 2 with null bytes
            // and (2, 1) its metadata fragment; only (0, 0) receives firstPhotoData.
            return column == 0 ? GalleryPhotoFragment.create(row, row == 0 ? firstPhotoData : null) : GalleryPhotoMetaDataFragment.create(row);
        }

        @Override
        public ImageReference getBackground(final int row, final int column)
        {
            return null;
        }

        @Override
        public int getRowCount()
        {
            // A count of zero or less still yields one row, so the grid is never empty; that row
            // has a single column holding the photo fragment for row 0.
            return photosCount > 0 ? photosCount : 1;
        }

        @Override
        public int getColumnCount(final int row)
        {
            return photosCount > 0 ? 2 : 1;
        }
    }
}
