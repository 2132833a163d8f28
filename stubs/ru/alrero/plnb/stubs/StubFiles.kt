package ru.alrero.plnb.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

// Multipart bodies, photo rotation and the PDF export.

internal class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

/** Splits a multipart/form-data body at its boundary lines and reads each part's headers. */
internal fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delimiter, 0)
    if (pos < 0) throw ApiError(400, "multipart boundary not found")
    pos += delimiter.size
    while (pos + 1 < body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
        pos += 2 // CRLF after the boundary line
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), pos)
        if (headerEnd < 0) throw ApiError(400, "malformed multipart part")
        val headers = String(body, pos, headerEnd - pos, Charsets.UTF_8).split("\r\n")
        val dataStart = headerEnd + 4
        val dataEnd = indexOf(body, nextDelimiter, dataStart)
        if (dataEnd < 0) throw ApiError(400, "unterminated multipart part")
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            ?: throw ApiError(400, "multipart part without a name")
        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
            ?.substringAfter(':')?.trim()
        parts += Part(name, filename, type, body.copyOfRange(dataStart, dataEnd))
        pos = dataEnd + nextDelimiter.size
    }
    return parts
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

/** Turns a photo by [degrees] clockwise; bytes that are no readable image are kept as they are. */
internal fun rotateImage(bytes: ByteArray, mime: String?, degrees: Int): ByteArray {
    val d = ((degrees % 360) + 360) % 360
    if (d == 0) return bytes
    val src = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return bytes
    val quarter = d == 90 || d == 270
    val w = if (quarter) src.height else src.width
    val h = if (quarter) src.width else src.height
    val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = out.createGraphics()
    g.translate(w / 2.0, h / 2.0)
    g.rotate(Math.toRadians(d.toDouble()))
    g.translate(-src.width / 2.0, -src.height / 2.0)
    g.drawImage(src, 0, 0, null)
    g.dispose()
    val format = if (mime.orEmpty().contains("png")) "png" else "jpg"
    return ByteArrayOutputStream().also { ImageIO.write(out, format, it) }.toByteArray()
}

/** A plain PDF (Helvetica, A4) with one text line per entry, 50 lines a page. */
internal fun simplePdf(title: String, lines: List<String>): ByteArray {
    val pages = (listOf(title, "") + lines).chunked(50)
    val objects = mutableListOf<String>()
    objects += "<< /Type /Catalog /Pages 2 0 R >>"
    objects += "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + it * 2} 0 R" }}] /Count ${pages.size} >>"
    objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
    for ((i, page) in pages.withIndex()) {
        val stream = buildString {
            append("BT /F1 11 Tf 14 TL 50 806 Td\n")
            page.forEach { append("(").append(pdfText(it)).append(") '\n") }
            append("ET")
        }
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + i * 2} 0 R >>"
        objects += "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
    }
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o ->
        val at = out.length
        out.append("${i + 1} 0 obj\n$o\nendobj\n")
        at
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

/** Cyrillic is spelt in Latin letters (the built-in font has none); the rest stays Latin-1. */
private fun pdfText(s: String): String = buildString {
    for (ch in s) {
        val lower = ch.lowercaseChar()
        val i = CYRILLIC.indexOf(lower)
        val t = if (i >= 0) LATIN[i] else if (ch == '—' || ch == '–') "-" else if (ch.code < 256) ch.toString() else "?"
        val cased = if (i >= 0 && ch != lower) t.replaceFirstChar { it.uppercaseChar() } else t
        cased.forEach { c -> if (c == '(' || c == ')' || c == '\\') append('\\'); append(c) }
    }
}

private const val CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"

private val LATIN = listOf(
    "a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
    "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya",
)
