/*
 * Draws an animated glossy sphere on a Canvas and reports presses on it. One infinite transition
 * runs five float animations, and these move and resize gradient blobs on each frame. Drawing goes
 * from back to front: a shadow, the base body, then colour blobs and highlights clipped to the
 * sphere's oval, then a darkened rim, and finally a ring when isActive is true. A press triggers
 * haptic feedback and calls onPressStart, then waits for release or cancellation before it calls
 * onPressEnd.
 */
package ru.alrero.plnb.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SiriSphere(
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    onPressStart: () -> Unit = {},
    onPressEnd: () -> Unit = {},
) {
    // Read during composition, because the composition local cannot be queried inside the
    // pointer-input coroutine.
    val haptic = LocalHapticFeedback.current
    val inf = rememberInfiniteTransition(label = "sphere")

    // Reverse makes each value swing back and forth (0→1→0 over 2800 ms each way for pinkT), so
    // the blobs pulse instead of jumping.
    val pinkT by inf.animateFloat(0f, 1f,
        infiniteRepeatable(tween(2800, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "p")
    // Runs from 1 down to 0, so the cyan blob moves against the pink one, with a different period
    // that keeps the two out of step.
    val cyanT by inf.animateFloat(1f, 0f,
        infiniteRepeatable(tween(3400, easing = LinearOutSlowInEasing), RepeatMode.Reverse), label = "c")
    val coreT by inf.animateFloat(0f, 1f,
        infiniteRepeatable(tween(1900, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "b")
    // One full turn in radians every 5 s, and Restart jumps back to 0. For cos/sin that is the
    // same angle, so the shimmer orbit stays continuous.
    val sheenT by inf.animateFloat(0f, (PI * 2f).toFloat(),
        infiniteRepeatable(tween(5000, easing = LinearEasing), RepeatMode.Restart), label = "s")
    // Rises linearly from 0 to 1 every 3 s and then restarts, which drives the lower reflection
    // sweep.
    val shimT by inf.animateFloat(0f, 1f,
        infiniteRepeatable(tween(3000, easing = LinearEasing), RepeatMode.Restart), label = "sh")

    Canvas(
        modifier = modifier.pointerInput(Unit) {
            // The result of tryAwaitRelease is ignored, so onPressEnd runs after both a release
            // and a cancelled press.
            detectTapGestures(
                onPress = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onPressStart()
                    tryAwaitRelease()
                    onPressEnd()
                }
            )
        }
    ) {
        val cx = center.x
        val cy = center.y
        // Half the shorter side, so the sphere fits the canvas. Offsets below scale cx/cy, which
        // equal r only on a square canvas: on 200×200, the base light centre (0.76cx, 0.60cy) is
        // (76, 60).
        val r  = size.minDimension / 2f

        // soft shadow below the sphere
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(cx, cy + r * 0.18f),
                radius = r * 1.35f
            ), radius = r * 1.35f
        )

        // base body of the sphere
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.00f to Color(0xFFF2F1EE),
                    0.44f to Color(0xFFCFCECA),
                    0.74f to Color(0xFF9C9B97),
                    1.00f to Color(0xFF76756F),
                ),
                center = Offset(cx * 0.76f, cy * 0.60f),
                radius = r * 2.2f
            ), radius = r
        )

        // everything inside is clipped to the sphere outline
        val clipPath = Path().apply { addOval(Rect(center, r)) }
        // Blobs inside this block may extend past the sphere, and only the part within the oval is
        // drawn.
        clipPath(clipPath) {
            // pinkT = 0 puts the centre at (0.38cx, 0.82cy) with radius 1.05r. pinkT = 1 puts it
            // at (0.52cx, 0.74cy) with radius 1.17r. The gradient is fully transparent from 74% of
            // that radius outward.
            val pinkCx = cx * (0.38f + pinkT * 0.14f)
            val pinkCy = cy * (0.82f - pinkT * 0.08f)
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0xFFFF5FB9),
                        0.46f to Color(0xA6EB2D78),
                        0.74f to Color(0x00EB2D78),
                    ),
                    center = Offset(pinkCx, pinkCy),
                    radius = r * (1.05f + pinkT * 0.12f)
                ), radius = r * (1.05f + pinkT * 0.12f), center = Offset(pinkCx, pinkCy)
            )

            // The centre sits near 1.38–1.52 cx, to the right of the sphere's edge, so only the
            // blob's inner side shows through the clip.
            val cyanCx = cx * (1.38f + cyanT * 0.14f)
            val cyanCy = cy * (0.74f - cyanT * 0.08f)
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0xFF4BF8DA),
                        0.48f to Color(0xA655EB96),
                        0.76f to Color(0x0055EB96),
                    ),
                    center = Offset(cyanCx, cyanCy),
                    radius = r * (1.08f + cyanT * 0.14f)
                ), radius = r * (1.08f + cyanT * 0.14f), center = Offset(cyanCx, cyanCy)
            )

            // As coreT goes from 0 to 1, the core rises from 0.82cy to 0.76cy and grows from 0.50r
            // to 0.60r.
            val coreCy = cy * (0.82f - coreT * 0.06f)
            val coreR  = r * (0.50f + coreT * 0.10f)
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0xFFF2FCFF),
                        0.42f to Color(0xEBC3F0FF),
                        0.72f to Color(0x008CD2FF),
                    ),
                    center = Offset(cx, coreCy), radius = coreR
                ), radius = coreR, center = Offset(cx, coreCy)
            )

            // A fixed upper highlight with no animation.
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0xAAFFFFFF),
                        0.65f to Color(0x00FFFFFF),
                    ),
                    center = Offset(cx * 0.90f, cy * 0.42f),
                    radius = r * 0.52f
                ), radius = r * 0.52f, center = Offset(cx * 0.90f, cy * 0.42f)
            )

            // Traces an ellipse around (0.72cx, 0.30cy) with a horizontal radius of 0.30r and a
            // vertical radius of 0.18r.
            val shimX = cx * 0.72f + cos(sheenT) * r * 0.30f
            val shimY = cy * 0.30f + sin(sheenT) * r * 0.18f
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0x55FFFFFF),
                        0.50f to Color(0x22FFFFFF),
                        1.00f to Color(0x00FFFFFF),
                    ),
                    center = Offset(shimX, shimY),
                    radius = r * 0.38f
                ), radius = r * 0.38f, center = Offset(shimX, shimY)
            )

            // Scaling by 0.4 makes the glint turn more slowly, covering only 0 to 0.8π radians in
            // each 5 s cycle.
            val glintAngle = sheenT * 0.4f
            val glintX = cx * 0.70f + cos(glintAngle) * r * 0.22f
            val glintY = cy * 0.22f + sin(glintAngle) * r * 0.12f
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color(0xCCFFFFFF),
                        0.40f to Color(0x00FFFFFF),
                    ),
                    center = Offset(glintX, glintY),
                    radius = r * 0.18f
                ), radius = r * 0.18f, center = Offset(glintX, glintY)
            )

            // Sweeps from 0.60cx to 1.40cx. The sine brightens the reflection mid-sweep: at shimT
            // 0.5 it sits at cx with alpha 0.18 + 0.04 = 0.22, and at either end only the 0.04
            // base remains.
            val reflX = cx * (0.60f + shimT * 0.80f)
            val reflAlpha = (sin(shimT * PI.toFloat()) * 0.18f).coerceIn(0f, 0.18f)
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0.00f to Color.White.copy(alpha = reflAlpha + 0.04f),
                        1.00f to Color(0x00FFFFFF),
                    ),
                    center = Offset(reflX, cy * 1.3f),
                    radius = r * 0.55f
                ), radius = r * 0.55f, center = Offset(reflX, cy * 1.3f)
            )
        }

        // darkened rim towards the lower right
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.72f to Color.Transparent,
                    1.00f to Color(0x47000000),
                ),
                center = Offset(cx * 1.06f, cy * 1.10f), radius = r
            ), radius = r
        )

        // The ring is a 2-pixel stroke at r + 6 pixels, so it sits just outside the sphere's edge.
        // Its offset is fixed in pixels and does not scale with size.
        if (isActive) {
            drawCircle(
                color = Color(0xFF4BF8DA).copy(alpha = 0.45f),
                radius = r + 6f,
                style = Stroke(width = 2f)
            )
        }
    }
}
