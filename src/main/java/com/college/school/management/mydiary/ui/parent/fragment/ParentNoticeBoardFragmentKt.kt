@file:JvmName("ParentNoticeBoardFragmentKt")

package com.college.school.management.mydiary.ui.parent.fragment

/**
 * Argument keys, visible only inside this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
