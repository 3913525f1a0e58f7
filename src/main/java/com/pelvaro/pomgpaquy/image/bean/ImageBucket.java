package com.pelvaro.pomgpaquy.image.bean;

import android.text.TextUtils;

public class ImageBucket implements Comparable{
	
	/**
	 * 图片数目
	 */
	public int imageCount;
	
	/**
	 * 图片封面绝对路径
	 */
	public String coverPath;

    public String bucketName;

    public int bucketId;

    public long totalSize;  //桶内图片的总大小（字节）

	@Override
	public int compareTo(Object another) {
		// Any object other than an ImageBucket makes this cast throw ClassCastException.
		return compareBucket((ImageBucket)another);
	}

	/**
	 * camera、DCIM 排在前面，名称为空的排在后面，其余按名称字母顺序排序
	 * @param bucket 要比较的相册
	 * @return 比较结果
	 */
	public int compareBucket(ImageBucket bucket) {
		if (TextUtils.isEmpty(this.bucketName)){
			// Two empty names compare equal.
			return bucket != null && TextUtils.isEmpty(bucket.bucketName) ? 0 : 1;
		}
		if (bucket == null || TextUtils.isEmpty(bucket.bucketName)){
			return -1;
		}
		// The camera/DCIM match ignores case, so "Camera" and "dcim" also go first. Two of them
		// compare by name below.
		boolean thisFirst = this.bucketName.equalsIgnoreCase("camera") || this.bucketName.equalsIgnoreCase("DCIM");
		boolean otherFirst = bucket.bucketName.equalsIgnoreCase("camera") || bucket.bucketName.equalsIgnoreCase("DCIM");
		if (thisFirst && !otherFirst){
			return -1;
		}
		if (otherFirst && !thisFirst){
			return 1;
		}
		if ((this.bucketName.equalsIgnoreCase("camera") 
				|| this.bucketName.equalsIgnoreCase("DCIM")) 
				&& bucket.bucketName.matches("\\d*")){
			return  -1;
		}
		if ((bucket.bucketName.equalsIgnoreCase("camera") 
				|| bucket.bucketName.equalsIgnoreCase("DCIM")) 
				&& this.bucketName.matches("\\d*")){
			return  1;
		}
		
		// Otherwise names are compared ignoring case, so "album" comes before "Beach".
		return this.bucketName.compareToIgnoreCase(bucket.bucketName);
	}


	
}
