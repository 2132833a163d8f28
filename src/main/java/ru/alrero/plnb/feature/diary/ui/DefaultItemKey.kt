/*
 * Key function that ignores its item and always returns null.
 */
package ru.alrero.plnb.feature.diary.ui

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
