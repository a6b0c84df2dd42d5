/*
 * Crops a bitmap to a square and masks it to a circle with transparent corners, returning a new
 * ARGB_8888 bitmap and leaving the input as it was. Tall images keep their top square and wide
 * ones their horizontal middle.
 */
package com.zaltatro.game.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {
 public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundPx;  
        float left,top,right,bottom,dstLeft,dstTop,dstRight,dstBottom;  
        // Tall or square input keeps the top square, since top stays 0 and only the height is cut
        // to the width.
        if (width <= height) {  
            // A radius of half the side turns the rounded rect into a circle; the division is
            // integer, so a 101 pixel side gets radius 50.
            roundPx = width / 2;  
            top = 0;  
            bottom = width;  
            left = 0;  
            right = width;  
            height = width;  
            dstLeft = 0;  
            dstTop = 0;  
            dstRight = width;  
            dstBottom = width;  
        } else {  
            roundPx = height / 2;  
            // Integer division: for a 201x100 input, clip is 50, so src spans x 50 to 151 and its
            // 101 columns are scaled into the 100 pixel destination.
            float clip = (width - height) / 2;  
            left = clip;  
            right = width - clip;  
            top = 0;  
            bottom = height;  
            width = height;  
            dstLeft = 0;  
            dstTop = 0;  
            dstRight = height;  
            dstBottom = height;  
        }  
         
        Bitmap output = Bitmap.createBitmap(width,  
                height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
   
        final Paint paint = new Paint();  
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
        final Rect dst = new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom);  
        final RectF rectF = new RectF(dst);  
   
        paint.setAntiAlias(true);// 设置画笔无锯齿  
   
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas  
        paint.setColor(Color.WHITE);  
           
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。  
           
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式  
        canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形      
           
        return output;  
    }  
}
