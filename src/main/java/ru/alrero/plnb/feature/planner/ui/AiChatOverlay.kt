/*
 * A full-screen Compose overlay for talking with the planner's AI chat by voice or by typing.
 * AiChatOverlay tracks the microphone permission and lists the messages from the view model's
 * state. It adds VoiceAiEngine only once permission is granted. The engine runs a loop: recognized
 * speech goes to vm.sendAiChatMessage, each new assistant reply in state is spoken through
 * TextToSpeech, and every finished or failed utterance bumps a counter that starts listening
 * again. Status text flows back through onUpdate into the overlay's status line.
 */
package ru.alrero.plnb.feature.planner.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import java.util.Locale
import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ru.alrero.plnb.feature.diary.ui.serifFont
import ru.alrero.plnb.ui.components.SiriSphere
import ru.alrero.plnb.ui.theme.plMuted
import ru.alrero.plnb.ui.theme.plText

/**
 * The voice assistant over the planner: the sphere, the status line and the conversation. It asks
 * for the microphone and runs VoiceAiEngine while open; a typed message goes the same way.
 */
@Composable
internal fun AiChatOverlay(vm: PlannerViewModel, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val state by vm.state.collectAsState()
    var status by remember { mutableStateOf("") }
    // Starts from the current permission check, so the request below only runs when access is
    // missing.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        granted = ok
        if (!ok) status = "Нет доступа к микрофону"
    }
    // Runs once on entering composition. A denial sets the status and keeps VoiceAiEngine out of
    // the tree.
    LaunchedEffect(Unit) { if (!granted) permission.launch(Manifest.permission.RECORD_AUDIO) }
    var input by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().background(Color(0xFFEFEEE9)).padding(16.dp).padding(bottom = 100.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("ИИ-ассистент", fontFamily = serifFont, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = plText,
                modifier = Modifier.weight(1f))
            TextButton(onClick = onClose) { Text("Закрыть") }
        }
        SiriSphere(Modifier.size(120.dp), isActive = granted)
        Text(status, fontFamily = serifFont, fontSize = 14.sp, color = plMuted)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(state.aiChatMessages) { m ->
                Text(
                    (if (m.role == "user") "Вы: " else "ИИ: ") + m.text,
                    fontFamily = serifFont, fontSize = 14.sp, color = plText,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input, { input = it }, label = { Text("Сообщение ассистенту") }, singleLine = true,
                modifier = Modifier.weight(1f))
            // The input is cleared on every click, but only non-blank text is sent, trimmed.
            TextButton(onClick = { if (input.isNotBlank()) vm.sendAiChatMessage(input.trim()); input = "" }) { Text("Отправить") }
        }
    }
    // When granted flips to true after the request, the engine enters composition and starts
    // listening. Its onStop closes the whole overlay.
    if (granted) VoiceAiEngine(vm, onUpdate = { status = it }, onStop = onClose)
}

@Composable
internal fun VoiceAiEngine(
    vm: PlannerViewModel,
    onUpdate: (String) -> Unit,
    onStop: () -> Unit,
) {
    val state by vm.state.collectAsState()
    val ctx = LocalContext.current
    val handler = remember { Handler(Looper.getMainLooper()) }
    var tts by remember { mutableStateOf<TextToSpeech?>(null) }
    var ttsVoices by remember { mutableStateOf(emptyList<Voice>()) }
    // A counter rather than a flag, so each completed utterance changes the effect key. For
    // example, 0 becomes 1 after the first reply and 2 after the second, and each change restarts
    // listening.
    val ttsDone = remember { mutableIntStateOf(0) }
    // Cleared on dispose so that late recognizer callbacks or posted retries do not start a new
    // session.
    var isActive by remember { mutableStateOf(true) }

    val hasRecognizer = remember { SpeechRecognizer.isRecognitionAvailable(ctx) }
    // Null when recognition is unavailable. Every call uses ?. so the engine then only shows and
    // speaks replies.
    val sr = remember { if (hasRecognizer) SpeechRecognizer.createSpeechRecognizer(ctx) else null }

    // Remembered once, so it keeps the first sr and onUpdate. It reads isActive through the state
    // delegate, so it sees the current value.
    val startListening: () -> Unit = remember {
        {
            if (isActive) {
                onUpdate("Слушаю...")
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                    putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                }
                sr?.startListening(intent)
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose { isActive = false }
    }

    DisposableEffect(ctx) {
        var t: TextToSpeech? = null
        // t is declared before construction so the init callback can reach the same instance.
        t = TextToSpeech(ctx) { status ->
            if (status != TextToSpeech.SUCCESS) return@TextToSpeech
            val ru = Locale("ru")
            t?.language = ru
            // Keeps at most six Russian voices, highest quality first, or an empty list if none
            // are reported.
            ttsVoices = t?.voices
                ?.filter { it.locale.language == "ru" }
                ?.sortedByDescending { it.quality }
                ?.take(6) ?: emptyList()
            t?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                override fun onError(utteranceId: String?) {
                    // Posted to the main-looper handler so the counter state changes on the main
                    // thread.
                    handler.post { ttsDone.intValue++ }
                }
                override fun onDone(utteranceId: String?) {
                    handler.post { ttsDone.intValue++ }
                }
            })
        }
        tts = t
        // Stops and releases the engine. Resetting tts makes the reply effect skip speaking.
        onDispose {
            t?.stop()
            t?.shutdown()
            tts = null
        }
    }

    DisposableEffect(sr) {
        sr?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
            override fun onError(error: Int) {
                // A busy recognizer is retried after 600 ms; startListening itself checks
                // isActive. A permission error closes the overlay. Any other error restarts
                // listening while active.
                when (error) {
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> handler.postDelayed({ startListening() }, 600)
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> { onUpdate("Нет доступа к микрофону"); onStop() }
                    else -> { if (isActive) startListening() }
                }
            }
            override fun onResults(results: Bundle?) {
                // Only the first hypothesis is used. Listening is not restarted here; it resumes
                // when the spoken reply ends.
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                if (text != null) {
                    onUpdate("«$text»")
                    vm.sendAiChatMessage(text)
                }
            }
        })
        onDispose { sr?.destroy() }
    }

    val lastAiText = state.aiChatMessages.lastOrNull { it.role == "assistant" }?.text
    // Keyed on the assistant count as well as the text, so two identical replies in a row still
    // trigger. For example, two "Готово" replies move the count from 1 to 2.
    LaunchedEffect(lastAiText, state.aiChatMessages.count { it.role == "assistant" }) {
        if (lastAiText.isNullOrEmpty()) return@LaunchedEffect
        onUpdate(lastAiText.take(80))
        // Without a ready engine the reply is only shown. No utterance means no ttsDone increment,
        // so listening does not resume from this reply.
        val t = tts ?: return@LaunchedEffect
        // QUEUE_FLUSH drops any speech still playing. The id comes from the message count, so four
        // messages give "ai_4".
        t.speak(lastAiText, TextToSpeech.QUEUE_FLUSH, null, "ai_${state.aiChatMessages.size}")
    }

    // Resume listening after each finished utterance
    LaunchedEffect(ttsDone.intValue) {
        // Skips 0 so that first composition does not start twice; the initial start is below.
        if (ttsDone.intValue > 0) startListening()
    }

    LaunchedEffect(state.aiChatLoading) {
        // Only the switch to loading writes the status. The reply effect later overwrites it with
        // the reply text.
        if (state.aiChatLoading) onUpdate("Думаю...")
    }

    // Opens the first listening session when the engine enters composition.
    LaunchedEffect(Unit) { startListening() }
}
