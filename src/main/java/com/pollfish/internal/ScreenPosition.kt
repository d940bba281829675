package com.pollfish.internal

/** The indicator's position code as the survey page reads it. */
data class ScreenPosition(@JvmField val value: Int)
