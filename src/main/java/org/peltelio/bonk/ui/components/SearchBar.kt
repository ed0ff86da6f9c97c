/*
 * Draws a single-line search field in the app's colours and reports every edit and each focus
 * change to the caller. The field keeps no text of its own, so the caller must feed each
 * onValueChange result back in as value, or typing shows nothing.
 */
package org.peltelio.bonk.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun SearchBar(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    onFocusChange: (Boolean) -> Unit
) {
    // onFocusChanged reports each gain and loss of focus, so the caller can tell whether keys are
    // going into this field.
    TextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder, color = AppColors.textDim) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = AppColors.textDim) },
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = AppColors.text,
            backgroundColor = AppColors.surface,
            cursorColor = AppColors.accent,
            focusedIndicatorColor = AppColors.accent
        ),
        modifier = Modifier.fillMaxWidth().onFocusChanged { onFocusChange(it.isFocused) }
    )
}
