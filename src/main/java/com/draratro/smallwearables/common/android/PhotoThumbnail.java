/*
 * Turns an image from a local file or an http/https URL into JPEG bytes of exactly width by height
 * that fit in maxSizeInBytes. create decodes the source, with loadBitmap subsampling large files.
 * resizeAndCrop then center-crops it to the target aspect ratio and scales it, and compress lowers
 * the JPEG quality until the bytes fit. Each step recycles the bitmap it replaces. open decodes
 * such bytes back into a Bitmap.
 */
package com.draratro.smallwearables.common.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PhotoThumbnail
{
    public static byte[] create(String path, int width, int height,
                                int maxSizeInBytes) throws IOException
    {
        Bitmap bitmap;
        // The check ignores case and matches anywhere in the path; every other path is read as a
        // local file.
        if (path.toLowerCase().contains("http://") ||
                path.toLowerCase().contains("https://"))
        {
            InputStream in = null;
            try
            {
                URL url = new URL(path);
                URLConnection urlConnection = url.openConnection();
                in = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            }
            finally
            {
                if (in != null)
                {
                    in.close();
                }
            }
        }
        else
        {
            bitmap = loadBitmap(path);
        }

        // Both decode paths return null rather than throwing when the data is not an image.
        if (bitmap == null)
        {
            throw new IOException("Could not decode an image from: " + path);
        }

        // resize and crop
        Bitmap cropped = resizeAndCrop(bitmap, width, height);
        // resizeAndCrop has already recycled its input if it made a new bitmap, so these checks
        // avoid recycling it twice or freeing the result.
        if (bitmap != cropped && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }

        byte[] bytes = compress(cropped, maxSizeInBytes);
        if (!cropped.isRecycled())
        {
            cropped.recycle();
        }

        return bytes;
    }

    /**
     * Loads a bitmap from a file.
     *
     * @param path Path of bitmap
     * @return Bitmap
     * @throws IOException
     */
    private static Bitmap loadBitmap(String path)
            throws IOException
    {
        InputStream in = null;

        try
        {
            in = new FileInputStream(path);
            // decode image size only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            // With inJustDecodeBounds set, this decode fills outWidth and outHeight without
            // allocating pixels, but it still consumes the stream.
            BitmapFactory.decodeStream(in, null, options);

            // resizing down large photos
            if (options.outWidth >= 1500 || options.outHeight > 1500)
            {
                int largestSize = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
                if (largestSize <= 3500)
                {
                    options.inSampleSize = 2;
                }
                else if (largestSize <= 7000)
                {
                    options.inSampleSize = 4;
                }
                else
                {
                    options.inSampleSize = 6;
                }
            }

            // The stream is reopened for the real decode, and the finally block closes whichever
            // stream is current.
            in.close();
            in = new FileInputStream(path);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }

    public static Bitmap open(byte[] bytes)
    {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Bitmap resizeAndCrop(Bitmap src, int width, int height)
    {
        int newWidth;
        int newHeight;

        float aspectRatio = (float) src.getWidth() / (float) src.getHeight();
        float newAspectRatio = (float) width / (float) height;

        // A source wider than the target keeps its full height and is trimmed left and right;
        // otherwise it keeps its full width.
        if (aspectRatio > newAspectRatio)
        {
            newHeight = src.getHeight();
            newWidth = (int) (newHeight * aspectRatio);
        }
        else
        {
            newWidth = src.getWidth();
            newHeight = (int) (newWidth / aspectRatio);
        }

        // get the largest possible crop area that's the requested size
        int highestWidth;
        int highestHeight;
        // Example: 4000x3000 to 320x320 takes the first branch, giving a 3000x3000 crop at offsetX
        // (4000-3000)/2 = 500 and offsetY 0, which is then scaled to 320x320.
        if (aspectRatio > newAspectRatio)
        {
            highestHeight = newHeight;
            highestWidth = (int) (newHeight * newAspectRatio);
        }
        else
        {
            highestWidth = newWidth;
            highestHeight = (int) (newWidth / newAspectRatio);
        }

        int offsetX = (int) (((float) newWidth - highestWidth) / 2);
        int offsetY = (int) (((float) newHeight - highestHeight) / 2);

        // crop
        Bitmap cropped = Bitmap.createBitmap(src, offsetX, offsetY, highestWidth, highestHeight);
        // If createBitmap returned the source itself, it stays alive as the crop and is freed
        // after scaling.
        if (src != cropped && !src.isRecycled())
        {
            src.recycle();
        }

        // resize
        Bitmap resized = Bitmap.createScaledBitmap(cropped, width, height, false);
        if (cropped != resized && !cropped.isRecycled())
        {
            cropped.recycle();
        }

        return resized;
    }


    private static byte[] compress(Bitmap bitmap, int maxSizeInBytes) throws IOException
    {
        // try compressing with decreasing quality (starting with 75)
        // until it fits in maxSizeInBytes (fail if it never does)
        int stepSize = 10;
        int quality = 75;

        // Tries quality 75, 65, 55, 45, 35 and 25; the step to 15 ends the loop.
        while (quality > 20)
        {
            ByteArrayOutputStream outputStream = null;
            try
            {
                outputStream = new ByteArrayOutputStream();

                if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream))
                {
                    byte[] bytes = outputStream.toByteArray();
                    if (bytes.length <= maxSizeInBytes)
                    {
                        return bytes;
                    }
                }
                else
                {
                    // A failed encode aborts instead of retrying at a lower quality.
                    throw new RuntimeException("Error compressing bitmap.");
                }
            }
            finally
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }

            quality -= stepSize;
        }

        // Reached when even quality 25 is too large; this exception is unchecked, unlike the
        // IOException that create declares.
        throw new RuntimeException("Could not compress image into requested size.");
    }
}
