/*
 * Closes the given AlertDialog when the view it is attached to is clicked.
 */
package com.valmelor.musicsori.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class DismissClickListener(val dialog: AlertDialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
