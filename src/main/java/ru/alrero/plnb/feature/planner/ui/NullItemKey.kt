package ru.alrero.plnb.feature.planner.ui

/** Тип элемента по умолчанию для items(): всегда null. */
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Gives null for every input, including non-null items.
     */
    override fun invoke(item: Any?): Nothing? = null
}
