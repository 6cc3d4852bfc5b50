/*
 * Serves photos and photo details to the wearable. On the Photo path, a gallery request is
 * resolved by index into the image list that PhotoGallery builds from the folders and sort type in
 * Preferences. Any other photo request is treated as a URL. Either way, the reply is a thumbnail
 * capped at the maximum byte size. On the PhotoMetaData path only gallery requests are accepted.
 * That reply carries file name, size, EXIF date, dimensions and a geocoded location, each
 * defaulting to a not-available string. Each reply goes out on the path its request arrived on.
 */
package com.draratro.smallwearables.mobile.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.StringUtils;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.PhotoGallery;
import com.draratro.smallwearables.common.android.PhotoThumbnail;
import com.draratro.smallwearables.common.models.GalleryPhotoDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoMetaDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoRequestDto;
import com.draratro.smallwearables.common.models.PhotoDataDto;
import com.draratro.smallwearables.common.models.PhotoRequestDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PhotosService extends WearService {
    @Override
    public String getPath() {
        return Constants.MessagePaths.Photos.Base;
    }
    
    @Override
    public void handleMessage(MessageContext messageContext) {
        // The runtime subtype of the payload picks the lookup: a gallery request addresses a photo
        // by index, and any other request addresses it by URL.
        if (Constants.MessagePaths.Photos.Photo.equals(messageContext.getPath())) {
            PhotoRequestDto photoRequest = (PhotoRequestDto)messageContext.getData();
            
            if (photoRequest instanceof GalleryPhotoRequestDto) {
                GalleryPhotoRequestDto galleryPhotoRequest = (GalleryPhotoRequestDto)photoRequest;
                sendPhoto(messageContext, galleryPhotoRequest.getForceRefresh(), galleryPhotoRequest.getGalleryIndex(), galleryPhotoRequest.getWidth(), galleryPhotoRequest.getHeight());
            } else {
                sendPhoto(messageContext, photoRequest.getUrl(), photoRequest.getWidth(), photoRequest.getHeight());
            }
        } else if (Constants.MessagePaths.Photos.PhotoMetaData.equals(messageContext.getPath())) {
            PhotoRequestDto photoRequest = (PhotoRequestDto)messageContext.getData();
            
            if (photoRequest instanceof GalleryPhotoRequestDto) {
                GalleryPhotoRequestDto galleryPhotoRequest = (GalleryPhotoRequestDto)photoRequest;
                sendGalleryPhotoMetaData(messageContext, galleryPhotoRequest.getGalleryIndex());
            } else {
                // A non-gallery metadata request throws instead of replying, so the wearable
                // receives no message for it.
                throw new UnsupportedOperationException("Photo Meta Data requests are currently only supported on gallery photos");
            }
        }
    }
    
    /**
     * The total count is sent even when the photo is missing, so the wearable can bound its index.
     * For example, with 5 paths and index 5 the reply carries a count of 5 with photoNotFound set.
     * forceRefresh goes to PhotoGallery here, while metadata lookups always pass false.
     */
    private void sendPhoto(MessageContext messageContext, boolean forceRefresh, int galleryIndex, int width, int height) {
        Preferences.load(messageContext.getServiceContext());
        GalleryPhotoDataDto galleryPhotoData = new GalleryPhotoDataDto(galleryIndex);
        List<String> paths = PhotoGallery.getImagePaths(Preferences.Photos.getFolders(), Preferences.Photos.getSortType(), forceRefresh);
        galleryPhotoData.setTotalGalleryPhotosCount(paths != null ? paths.size() : 0);
        
        // Valid indexes run from 0 to size minus 1, and a null list counts as 0 photos.
        if (paths == null || paths.size() == 0 || galleryIndex < 0 || galleryIndex >= paths.size()) {
            galleryPhotoData.setPhotoNotFound(true);            
        } else {
            try {
                byte[] photoData = PhotoThumbnail.create(paths.get(galleryIndex), width, height, Constants.Defaults.Photos.MaxPhotoSizeBytes);
                galleryPhotoData.setPhotoData(photoData);
            } catch (IOException ex) {
                // Thumbnail read failures are rethrown unchecked, so no reply is sent for that
                // request; the URL variant behaves the same way.
                throw new RuntimeException(ex);
            }
        }
        
        sendMessage(messageContext, Constants.MessagePaths.Photos.Photo, galleryPhotoData);
    }

    private void sendPhoto(MessageContext messageContext, String photoUrl, int width, int height) {
        try {            
            byte[] photoData = PhotoThumbnail.create(photoUrl, width, height, Constants.Defaults.Photos.MaxPhotoSizeBytes);
            PhotoDataDto photoDataDto = new PhotoDataDto(photoUrl);
            photoDataDto.setPhotoData(photoData);
            sendMessage(messageContext, Constants.MessagePaths.Photos.Photo, photoDataDto);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private void sendGalleryPhotoMetaData(MessageContext messageContext, int galleryIndex) {
        Context context = messageContext.getServiceContext();        
        Preferences.load(context);        
        GalleryPhotoMetaDataDto galleryPhotoMetaData = new GalleryPhotoMetaDataDto(galleryIndex);        
        List<String> paths = PhotoGallery.getImagePaths(Preferences.Photos.getFolders(), Preferences.Photos.getSortType(), false);
        
        // Every field starts as the localized not-available text, and each later step overwrites
        // only what it manages to read.
        String NA = context.getString(R.string.photos_meta_data_not_available);
        galleryPhotoMetaData.setFileName(NA);
        galleryPhotoMetaData.setDate(NA);
        galleryPhotoMetaData.setDimensions(NA);
        galleryPhotoMetaData.setLocation(NA);
        galleryPhotoMetaData.setFileSize(NA);
        
        // As with photos, an index outside the listing (or no listing) still gets a reply, with
        // every field not-available.
        if (paths == null || galleryIndex < 0 || galleryIndex >= paths.size()) {
            sendMessage(messageContext, Constants.MessagePaths.Photos.PhotoMetaData, galleryPhotoMetaData);
            return;
        }
        
        String path = paths.get(galleryIndex);
        
        try {
            // Name and size come from the file itself. If that fails, the full path stands in as
            // the name and the size stays not available.
            File file = new File(path);
            galleryPhotoMetaData.setFileName(file.getName());
            galleryPhotoMetaData.setFileSize(formatFileSizeFromByteSize(file.length()));
        } catch (Exception ex) {
            galleryPhotoMetaData.setFileName(path);
            Logger.error("Could not get filename for photo: " + path, ex);
        }
        
        try {            
            ExifInterface exif = new ExifInterface(path);
            String dateRaw = exif.getAttribute(ExifInterface.TAG_DATETIME);
            
            if (!StringUtils.isNullOrWhiteSpace(dateRaw)) {
                try {
                    // The EXIF date is parsed with the EXIF pattern resource and re-rendered with
                    // the display pattern in the default locale; if parsing fails, the raw EXIF
                    // string is shown unchanged.
                    SimpleDateFormat inputFormat = new SimpleDateFormat(context.getString(R.string.photos_date_format_exif), Locale.getDefault());
                    SimpleDateFormat outputFormat = new SimpleDateFormat(context.getString(R.string.photos_date_format_display), Locale.getDefault());
                    galleryPhotoMetaData.setDate(outputFormat.format(inputFormat.parse(dateRaw)));
                } catch (Exception ex) {
                    galleryPhotoMetaData.setDate(dateRaw);          
                }
            }
            
            // -1 marks a missing tag, and dimensions are filled only when both values are
            // positive, for example 4000 and 3000 give "4000x3000".
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
            
            if (width > 0 && height > 0) {
                galleryPhotoMetaData.setDimensions(width + "x" + height);
            }
            
            float[] latLong = new float[2];
            
            // The geocoder is consulted only when EXIF holds coordinates, and it returns at most
            // one address; any exception during the lookup leaves the location not available.
            if (exif.getLatLong(latLong)) {                                
                try {
                    Geocoder geocoder = new Geocoder(messageContext.getServiceContext(), Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latLong[0], latLong[1], 1);
                    
                    if (addresses != null && addresses.size() > 0) {                        
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        // Whichever of the two is known is shown; with neither, the location stays
                        // not-available.
                        if (city != null || state != null) {
                            // Both parts give "city, state"; if only one is known, it is shown
                            // alone.
                            galleryPhotoMetaData.setLocation(city == null ? state : state == null ? city : city + ", " + state);
                        }
                    }
                } catch (Exception ex) {
                    //Ignore
                }
            }
        } catch (Exception ex) {
            // If the EXIF data cannot be opened or read, the error is logged and the reply still
            // goes out with whatever was filled in.
            Logger.error("Could not get meta data for photo: " + path, ex);
        }
        
        sendMessage(messageContext, Constants.MessagePaths.Photos.PhotoMetaData, galleryPhotoMetaData);
    }
    
    /**
     * Uses decimal units of 1000. The exponent is the integer part of the base-1000 logarithm and
     * picks the prefix letter: for 1,500,000 bytes it is 2, giving "M" and "1.5 MB" (String.format
     * uses the default locale's decimal separator). Values below 1000, including 0 and negatives,
     * come back as plain bytes.
     */
    public static String formatFileSizeFromByteSize(long bytes) {
        int unit = 1000;
        
        if (bytes < unit) {
            return bytes + " B";
        }
        
        int exp = (int)(Math.log(bytes) / Math.log(unit));
        String pre = "" + "KMGTPE".charAt(exp-1);
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
