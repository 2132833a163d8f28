package ru.alrero.plnb.feature.main.ui

/** Ключ элемента по индексу и значению. */
class IndexedItemKey(
    private val key: (Int, Any?) -> Any, private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Passes both the index and its item to key. An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
