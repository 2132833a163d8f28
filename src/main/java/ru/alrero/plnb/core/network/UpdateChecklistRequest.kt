package ru.alrero.plnb.core.network

// ── Checklist ─────────────────────────────────────────────────────────────────
data class UpdateChecklistRequest(val text: String? = null, val done: Boolean? = null)
