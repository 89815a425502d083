@file:JvmName("IntFlagExt")

package co.valmera.app.ui.common.utils

/** 1 for true, 0 for false, as the server's flags take it. */
fun Boolean.toIntFlag(): Int = if (this) 1 else 0
