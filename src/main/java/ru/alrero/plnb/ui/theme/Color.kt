package ru.alrero.plnb.ui.theme

import androidx.compose.ui.graphics.Color

// Shared palette: dark ink on a warm light background.

/** Main text. */
val plText = Color(0xFF23211C)

/** Secondary text under a heading. */
val plTextSub = Color(0x80000000)

/** Placeholders and hints. */
val plTextMuted = Color(0x66000000)

/** Quiet messages such as an empty list. */
val plMuted = Color(0x73000000)

/** Hairline borders of fields and cards. */
val plBorder = Color(0x33000000)

/** Fill of input fields on a light surface. */
val plSurfaceVariant = Color(0xFFF5F4F0)

/** Header colour of the "НА НЕДЕЛЕ" (this week) section. */
val plSectionWeek = Color(0xFF4B7BEC)

/** Accent for actions (add buttons, links). */
val accent = Color(0xFF0BCCBA)
