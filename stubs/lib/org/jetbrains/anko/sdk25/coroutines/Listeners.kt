// Stand-in for org.jetbrains.anko.sdk25.coroutines (Anko): onClick runs the handler on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (View?) -> Unit) = setOnClickListener { handler(it) }
