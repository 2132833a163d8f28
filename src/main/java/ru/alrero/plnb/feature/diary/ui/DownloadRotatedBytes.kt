package ru.alrero.plnb.feature.diary.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import okhttp3.Request

/**
 * Скачивает изображение по URL, поворачивает на [degrees] градусов и возвращает JPEG-байты.
 * Вызывать только из корутины (suspend-функция). Возвращает null, если тело ответа пустое
 * или изображение не удалось декодировать.
 */
suspend fun DiaryViewModel.downloadRotatedBytes(fullUrl: String, degrees: Int): ByteArray? {
    val req  = Request.Builder().url(fullUrl).build()
    val body = httpClient.newCall(req).execute().body ?: return null
    val raw  = body.bytes()
    // Data that cannot be decoded returns null rather than throwing.
    val src  = BitmapFactory.decodeByteArray(raw, 0, raw.size) ?: return null
    val m    = Matrix().apply { postRotate(degrees.toFloat()) }
    // The rotated bitmap gets new bounds, so 90 degrees on a 400x300 image gives 300x400.
    val rot  = Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    val out  = ByteArrayOutputStream()
    // JPEG at quality 85 of 100. Any transparency is dropped.
    rot.compress(Bitmap.CompressFormat.JPEG, 85, out)
    rot.recycle(); src.recycle()
    return out.toByteArray()
}
