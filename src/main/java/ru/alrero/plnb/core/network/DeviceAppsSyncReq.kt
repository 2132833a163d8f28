/*
 * Wraps a list of device apps as the apps field of a sync request body.
 */
package ru.alrero.plnb.core.network

data class DeviceAppsSyncReq(val apps: List<DeviceAppDto>)
