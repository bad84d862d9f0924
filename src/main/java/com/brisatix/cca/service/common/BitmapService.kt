/*
 * Decodes an image resource at reduced size: a bounds-only decode reads its dimensions,
 * calculateInSampleSize picks a power-of-two sample factor from them, and a second decode with
 * that factor returns the smaller bitmap.
 */
package com.brisatix.cca.service.common

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapService {

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth : Int, reqHeight : Int) : Int {
        val (height, width) = options.run { outHeight to outWidth }

        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Doubles only while both halved sides stay at or above the request, e.g. 2000x1000
            // for 300x300: halves are 1000x500; 500/1 passes, 500/2=250 fails, so the result is 2.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth){
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
        return BitmapFactory.Options().run {
            inJustDecodeBounds = true
            BitmapFactory.decodeResource(res, resId, this)
            inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
            inJustDecodeBounds = false
            BitmapFactory.decodeResource(res, resId, this)
        }
    }
}
