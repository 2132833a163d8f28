/*
 * A callback that stores a reported y offset as the section zone for one day.
 */
package ru.alrero.plnb.feature.planner.ui

internal class DayZoneSetter(
    private val sectionZones: HashMap<String, SectionZone>,
    private val jd: Int,
) : (Float) -> Unit {
    override fun invoke(y: Float) {
        // The key depends only on jd, so a later call for the same day replaces the earlier zone.
        sectionZones["wday_$jd"] = SectionZone(jd, y)
    }
}
