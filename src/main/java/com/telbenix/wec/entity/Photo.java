package com.telbenix.wec.entity;

import java.io.Serializable;

/**
 * 图片浏览中的一张图片
 */
public class Photo implements Serializable {
}
