/*
 * Optional enable, drawing-exit and app-exit flags plus rectangle IDs, all defaulting null.
 */
package com.support.utils

data class Rectangle(val enabled: Boolean? = null, val onDrawingExit: Boolean? = null, val onAppExit: Boolean? = null, val rectangleIds: List<String>? = null)
