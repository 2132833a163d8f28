package ru.alrero.plnb.feature.planner.ui

/** Error texts the view model puts into PlannerState.error. */
internal object PlannerError {
    /**
     * A const val is inlined at each use site, so callers see a change only when they are
     * recompiled.
     */
    const val CHECKLIST_ADD_FAILED = "Не удалось добавить пункт чек-листа"
}
