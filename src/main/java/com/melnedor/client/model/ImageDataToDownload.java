/*
 * Parameters for one image request. Every field starts at a library default, and ImageUtils
 * overwrites only the id and the size, so whatever a caller does not set keeps its default.
 */
package com.melnedor.client.model;

import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.constants.Constants;

/**
 * Describes a media image to download: id, size in pixels (as strings) and quality. The
 * placeholder and error drawables are -1 when none is shown.
 */
public class ImageDataToDownload {

    private String imageId;
    /**
     * Sizes are kept as strings, and the setters take strings too, so numbers are converted with
     * String.valueOf, as ImageUtils does.
     */
    private String width = String.valueOf(Constants.IMAGE_WIDTH);
    private String height = String.valueOf(Constants.IMAGE_HEIGHT);
    /**
     * There is a getter but no setter, so every instance uses ApiConstants.IMAGES_QUALITY_DEFAULT.
     */
    private int quality = ApiConstants.IMAGES_QUALITY_DEFAULT;
    private int imageDefault = -1;
    private int imageError = -1;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getQuality() {
        return quality;
    }

    public int getImageDefault() {
        return imageDefault;
    }

    public void setImageDefault(int imageDefault) {
        this.imageDefault = imageDefault;
    }

    public int getImageError() {
        return imageError;
    }

    public void setImageError(int imageError) {
        this.imageError = imageError;
    }
}
