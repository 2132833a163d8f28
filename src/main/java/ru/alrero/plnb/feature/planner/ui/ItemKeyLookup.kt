package ru.alrero.plnb.feature.planner.ui

/** Переводит индекс элемента в ключ, применяя key к элементу списка. */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
