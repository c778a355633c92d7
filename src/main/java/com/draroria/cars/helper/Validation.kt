/*
 * Extension helpers that check EditText input and show field errors, plus helpers that print debug
 * output as a toast or as pretty JSON.
 */
package com.draroria.cars.helper

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder
import java.util.regex.Pattern

private const val emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+"

fun EditText.validate(): Boolean {
    // Passes only if the text has a non-whitespace character; empty or all-space input such as "
    // " sets a Required error.
    return if (text.isNotEmpty() && !text.isBlank())
        true
    else {
        error = "Required"
        false
    }
}

fun TextInputEditText.validate(): Boolean {
    return if (text!!.isNotEmpty() && !text!!.isBlank())
        true
    else {
        error = "Required"
        false
    }
}


fun TextInputEditText.isValidEmail(): Boolean {
    if (validate()) {
        // Trims spaces and control characters, and clears the earlier error before matching.
        val email = text.toString().trim { it <= ' ' }
        error = null
        if (!Pattern.matches(emailPattern, email)) {
            requestFocus()
            error = "Invalid Email Address"
            return false
        }
        return true
    }
    return false
}

fun printT(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun printModel(model: Any) {
    val json: String = GsonBuilder().setPrettyPrinting().create().toJson(model)

    println(json)
}
