package com.draratro.smallwearables.wear.fragments;

import android.os.Bundle;
import android.support.wearable.view.CardFrame;
import android.support.wearable.view.CardScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.GalleryPhotoMetaDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoRequestDto;
import com.draratro.smallwearables.wear.controls.ActivityIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows file name, date, location, dimensions and file size for one gallery photo, requested by
 * index once connected.
 */
public class GalleryPhotoMetaDataFragment extends WearFragment {

    private final static String PHOTO_INDEX = "photoIndex";
    private CardScrollView cardScrollView;
    private LinearLayout contentView;

    /**
     * Creates a new instance of the photo meta data fragment
     *
     * @param photoIndex the photo index
     * @return the photo meta data fragment
     */
    public static GalleryPhotoMetaDataFragment create(int photoIndex) {
        GalleryPhotoMetaDataFragment fragment = new GalleryPhotoMetaDataFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PHOTO_INDEX, photoIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates the photo meta data view
     *
     * @param inflater           The inflater to create the view with
     * @param container          The view container
     * @param savedInstanceState The previously saved fragment state (unused)
     * @return The view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_meta_data, container, false);
        this.cardScrollView = (CardScrollView) view.findViewById(R.id.cardScrollView);
        CardFrame cardFrame = (CardFrame) cardScrollView.findViewById(R.id.cardFrame);
        cardFrame.setExpansionEnabled(true);
        cardFrame.setExpansionFactor(100);
        // Lets the card grow downward so long metadata text fits.
        cardFrame.setExpansionDirection(CardFrame.EXPAND_DOWN);
        this.contentView = (LinearLayout) cardScrollView.findViewById(R.id.contentView);
        return view;
    }

    @Override
    public void onConnected() {
        showActivityIndicator();
        // Unlike the photo request, no display size is sent, since only metadata is asked for.
        GalleryPhotoRequestDto galleryPhotoRequestDto = new GalleryPhotoRequestDto(getPhotoIndex());
        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Photos.PhotoMetaData, galleryPhotoRequestDto);
    }

    /**
     * Callback for when a message is received from the android app.
     *
     * @param path The path of the message
     * @param data The message data, when available
     */
    @Override
    public void onMessageReceivedUi(String path, Object data) {
        // Check for photo meta data
        if (Constants.MessagePaths.Photos.PhotoMetaData.equals(path)) {
            // The cast assumes every message on this path carries a GalleryPhotoMetaDataDto; a
            // null payload throws on the next line.
            GalleryPhotoMetaDataDto galleryPhotoMetaDataDto = (GalleryPhotoMetaDataDto) data;
            // Replies for other indexes are ignored and leave the indicator showing.
            if (galleryPhotoMetaDataDto.getGalleryIndex() == getPhotoIndex()) {
                hideActivityIndicator();
                ((TextView) cardScrollView.findViewById(R.id.fileNameTextView)).setText(galleryPhotoMetaDataDto.getFileName());
                ((TextView) cardScrollView.findViewById(R.id.dateTextView)).setText(galleryPhotoMetaDataDto.getDate());
                ((TextView) cardScrollView.findViewById(R.id.locationTextView)).setText(galleryPhotoMetaDataDto.getLocation());
                ((TextView) cardScrollView.findViewById(R.id.dimensionsTextView)).setText(galleryPhotoMetaDataDto.getDimensions());
                ((TextView) cardScrollView.findViewById(R.id.fileSizeTextView)).setText(galleryPhotoMetaDataDto.getFileSize());
            }
        }
    }

    /**
     * Returns the requested photo index
     *
     * @return the requested photo index
     */
    public int getPhotoIndex() {
        return getArguments().getInt(PHOTO_INDEX, 0);
    }

    /**
     * Displays the activity indicator if available.
     */
    @Override
    protected void showActivityIndicator() {
        // Only contentView is searched, so this and hideActivityIndicator must run after
        // onCreateView has set it.
        List<ActivityIndicator> activityIndicators = findActivityIndicators(null, this.contentView);
        for (ActivityIndicator activityIndicator : activityIndicators) {
            activityIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the activity indicator if available.
     */
    @Override
    protected void hideActivityIndicator() {
        List<ActivityIndicator> activityIndicators = findActivityIndicators(null, this.contentView);
        for (ActivityIndicator activityIndicator : activityIndicators) {
            activityIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Traverses all of the view groups and returns all of the activity
     * indicators.
     *
     * @param activityIndicators the activity indicators
     * @param viewGroup          the view group to search for activity indicators
     * @return the activity indicators
     */
    private List<ActivityIndicator> findActivityIndicators(List<ActivityIndicator> activityIndicators, ViewGroup viewGroup) {
        // Callers pass null at the top level; recursive calls share one list so indicators from
        // nested groups add up.
        if (activityIndicators == null) {
            activityIndicators = new ArrayList<>();
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // An ActivityIndicator's own children are not searched, even when it is a ViewGroup.
            if (child instanceof ActivityIndicator) {
                activityIndicators.add((ActivityIndicator) child);
            } else if (child instanceof ViewGroup) {
                findActivityIndicators(activityIndicators, (ViewGroup) child);
            }
        }
        return activityIndicators;
    }
}
