/*
 * Renders a single sign-in/sign-up form whose mode, field text and password visibility live in
 * local Compose state, while loading, error and success come from the injected view model's state
 * flow. The tab row flips the mode and clears any error, and the name field appears only in
 * sign-up mode. Submission goes through either the keyboard Done action or the bottom button. Both
 * are gated by the same enabled rule and both route to login or register by the current mode. When
 * the view model reports success the caller's onAuthorized runs, while PlnbField supplies the
 * shared outlined input with an optional reveal toggle.
 */
package ru.alrero.plnb.feature.auth.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

private val plFont = FontFamily.Default
/**
 * Palette shared by the screen and PlnbField: background, main ink, secondary text, icon and focus
 * tint, and the faint border used for idle outlines and the disabled button.
 */
private val HBg = Color(0xFFEFEEE9)
private val HInk = Color(0xFF1C1B1A)
private val HSub = Color(0xFF9E9C96)
private val HIcon = Color(0xFF5A5852)
private val HBorder = Color(0x33000000)

/**
 * Auth — login / register in a single form.
 *  - Title + segmented [Вход | Регистрация] tabs always visible.
 *  - Email + password fields with show/hide toggle; name field when registering.
 *  - Primary button labels: «Войти» / «Зарегистрироваться».
 *  - Calls AuthViewModel (login / register); on success calls onAuthorized.
 */
@Composable
fun AuthScreen(onAuthorized: () -> Unit, vm: AuthViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on every emission; only loading, error and success are
    // read here.
    val state by vm.state.collectAsState()
    // Form state is remembered in the composition and survives tab switches, so email, password
    // and a typed name are kept when the user flips between modes.
    var isLogin by remember { mutableStateOf(true) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    val focus = LocalFocusManager.current

    // Keyed on success, so the effect restarts only when the flag changes; onAuthorized fires once
    // when it turns true, not on every recomposition while it stays true.
    LaunchedEffect(state.success) { if (state.success) onAuthorized() }

    Column(
        Modifier.fillMaxSize().background(HBg).imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(40.dp))
        Text("PLAN B", color = HInk, fontSize = 34.sp, fontWeight = FontWeight.Bold, fontFamily = plFont, letterSpacing = 6.sp)
        Spacer(Modifier.height(40.dp))
        // ── Переключатель Вход / Регистрация ──
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .border(1.5.dp, HBorder, RoundedCornerShape(16.dp))
                .padding(4.dp),
        ) {
            // Each pair is a label and the mode it selects; sel compares it with isLogin so
            // exactly one tab is outlined. A tap sets the mode and calls clearError so a message
            // from the other mode does not linger; the null indication suppresses the ripple.
            listOf("Вход" to true, "Регистрация" to false).forEach { (label, tabIsLogin) ->
                val sel = isLogin == tabIsLogin
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .then(if (sel) Modifier.border(1.5.dp, HInk, RoundedCornerShape(12.dp)) else Modifier)
                        .clickable(remember { MutableInteractionSource() }, null) { isLogin = tabIsLogin; vm.clearError() }
                        .padding(vertical = 11.dp),
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = if (sel) HInk else HSub, fontSize = 14.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal, fontFamily = plFont) }
            }
        }
        Spacer(Modifier.height(24.dp))

        // Recomputed on each recomposition and shared by the Done action and the button: false
        // while loading, so a request in flight cannot be resent, or when email is blank or the
        // password is under 8 characters. For example, email "a@b" with password "1234567" (7
        // chars) is disabled, and one more character enables it. Name is not checked in sign-up
        // mode.
        val enabled = !state.loading && email.isNotBlank() && password.length >= 8

        // Animates between the two field sets when isLogin changes; showLogin is the animated
        // target that decides whether the name field is laid out.
        AnimatedContent(targetState = isLogin, label = "auth_form") { showLogin ->
            Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                if (!showLogin) {
                    // Next moves focus down to the email field, whose own Next moves on to the
                    // password.
                    PlnbField(value = name, onValueChange = { name = it }, label = "Имя", imeAction = ImeAction.Next, onNext = { focus.moveFocus(FocusDirection.Down) })
                }
                PlnbField(value = email, onValueChange = { email = it }, label = "Email", keyboardType = KeyboardType.Email, imeAction = ImeAction.Next, onNext = { focus.moveFocus(FocusDirection.Down) })
                // Done on the keyboard sends only when the submit button is enabled.
                PlnbField(value = password, onValueChange = { password = it }, label = "Пароль", keyboardType = KeyboardType.Password, isPassword = true, imeAction = ImeAction.Done, onDone = {
                    focus.clearFocus()
                    if (enabled) {
                        // Same dispatch as the button: login takes email and password, register
                        // also takes name. Focus is cleared first, so the keyboard closes even
                        // when the form is not yet enabled and nothing is sent.
                        if (isLogin) vm.login(email, password) else vm.register(email, password, name)
                    }
                })
            }
        }

        // ── Подсказка пароля ──
        if (password.isNotEmpty() && password.length < 8) {
            // Shown only for 1 to 7 characters: an empty field gives no hint, and from 8
            // characters on the length rule in enabled is met.
            Spacer(Modifier.height(10.dp))
            Text("Пароль — минимум 8 символов", color = HSub, fontSize = 12.sp, fontFamily = plFont)
        }

        // Ошибка
        state.error?.let {
            // Shown whenever the view model holds a non-null error, in either mode; switching tabs
            // calls clearError.
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFBE1E2D), fontSize = 13.sp, fontFamily = plFont)
        }

        Spacer(Modifier.height(28.dp))
        // The click handler is attached only when enabled, so a disabled or loading button ignores
        // taps; the border and label colour follow the same flag.
        Box(
            Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(16.dp))
                .border(1.5.dp, if (enabled) HInk else HBorder, RoundedCornerShape(16.dp))
                .then(if (enabled) Modifier.clickable(remember { MutableInteractionSource() }, null) {
                    if (isLogin) vm.login(email, password) else vm.register(email, password, name)
                } else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            // While loading a spinner replaces the label; enabled is false then, so the button is
            // inert until the request ends.
            if (state.loading) CircularProgressIndicator(Modifier.size(22.dp), color = HInk, strokeWidth = 2.dp)
            else Text(
                if (isLogin) "Войти" else "Зарегистрироваться",
                color = if (enabled) HInk else HSub, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = plFont,
            )
        }
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Single-line outlined input used for every field: the caller owns the text through value and
 * onValueChange, chooses keyboard type and IME action, and passes onNext or onDone for the
 * matching key; isPassword adds masking and a reveal toggle.
 */
@Composable
private fun PlnbField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    imeAction: ImeAction = ImeAction.Next,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
) {
    // Reveal state belongs to each field instance and starts hidden; it has effect only when
    // isPassword is true.
    var visible by remember { mutableStateOf(false) }

    // Text is masked only when isPassword is set and the field is not revealed; both keyboard
    // actions are always wired, and a null callback makes that action a no-op.
    OutlinedTextField(
        value = value, onValueChange = onValueChange,
        label = { Text(label, color = HSub, fontSize = 13.sp, fontFamily = plFont) },
        singleLine = true, shape = RoundedCornerShape(14.dp),
        visualTransformation = if (isPassword && !visible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }, onNext = { onNext?.invoke() }),
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = HInk, fontSize = 15.sp, fontFamily = plFont),
        // ── toggle visibility (eye) icon on the password field ──
        trailingIcon = if (isPassword) {
            {
                // The icon shows what a tap would do: the crossed-out eye while the text is
                // visible, the open eye while it is masked. Tapping flips visible, which
                // recomposes the field with or without the mask.
                Icon(
                    imageVector = if (visible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (visible) "Скрыть пароль" else "Показать пароль",
                    tint = HIcon,
                    modifier = Modifier.size(22.dp).clickable(
                        remember { MutableInteractionSource() }, null
                    ) { visible = !visible },
                )
            }
        } else null,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = HBg, unfocusedContainerColor = HBg,
            cursorColor = HIcon,
            focusedBorderColor = HIcon, unfocusedBorderColor = HBorder,
            focusedLabelColor = HIcon, unfocusedLabelColor = HSub,
        ),
    )
}
