/*
 * Renders the content-entry step of QR creation by reading the current QrContent from
 * CreateViewModel and showing a form for its variant. Every edit builds a copy of that content
 * with one property replaced and hands it to updateContent, so the view model holds the form state
 * and the screen only reflects it. Event content is drawn by EventFields. The Continue button
 * forwards to onContinue, and it is enabled only while content.isValid() returns true. Field wraps
 * OutlinedTextField so each input shares full width, a label, an optional placeholder and keyboard
 * settings.
 */
package com.ralmelin.qrcode.feature.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.core.ui.components.SwitchRow
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.domain.model.QrContent
import com.ralmelin.qrcode.domain.model.WifiEncryption

/**
 * Content input step of the create flow. Shows a type-specific form bound to the
 * corresponding [com.ralmelin.qrcode.domain.model.QrContent] variant.
 */
@Composable
fun ContentFormScreen(
    viewModel: CreateViewModel,
    onContinue: () -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Copied into a local val so the when below can smart cast it to each variant. Every callback
    // then copies from this snapshot, not from a fresh read of the view model.
    val content = viewModel.content
    // Scrolls the whole form and applies imePadding so focused fields can move above the soft
    // keyboard. Only the top and bottom of contentPadding are used, and TopCenter centres the
    // narrower column horizontally.
    Box(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(top = contentPadding.calculateTopPadding(), bottom = contentPadding.calculateBottomPadding()),
        contentAlignment = Alignment.TopCenter,
    ) {
    // Width comes from contentWidth plus 20 dp of side padding, and the Box centres the result.
    Column(
        modifier = Modifier
            .contentWidth()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))

        // Each branch shows the fields of one variant. Every callback replaces exactly one
        // property through copy and leaves the other properties untouched.
        when (content) {
            is QrContent.Text -> Field(content.text, "Text", minLines = 4, singleLine = false) {
                // A positional copy(it) sets the first constructor parameter of Text to the edited
                // string.
                viewModel.updateContent(content.copy(it))
            }

            is QrContent.Url -> Field(
                content.url,
                "Website address",
                placeholder = "example.com",
                keyboardType = KeyboardType.Uri,
            ) { viewModel.updateContent(content.copy(it)) }

            is QrContent.Wifi -> {
                Field(content.ssid, "Network name (SSID)") {
                    viewModel.updateContent(content.copy(ssid = it))
                }
                Spacer(Modifier.height(12.dp))
                Text("Security", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Draws one chip per WifiEncryption entry, and a chip shows as selected when
                    // it equals content.encryption. Clicking the already selected chip copies the
                    // same value again.
                    WifiEncryption.entries.forEach { encryption ->
                        FilterChip(
                            selected = content.encryption == encryption,
                            onClick = { viewModel.updateContent(content.copy(encryption = encryption)) },
                            label = { Text(encryption.label) },
                        )
                    }
                }
                // The password field is hidden only for OPEN. Switching to OPEN changes encryption
                // alone, so an earlier password stays in the content.
                if (content.encryption != WifiEncryption.OPEN) {
                    Spacer(Modifier.height(12.dp))
                    Field(content.password, "Password") {
                        viewModel.updateContent(content.copy(password = it))
                    }
                }
                // Toggling the switch copies content with the new hidden flag; the second argument
                // is passed as null.
                SwitchRow(
                    "Hidden network",
                    null,
                    content.hidden,
                    { viewModel.updateContent(content.copy(hidden = it)) },
                    Modifier.padding(top = 4.dp),
                )
            }

            is QrContent.Phone -> Field(
                content.number,
                "Phone number",
                keyboardType = KeyboardType.Phone,
            ) {
                // As with Text, the positional copy fills the first constructor parameter of
                // Phone.
                viewModel.updateContent(content.copy(it))
            }

            is QrContent.Sms -> {
                Field(
                    content.number,
                    "Phone number",
                    keyboardType = KeyboardType.Phone
                ) { viewModel.updateContent(content.copy(number = it)) }
                Spacer(Modifier.height(12.dp))
                Field(
                    content.message,
                    "Message",
                    minLines = 3,
                    singleLine = false
                ) { viewModel.updateContent(content.copy(message = it)) }
            }

            is QrContent.Email -> {
                Field(content.address, "To", keyboardType = KeyboardType.Email) {
                    viewModel.updateContent(content.copy(address = it))
                }
                Spacer(Modifier.height(12.dp))
                Field(content.subject, "Subject") { viewModel.updateContent(content.copy(subject = it)) }
                Spacer(Modifier.height(12.dp))
                Field(
                    content.body,
                    "Message",
                    minLines = 3,
                    singleLine = false
                ) { viewModel.updateContent(content.copy(body = it)) }
            }

            is QrContent.Geo -> {
                // Latitude and longitude stay Strings. KeyboardType.Decimal only asks for a
                // numeric keyboard and does not filter what is typed or pasted, so checking the
                // values is up to content.isValid().
                Field(
                    content.latitude,
                    "Latitude",
                    keyboardType = KeyboardType.Decimal
                ) { viewModel.updateContent(content.copy(latitude = it)) }
                Spacer(Modifier.height(12.dp))
                Field(
                    content.longitude,
                    "Longitude",
                    keyboardType = KeyboardType.Decimal
                ) { viewModel.updateContent(content.copy(longitude = it)) }
                Spacer(Modifier.height(12.dp))
                // The label marks this as optional, but Field still receives a plain String and
                // the callback stores whatever is typed.
                Field(content.label, "Place name (optional)") {
                    viewModel.updateContent(
                        content.copy(
                            label = it
                        )
                    )
                }
            }

            is QrContent.Contact -> {
                // Each contact property gets its own Field with the same one-property copy
                // pattern, separated by 12 dp spacers.
                Field(content.firstName, "First name") {
                    viewModel.updateContent(
                        content.copy(
                            firstName = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                Field(content.lastName, "Last name") {
                    viewModel.updateContent(
                        content.copy(
                            lastName = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                Field(content.phone, "Phone", keyboardType = KeyboardType.Phone) {
                    viewModel.updateContent(
                        content.copy(
                            phone = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                Field(content.email, "Email", keyboardType = KeyboardType.Email) {
                    viewModel.updateContent(
                        content.copy(
                            email = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                Field(content.organization, "Organisation") {
                    viewModel.updateContent(
                        content.copy(
                            organization = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                Field(content.title, "Job title") { viewModel.updateContent(content.copy(title = it)) }
                Spacer(Modifier.height(12.dp))
                Field(content.url, "Website", keyboardType = KeyboardType.Uri) {
                    viewModel.updateContent(
                        content.copy(
                            url = it
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))
                // Passing singleLine = false gives this field ImeAction.Default instead of Next,
                // so the Enter key can add a line break, and minLines = 2 reserves two rows.
                Field(
                    content.address,
                    "Address",
                    minLines = 2,
                    singleLine = false
                ) { viewModel.updateContent(content.copy(address = it)) }
            }

            is QrContent.Event -> EventFields(content, viewModel)
        }

        // Gap between the last input of any variant and the Continue button.
        Spacer(Modifier.height(28.dp))
        // The enabled state is recomputed from content.isValid() on each composition. While it is
        // false the button ignores taps, so onContinue cannot run from here.
        Button(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
            enabled = content.isValid(),
        ) { Text("Continue to customise") }
        Spacer(Modifier.height(24.dp))
    }   // inner Column (content width)
    }     // full-width Box
}

/**
 * Shared text input for every branch above. onValueChange is the last parameter, which lets call
 * sites pass it as a trailing lambda. The field is controlled: it shows value and reports edits,
 * and what it displays next depends on the value the caller supplies.
 */
@Composable
private fun Field(
    value: String,
    label: String,
    placeholder: String? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    // A placeholder lambda is built only when placeholder is non-null; otherwise null is passed
    // and no placeholder slot is shown. Single-line fields get ImeAction.Next so the keyboard
    // action moves focus onward. Multi-line fields get ImeAction.Default, so Enter can break
    // lines, as in the SMS message.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = if (singleLine) ImeAction.Next else ImeAction.Default),
        singleLine = singleLine,
        minLines = minLines,
    )
}
