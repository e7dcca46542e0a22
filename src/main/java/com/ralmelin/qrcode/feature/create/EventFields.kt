/*
 * The form keeps none of the event's values itself: every edit copies content, hands it to
 * viewModel.updateContent, and the new content arrives on the next composition. Two remembered
 * fields drive the picker. A null target shows no dialog; a set target with a null day shows the
 * date dialog; a set day shows the time dialog, whose OK writes the chosen end and resets both
 * fields.
 */
package com.ralmelin.qrcode.feature.create

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.domain.model.QrContent
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Event form: title, location, description, and start / end pickers. A pick is a date dialog then
 * a time dialog; [PickTarget] says which end it writes. Millis are local time, while the date
 * picker speaks UTC midnights, so days are converted both ways.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventFields(content: QrContent.Event, viewModel: CreateViewModel) {
    // This is non-null while a pick is in progress; START or END decides which millis the time
    // dialog writes.
    var target by remember { mutableStateOf<PickTarget?>(null) }
    // UTC midnight of the chosen day, set once the date dialog is confirmed.
    var day by remember { mutableStateOf<Long?>(null) }

    OutlinedTextField(
        value = content.title,
        onValueChange = { viewModel.updateContent(content.copy(title = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Title") },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        singleLine = true,
    )
    Spacer(Modifier.height(12.dp))
    OutlinedTextField(
        value = content.location,
        onValueChange = { viewModel.updateContent(content.copy(location = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Location") },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        singleLine = true,
    )
    Spacer(Modifier.height(12.dp))
    OutlinedTextField(
        value = content.description,
        onValueChange = { viewModel.updateContent(content.copy(description = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Description") },
        minLines = 3,
    )
    Spacer(Modifier.height(8.dp))
    PickRow("Starts", content.startMillis, "Pick start") { target = PickTarget.START }
    PickRow("Ends", content.endMillis, "Pick end") { target = PickTarget.END }

    // When no pick is in progress the function ends here and no dialog is composed.
    val pick = target ?: return
    // Both dialogs start from the existing value of the chosen end, or from the current time when
    // that end is unset.
    val current = Calendar.getInstance().apply {
        timeInMillis = (if (pick == PickTarget.START) content.startMillis else content.endMillis)
            ?: System.currentTimeMillis()
    }
    // Resetting day together with target makes the next pick start at the date step again. Cancel,
    // dismiss and a confirmed time all go through this.
    val close = { target = null; day = null }
    // The value is copied to a local so that the null check below applies to a stable value.
    val chosenDay = day
    if (chosenDay == null) {
        val dateState = rememberDatePickerState(initialSelectedDateMillis = utcMidnight(current))
        // OK only stores the chosen day, and the time dialog replaces this one on the next
        // composition. OK stays disabled while no date is selected.
        DatePickerDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(
                    onClick = { day = dateState.selectedDateMillis },
                    enabled = dateState.selectedDateMillis != null,
                ) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Cancel") } },
        ) { DatePicker(dateState) }
    } else {
        // The hour and minute come from the existing value in local time, even when a different
        // day was picked.
        val timeState = rememberTimePickerState(current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE))
        AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = {
                    val millis = localMillis(chosenDay, timeState.hour, timeState.minute)
                    viewModel.updateContent(
                        if (pick == PickTarget.START) content.copy(startMillis = millis)
                        else content.copy(endMillis = millis),
                    )
                    close()
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Cancel") } },
            text = { TimePicker(timeState) },
        )
    }
}

@Composable
private fun PickRow(label: String, millis: Long?, empty: String, onClick: () -> Unit) {
    // The whole row is the click target. The value side shows the date and time in the default
    // locale and time zone, or the empty prompt when millis is null.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        Text(
            millis?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) } ?: empty,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

/** The local calendar day of [local] as the UTC midnight the date picker uses. */
private fun utcMidnight(local: Calendar): Long = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
    // clear() zeroes the hours, minutes, seconds and millis, so the result is exactly midnight
    // UTC. Reading the local fields matters here: at 01:00 in UTC+2, the instant itself falls on
    // the previous UTC day.
    clear()
    set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
    timeInMillis
}

/** The picked UTC-midnight [day] at [hour]:[minute] in the device time zone. */
private fun localMillis(day: Long, hour: Int, minute: Int): Long {
    // Reading the day back in UTC undoes utcMidnight and gives the calendar day the picker showed.
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = day }
    return Calendar.getInstance().run {
        // clear() leaves seconds and millis at 0, so hour 9 and minute 30 give 09:30:00.000 local
        // time on that day.
        clear()
        set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), hour, minute)
        timeInMillis
    }
}
