/*
 * Maps an index to the key of items[index]; index must be in range.
 */
package ru.alrero.plnb.feature.diary.ui

private class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
