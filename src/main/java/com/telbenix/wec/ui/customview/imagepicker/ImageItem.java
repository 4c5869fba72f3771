/*
 * One image's id, thumbnail path, full path and selection flag; Serializable so lists of it fit in
 * a Bundle.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import java.io.Serializable;

/**
 * @function 封装图片类
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
