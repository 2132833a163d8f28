/*
 * Adapts a per-item content-type function to take an index into items instead.
 */
package ru.alrero.plnb.feature.diary.ui

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
