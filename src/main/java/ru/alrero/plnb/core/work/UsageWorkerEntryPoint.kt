package ru.alrero.plnb.core.work

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import ru.alrero.plnb.core.network.ApiService
import ru.alrero.plnb.core.notifications.NotificationScheduler

/** Worker is instantiated by the framework, so Hilt can't constructor-inject into it.
 * We pull the two dependencies we actually need via a Hilt EntryPoint. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UsageWorkerEntryPoint {
    /**
     * Resolved from SingletonComponent via fromApplication. Only these two bindings are reachable
     * from the workers.
     */
    fun apiService(): ApiService
    fun scheduler(): NotificationScheduler
}
