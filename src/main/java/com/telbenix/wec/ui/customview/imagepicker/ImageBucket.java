/*
 * Groups one album's name, image count and list of images.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import java.util.List;

/**
 * @function 封装相册
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
