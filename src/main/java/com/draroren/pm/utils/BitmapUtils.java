package com.draroren.pm.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
	/**
	 * Only the path part of the URI is used, so it must name a local file. If the EXIF orientation
	 * needs turning, the rotated image is written back over that file.
	 */
	public Bitmap resetBitmapFromUri(Uri uri, Bitmap bitmap)
	{
		String path = uri.getPath();
		int angle = getRotationDegrees(path);

		if (angle != 0)
		{
			bitmap = rotateBitmap(bitmap, angle, path);
		}

		return bitmap;
	}

	public Bitmap resetBitmapFromPath(String path, Bitmap bitmap)
	{
		int angle = getRotationDegrees(path);

		if (angle != 0)
		{
			bitmap = rotateBitmap(bitmap, angle, path);
		}

		return bitmap;
	}

	@SuppressLint("InlinedApi")
	private int getRotationDegrees(String path)
	{
		// Only the three pure rotations map to degrees. Mirrored orientations, a missing tag or an
		// unreadable file all give 0.
		int degree = 0;

		try
		{
			final ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
			{
				degree = 90;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_270:
			{
				degree = 270;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_180:
			{
				degree = 180;
				break;
			}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return degree;
	}

	private Bitmap rotateBitmap(Bitmap bitmap, int degree, String fileName)
	{
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());
		Bitmap tmp = null;

		try
		{
			tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError e)
		{
			matrix.postScale(0.5f, 0.5f);
			tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		// createBitmap may return the source itself, e.g. for a zero rotation, and then it must
		// not be recycled. Otherwise the caller's bitmap is recycled and must not be used
		// afterwards.
		if (bitmap != tmp)
		{
			bitmap.recycle();
			bitmap = tmp;
		}

		// Overwrites the source file as JPEG at quality 100, so its pixels match the new
		// orientation.
		if (fileName != null)
		{
			FileOutputStream os = null;

			try
			{
				os = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (os != null)
				{
					try
					{
						os.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}
	
    public Bitmap getBitmapFromFile(String pathName,int maxSideLen,int px)
    {
    	BitmapFactory.Options opts = null;
    	
    	Bitmap bm = null;
    	
    	File file = new File(pathName);
    	
    	if(file != null && file.exists())
    	{
    		// With a non-positive limit, opts stays null and the file is decoded at full size.
    		if(maxSideLen > 0 && px > 0)
    		{
    			// 为保存图片缩放根据宽高比计算出合适的采样大小	
    			opts = new BitmapFactory.Options();
    		    // This pass only reads the dimensions into opts and allocates no pixels.
    		    // inJustDecodeBounds must be false again before the real decode, or that decode
    		    // returns no bitmap.
    		    opts.inJustDecodeBounds = true;
    		    BitmapFactory.decodeFile(pathName, opts);
    			// E.g. maxSideLen 1000 and px 800 give minSideLength 800 and a cap of 800,000
    			// pixels.
    			int minSideLength = Math.min(maxSideLen, px);
	    		Log.i("ResetBitmap","minSideLength---------->"+minSideLength);
	    		opts.inSampleSize = computeSampleSize(opts, minSideLength,
						maxSideLen*px);
	    		Log.i("ResetBitmap","opts.inSampleSize---------->"+opts.inSampleSize);
	    		opts.inJustDecodeBounds = false;
	    		opts.inInputShareable = true;
	    		opts.inPurgeable = true;
    		}
    		
	    	// 将采样好的图片load进java
	    	try
	    	{
	    		bm = BitmapFactory.decodeFile(pathName, opts);
	    		if (bm != null)
	    		{
	    			int rotationDegrees = getRotationDegrees(pathName);
	    			// A null fileName leaves the file on disk untouched.
	    			bm = rotateBitmap(bm, rotationDegrees, null);
	    		}
	    	}
	    	catch (OutOfMemoryError e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    	
    	return bm;
    }

    public Bitmap resizeBitmap(Bitmap bitmap,int maxWidth,int maxHeight)
    {
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 按比例缩小图片
		if (width >= maxWidth || height >= maxHeight)
		{
			Bitmap smallBm = null;

			if (width > maxWidth)
			{
				double r = (width * 1.0) / maxWidth;
				height = (int) Math.floor(height / r);
				width = maxWidth;

				smallBm = Bitmap.createScaledBitmap(bitmap, width, height,
						false);
			}
			else
			{
				smallBm = bitmap;
			}

			if (height > maxHeight)
			{
				smallBm = Bitmap.createBitmap(smallBm, 0, 0, width,
						maxHeight);
			}

			bitmap = smallBm;
		}
		
		return bitmap;
    }
    
    
    public Bitmap resizeBitmap(Bitmap bitmap,int maxWidth,int maxHeight,Matrix matrix)
    {
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 按比例缩小图片
		if (width >= maxWidth || height >= maxHeight)
		{
			Bitmap smallBm = null;

			if (width > maxWidth)
			{
				double r = (width * 1.0) / maxWidth;
				height = (int) Math.floor(height / r);
				width = maxWidth;

				smallBm = Bitmap.createScaledBitmap(bitmap, width, height,false);
				// matrix is applied here and on the crop. When neither step runs, the bitmap is
				// returned without it.
				smallBm = Bitmap.createBitmap(smallBm, 0, 0,smallBm.getWidth(),smallBm.getHeight(), matrix, false);
			}
			else
			{
				smallBm = bitmap;
			}

			if (height > maxHeight)
			{
				smallBm = Bitmap.createBitmap(smallBm, 0, 0, width, maxHeight, matrix, true);
			}

			bitmap = smallBm;
		}
		
		return bitmap;
    }
    
    /**
	 * Computes the sample size according to the constraints passed in
	 * parameters. The "maxNumOfPixels" is the max size of the bitmap we want
	 * to get (mainly to avoid OutOfMemory during bitmap creation). This method
	 * returns a sample size to use with the
	 * "BitmapFactory.Options.inSampleSize" in order to save up memory. Setting
	 * the value in the "inSampleSize" tells the decoder to sub-sample the
	 * original bitmap, returning a smaller image to save memory. Sizes up to 8
	 * are rounded up to a power of 2, larger ones to a multiple of 8.
	 * 
	 * @param options
	 *            the options that have already being decoded. These options
	 *            have the size of the original picture, not a sampled one.
	 * @param minSideLength
	 *            the min size in pixels of the smallest side of the generated
	 *            bitmap. If this param is set to -1, no constraint is set on
	 *            the small size of the image.
	 * @param maxNumOfPixels
	 *            the max size in pixels of the generated bitmap.
	 * @return the sample size value to use when decoding the picture.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels)
	{
		int initialSize = calculateBaseSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// E.g. an initial size of 3 becomes 4, 8 stays 8, 9 becomes 16 and 17 becomes 24.
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Computes the unrounded sample size according to the constraints passed
	 * in parameters. The "maxNumOfPixels" is the max size of the bitmap we
	 * want to get (mainly to avoid OutOfMemory during bitmap creation).
	 * 
	 * @param options
	 *            the options that have already being decoded. These options
	 *            have the size of the original picture, not a sampled one.
	 * @param minSideLength
	 *            the min size in pixels of the smallest side of the generated
	 *            bitmap. If this param is set to -1, no constraint is set on
	 *            the small size of the image.
	 * @param maxNumOfPixels
	 *            the max size in pixels of the generated bitmap.
	 * @return the sample size value before rounding.
	 */
	private static int calculateBaseSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: 4000x3000 with maxNumOfPixels 1,000,000 gives lowerBound ceil(sqrt(12)) = 4.
		// minSideLength 500 gives upperBound min(8, 6) = 6, which is returned. If upperBound falls
		// below lowerBound, the pixel cap wins.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt((w * h) / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}
	
	/**
	 * 将bitmap转换为二进制数组
	 */
	public byte[] getByteBufferByBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		// JPEG at quality 94, so any alpha channel is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 94, byteBuffer);
		return byteBuffer.toByteArray();
	}
}
